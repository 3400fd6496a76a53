/*
 * Feeds push messages straight into MyFirebaseMessagingService and checks what each type does.
 * While the matching screen is in front, the message becomes a local broadcast. Otherwise a
 * notification is posted, and its intent opens a screen chosen by type with the load id. The
 * broadcasts field collects each action a test receiver sees, which shows which messages were
 * handled in place. A second test hands new tokens to both messaging services and expects each
 * token to reach the customer's backend record.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import ir.bridelio.user.Notification.MyFirebaseInstanceIdService;
import ir.bridelio.user.Notification.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends ScreenTest {

    /**
     * Actions received by the test receiver, in arrival order. JUnit creates a new instance for
     * each test, so the list starts empty each time.
     */
    final List<String> broadcasts = new ArrayList<>();

    private void push(String notificationType) {
        // Each push carries load_id 7, which notificationOpens checks on the posted intent. The
        // body repeats the type.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("x")
                .addData("notificationType", notificationType).addData("title", "بار").addData("body", notificationType)
                .addData("load_id", "7").build());
        // Runs the work that the service posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the notification posted last opens, with its load_id. */
    private Intent notificationOpens() {
        // Reads the last posted notification, checks that it is on the service's channel, and
        // takes the intent saved in its PendingIntent.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(MyFirebaseMessagingService.CHANNEL_ID, posted.get(posted.size() - 1).getChannelId());
        Intent intent = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        assertEquals(7, intent.getIntExtra("load_id", 0));
        return intent;
    }

    @Test
    public void pushMessagesReachTheirScreen() throws Exception {
        signIn("1", "09120000001");
        int load = storeLoad("سیمان", 0);
        // The receiver listens for the three actions that pushes are expected to broadcast
        // locally.
        IntentFilter filter = new IntentFilter("NEW_NOTIFICATION");
        filter.addAction("CHANGE_LOAD_STATUS");
        filter.addAction("REFRESH_LOAD_INFO_PAGE");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);

        ActivityController<TenderActivity> tender = Robolectric.buildActivity(TenderActivity.class, new Intent().putExtra("load_id", load)).setup();
        push("newSuggestionInTender");
        // With TenderActivity resumed, a new tender suggestion only becomes a NEW_NOTIFICATION
        // broadcast.
        assertEquals(Collections.singletonList("NEW_NOTIFICATION"), broadcasts);
        tender.pause();
        // Once TenderActivity is paused, the same push is posted as a notification that opens
        // TenderActivity.
        push("newSuggestionInTender");
        assertEquals(TenderActivity.class.getName(), notificationOpens().getComponent().getClassName());

        push("endOfTender");
        Intent top = notificationOpens();
        assertEquals(TopBearingInTenderActivity.class.getName(), top.getComponent().getClassName());
        // endOfTender opens the top-bearings screen with EndOfTender set.
        assertTrue(top.getBooleanExtra("EndOfTender", false));

        push("changeLoadStatus");
        // With no load screen open, a status-change notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), notificationOpens().getComponent().getClassName());
        ActivityController<LoadInfoActivity> info = Robolectric.buildActivity(LoadInfoActivity.class, new Intent().putExtra("load_id", load)).setup();
        push("changeLoadStatus");
        push("REFRESH_LOAD_INFO_PAGE");
        // With LoadInfoActivity in front, both the status change and the refresh push are
        // broadcast, after the first NEW_NOTIFICATION.
        assertEquals(Arrays.asList("NEW_NOTIFICATION", "CHANGE_LOAD_STATUS", "REFRESH_LOAD_INFO_PAGE"), broadcasts);
        info.pause();
        push("REFRESH_LOAD_INFO_PAGE");
        // Once LoadInfoActivity is paused, the refresh push adds no broadcast, so the count stays
        // at 3.
        assertEquals(3, broadcasts.size());
    }

    @Test
    public void newTokenIsStoredAndSent() {
        signIn("1", "09120000001");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-a");
        // Polls until the token reaches the signed-in customer's record on the backend.
        waitFor(() -> "token-a".equals(backend.find("customers", "id", 1).optString("FCM_token")));
        assertEquals("token-a", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("FCM_token", ""));

        // The second service's onNewToken must send its token the same way.
        Robolectric.setupService(MyFirebaseInstanceIdService.class).onNewToken("token-b");
        waitFor(() -> "token-b".equals(backend.find("customers", "id", 1).optString("FCM_token")));
    }
}
