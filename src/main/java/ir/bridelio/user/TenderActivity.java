/*
 * Shows the price offers sent for one load's tender and counts down the time left to make offers.
 * On create it reads load_id from the intent and fetches the offers from the server. The reply's
 * result code chooses one of three views: an empty view, the offer list with minimum and maximum
 * labels and a countdown, or a jump straight to TopBearingInTenderActivity. A local
 * NEW_NOTIFICATION broadcast, heard only between onResume and onPause, cancels the running
 * countdown and fetches again. When the countdown ends, or the bearing screen returns
 * SELECT_BEARING, this screen finishes.
 */
package ir.bridelio.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.adapters.SuggestedPriceAdapter;
import ir.bridelio.user.models.SuggestedPriceModel;
import ir.bridelio.user.utility.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TenderActivity extends AppCompatActivity {

    /**
     * Id of the load whose tender is shown; it comes from the "load_id" intent extra, is 0 when
     * the extra is absent, and is appended to the request path.
     */
    int load_id;
    TextView txt_remaining_time, txt_list_title, txtMinSuggest, txtMaxSuggest;
    /**
     * Countdown for the offer window. It is null until the first "start" reply and is replaced on
     * each such reply. It is cancelled on back press, on destroy and before a refetch.
     */
    CountDownTimer countDownTimer;
    SharedPreferences preferences;
    LinearLayout linear_no_driver, linear_tender_detail;
    LoadingDialog loadingDialog;
    EditText etSuggestedPrice;
    RecyclerView rvSuggestedPrices;
    SuggestedPriceAdapter suggestedPriceAdapter;
    /**
     * Number of entries in the last successful reply; the fill loop uses it to tell which entry
     * sets the maximum label.
     */
    int suggestionsCount = 0;
    int bearingSuggestion = 0;
    /**
     * SUCCESS and SELECT_BEARING share the value 1 but have different jobs: SUCCESS is compared
     * with the server's "result" field, while SELECT_BEARING is the request and result code
     * between screens.
     */
    final int SUCCESS = 1;
    final int SELECT_BEARING = 1;
    final int UN_SUCCESS = 0;
    final int FINISHED = 2;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    protected AppController appController;
    /**
     * Backing list shared with the adapter; each successful reply clears and refills it, and the
     * adapter is notified after each change.
     */
    List<SuggestedPriceModel> suggestedPriceModel = new ArrayList<>();
    JSONArray suggestions=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tender);
        appController = (AppController) getApplicationContext();
        initialize();
        Log.v("Test", "index=");

        // The receiver is built here but registered only in onResume, so a notification that
        // arrives while the screen is paused triggers nothing.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    switch (intent.getAction()) {
                        case "NEW_NOTIFICATION":
                            // The try covers the case where no countdown has started yet and
                            // countDownTimer is still null.
                            try {
                                countDownTimer.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Refetching rebuilds the list, and if the reply says "start", a fresh
                            // countdown begins with the server's new remaining time.
                            requestSuggestedPrices();
                            break;
                    }
                }
            }
        };


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the app's current activity; clearReferences undoes this.
        appController.setCurrentActivity(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("NEW_NOTIFICATION"));
    }

    /**
     * Clears the app's current-activity reference only while it still points here, so an activity
     * that has since set itself is left in place.
     */
    private void clearReferences() {
        Activity currActivity = appController.getCurrentActivity();
        if (this.equals(currActivity))
            appController.setCurrentActivity(null);
    }


    private void initialize() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        load_id = getIntent().getIntExtra("load_id", 0);
        // The adapter holds the same list instance that the response handler fills, so changes
        // appear once notifyDataSetChanged is called.
        suggestedPriceAdapter = new SuggestedPriceAdapter(this, suggestedPriceModel);
        rvSuggestedPrices = findViewById(R.id.rcvSuggestedPrices);
        rvSuggestedPrices.setLayoutManager(new LinearLayoutManager(this));
        rvSuggestedPrices.setAdapter(suggestedPriceAdapter);
        txt_remaining_time = findViewById(R.id.txt_remaining_time);
        txt_list_title = findViewById(R.id.txt_list_title);
        txtMinSuggest = findViewById(R.id.txtMinSuggest);
        txtMaxSuggest = findViewById(R.id.txtMaxSuggest);
        linear_no_driver = findViewById(R.id.linear_no_driver);
        linear_tender_detail = findViewById(R.id.linear_tender_detail);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("درحال دریافت لیست قیمت های پیشنهادی...");
        // Not cancelable, so the user cannot close it while a request is pending; both response
        // listeners dismiss it.
        loadingDialog.setCancelable(false);

        // The fetch starts last, after every view the response handler touches has been looked up.
        requestSuggestedPrices();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //kill active timer
        try {
            // The try absorbs the null case when no countdown was ever started.
            countDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Fetches the offers for load_id with one GET. Volley delivers the callbacks on the main
     * thread, so they change views directly.
     */
    private void requestSuggestedPrices() {
        final Server server = new Server();
        server.setUrl("api/v1/customer/requestSuggestionsOfATender/" + load_id);

        // Showing is skipped once the activity is finishing, because its window is going away.
        if (!isFinishing())
            loadingDialog.show();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("bbb", "onResponse: "+response);
                //dismiss dialog
                loadingDialog.dismiss();

                // The dialog is dismissed before parsing, so a JSONException here leaves the
                // dialog closed and the views as far as they were updated.
                try {
                    int status = response.getInt("result");

                    // Result values other than 0, 1 and 2 match no case and change nothing on
                    // screen.
                    switch (status) {
                        case UN_SUCCESS:
                            linear_no_driver.setVisibility(View.VISIBLE);
                            linear_tender_detail.setVisibility(View.GONE);
                            txt_list_title.setVisibility(View.GONE);
                            break;
                        case SUCCESS:
                            txt_list_title.setVisibility(View.VISIBLE);
                            linear_no_driver.setVisibility(View.GONE);
                            linear_tender_detail.setVisibility(View.VISIBLE);
                            suggestions = response.getJSONArray("suggestions");
                            suggestionsCount = suggestions.length();
                            // Old entries are dropped before refilling, so a refetch after a
                            // notification does not duplicate rows.
                            suggestedPriceModel.clear();
                            suggestedPriceAdapter.notifyDataSetChanged();

                            // A status other than these three leaves the views as set above, with
                            // no countdown.
                            switch (response.getString("remainingTimeStatus")) {
                                case "start":
                                    int remainingTime = response.getInt("remainingTime");
                                    // The server sends seconds; timer converts them to
                                    // milliseconds.
                                    timer(remainingTime);
                                    break;
                                case "noStart":
                                    // "noStart" hides the title and details, though the entries
                                    // are still added to the list below.
                                    txt_list_title.setVisibility(View.GONE);
                                    linear_tender_detail.setVisibility(View.GONE);
                                    break;
                                case "finish":
                                    // "finish" keeps the list visible and only replaces the title
                                    // text.
                                    txt_list_title.setText("زمان پیشنهاد قیمت به پایان رسیده است!");
                            }
                            // Fill the list with the suggested prices
                            for (int i = 0; i < suggestionsCount; i++) {
                                JSONObject object = suggestions.getJSONObject(i);
                                int suggestedPrice = object.getInt("suggestedPrice");
                                String bearingTitle = object.getString("bearingTitle");
                                // With one entry, i is 0, so the else-if below never runs for it;
                                // this block is what fills the maximum label in that case.
                                if (suggestionsCount == 1) {
                                    txtMinSuggest.setText(String.format("%,d", suggestedPrice));
                                    txtMaxSuggest.setText(String.format("%,d", suggestedPrice));
                                }
                                // The minimum label takes the first entry and the maximum the
                                // last, in server order. For three entries priced 100, 200 and
                                // 300, the labels show 100 and 300, and index 1 sets neither. %,d
                                // groups digits by locale, so 1500000 shows as "1,500,000" in an
                                // English locale. An empty array skips the loop and keeps the
                                // labels' earlier text.
                                if (i == 0) {
                                    txtMinSuggest.setText(String.format("%,d", suggestedPrice));
                                } else if (i == suggestionsCount - 1) {
                                    txtMaxSuggest.setText(String.format("%,d", suggestedPrice));
                                }
                                suggestedPriceModel.add(new SuggestedPriceModel(suggestedPrice, bearingTitle));
                                suggestedPriceAdapter.notifyDataSetChanged();
                            }
                            break;
                        case FINISHED:
                            // Tender over: the bearing choice opens for a result, and its
                            // SELECT_BEARING code reaches onActivityResult below.
                            Intent intent = new Intent(TenderActivity.this, TopBearingInTenderActivity.class);
                            intent.putExtra("load_id", load_id);
                            startActivityForResult(intent, SELECT_BEARING);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // A network failure or timeout only closes the dialog; the views keep their previous
        // state.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //dismiss dialog
                loadingDialog.dismiss();
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, server.getUrl(), null, listener, errorListener);
        /*Add Time Out*/
        int socketTimeout = 30000;
        // 30-second timeout and zero retries, so each fetch is a single attempt.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Queued on the app's shared Volley request queue.
        AppController.getInstance().addToRequestQueue(request);
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so view inflation for this screen goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * remainingTime is in seconds; the countdown ticks once per second.
     */
    private void timer(int remainingTime) {
        countDownTimer = new CountDownTimer(remainingTime * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining milliseconds into whole minutes and leftover seconds, and
                // zero-pads each below 10. For example, 605000 ms gives 10 and 5, shown as
                // "10:05"; 65000 ms gives 1 and 5, shown as "01:05".
                long minutes = (millisUntilFinished / (1000 * 60));
                long seconds = ((millisUntilFinished - (minutes * 1000 * 60)) / 1000);
                if (minutes < 10) {
                    if (seconds < 10) {
                        txt_remaining_time.setText("0" + minutes + ":0" + seconds);
                    } else {
                        txt_remaining_time.setText("0" + minutes + ":" + seconds);
                    }
                } else {
                    if (seconds < 10) {
                        txt_remaining_time.setText(minutes + ":0" + seconds);
                    } else {
                        txt_remaining_time.setText(minutes + ":" + seconds);
                    }
                }

            }

            @Override
            public void onFinish() {
                // On expiry this screen closes and the bearing list opens with startActivity, not
                // for a result, so that screen's SELECT_BEARING code does not come back here.
                Toast.makeText(TenderActivity.this, "لطفا باربری مورد نظر را انتخاب کنید", Toast.LENGTH_LONG).show();
                finish();
                Intent intent = new Intent(TenderActivity.this, TopBearingInTenderActivity.class);
                intent.putExtra("load_id", load_id);
                startActivity(intent);
            }
        }.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode only. SELECT_BEARING from the bearing screen is passed up to this
        // screen's caller and the screen closes; any other code leaves it open.
        switch (resultCode) {
            case SELECT_BEARING:
                setResult(SELECT_BEARING);
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing gives up the current-activity slot before the receiver stops listening.
        clearReferences();
        // onResume registers the receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button closes the screen directly, without a result.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearReferences();
        // A screen closed by its up button or by the system leaves no countdown behind.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

}
