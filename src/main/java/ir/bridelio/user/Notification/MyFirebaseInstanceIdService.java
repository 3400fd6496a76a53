/*
 * When Firebase issues a new messaging token, stores it in the default preferences file under
 * "FCM_token". It then posts the token with the saved customer id to the server's
 * saveMyFireBaseToken endpoint through the shared Volley queue, using the same request body as
 * MyFirebaseMessagingService.
 */
package ir.bridelio.user.Notification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessagingService;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.Server.Server;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIdService extends FirebaseMessagingService {

    public MyFirebaseInstanceIdService() {
    }

    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        // Package name plus "_preferences" is the file that PreferenceManager's default
        // preferences use. So "id" here is the value VerifyActivity saves after a successful code
        // check, and "0" is sent when none is saved yet.
        SharedPreferences prefs = this.getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FCM_token", refreshedToken);
        editor.apply();

        // the customer id is stored as a string
        String customerId = prefs.getString("id", "0");
        saveMyFireBaseToken(refreshedToken, customerId);

        super.onNewToken(refreshedToken);
    }

    private void saveMyFireBaseToken(String token, String customerId) {
        Server server = new Server();
        server.setUrl("api/v1/customer/saveMyFireBaseToken");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("customer_id", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both listeners are empty, so neither success nor failure of the upload is acted on.
        Response.Listener<JSONObject> onResponse = response -> {
        };

        Response.ErrorListener onerror = error -> {
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, server.getUrl(), jsonObject, onResponse, onerror);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
