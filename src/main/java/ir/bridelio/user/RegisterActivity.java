/*
 * Collects a name, last name and national code for the mobile number passed in the "mobileNumber"
 * extra. It posts them as JSON to the registration endpoint through the shared Volley queue. A
 * blocking LoadingDialog covers the request, and both listeners dismiss it. On result 1, the
 * server's id and the entered details go to the default SharedPreferences, which MainActivity
 * reads to decide the user is signed in, and the task is replaced by the home screen.
 */
package ir.bridelio.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.utility.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new customer for the number received in the "mobileNumber" extra, then opens the
 * home screen.
 */
public class RegisterActivity extends AppCompatActivity {

    EditText etName, etLastName, etNationalCode;
    String mobileNumber;
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Null when the starting intent did not include this extra.
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        etName = findViewById(R.id.etName);
        etLastName = findViewById(R.id.etLastName);
        etNationalCode = findViewById(R.id.etNationalCode);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("درحال ثبت نام...");
        // Not cancelable, so the user cannot dismiss it and tap register again while the request
        // is pending; in this class only the two listeners close it.
        loadingDialog.setCancelable(false);
        findViewById(R.id.btnRegister).setOnClickListener(v -> {
            // Only emptiness is checked; text made of spaces passes and is sent as typed.
            if (etName.getText().length() == 0 || etLastName.getText().length() == 0 || etNationalCode.getText().length() == 0)
                Toast.makeText(this, "لطفا همه موارد را وارد نمایید", Toast.LENGTH_SHORT).show();
            else
                register();
        });
    }

    private void register() {
        loadingDialog.show();
        Server server = new Server();
        server.setUrl("api/v1/customer/registerCustomer");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNumber", mobileNumber);
            jsonObject.put("name", etName.getText().toString());
            jsonObject.put("lastName", etLastName.getText().toString());
            jsonObject.put("nationalCode", etNationalCode.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response.Listener<JSONObject> listener = response -> {
            loadingDialog.dismiss();
            try {
                // Success is exactly result 1; any other value shows the server's message instead.
                if (response.getInt("result") == 1) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    // MainActivity treats a non-empty "id" as signed in, so this key must be
                    // stored for the home screen to open rather than the sign-in screen.
                    editor.putString("id", response.getString("id"));
                    editor.putString("mobileNumber", mobileNumber);
                    editor.putString("name", etName.getText().toString());
                    editor.putString("lastName", etLastName.getText().toString());
                    editor.putString("nationalCode", etNationalCode.getText().toString());
                    editor.apply();
                    Intent intent = new Intent(this, MainActivity.class);
                    // Clearing the task drops this screen and the earlier sign-in screens, so
                    // pressing back from home leaves the app.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A reply missing "result", "id" or "message" ends here with the dialog already
                // closed and nothing shown to the user.
                e.printStackTrace();
            }
        };
        Response.ErrorListener errorListener = error -> {
            loadingDialog.dismiss();
            // Network or HTTP failures end here; the form keeps its input so the user can tap
            // register again.
            Toast.makeText(this, "خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
        };
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.POST, server.getUrl(), jsonObject, listener, errorListener));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
