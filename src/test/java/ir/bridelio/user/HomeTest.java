/*
 * Checks the first screens a customer meets. Registration must refuse an empty form, then store
 * the new customer both on the backend and in the default SharedPreferences. On the home screen,
 * each button and toolbar menu entry must start the expected activity. Logging out must clear the
 * stored id, start CodeActivity and finish the home screen.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ScreenTest {

    @Test
    public void registerNewCustomer() throws Exception {
        Intent start = new Intent().putExtra("mobileNumber", "09124444444");
        RegisterActivity empty = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
        // Tapping register with every field empty only shows a toast, and the backend still holds
        // just its one preset customer.
        tap(empty.findViewById(R.id.btnRegister));
        assertEquals("لطفا همه موارد را وارد نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.data.getJSONArray("customers").length());

        // The expected id 2 follows from the single customer already stored.
        register("09124444444");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(empty);
        assertEquals("2", preferences.getString("id", ""));
        assertEquals("09124444444", preferences.getString("mobileNumber", ""));
        assertEquals("09124444444", backend.find("customers", "id", 2).getString("mobileNumber"));
    }

    /**
     * Taps a home entry and returns the class name of the activity it started.
     * getNextStartedActivity removes the intent it returns, so each call sees only its own intent.
     */
    private static String opened(MainActivity main, int entry) {
        tap(main.findViewById(entry));
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeEntries() {
        signIn("1", "09120000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoadsListActivity.class.getName(), opened(main, R.id.lnlMyLoadsButton));
        assertEquals(ComplaintsActivity.class.getName(), opened(main, R.id.lnlComplaintsButton));
        // Both create-load buttons open the same activity and differ only in the
        // FOR_TRANSPORTATION_COMPANIES extra. Each default passed to getBooleanExtra is the
        // opposite of the expected value, so a missing extra fails the check.
        tap(main.findViewById(R.id.lnlCreateNewLoadForDriversButton));
        Intent forDrivers = shadowOf(main).getNextStartedActivity();
        tap(main.findViewById(R.id.lnlCreateNewLoadForTCsButton));
        Intent forCompanies = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateNewLoadActivity.class.getName(), forDrivers.getComponent().getClassName());
        assertFalse(forDrivers.getBooleanExtra(CreateNewLoadActivity.FOR_TRANSPORTATION_COMPANIES, true));
        assertTrue(forCompanies.getBooleanExtra(CreateNewLoadActivity.FOR_TRANSPORTATION_COMPANIES, false));

        // Lets posted work run before the toolbar menu items are looked up.
        shadowOf(getMainLooper()).idle();
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_logout));
        shadowOf(main).clickMenuItem(R.id.nav_complaint_follow_up);
        assertEquals(ComplaintFollowUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.nav_support);
        assertEquals(ContactUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.nav_logout);
        assertEquals(CodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // contains is checked, so the id key must be removed, not just set to an empty value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("id"));
        assertTrue(main.isFinishing());
    }
}
