/*
 * Loads the customer's list of loads from the server, turns each entry into a LoadsModel and shows
 * them in a RecyclerView. init sets up the toolbar, adapter, loading dialog and stored customer
 * id, then starts the first request; onRestart repeats the request whenever the activity comes
 * back to the foreground. Each request clears the shared loads list first, so the response
 * replaces the list rather than adding to it. A load with a missing required field is logged and
 * skipped without dropping the others.
 */
package ir.bridelio.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.adapters.LoadsAdapter;
import ir.bridelio.user.models.LoadsModel;
import ir.bridelio.user.utility.CustomToast;
import ir.bridelio.user.utility.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadsListActivity extends AppCompatActivity {

    RecyclerView rcvLoadsList;
    LoadsAdapter loadsAdapter;
    List<LoadsModel> loads = new ArrayList<>();
    LoadingDialog loadingDialog;
    SharedPreferences preferences;
    /**
     * Read from the "id" preference with "" as the default, and appended as it is to the request
     * path.
     */
    String customer_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loads_list);

        init();
    }

    /**
     * Sets up the adapter and the loading dialog before requestCustomerLoadsList, because that
     * method clears the list, notifies the adapter and shows the dialog.
     */
    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.load_info_menu);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        loadsAdapter = new LoadsAdapter(this, loads);
        rcvLoadsList = findViewById(R.id.rcvLoadsList);
        rcvLoadsList.setLayoutManager(new LinearLayoutManager(this));
        rcvLoadsList.setAdapter(loadsAdapter);
        rcvLoadsList.setHasFixedSize(true);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("درحال دریافت اطلاعات");
        loadingDialog.setCancelable(false);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        customer_id = preferences.getString("id", "");

        requestCustomerLoadsList();
    }

    /**
     * Empties the list and refreshes the adapter before showing the loading dialog, so old rows
     * disappear while the new request is in flight.
     */
    public void requestCustomerLoadsList() {
        loads.clear();
        loadsAdapter.notifyDataSetChanged();
        loadingDialog.show();

        Server server = new Server();
        server.setUrl("api/v1/customer/requestCustomerLoadsList/" + customer_id);
        Log.e("LoadsList", server.getUrl());

        Response.Listener<JSONObject> listener = response -> {
            // Cleared again here, so rows added between the request and its reply are replaced by
            // the reply.
            loads.clear();
            try {
                // 1 parses the loads and 0 shows a warning toast. Any other value leaves the list
                // empty with no message.
                int result = response.getInt("result");
                if (result == 1) {
                    setLoadList(response);
                } else if (result == 0) {
                    loads.clear();
                    loadsAdapter.notifyDataSetChanged();
                    CustomToast.makeText(LoadsListActivity.this,
                            "باری وجود ندارد!",
                            Toast.LENGTH_LONG,
                            CustomToast.WARNING);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after both branches and after a caught JSONException, so the loading dialog
            // closes in each case; setLoadList may already have dismissed it.
            loadingDialog.dismiss();
        };

        // Volley errors show a short toast and close the loading dialog; the list stays empty from
        // the clear done before the request.
        Response.ErrorListener errorListener = error -> {
            Toast.makeText(LoadsListActivity.this, "خطایی رخ داده!", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
            Log.e("LoadsList", error + "");
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, server.getUrl(), null, listener, errorListener);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds a LoadsModel for each element of the "loads" array, passing the response's single
     * "currentTime" to every model along with that load's own "time".
     */
    private void setLoadList(JSONObject response) {
        try {
            // The dismiss is wrapped in a try so that a failure there cannot stop the parsing
            // below.
            loadingDialog.dismiss();
        } catch (Exception ignored) {

        }

        loads.clear();
        try {

            JSONArray loadsArray = response.getJSONArray("loads");
            int currentTime = response.getInt("currentTime");
            for (int i = 0; i < loadsArray.length(); i++) {
                // Declared outside the inner try, so each load starts with id 0 and suggestedPrice
                // 0.
                int id = 0;
                int suggestedPrice = 0;
                JSONObject loadObject = loadsArray.getJSONObject(i);
                try {
                    String origin;
                    String destination;
                    String priceBased;
                    String dateTime;
                    String title;
                    int time = 0;
                    int driverVisitCount = 0;
                    int score;
                    int status;
                    String fleets = "";
                    id = loadObject.getInt("id");

                    // proposedPriceForDriver, suggestedPrice and distance are each read in their
                    // own try, so a missing value is logged or ignored; a missing suggestedPrice
                    // keeps 0.
                    try {
                        loadObject.getInt("proposedPriceForDriver");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        suggestedPrice = loadObject.getInt("suggestedPrice");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // urgent, originCity, destinationCity, priceBased, title, time,
                    // driverVisitCount, status, score and loadingDate are required: getInt or
                    // getString throws, and the inner catch logs the error and skips only this
                    // load.
                    loadObject.getInt("urgent");
                    // Builds "province, city"; the destination on the next line uses the same
                    // pattern.
                    origin = loadObject.getJSONObject("originCity").getString("provinceFrom") + ", " + loadObject.getJSONObject("originCity").getString("from");
                    destination = loadObject.getJSONObject("destinationCity").getString("provinceTo") + ", " + loadObject.getJSONObject("destinationCity").getString("to");
                    priceBased = loadObject.getString("priceBased");
                    title = loadObject.getString("title");
                    time = loadObject.getInt("time");
                    driverVisitCount = loadObject.getInt("driverVisitCount");

                    try {
                        loadObject.getDouble("distance");
                    } catch (Exception e) {
                    }

                    // The "fleets" value is a string holding a JSON array. Its titles are joined
                    // with " ، ", so [{"title":"A"},{"title":"B"}] gives "A ، B". If parsing
                    // fails, fleets keeps whatever was joined so far.
                    try {
                        JSONArray fleetsArray = new JSONArray(loadObject.getString("fleets"));
                        for (int j = 0; j < fleetsArray.length(); j++) {
                            fleets += (fleets.length() > 0 ? " ، " : "") + fleetsArray.getJSONObject(j).getString("title");
                        }
                    } catch (Exception e) {
                    }

                    status = loadObject.getInt("status");
                    score = loadObject.getInt("score");
                    dateTime = loadObject.getString("loadingDate");
                    loads.add(new LoadsModel(id, title, origin, destination, status, score, 0, suggestedPrice, fleets, priceBased, time, currentTime, dateTime, driverVisitCount));
                    loadsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("LoadsList","setLoadList Error : " + e.getMessage());
                }
            }
        } catch (JSONException e) {
            // Reached when "loads" or "currentTime" is missing; no rows are added and the list
            // stays cleared.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        requestCustomerLoadsList();
    }
}
