/*
 * Fetches the drivers assigned to one load and lists them, or, when the server reports the load as
 * unpaid, opens a dialog for buying fleet-control uses instead. onCreate reads the stored customer
 * data and the load id from the intent, builds the list adapter and the purchase dialog, and only
 * then starts the request, because the response handler writes into both. The unpaid response
 * stores price, discount and payLink in fields that the dialog's text watcher and pay button read
 * later. A server refusal, a malformed response or a network error shows a toast and closes the
 * activity.
 */
package ir.bridelio.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import ir.bridelio.user.adapters.DriverLoadAdapter;
import ir.bridelio.user.models.DriverLoadModel;
import ir.bridelio.user.utility.ThousandsSeparator;
import ir.bridelio.user.utility.UrlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadDriversListActivity extends AppCompatActivity {

    /**
     * Keeps 0 unless the intent carries a "load_id" extra; the value is used in the request URL
     * and copied into every DriverLoadModel.
     */
    int load_id = 0;
    /**
     * Parsed from the stored "id" preference, which defaults to "0" when absent; here it is used
     * only to build the pay link.
     */
    int customer_id;
    List<DriverLoadModel> driverLoadModels = new ArrayList<>();
    DriverLoadAdapter driverLoadAdapter;
    RecyclerView rvDriverLoads;
    String TAG = "load_drivers_List";
    ProgressDialog progressDialog;
    Dialog dialog;
    TextView txtFleetControlPrice,txtCalculateTotalPrice,txtDiscount;
    EditText etNumOfFleetControl;
    /**
     * price, discount, title and payLink are filled only by the unpaid response branch; the text
     * watcher and the pay click listener read them afterwards.
     */
    int price, discount;
    String title, payLink;
    LinearLayout lnlPayByWallet;
    SharedPreferences preferences;
    String mobileNumber = "";



    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_drivers_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Not cancelable, so it closes only through the dismiss calls at the start of the success
        // and error listeners.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("درحال دریافت لیست رانندگان...");
        progressDialog.setCancelable(false);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mobileNumber = preferences.getString("mobileNumber","");
        // Integer.parseInt throws NumberFormatException if the stored id is not a decimal integer,
        // which would stop onCreate at this point.
        customer_id = Integer.parseInt(preferences.getString("id", "0"));

        load_id = getIntent().getIntExtra("load_id",0);

        // The adapter is given this same list instance, so rows added to driverLoadModels appear
        // once notifyDataSetChanged is called.
        driverLoadAdapter = new DriverLoadAdapter(this,driverLoadModels);
        rvDriverLoads = findViewById(R.id.rvDriverLoads);
        rvDriverLoads.setLayoutManager(new LinearLayoutManager(this));
        rvDriverLoads.setAdapter(driverLoadAdapter);
        rvDriverLoads.setHasFixedSize(true);


        // The dialog and its views are created once here, so the response listener can fill them
        // in before showing the dialog.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fleet_control_packages_list);
        txtFleetControlPrice = dialog.findViewById(R.id.txtFleetControlPrice);
        etNumOfFleetControl = dialog.findViewById(R.id.etNumOfFleetControl);
        txtCalculateTotalPrice = dialog.findViewById(R.id.txtCalculateTotalPrice);
        txtDiscount = dialog.findViewById(R.id.txtDiscount);

        lnlPayByWallet = dialog.findViewById(R.id.lnlPayByWallet);
        // Builds payLink/quantity/customer/customer_id, for example quantity "3" and id 42 give
        // ".../3/customer/42". The quantity text goes in exactly as typed. payLink is set only in
        // the unpaid branch, which is the only place this dialog is shown.
        lnlPayByWallet.setOnClickListener(v -> {
            String quantityOfFleetControl = etNumOfFleetControl.getText().toString();
            String payFinalLink = payLink + "/" + quantityOfFleetControl + "/customer/" + customer_id;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(payFinalLink));
            startActivity(intent);
            Log.e("payLink",payFinalLink);
        });
        // Runs last, because the response handler uses the adapter, the dialog views and the
        // progress dialog created above.
        requestLoadDriversList();
    }

    /**
     * Shows the progress dialog and queues a GET for this load and mobile number. The response has
     * three outcomes: paid fills the driver list, unpaid opens the purchase dialog, and a false
     * result closes the activity.
     */
    private void requestLoadDriversList() {
        progressDialog.show();

        // Reads "result" first, then data.paid, to decide which branch runs.
        Response.Listener<JSONObject> listener = response -> {
            progressDialog.dismiss();
            try {
                boolean result = response.getBoolean("result");
                if (result){
                    JSONObject data = response.getJSONObject("data");
                    boolean paid = data.getBoolean("paid");
                    if (paid){
                        // These keys and versionWithFleetControl are read once per response and
                        // copied into every driver model.
                        String serverKeyDriver = data.getString("serverKeyDriver");
                        String serverKeyCustomer = data.getString("serverKeyCustomer");
                        int versionWithFleetControl = data.getInt("versionWithFleetControl");
                        JSONArray drivers = data.getJSONArray("drivers");
                        // Each driver object must have every field read below; a missing one
                        // throws JSONException, which goes to the outer catch and finishes the
                        // activity even if some drivers were already added.
                        for (int i = 0; i < drivers.length(); i++) {
                            JSONObject object = drivers.getJSONObject(i);
                            int id = object.getInt("id");
                            int version = object.getInt("version");
                            String name = object.getString("name");
                            String lastName = object.getString("lastName");
                            String pic = object.getString("pic");
                            String fleetTitle = object.getString("fleetTitle");
                            String fcmToken = object.getString("FCM_token");
                            DriverLoadModel driverLoadModel = new DriverLoadModel(id,load_id,name,lastName,pic,fleetTitle,fcmToken,serverKeyDriver,serverKeyCustomer,version,versionWithFleetControl);
                            driverLoadModels.add(driverLoadModel);
                            driverLoadAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // Unpaid load: the package info is stored in fields and the dialog is
                        // prepared and shown.
                        JSONObject fleetControlPackagesInfo = data.getJSONObject("fleetControlPackagesInfo");
                        title = fleetControlPackagesInfo.getString("title");
                        price = fleetControlPackagesInfo.getInt("price");
                        discount = fleetControlPackagesInfo.getInt("discount");
                        payLink = fleetControlPackagesInfo.getString("payLink");

                        // price + "" turns the int into a string for ThousandsSeparator.
                        txtFleetControlPrice.setText("هزینه کنترل ناوگان هر بار : " + ThousandsSeparator.getDecimalFormattedString(price + "") + " تومان ");
                        // A new watcher is attached to the dialog's EditText each time this branch
                        // runs.
                        etNumOfFleetControl.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Recomputes the total on every edit. For example, with price 5000
                                // and discount 3, typing "4" shows 20000 and 4 / 3 = 1 gift use;
                                // typing "2" shows 10000 and hides the gift line.
                                try {
                                    int numberOfFleetControl = 0;
                                    // An empty field counts as 0. Text that Integer.parseInt
                                    // rejects throws, and the catch below only logs it, so the
                                    // previous texts stay on screen.
                                    if (etNumOfFleetControl.getText().toString().length() > 0)
                                        numberOfFleetControl = Integer.parseInt(etNumOfFleetControl.getText().toString());

                                    txtCalculateTotalPrice.setText("مبلغ قابل پرداخت : " + ThousandsSeparator.getDecimalFormattedString((price * numberOfFleetControl) + "") + " تومان ");

                                    txtDiscount.setText("");
                                    // one free use for every "discount" uses bought
                                    int discountCount = numberOfFleetControl / discount;
                                    if (discountCount >  0){
                                        txtDiscount.setVisibility(View.VISIBLE);
                                        txtDiscount.setText(discountCount + " بار به عنوان هدیه ایران ترابر برای شما");
                                    }else txtDiscount.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    Log.e("txtCalculateTotalPrice", e.getMessage());
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }

                        });
                        // The dialog is cancelable, so back or an outside tap closes it without
                        // paying and leaves the activity showing an empty list.
                        dialog.show();
                    }

                }else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("requestLoadDriversList", "Data : " + e.getMessage());
                Toast.makeText(this, "خطا در دریافت اطلاعات! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                finish();
            }
        };

        // Runs for network or HTTP failures and closes the activity after showing a toast.
        Response.ErrorListener errorListener = error -> {
            progressDialog.dismiss();
            Log.e("requestLoadDriversList", "Volley : " + error.getMessage());
            Toast.makeText(this, "خطا در دریافت اطلاعات! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
            finish();
        };

        // The customer segment here carries the mobile number, while the pay link uses the numeric
        // customer_id.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,UrlHelper.REQUEST_LOAD_DRIVERS_LIST_FOR_FLEET_CONTROL + load_id + "/customer/" + mobileNumber,null, listener,errorListener);
        // Volley delivers the listener callbacks on the main thread, so they can touch the views
        // directly.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        Log.e("requestLoadDriversList", UrlHelper.REQUEST_LOAD_DRIVERS_LIST_FOR_FLEET_CONTROL + load_id + "/customer/" + mobileNumber);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow closes the activity.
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
}
