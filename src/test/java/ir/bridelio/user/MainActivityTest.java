/*
 * Checks where MainActivity sends the user on start. Without a stored id it starts CodeActivity
 * and finishes. With a stored id it stays open and shows the home toolbar. A last check opens
 * MainPreference for a signed-in customer and expects it not to finish.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.bridelio.user.storage.MainPreference;

public class MainActivityTest extends ScreenTest {

    @Test
    public void startWithoutStoredIdOpensCodeActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(CodeActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void startWithStoredIdShowsHome() {
        signIn("1", "09120000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // assertNull shows that no activity was started at all.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.toolbar));
    }

    @Test
    public void mainPreferenceOpens() {
        signIn("1", "09120000001");
        MainPreference preference = Robolectric.buildActivity(MainPreference.class).setup().get();
        assertFalse(preference.isFinishing());
    }
}
