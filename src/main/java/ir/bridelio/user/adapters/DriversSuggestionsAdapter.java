/*
 * Shows drivers' price offers for a load with name, digit-grouped price in toman, rating and fleet
 * name. The select button posts the driver, load and customer ids to the server. On success it
 * shows a toast and sends a local Config.REFRESH_PAGE broadcast. The call button first asks the
 * server whether the customer's account allows calling. If it does, the dialer opens; if not, a
 * PackagesDialog is built from the response. All requests go through AppController's shared queue,
 * and two of them share one progress dialog.
 */
package ir.bridelio.user.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.R;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.models.DriversSuggestionsModel;
import ir.bridelio.user.utility.Config;
import ir.bridelio.user.utility.CustomToast;
import ir.bridelio.user.utility.LoadingDialog;
import ir.bridelio.user.utility.PackagesDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DriversSuggestionsAdapter extends RecyclerView.Adapter<DriversSuggestionsAdapter.InquiryViewHolder> {

    Context context;

    List<DriversSuggestionsModel> driversSuggestionsModels;

    /**
     * This dialog is created once per adapter and is not cancelable. Both changeLoadStatus and
     * requestSelectDriverCost reuse it, each replacing its message before showing it.
     */
    ProgressDialog progressDialog;

    String TAG = "select_driver";

    /**
     * Set in onCreateViewHolder, which always runs before any bind. So the value is set before any
     * select button can be clicked.
     */
    int customer_id;

    public DriversSuggestionsAdapter(Context context, List<DriversSuggestionsModel> driversSuggestionsModels) {
        this.context = context;

        this.driversSuggestionsModels = driversSuggestionsModels;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    @Override
    public InquiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the customer id stored as a string under "id". A missing entry gives 0, and a
        // non-numeric stored value makes Integer.parseInt throw while a row is being created.
        customer_id = Integer.parseInt(sharedPref.getString("id", "0"));

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_suggestion_item, parent, false);
        return new InquiryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InquiryViewHolder holder, int position) {
        DriversSuggestionsModel driversSuggestionsModel = driversSuggestionsModels.get(position);

        holder.txtDriverName.setText(driversSuggestionsModel.getDriverName());
        // "%,d" groups digits by the default locale, e.g. 1500000 becomes "1,500,000".
        holder.txtPrice.setText(String.format("%,d", driversSuggestionsModel.getPrice()) + " تومان");
        // The score is passed to the RatingBar as is, so the bar's own star count and step decide
        // how it shows.
        holder.score.setRating(driversSuggestionsModel.getScore());
        holder.txtFleetName.setText("(" + driversSuggestionsModel.getFleetName() + ")");


        // The customer id is read from the field when the button is clicked, not when the row is
        // bound.
        holder.btnSelectDriver.setOnClickListener(view -> {
            changeLoadStatus(driversSuggestionsModel.getDriver_id(), driversSuggestionsModel.getLoad_id(), customer_id);
        });

        holder.btnCallToDriver.setOnClickListener(view -> {
            // The offer's mobile number is held until the charge check succeeds; only then is it
            // dialed.
            checkCustomerAccountChargeStatus(driversSuggestionsModel.getMobileNumber());
        });

        // Selected offers show the status text and hide the select button; the others the reverse.
        if (driversSuggestionsModel.isSelected()){
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.btnSelectDriver.setVisibility(View.GONE);
        } else {
            holder.txtStatus.setVisibility(View.GONE);
            holder.btnSelectDriver.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends a GET to api/v1/bearing/requestSelectDriverCost/ plus the driver id while the shared
     * dialog shows a cost message. Both the success and error handlers only dismiss the dialog;
     * the response body is not read.
     */
    private void requestSelectDriverCost(int driver_id, int load_id) {
        progressDialog.setMessage("در حال محاسبه ی هزینه...");
        progressDialog.show();

        Server server = new Server();
        server.setUrl("api/v1/bearing/requestSelectDriverCost/" + driver_id);

        Response.Listener<JSONObject> responseListener = response -> {
            progressDialog.dismiss();
        };

        Response.ErrorListener errorListener = error -> {
            progressDialog.dismiss();
        };

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, server.getUrl(), null, responseListener, errorListener);

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public int getItemCount() {
        return driversSuggestionsModels.size();
    }

    public class InquiryViewHolder extends RecyclerView.ViewHolder {
        TextView txtPrice, txtDescription, txtDriverName, txtFleetName, txtStatus;
        Button btnSelectDriver, btnCallToDriver;
        RatingBar score;

        public InquiryViewHolder(View itemView) {
            super(itemView);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtDriverName = itemView.findViewById(R.id.txtDriverName);
            txtFleetName = itemView.findViewById(R.id.txtFleetName);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            btnSelectDriver = itemView.findViewById(R.id.btnSelectDriver);
            btnCallToDriver = itemView.findViewById(R.id.btnCallToDriver);
            score = itemView.findViewById(R.id.score);
        }
    }


    /**
     * Posts load_id, customer_id and driver_id as a JSON body. A result of 1 shows a success toast
     * and sends the refresh broadcast, and 0 shows the server's message. Any other result only
     * closes the dialog, and a response with no integer "result" falls into the retry toast.
     */
    public void changeLoadStatus(int driver_id, int load_id, int customer_id) {
        Server server = new Server();
        server.setUrl("api/customer/selectDriverForLoadByCustomer");
        progressDialog.setMessage("در حال انتخاب راننده...");
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("load_id", load_id);
            jsonObject.put("customer_id", customer_id);
            jsonObject.put("driver_id", driver_id);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = response -> {
            progressDialog.cancel();

            try {
                if (response.getInt("result") == 1) {
                    Toast.makeText(context, "راننده با موفقیت انتخاب شد.", Toast.LENGTH_LONG).show();
                    // Any receiver registered with the local broadcast manager for
                    // Config.REFRESH_PAGE gets this after a successful selection.
                    Intent intent = new Intent(Config.REFRESH_PAGE);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                } else if (response.getInt("result") == 0) {
                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                Toast.makeText(context, "لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
            }
        };

        Response.ErrorListener errorListener = error -> {
            progressDialog.cancel();
            Toast.makeText(context, "لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
            // String.valueOf turns a null error message into "null" before it is logged.
            Log.e("", String.valueOf(error.getMessage()));
        };

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, server.getUrl(), jsonObject, responseListener, errorListener);

        // no retries, so the driver is not selected twice
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Asks the server whether the customer's account allows a call, showing a non-cancelable
     * loading dialog meanwhile. With no stored id, the path becomes
     * checkCustomerAccountChargeStatus//call because the default is an empty string.
     */
    private void checkCustomerAccountChargeStatus(String phone) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("درحال دریافت اطلاعات");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String customerId = sharedPref.getString("id", "");

        Server server = new Server();
        server.setUrl("api/customer/checkCustomerAccountChargeStatus/" + customerId + "/call");

        Response.Listener<JSONObject> responseListener = response -> {
            loadingDialog.dismiss();

            try {
                // true goes straight to the dialer. false needs data.customerPackagesInfo, and a
                // missing key throws a JSONException that is only printed. In that case nothing is
                // shown, since the loading dialog is already dismissed.
                if (response.getBoolean("result")){
                    calling(phone);
                }else {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject customerPackagesInfo = data.getJSONObject("customerPackagesInfo");

                    PackagesDialog packagesDialog = new PackagesDialog(context, customerPackagesInfo, Config.PAY_DIALOG_ACTION_CALL);
                    packagesDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        // A network error only closes the loading dialog; the user gets no message.
        Response.ErrorListener errorListener = error -> {
            loadingDialog.dismiss();
        };

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, server.getUrl(), null, responseListener, errorListener);

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. An
     * empty number shows a warning toast instead. A null number or a failed startActivity is
     * caught and shows the generic error toast.
     */
    private void calling(String phone) {
        try {
            if (phone.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                context.startActivity(intent);
            } else
                CustomToast.makeText(context, "شماره تلفن راننده دریافت نشده", Toast.LENGTH_LONG, CustomToast.WARNING);
        } catch (Exception e) {
            CustomToast.makeText(context, "خطایی رخ داده دوباره تلاش کنید!", Toast.LENGTH_LONG, CustomToast.WARNING);
        }

    }
}
