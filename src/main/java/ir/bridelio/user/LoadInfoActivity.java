/*
 * Shows one stored load, its fleets and the drivers' offers, and lets the customer add a fleet.
 * requestLoadInfo is the single loader; onCreate calls it, and so do onRestart, the local
 * broadcasts and a successful fleet add. The add flow runs through statics: requestFleetsList
 * fills the picker, FleetsListAdapter writes fleet_id and shows the add form, and addFleetToLoad
 * posts it. onResume points those statics at this instance and registers it as the current
 * activity, and onPause and onDestroy withdraw it.
 */
package ir.bridelio.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.Notification.MyFirebaseMessagingService;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.adapters.DriversSuggestionsAdapter;
import ir.bridelio.user.adapters.FleetsListAdapter;
import ir.bridelio.user.adapters.SelectedFleetListAdapter;
import ir.bridelio.user.models.DriversSuggestionsModel;
import ir.bridelio.user.models.FleetModel;
import ir.bridelio.user.models.SelectedFleetListModel;
import ir.bridelio.user.utility.Config;
import ir.bridelio.user.utility.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One load of the customer ("load_id" extra): its details, its fleets and the drivers' offers.
 * Reloads when a push or a chosen offer says the load changed.
 */
public class LoadInfoActivity extends AppCompatActivity {

    /**
     * The fleet chosen to add to the load; FleetsListAdapter fills these and shows the add form.
     */
    public static int fleet_id;
    /**
     * Static for the adapter's sake; onResume points them at the views of the screen in front.
     */
    public static TextView txtFleetTitle;
    public static ImageView imgFleetPic;
    public static View displayAddFleetForm, fleetsList;
    /**
     * The server's whole fleet list, and the slice the picker shows now.
     */
    static final List<FleetModel> allFleets = new ArrayList<>();
    static final List<FleetModel> shownFleets = new ArrayList<>();
    /**
     * Taken from the list in onResume, so setFleetsListInfo refreshes the adapter of the screen in
     * front.
     */
    static FleetsListAdapter fleetsListAdapter;

    int load_id;
    TextView txtTitle, txtOrigin, txtDestination, txtPrice, txtStatus;
    EditText etFleetNumber;
    List<SelectedFleetListModel> selectedFleets = new ArrayList<>();
    List<DriversSuggestionsModel> driversSuggestions = new ArrayList<>();
    SelectedFleetListAdapter selectedFleetListAdapter;
    DriversSuggestionsAdapter driversSuggestionsAdapter;
    LoadingDialog loadingDialog;
    AppController appController;

    /**
     * Every action in the filter below leads to the same full reload.
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestLoadInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_info);
        // The application object is the AppController, which keeps the activity in front.
        appController = (AppController) getApplicationContext();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        load_id = getIntent().getIntExtra("load_id", 0);

        txtTitle = findViewById(R.id.txtTitle);
        txtOrigin = findViewById(R.id.txtOrigin);
        txtDestination = findViewById(R.id.txtDestination);
        txtPrice = findViewById(R.id.txtPrice);
        txtStatus = findViewById(R.id.txtStatus);
        // Any score above 0 shows the rating row with that many stars; with no extra the row is
        // hidden.
        int score = getIntent().getIntExtra("score", 0);
        findViewById(R.id.linear_score).setVisibility(score > 0 ? View.VISIBLE : View.GONE);
        ((RatingBar) findViewById(R.id.scored_stars)).setRating(score);

        selectedFleetListAdapter = new SelectedFleetListAdapter(this, selectedFleets, "LoadInfoActivity");
        RecyclerView rvSelectedFleetList = findViewById(R.id.rvSelectedFleetList);
        rvSelectedFleetList.setLayoutManager(new LinearLayoutManager(this));
        rvSelectedFleetList.setAdapter(selectedFleetListAdapter);

        driversSuggestionsAdapter = new DriversSuggestionsAdapter(this, driversSuggestions);
        RecyclerView rvDriversSuggestions = findViewById(R.id.recyclerview_drivers_suggestions);
        rvDriversSuggestions.setLayoutManager(new LinearLayoutManager(this));
        rvDriversSuggestions.setAdapter(driversSuggestionsAdapter);

        etFleetNumber = findViewById(R.id.etFleetNumber);
        RecyclerView rcFleetsList = findViewById(R.id.rcFleetsList);
        rcFleetsList.setLayoutManager(new LinearLayoutManager(this));
        // This adapter is only created here; onResume reads it back into the static
        // fleetsListAdapter.
        rcFleetsList.setAdapter(new FleetsListAdapter(this, shownFleets, "LoadInfoActivity"));

        findViewById(R.id.btnSelectFleet).setOnClickListener(v -> requestFleetsList());
        findViewById(R.id.btnAddFleetToList).setOnClickListener(v -> addFleetToLoad());
        findViewById(R.id.btnGotoTender).setOnClickListener(v ->
                startActivityForResult(new Intent(this, TenderActivity.class).putExtra("load_id", load_id), TopBearingInTenderActivity.SELECT_BEARING));
        findViewById(R.id.btnDriversLocations).setOnClickListener(v ->
                startActivity(new Intent(this, LoadDriversListActivity.class).putExtra("load_id", load_id)));

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("درحال دریافت اطلاعات");
        loadingDialog.setCancelable(false);

        // Registered in onCreate and removed in onDestroy, so a status push or refresh reaches the
        // screen even while it is paused.
        IntentFilter filter = new IntentFilter(MyFirebaseMessagingService.FCM_ACTION_CHANGE_LOAD_STATUS);
        filter.addAction(MyFirebaseMessagingService.REFRESH_LOAD_INFO_PAGE);
        filter.addAction(Config.REFRESH_PAGE);
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, filter);
        requestLoadInfo();
    }

    /**
     * Shows the fleets whose parent is parentId (0: the parent fleets) in the fleets list.
     */
    public static void setFleetsListInfo(int parentId) {
        // Only an exact parent match counts, so 0 gives the parent fleets and a parent's id gives
        // its children.
        shownFleets.clear();
        for (FleetModel fleet : allFleets)
            if (fleet.getParent_id() == parentId)
                shownFleets.add(fleet);
        fleetsListAdapter.notifyDataSetChanged();
    }

    private void requestLoadInfo() {
        // Shown on every reload, including those from broadcasts and onRestart; both callbacks
        // dismiss it.
        loadingDialog.show();
        Server server = new Server();
        server.setUrl("api/v1/customer/requestLoadInfo/" + load_id);
        Response.Listener<JSONObject> listener = response -> {
            loadingDialog.dismiss();
            try {
                // Only a result of 1 carries the load and its offers; any other result shows the
                // server's message.
                if (response.getInt("result") == 1) {
                    setLoadInfo(response.getJSONObject("loadInfo"), response.getJSONArray("driverSuggestions"));
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        Response.ErrorListener errorListener = error -> {
            loadingDialog.dismiss();
            Toast.makeText(this, "خطا در دریافت اطلاعات! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
        };
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, server.getUrl(), null, listener, errorListener));
    }

    private void setLoadInfo(JSONObject load, JSONArray suggestions) throws JSONException {
        txtTitle.setText(load.getString("title"));
        txtOrigin.setText("مبدا : " + load.getString("originCityName"));
        txtDestination.setText("مقصد : " + load.getString("destinationCityName"));
        int price = load.optInt("suggestedPrice");
        // A price above 0 is printed with grouping separators, so 1500000 becomes "1,500,000" in
        // the default locale. A price of 0 or a missing price shows the fixed label.
        txtPrice.setText(price > 0 ? String.format("%,d", price) + " تومان " + load.optString("priceBased") : "توافقی");
        // The status is shown as the server's raw number.
        txtStatus.setText("وضعیت بار : " + load.getInt("status"));

        // Both lists are cleared before they are refilled, so a reload replaces them.
        selectedFleets.clear();
        JSONArray fleets = load.getJSONArray("fleets");
        for (int i = 0; i < fleets.length(); i++) {
            JSONObject fleet = fleets.getJSONObject(i);
            selectedFleets.add(new SelectedFleetListModel(fleet.getInt("fleet_id"), fleet.getString("pic"), fleet.getString("title"),
                    fleet.getInt("numOfFleets"), true, fleet.getInt("driverFleetId")));
        }
        selectedFleetListAdapter.notifyDataSetChanged();

        driversSuggestions.clear();
        for (int i = 0; i < suggestions.length(); i++) {
            JSONObject offer = suggestions.getJSONObject(i);
            // The offer's name joins first and last name with a space; the score is narrowed to
            // float for the model.
            driversSuggestions.add(new DriversSuggestionsModel(offer.getInt("price"), offer.getInt("driver_id"), load_id,
                    offer.getString("name") + " " + offer.getString("lastName"), (float) offer.getDouble("score"),
                    offer.getString("fleetTitle"), offer.getString("mobileNumber"), offer.getBoolean("selected")));
        }
        driversSuggestionsAdapter.notifyDataSetChanged();
    }

    private void requestFleetsList() {
        Server server = new Server();
        server.setUrl("api/v1/customer/fleetsList");
        Response.Listener<JSONObject> listener = response -> {
            try {
                // The list is fetched again on every press; readFleets replaces allFleets, and the
                // picker opens on the parent fleets.
                CreateNewLoadActivity.readFleets(response.getJSONArray("fleets"), allFleets);
                setFleetsListInfo(0);
                // Hidden so that the picker and the add form are never shown together; the adapter
                // shows the form again after a fleet is chosen.
                displayAddFleetForm.setVisibility(View.GONE);
                fleetsList.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        Response.ErrorListener errorListener = error ->
                Toast.makeText(this, "خطا در دریافت اطلاعات! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, server.getUrl(), null, listener, errorListener));
    }

    private void addFleetToLoad() {
        // Only the count is checked here; fleet_id is whatever the adapter last stored.
        if (etFleetNumber.getText().length() == 0) {
            Toast.makeText(this, "تعداد ناوگان را وارد نمایید", Toast.LENGTH_SHORT).show();
            return;
        }
        Server server = new Server();
        server.setUrl("api/customer/addFleetToLoadByCustomer");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("load_id", load_id);
            jsonObject.put("fleet_id", fleet_id);
            // Reached only when the field is not empty.
            jsonObject.put("numOfFleets", Integer.parseInt(etFleetNumber.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response.Listener<JSONObject> listener = response -> {
            try {
                if (response.getInt("result") == 1) {
                    // On success the form is closed, the count cleared and the load reloaded, so
                    // the new fleet shows in the list.
                    displayAddFleetForm.setVisibility(View.GONE);
                    etFleetNumber.setText("");
                    requestLoadInfo();
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        Response.ErrorListener errorListener = error ->
                Toast.makeText(this, "خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.POST, server.getUrl(), jsonObject, listener, errorListener));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.load_info_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.load_info_edit_load_menu) {
            // No reload here: onRestart reloads the load when the edit screen closes.
            startActivity(new Intent(this, EditLoadInfoActivity.class).putExtra("load_id", load_id));
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads when the customer comes back, for example from editing the load or from a tender
     * whose bearing was chosen (a SELECT_BEARING result needs no reload of its own).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Also covers returning from the edit screen, the tender and the drivers list.
        requestLoadInfo();
    }

    /**
     * Points the statics that FleetsListAdapter writes at this screen, the one in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Lets the push service see this screen as the one in front.
        appController.setCurrentActivity(this);
        // Re-pointed on every resume because another screen's instance may have overwritten these
        // statics meanwhile.
        fleetsList = findViewById(R.id.fleetsList);
        displayAddFleetForm = findViewById(R.id.displayAddFleetForm);
        txtFleetTitle = displayAddFleetForm.findViewById(R.id.txtFleetTitle);
        imgFleetPic = displayAddFleetForm.findViewById(R.id.imgFleetPic);
        fleetsListAdapter = (FleetsListAdapter) ((RecyclerView) findViewById(R.id.rcFleetsList)).getAdapter();
    }

    /**
     * Clears the shared reference only while it still points here, as TenderActivity does.
     */
    private void clearReferences() {
        Activity currActivity = appController.getCurrentActivity();
        // Clears it only if it still points here, so a screen that has already registered itself
        // keeps its place.
        if (this.equals(currActivity))
            appController.setCurrentActivity(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so a paused screen is never reported as the one in front.
        clearReferences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearReferences();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this screen
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
