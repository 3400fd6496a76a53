/*
 * Lists the top-ranked bearings for one load's tender, fetched once when the screen is created.
 * initialize reads load_id from the intent, sets up the list and the dialog, then sends a GET
 * whose reply rows become TopBearingListModel entries in the adapter. When a screen it opened
 * returns SELECT_BEARING, it returns the same code to its own caller and closes, which carries the
 * choice back to the tender screen.
 */
package ir.bridelio.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.adapters.TopBearingListAdapter;
import ir.bridelio.user.models.TopBearingListModel;
import ir.bridelio.user.utility.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopBearingInTenderActivity extends AppCompatActivity {

    RecyclerView rvTopBearings;
    SharedPreferences preferences;
    /**
     * Read from the default shared preferences under the key "id"; it is an empty string when
     * absent.
     */
    String customer_id;
    /**
     * Public: other classes can reach it through the instance. Each instance has its own dialog.
     */
    public LoadingDialog loadingDialog;
    TopBearingListAdapter topBearingListAdapter;
    /**
     * List shared with the adapter; rows are only appended, and the list is filled once per
     * instance.
     */
    List<TopBearingListModel> topBearingListModels = new ArrayList<>();
    /**
     * Its value, 1, matches the code TenderActivity checks in onActivityResult.
     */
    public final static int SELECT_BEARING = 1;
    /**
     * Static, so all instances share one value; each initialize overwrites it from the intent
     * extra, or with 0 when the extra is missing, before the request reads it.
     */
    static int load_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_bearing_in_tender);
        initialize();
    }

    private void initialize() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        customer_id = preferences.getString("id" , "");
        topBearingListAdapter = new TopBearingListAdapter(this, topBearingListModels);
        rvTopBearings = findViewById(R.id.rvTopBearings);
        rvTopBearings.setLayoutManager(new LinearLayoutManager(this));
        rvTopBearings.setAdapter(topBearingListAdapter);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("لطفا صبر کنید...");
        loadingDialog.setCancelable(false);
        load_id=getIntent().getIntExtra("load_id" , 0);
        requestTopBearingListInTender();
    }


    private void requestTopBearingListInTender() {
        // The dialog opens before the request is built; both listeners close it.
        loadingDialog.show();
        Server server = new Server();
        server.setUrl("api/v1/customer/requestTopBearingListInTender/" + load_id);
        // Inside these lambdas, this is the activity, so the Toast gets the activity's context.
        Response.Listener<JSONObject> listener = (JSONObject response) -> {
            try {
                JSONArray topBearingList = response.getJSONArray("topBearingList");
                int topBearingSize = topBearingList.length();

                for (int i = 0; i < topBearingSize; i++) {
                    JSONObject bearingObject = topBearingList.getJSONObject(i);

                    // Each row needs score, grade, bearing_id, suggestedPrice and title. A missing
                    // or wrong-typed field throws JSONException, which keeps the rows already
                    // added and shows an error toast.
                    int full_score = bearingObject.getInt("score");
                    int grade = bearingObject.getInt("grade");
                    int bearing_id = bearingObject.getInt("bearing_id");
                    int suggestedPrice = bearingObject.getInt("suggestedPrice");
                    String bearing_title = bearingObject.getString("title");

                    // Every row also stores the load id and a final 0.
                    topBearingListModels.add(new TopBearingListModel(bearing_id, suggestedPrice , load_id , bearing_title , full_score , grade, 0));
                    topBearingListAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
            }
            // Runs after either a full parse or a parse error, so the dialog closes whenever a
            // reply arrives.
            loadingDialog.dismiss();
        };
        Response.ErrorListener errorListener = (VolleyError error) -> {
            Toast.makeText(this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        };

        // No retry policy is set here, so Volley's default timeout and retries apply.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, server.getUrl(), null, listener, errorListener);
        AppController.getInstance().addToRequestQueue(request);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child that returns SELECT_BEARING passes it up and
        // closes this screen.
        if (resultCode == SELECT_BEARING) {
            setResult(SELECT_BEARING);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button closes without setting a result.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
