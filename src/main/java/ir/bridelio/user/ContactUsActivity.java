/*
 * Lets a customer send a titled message to support or open the dialer with the support number.
 * initialize wires the toolbar, reads the saved mobile number, attaches the dial and send handlers
 * and builds the loading dialog. The send handler calls sendMessage only when the message has at
 * least 10 characters. sendMessage posts a JSON body through the shared Volley queue with its own
 * timeout and retry policy, clears the inputs on success and otherwise shows the server's message,
 * and the loading dialog blocks the screen until one of its two listeners dismisses it.
 */
package ir.bridelio.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.utility.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity {
    /**
     * Value of the integer "result" field that marks a stored message; any other value makes the
     * handler show the server's "message" text.
     */
    final int SUCCESS = 1;


    String mobileNumber;
    EditText etTitle, etMessage;
    Button btnSend;
    LoadingDialog loadingDialog;
    SharedPreferences preferences;
    LinearLayout linearSupportNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initialize();
    }

    private void initialize() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // When no number was saved, "0" is used and sent as is.
        mobileNumber = preferences.getString("mobileNumber", "0");

        etTitle = findViewById(R.id.etTitle);
        etMessage = findViewById(R.id.etMessage);
        linearSupportNumber = findViewById(R.id.linearSupportNumber);

        linearSupportNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getResources().getString(R.string.supportNumber)));
                startActivity(intent);
            }
        });

        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etTitle.getText().toString();
                String message = etMessage.getText().toString();
                // Only the message length is checked and the title may be empty; for example, a
                // 9-character message gets a toast and no request is sent.
                if (message.length() < 10)
                    Toast.makeText(ContactUsActivity.this, "پیام ارسالی باید حداقل 10 حرف باشد", Toast.LENGTH_SHORT).show();
                else sendMessage(title, message);
            }
        });

        // The dialog is built after the click listeners, but clicks can only be dispatched after
        // onCreate returns, so it exists before sendMessage can run.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("درحال ثبت پیام...");
        loadingDialog.setCancelable(false);

    }

    private void sendMessage(String title, String message) {
        loadingDialog.show();
        Server server = new Server();
        server.setUrl("api/v1/bearing/sendMessage");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNumber", mobileNumber);
            jsonObject.put("title", title);
            jsonObject.put("message", message);
            jsonObject.put("role", "customer");
            // org.json's put with a null value removes the key, so email, name and lastName do not
            // appear in the sent body.
            jsonObject.put("email", null);
            jsonObject.put("name", null);
            jsonObject.put("lastName", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> res = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Here "result" is read as an int and compared with SUCCESS, unlike the
                    // boolean reply of the complaint endpoint.
                    int result = response.getInt("result");
                    if (result == SUCCESS) {
                        etTitle.setText("");
                        etMessage.setText("");
                        Toast.makeText(ContactUsActivity.this, "پیام شما ثبت شد", Toast.LENGTH_SHORT).show();
                    } else {
                        String message = response.getString("message");
                        Toast.makeText(ContactUsActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ContactUsActivity.this, "خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, server.getUrl(), jsonObject, res, errorListener);
        // The first attempt gets a 10000 ms timeout and there is one retry. With the default
        // backoff multiplier of 1, the retry's timeout grows to 10000 + 10000 × 1 = 20000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes inflation through ViewPump, matching the other screens.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
