/*
 * Collects a mobile number and asks the server for an activation code, but only once the terms
 * checkbox is ticked. The number is POSTed as JSON through the app-wide Volley queue while a
 * loading dialog covers the screen, and both callbacks dismiss that dialog. A nonzero "result"
 * opens VerifyActivity with the number and closes this screen. A zero result toasts the server's
 * message. A "WrongMobileNumber" intent extra, when present, pre-fills the number field.
 */
package ir.bridelio.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.utility.HideKeyboard;
import ir.bridelio.user.utility.LoadingDialog;
import ir.bridelio.user.utility.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeActivity extends AppCompatActivity {

    EditText etMobileNumber;
    Button btnSendPhoneNumber;
    /**
     * The server's "result" value that marks failure; any other integer counts as success and
     * moves on to verification.
     */
    final int UN_SUCCESS = 0;
    LoadingDialog loadingDialog;
    ConstraintLayout rootCode;
    CheckBox acceptTerms;
    TextView displayTermsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        Intent intent = getIntent();
        initialize();
        // initialize() must run first because it assigns etMobileNumber; called before it, setText
        // would hit a null field. Any non-null extra, even an empty one, replaces the field's
        // text.
        if (intent.getStringExtra("WrongMobileNumber") != null) {
            etMobileNumber.setText(intent.getStringExtra("WrongMobileNumber"));
        }
    }

    private void initialize() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("در حال بار گذاری ...");
        etMobileNumber = findViewById(R.id.etMobileNumber);
        rootCode = findViewById(R.id.rootCode);
        acceptTerms = findViewById(R.id.acceptTerms);
        // Forces left-to-right layout on the number field whatever the locale's direction, so
        // digits are typed and shown in LTR order.
        ViewCompat.setLayoutDirection(findViewById(R.id.etMobileNumber), ViewCompat.LAYOUT_DIRECTION_LTR);
        btnSendPhoneNumber = findViewById(R.id.btnSendPhoneNumber);
        // Tapping the background of the root layout hides the soft keyboard.
        rootCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HideKeyboard.hideKeyboard(CodeActivity.this);
            }
        });
        btnSendPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is made only when the box is checked; otherwise a long toast is shown
                // and nothing is sent. The number is sent exactly as typed, with no format or
                // emptiness check here.
                if (acceptTerms.isChecked()){
                    String mobileNumber = etMobileNumber.getText().toString();
                    requestActivationCode(mobileNumber);
                } else {
                    Toast.makeText(CodeActivity.this, "قوانین و مقررات را می بایست پذیرفته باشید", Toast.LENGTH_LONG).show();
                }
            }
        });
        displayTermsText = findViewById(R.id.displayTermsText);
        displayTermsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CodeActivity.this,TermsActivity.class));
            }
        });
    }

    /**
     * The dialog is shown before the request is built, so every exit from the two listeners below
     * has to dismiss it.
     */
    private void requestActivationCode(String mobileNumber) {
        loadingDialog.show();
        String url = UrlHelper.GET_SECRET_CODE;
        JSONObject body=new JSONObject();
        // If put fails, the exception is only printed and the request still goes out with the body
        // as built.
        try {
            body.put("mobileNumber", mobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loadingDialog.dismiss();
                try {
                    // getInt throws JSONException when "result" is missing or not numeric, which
                    // lands in the catch and shows a generic retry toast. For example,
                    // {"result":1} opens VerifyActivity, while {"result":0,"message":"..."} toasts
                    // that message.
                    if (response.getInt("result") == UN_SUCCESS) {
                        Toast.makeText(CodeActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(CodeActivity.this, VerifyActivity.class);
                        // mobileNumber is the captured method parameter, so the number passed on
                        // is the one that was sent, even if the field was edited during the
                        // request.
                        intent.putExtra("mobileNumber", mobileNumber);
                        startActivity(intent);
                        // finish() takes this screen off the back stack, so going back from
                        // VerifyActivity does not return here.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CodeActivity.this, "خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message, which some Volley errors have, into
                // the text "null" instead of passing null to Log.e.
                Log.e("activationCodeErr", String.valueOf(error.getMessage()));
                Toast.makeText(CodeActivity.this, "خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        };
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, body, responseListener, errorListener);
        // The first argument is the initial timeout in milliseconds (20 s), then up to 3 retries; a
        // backoff multiplier of 1.0 keeps every retry on the same timeout.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs asynchronously; Volley delivers both listeners on the main thread, so
        // they can touch views and show toasts directly.
        AppController.getInstance().addToRequestQueue(objectRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump routes view inflation in this activity through
        // ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
