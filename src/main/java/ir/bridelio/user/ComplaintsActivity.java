/*
 * Collects a complaint about either a driver or a transport company and posts it to the backend.
 * Clicks on the two radio buttons set the shared Complaint category. The send button checks every
 * field and builds one combined error text, and only a fully valid form reaches storeComplaint.
 * That method posts the form as JSON through the app-wide Volley queue under the saved customer
 * id, blocks the screen with a loading dialog until a reply or error arrives, and on success shows
 * the tracking code before closing.
 */
package ir.bridelio.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.utility.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintsActivity extends AppCompatActivity {

    /**
     * Category label sent as "complaint". It stays empty until one of the radio buttons is
     * clicked, and the send handler reads an empty value as no category chosen.
     */
    String Complaint = "";
    RadioButton rbDriver, rbTransportationCompany;
    EditText etTitle, etPhoneNumber, etMessage;
    Button btnSend;
    LoadingDialog loadingDialog;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, and the catch lets the screen open without the up
        // arrow in that case.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("لطفا صبر کنید...");
        // The dialog cannot be dismissed by the user, so only the response and error listeners in
        // storeComplaint close it.
        loadingDialog.setCancelable(false);
        rbDriver = findViewById(R.id.rbDriver);
        rbTransportationCompany = findViewById(R.id.rbTransportationCompany);
        etTitle = findViewById(R.id.etTitle);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        etMessage = findViewById(R.id.etMessage);
        btnSend = findViewById(R.id.btnSend);
        // Both listeners overwrite the same field, so the most recently tapped button decides the
        // category.
        rbDriver.setOnClickListener(view -> {
            Complaint = "راننده";
        });
        rbTransportationCompany.setOnClickListener(view -> {
            Complaint = "باربری";
        });
        btnSend.setOnClickListener(view -> {
            // Each failed check appends its own line, so the user sees every problem at once; for
            // example, an empty title plus a 10-character phone number produces two lines.
            String error_message = "";
            if (Complaint.length() == 0) {
                error_message = "نوع شکایت یا انتقاد را انتخاب کنید (راننده یا باربری).";
            }
            if (etTitle.getText().toString().length() == 0) {
                error_message = error_message + "\nعنوان پیام را وارد نمایید.";
            }
            // Only the length is checked, so any 11 characters pass and a 10-digit number fails.
            if (etPhoneNumber.getText().toString().length() != 11) {
                error_message = error_message + "\nشماره مورد نظر را درست وارد نمایید.";
            }
            if (etMessage.getText().toString().length() == 0) {
                error_message = error_message + "\nپیغام خود را وارد نمایید.";
            }
            if (error_message.length() > 0) {
                new AlertDialog.Builder(this)
                    .setTitle("خطا در ثبت پیام شما")
                    .setMessage(error_message)
                    .setNegativeButton("بستن", (dialogInterface, i) -> {
                    }).show();
            } else {
                storeComplaint();
            }
        });
    }

    private void storeComplaint() {
        loadingDialog.show();
        Server server = new Server();
        // The saved customer id forms the last path segment and falls back to an empty string when
        // none is stored.
        server.setUrl("api/customer/storeComplaintCustomer/" + preferences.getString("id", ""));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", etTitle.getText().toString());
            jsonObject.put("phoneNumber", etPhoneNumber.getText().toString());
            jsonObject.put("message", etMessage.getText().toString());
            jsonObject.put("complaint", Complaint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Success is read as a boolean "result" field, and the tracking code is read from the
        // nested "data" object.
        Response.Listener<JSONObject> res = response -> {
            loadingDialog.dismiss();
            try {
                if (response.getBoolean("result")) {
                    new AlertDialog.Builder(this)
                            .setTitle("ثبت انتقاد یا شکایت")
                            .setMessage("پیام شما ثبت شد\n کد پیگیری : " + response.getJSONObject("data").getString("trackingCode"))
                            .setPositiveButton("بستن", (dialogInterface, i) -> {
                                // The screen closes only when the user taps the success dialog's
                                // button.
                                finish();
                            }).show();
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "خطایی رخ داده دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
            }
        };
        // Network or HTTP failures show the same retry toast and release the loading dialog.
        Response.ErrorListener error = volleyError -> {
            Toast.makeText(this, "خطایی رخ داده دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, server.getUrl(), jsonObject, res, error);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes views inflated by this activity through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
