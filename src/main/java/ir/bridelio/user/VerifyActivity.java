/*
 * Verification screen reached with a phone number in the "mobileNumber" extra. The user types the
 * received code, and the submit button posts the number and code to UrlHelper.VERIFY_CODE when
 * NetChecker reports a connection. The server's "result" decides the next step: 0 shows its
 * message and stays, 1 saves the returned id and the number to the default preferences and opens
 * MainActivity, and 2 opens RegisterActivity with the number. The other way out is the
 * change-number link, since back presses are ignored.
 */
package ir.bridelio.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.connection.NetChecker;
import ir.bridelio.user.utility.HideKeyboard;
import ir.bridelio.user.utility.LoadingDialog;
import ir.bridelio.user.utility.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends AppCompatActivity {

    EditText edtActivisionCode;
    TextView txtVerifyMessage;
    Button btnSubmit2;
    ConstraintLayout rootVerify;
    String mobile;
    TextView txtChangePhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        edtActivisionCode = findViewById(R.id.edtActivisionCode);
        txtVerifyMessage = findViewById(R.id.txtVerifyMessage);
        txtChangePhoneNumber = findViewById(R.id.txtChangePhoneNumber);
        btnSubmit2 = findViewById(R.id.btnSubmit2);
        rootVerify = findViewById(R.id.rootVerify);
        // Forces left-to-right direction on the code field, so typed digits keep their order even
        // in a right-to-left layout.
        ViewCompat.setLayoutDirection(findViewById(R.id.edtActivisionCode), ViewCompat.LAYOUT_DIRECTION_LTR);

        // get passed data
        // If the extra is absent, mobile is null and the message below shows the text "null".
        mobile = getIntent().getStringExtra("mobileNumber");
        txtVerifyMessage.setText("لطفا منتظر ارسال کد تایید به \n\n شماره " + mobile + " باشید.");


        btnSubmit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection only a toast is shown and no request is made.
                if (new NetChecker(VerifyActivity.this).isNetworkAvailable()) {
                    verifyCode(edtActivisionCode.getText().toString(), mobile);
                } else {
                    Toast.makeText(VerifyActivity.this, "ارتباط خود را با اینترنت بررسی کنید.", Toast.LENGTH_LONG).show();
                }
            }
        });


        txtChangePhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to CodeActivity with the current number under "WrongMobileNumber" and
                // finishes, so this screen is not left behind it.
                Intent intent = new Intent(VerifyActivity.this, CodeActivity.class);
                intent.putExtra("WrongMobileNumber",mobile);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Ignoring back keeps the user here until verification leads on or the change-number link is
     * used.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }


    /**
     * The dialog is shown right after the request is queued and dismissed by whichever listener
     * Volley calls, success or error.
     */
    private void verifyCode(String code, final String mobile) {
        final LoadingDialog loadingDialog = new LoadingDialog(VerifyActivity.this);
        loadingDialog.setMessage("در حال بررسی ...");

        String url = UrlHelper.VERIFY_CODE;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNumber", mobile);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> onSubmitResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                HideKeyboard.hideKeyboard(VerifyActivity.this);
                Log.d("ll", "onResponse: " + response);
                Intent intent;

                try {
                    int result = response.getInt("result");
                    // Any result other than 0, 1 or 2 falls through, leaving only the dialog
                    // dismissal. A missing "result", or a missing "message" for 0 or "id" for 1,
                    // throws into the catch; with no "id", nothing is saved and no screen opens.
                    switch (result) {
                        case 0:
                            Toast.makeText(VerifyActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            // The Firebase services read this "id" from the same preferences file
                            // and send it as customer_id when uploading a token.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VerifyActivity.this).edit();
                            editor.putString("id", response.getString("id"));
                            editor.putString("mobileNumber", mobile);
                            editor.apply();

                            intent = new Intent(VerifyActivity.this, MainActivity.class);
                            // CLEAR_TOP together with finish keeps this screen off the back stack
                            // once the next screen opens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            break;
                        case 2:
                            intent = new Intent(VerifyActivity.this, RegisterActivity.class);
                            intent.putExtra("mobileNumber", mobile);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so it still runs after a JSON error and after finish on
                // the success paths.
                loadingDialog.dismiss();
            }
        };

        Response.ErrorListener onSubmitError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loadingDialog.dismiss();
            }
        };

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, url, jsonObject, onSubmitResponse, onSubmitError);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        loadingDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
