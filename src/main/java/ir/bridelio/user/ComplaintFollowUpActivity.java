/*
 * Lets a customer look up one of their complaints by tracking code. The button POSTs the code in a
 * JSON body to a path that ends in the stored customer id, through the shared Volley queue, behind
 * a loading dialog that cannot be cancelled. On a true "result", the nested complaint fields are
 * joined into an HTML string and shown in txtResult; otherwise the server's message is toasted.
 * Every listener path dismisses the dialog, and the toolbar's up arrow finishes the activity.
 */
package ir.bridelio.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class ComplaintFollowUpActivity extends AppCompatActivity {

    EditText etTrackingCode;
    Button btnGetResult;
    SharedPreferences preferences;
    LoadingDialog loadingDialog;
    TextView txtResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_follow_up);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            // Any exception here, such as a null action bar, is only printed, and the screen
            // carries on without the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            e.printStackTrace();
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("لطفا صبر کنید...");
        // Back cannot close the dialog while the request is in flight, so only the response and
        // error listeners close it.
        loadingDialog.setCancelable(false);
        etTrackingCode = findViewById(R.id.etTrackingCode);
        btnGetResult = findViewById(R.id.btnGetResult);
        txtResult = findViewById(R.id.txtResult);
        btnGetResult.setOnClickListener(view -> {
            getComplaintCustomerResult();
        });
    }

    private void getComplaintCustomerResult() {
        loadingDialog.show();
        Server server=new Server();
        // The customer id comes from default preferences under "id" and goes into the path, while
        // the tracking code travels in the body.
        server.setUrl("api/customer/getComplaintCustomerResult/"+preferences.getString("id",""));
        Log.e("getComplaintCustomerResult",server.getUrl());
        JSONObject body=new JSONObject();
        try {
            body.put("trackingCode",etTrackingCode.getText().toString());
        } catch (JSONException e) {e.printStackTrace();}
        Response.Listener<JSONObject> responseListener = response -> {
            loadingDialog.dismiss();
            try {
                // Here "result" is read as a boolean, unlike the integer check in CodeActivity; a
                // value that is neither a boolean nor "true"/"false" throws into the catch below.
                if (response.getBoolean("result")) {
                    // Any missing key under data.complaintCustomer throws JSONException, so a
                    // partial record renders nothing and shows the generic error toast.
                    JSONObject complaintCustomer=response.getJSONObject("data").getJSONObject("complaintCustomer");
                    String title=complaintCustomer.getString("title");
                    String phoneNumber=complaintCustomer.getString("phoneNumber");
                    String complaint=complaintCustomer.getString("complaint");
                    String text=complaintCustomer.getString("message");
                    String result=complaintCustomer.getString("adminMessage");
                    String response_text = "عنوان : "+title+"<br>";
                    response_text += "شماره تلفن مورد نظر : "+phoneNumber+"<br>";
                    response_text += "شکایت یا انتقاد از : "+complaint+"<br>";
                    response_text += "متن پیام : "+text+"<br>";
                    // getString returns the text "null" for a JSON null, so both an empty and a
                    // null adminMessage count as not yet reviewed: null gives the pending line,
                    // while "done" gives the result line.
                    if (result.length() > 0 && !result.equals("null")){
                        response_text += "نتیجه شکایت یا انتقاد : "+result;
                    } else {
                        response_text += "نتیجه شکایت یا انتقاد : هنوز بررسی نشده است!";
                    }
                    // Html.fromHtml turns the <br> tags into line breaks; the server's field text
                    // is inserted as is.
                    txtResult.setText(Html.fromHtml(response_text));
                } else {
                    Toast.makeText(ComplaintFollowUpActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("complaintCustomerErr",e.getMessage());
                Toast.makeText(ComplaintFollowUpActivity.this, "خطایی رخ داده دوباره تلاش کنید", Toast.LENGTH_LONG).show();
            }
        };
        // The VolleyError is not inspected; every network failure gets the same toast, and the
        // dialog is closed.
        Response.ErrorListener errorListener = error -> {
            Toast.makeText(ComplaintFollowUpActivity.this, "خطایی رخ داده دوباره تلاش کنید", Toast.LENGTH_LONG).show();
            loadingDialog.dismiss();
        };
        // No retry policy is set, so Volley's default timeout and retry count apply to this
        // request.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, server.getUrl(), body, responseListener, errorListener);
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

          // Wrapping the base context with ViewPump routes this activity's view inflation through
          // ViewPump.
          super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // android.R.id.home is the id that the toolbar's up arrow sends; finishing returns to
            // whichever activity is below instead of starting a parent.
            case android.R.id.home:

                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
