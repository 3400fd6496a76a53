package ir.bridelio.user;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import ir.bridelio.user.Notification.MyFirebaseInstanceIdService;
import ir.bridelio.user.Notification.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends ScreenTest {

    @Test
    public void newTokenIsStoredAndSent() {
        signIn("1", "09120000001");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-a");
        waitFor(() -> "token-a".equals(backend.find("customers", "id", 1).optString("FCM_token")));
        assertEquals("token-a", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("FCM_token", ""));

        Robolectric.setupService(MyFirebaseInstanceIdService.class).onNewToken("token-b");
        waitFor(() -> "token-b".equals(backend.find("customers", "id", 1).optString("FCM_token")));
    }
}
