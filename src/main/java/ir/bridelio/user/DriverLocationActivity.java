/*
 * Shows one driver's live position on an osmdroid map. init reads the driver's details and
 * messaging keys from the launching intent, shows the driver's name and photo, starts a timer that
 * keeps sending a location request to the driver's device through Firebase Cloud Messaging, and
 * sets up the map. Replies arrive as local "driverLocation" broadcasts. While the screen is
 * resumed, the receiver passes them to setMapInfo, which recenters the map and moves the single
 * truck marker. The timer is cancelled on back press and in onDestroy.
 */
package ir.bridelio.user;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.Server.Server;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class DriverLocationActivity extends AppCompatActivity {
    MapView map;
    ImageView imgPic;
    TextView txtDriverInfo;
    int load_id, driver_id;
    String name, lastName, pic, fleetTitle, FCM_token;
    /**
     * serverKeyDriver becomes the Authorization header of every request, while serverKeyCustomer
     * is only forwarded inside the message data.
     */
    String serverKeyDriver = "", serverKeyCustomer = "";
    SharedPreferences preferences;
    ProgressDialog progressDialog;
    double latitude, longitude;
    /**
     * A single Marker is reused for every update, so each new location moves it instead of
     * creating another.
     */
    Marker marker;
    /**
     * Runs the periodic requests on its own background thread, not on the UI thread.
     */
    Timer timer;
    String GET_DRIVER_LOCATION_TAG = "get_driver_location";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_location);
        init();
    }

    private void init() {
        // The receiver is created first because onResume, which always follows onCreate, registers
        // it.
        locationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("setMapInfo", "Notification");

                try {
                    // A missing extra falls back to 0, so an incomplete broadcast places the
                    // marker at (0, 0). Any exception, such as a null action, is silently dropped.
                    if (intent.getAction().equals("driverLocation")) {
                        setMapInfo(intent.getIntExtra("driver_id", 0), intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
                    }
                } catch (Exception e) {
                }

            }
        };
        txtDriverInfo = findViewById(R.id.txtDriverInfo);
        imgPic = findViewById(R.id.imgPic);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("لطفا صبر کنید...");
        progressDialog.setCancelable(false);


        load_id = getIntent().getIntExtra("load_id", 0);
        driver_id = getIntent().getIntExtra("driver_id", 0);
        name = getIntent().getStringExtra("name");
        lastName = getIntent().getStringExtra("lastName");
        pic = getIntent().getStringExtra("pic");
        fleetTitle = getIntent().getStringExtra("fleetTitle");
        FCM_token = getIntent().getStringExtra("FCM_token");
        // The extra is prefixed with "key=" to form the header value; string concatenation turns a
        // missing extra into "key=null".
        serverKeyDriver += "key=" + getIntent().getStringExtra("serverKeyDriver");
        serverKeyCustomer = getIntent().getStringExtra("serverKeyCustomer");


        txtDriverInfo.setText(name + " " + lastName + " (" + fleetTitle + ")");
        try {
            Server server = new Server();
            // The picture path goes through Server's setUrl/getUrl before Picasso loads it. The
            // truck icon shows while loading and on failure, and the catch keeps init running if
            // building the URL throws.
            server.setUrl(pic);
            Picasso.with(this).load(server.getUrl()).error(R.drawable.ic_truck).placeholder(R.drawable.ic_truck)
                    .into(imgPic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zero initial delay means the first request goes out at once on the timer thread, before
        // the map is set up. The map is only touched through setMapInfo, which is reached via the
        // receiver registered in onResume.
        requestDriversLocation(driver_id, FCM_token);

        Context context = getApplicationContext();
        // osmdroid's configuration is loaded from the default shared preferences before the
        // MapView is used.
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
        map = findViewById(R.id.map);
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setBuiltInZoomControls(false);
        map.setMultiTouchControls(true);

        IMapController mapController = map.getController();
        mapController.setZoom(15);
        // Fixed starting center and zoom, shown until the first location arrives.
        GeoPoint startPoint = new GeoPoint(35.7219, 51.3347);
        mapController.setCenter(startPoint);
        marker = new Marker(map);

    }

    // Asks the driver's device for its location every 5 seconds via FCM
    private void requestDriversLocation(int driver_id, String FCM_token) {
        timer = new Timer();
        // Timer.schedule with a period is fixed-delay, so each run starts about 5000 ms after the
        // previous one started, and later runs can drift if one is late.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // "to" carries the driver's device token, and "data" carries the fields read
                    // on the driver's side, including this device's key and token so it can be
                    // addressed back.
                    JSONObject message = new JSONObject();
                    JSONObject data = new JSONObject();
                    try {
                        data.put("notificationType", "requestDriversLocation");
                        data.put("driver_id", driver_id);
                        data.put("serverKeyTransportationCompanies", serverKeyCustomer);
                        // If this device has no saved token, the literal string "null" is sent.
                        data.put("FCM_token_TransportationCompany", preferences.getString("FCM_token", "null"));
                        data.put("sound", true);
                        message.put("to", FCM_token);
                        message.put("data", data);
                    } catch (JSONException e) {
                        Log.e(GET_DRIVER_LOCATION_TAG, "onCreate: " + e.getMessage());
                    }
                    // Without a method argument and with a non-null body, this JsonObjectRequest
                    // constructor sends a POST.
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("https://fcm.googleapis.com/fcm/send", message,
                            res -> {
                                Log.i(GET_DRIVER_LOCATION_TAG, "onResponse: " + res.toString());
                            },
                            err -> {
                                Log.i(GET_DRIVER_LOCATION_TAG, "onErrorResponse: Didn't work");
                            }) {
                        // Headers are overridden to attach the driver key and declare a JSON body.
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> map = new HashMap<>();
                            map.put("Authorization", serverKeyDriver);
                            map.put("Content-Type", "application/json");
                            return map;
                        }
                    };
                    AppController.getInstance().addToRequestQueue(jsonObjectRequest);
                } catch (Exception e) {

                }

            }
        }, 0, 5000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here, paired with the unregister in onPause, means location updates reach
        // the map only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationBroadcastReceiver, new IntentFilter("driverLocation"));

        // Forwards the activity lifecycle to osmdroid so the map can resume and pause its own
        // work.
        map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers the receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationBroadcastReceiver);
        map.onPause();
    }


    BroadcastReceiver locationBroadcastReceiver;

    /**
     * The broadcast handler calls this method, and the map and marker updates are posted to the UI
     * thread, where Android views must be changed.
     */
    public void setMapInfo(int driver_id, double latitude, double longitude) {
        runOnUiThread(() -> {
            try {
                this.latitude = latitude;
                this.longitude = longitude;
                IMapController mapController = map.getController();
                try {
                    GeoPoint geoPoint = new GeoPoint(this.latitude, this.longitude);
                    mapController.setCenter(geoPoint);
                    marker.setPosition(geoPoint);
                    // Anchoring at center-bottom puts the icon's bottom tip on the exact
                    // coordinate.
                    marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                    marker.setTitle(name + " " + lastName);
                    marker.setIcon(getResources().getDrawable(R.drawable.ic_truck_on_map));
                    map.getOverlays().add(marker);
                    map.invalidate();
                } catch (Exception e) {
                    Log.d("setMapInfoErr0", "" + e.getMessage());
                }
            } catch (Exception e) {
                Log.d("setMapInfoErr1", "" + e.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Cancelling stops further runs, but a request already added to the Volley queue still
            // completes.
            timer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // onDestroy cancels again to cover exits that skip onBackPressed; a second cancel on
            // the same Timer has no effect.
            timer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes inflation through ViewPump like the other activities.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
