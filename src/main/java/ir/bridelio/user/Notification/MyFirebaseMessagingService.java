/*
 * Receives Firebase data messages and turns each one into either an in-app local broadcast or a
 * system notification, depending on its notificationType and on which screen AppController reports
 * as current. onMessageReceived makes sure the notification channel exists, then hands the data
 * map to dataMessageReceived, which picks the branch. showNotification builds the tap intent and
 * posts the notification, while broadcastTheMessage and driverLocationNotification send
 * LocalBroadcastManager intents that open screens can register for. New tokens are stored in
 * preferences and uploaded by the static saveMyFireBaseToken.
 */
package ir.bridelio.user.Notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.LoadInfoActivity;
import ir.bridelio.user.MainActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.TenderActivity;
import ir.bridelio.user.TopBearingInTenderActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private Intent intent;
    public static final String CHANNEL_ID = "bridelio";
    public static final String CHANNEL_NAME = "iran tarabar Notification";
    public static final String CHANNEL_DESCRIPTION = "www.iran-tarabar.ir";

    /**
     * Selector strings for showNotification's activity argument. DRIVER_LOCATION is both a
     * notificationType value and the action of the location broadcast.
     */
    public static final String END_OF_TENDER = "EndOfTender";
    public static final String TENDER_ACTIVITY = "TenderActivity";
    public static final String DRIVER_LOCATION = "driverLocation";
    String GET_DRIVER_LOCATION_TAG = "get_driver_location";

    /**
     * Actions for the local broadcasts and for the notification click intent.
     * REFRESH_LOAD_INFO_PAGE is matched directly against the incoming notificationType and reused
     * as the broadcast action.
     */
    public static final String FCM_ACTION_CLICK_NOTIFICATION = "CLICK_NOTIFICATION";
    public static final String FCM_ACTION_NEW_NOTIFICATION = "NEW_NOTIFICATION";
    public static final String FCM_ACTION_CHANGE_LOAD_STATUS = "CHANGE_LOAD_STATUS";
    public static final String REFRESH_LOAD_INFO_PAGE = "REFRESH_LOAD_INFO_PAGE";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("GetLocationService", "New notification from: " + remoteMessage.getData());

        // Runs before any notification can be posted, so the channel exists by then. Creating a
        // channel with an ID that already exists does not fail.
        createNotificationChannel();

        // Messages with an empty data map, such as notification-only payloads, produce no action
        // here.
        if (remoteMessage.getData().size() > 0) {
            dataMessageReceived(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.e("user_id_And_Token", "token : "+s);

        // Same file as the default preferences, where VerifyActivity saves "id". The token is
        // written locally before the upload, so it is kept even if the request fails.
        SharedPreferences sharedPreferences = this.getSharedPreferences(this.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // save token if it was changed
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("FCM_token", s);
        edit.apply();

        // the stored customer "id", or "0" if none is saved
        String customerId = sharedPreferences.getString("id", "0");
        saveMyFireBaseToken(s, customerId);
    }

    /**
     * Posts {"token", "customer_id"} as JSON to the saveMyFireBaseToken path on the shared Volley
     * queue. It is static, so it can be called without a service instance, and both listeners are
     * empty, so the reply is not used.
     */
    public static void saveMyFireBaseToken(String token,String customerId) {
        Server server = new Server();
        server.setUrl("api/v1/customer/saveMyFireBaseToken");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("customer_id", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> onResponse = response -> {
        };

        Response.ErrorListener onerror = error -> {
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, server.getUrl(), jsonObject, onResponse, onerror);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            channel.setDescription(CHANNEL_DESCRIPTION);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Handle data payload of FCM messages.
     */
    private void dataMessageReceived(Map<String, String> messageData) {
        try {
            // Every data value arrives as a string, so the later getInt and getDouble calls rely
            // on JSONObject converting numeric text such as "42". A missing notificationType makes
            // the next getString throw, and the outer catch only logs it.
            JSONObject jsonObject = new JSONObject(messageData);
            Log.e("FCMnotificationType", jsonObject.getString("notificationType"));
            String notificationTitle = "";
            String notificationMessage = "";
            int loadId = 0;

            // A null current activity fails every instanceof test below, so the notification path
            // is taken instead of a broadcast.
            Activity currentActivity = ((AppController) getApplicationContext()).getCurrentActivity();

            // These reads stop at the first missing key. A payload without "body" keeps its title
            // but leaves the message as "" and loadId as 0, even if "load_id" is present.
            try {
                notificationTitle = jsonObject.getString("title");
                notificationMessage = jsonObject.getString("body");
                loadId = jsonObject.getInt("load_id");
            } catch (Exception ignored) {
            }

            // Tender suggestions are broadcast when TenderActivity is current and otherwise become
            // a notification that opens TenderActivity. End-of-tender messages always become a
            // notification.
            if (jsonObject.getString("notificationType").equals("newSuggestionInTender")) {
                if (currentActivity instanceof TenderActivity) {
                    broadcastTheMessage(FCM_ACTION_NEW_NOTIFICATION);
                } else {
                    showNotification(notificationTitle, notificationMessage, TENDER_ACTIVITY, loadId);
                }

            } else if (jsonObject.getString("notificationType").equals("endOfTender")) {
                showNotification(notificationTitle, notificationMessage, END_OF_TENDER, loadId);

            } else if (jsonObject.getString("notificationType").equals("changeLoadStatus")) {
                // Load status changes are broadcast while LoadInfoActivity or MainActivity is
                // current; otherwise the notification opens MainActivity.
                if (currentActivity instanceof LoadInfoActivity || currentActivity instanceof MainActivity) {
                    broadcastTheMessage(FCM_ACTION_CHANGE_LOAD_STATUS);
                } else {
                    showNotification(notificationTitle, notificationMessage, "MainActivity", loadId);
                }

            } else if (jsonObject.getString("notificationType").equals(REFRESH_LOAD_INFO_PAGE)) {
                // A refresh is only broadcast while LoadInfoActivity is current; on any other
                // screen the message is dropped.
                if (currentActivity instanceof LoadInfoActivity) {
                    broadcastTheMessage(REFRESH_LOAD_INFO_PAGE);
                }
            }

            // The type values differ, so at most one branch runs for a given message even though
            // this check stands apart from the chain above.
            if (jsonObject.getString("notificationType").equals(DRIVER_LOCATION)) {
                driverLocationNotification(jsonObject);
            }

        } catch (Exception e) {
            Log.e("FCMException", "Exception: " + e.getMessage());
        }
    }

    private void driverLocationNotification(JSONObject jsonObject) {
        try {
            // Receivers registered for the DRIVER_LOCATION action get driver_id, latitude and
            // longitude as extras. If any of the three is missing or not numeric, the exception is
            // logged and nothing is broadcast.
            Intent intent = new Intent(DRIVER_LOCATION);
            intent.putExtra("driver_id", jsonObject.getInt("driver_id"));
            intent.putExtra("latitude", jsonObject.getDouble("latitude"));
            intent.putExtra("longitude", jsonObject.getDouble("longitude"));

            LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
        } catch (Exception e) {
            Log.e("driverLocationERR", e.getMessage());
        }
    }

    /**
     * activity must be TENDER_ACTIVITY, END_OF_TENDER or "MainActivity". Each selects the screen
     * the notification opens.
     */
    private void showNotification(String notificationTitle, String notificationMessage, String activity, int loadId) {
        if (activity.equals(TENDER_ACTIVITY))
            intent = new Intent(this, TenderActivity.class);
        else if (activity.equals(END_OF_TENDER)) {
            intent = new Intent(this, TopBearingInTenderActivity.class);
            intent.putExtra("EndOfTender", true);
        }
        else if (activity.equals("MainActivity"))
            intent = new Intent(this, MainActivity.class);

        // CLEAR_TOP removes activities above an existing instance of the target in the task. The
        // click action and the load_id extra travel with the tap to the opened screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(FCM_ACTION_CLICK_NOTIFICATION);
        intent.putExtra("load_id", loadId);

        // The load id is the request code, so each load's notifications keep their own
        // PendingIntent; FLAG_UPDATE_CURRENT replaces its extras with the newest for that load.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, loadId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration pattern alternates off and on durations in milliseconds, starting with a
        // 500 ms wait. On API 26 and later the channel, not these builder calls, governs sound,
        // vibration and lights.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{500, 500, 500, 500, 500})
                        .setLights(Color.BLUE, 1, 1)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                        .setColor(ContextCompat.getColor(this, R.color.colorPrimary));

        NotificationManager notificationManager =
                (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(getNotify(), notificationBuilder.build());
    }

    /**
     * Formats the current time as day, hour, minute and second, used as the notification id. For
     * example, the 7th at 13:45:09 gives "07134509", parsed to 7134509, and the largest value,
     * 31235959, fits in an int. Two notifications in the same second share an id, so the later
     * replaces the earlier.
     */
    public int getNotify() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
        return Integer.parseInt(simpleDateFormat.format(new Date()));
    }


    /**
     * Sends an action-only intent with no extras, which only receivers in this app process
     * registered for that action get.
     */
    private void broadcastTheMessage(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(intent);
    }

    private int getNotificationIcon() {
        return R.mipmap.ic_launcher_foreground;
    }


}
