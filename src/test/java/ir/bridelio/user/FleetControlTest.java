/*
 * Covers LoadDriversListActivity, the screen that lists the drivers for a load, in two states. A
 * newly registered customer without fleet control gets a pricing dialog that leads to a payment
 * URL. A customer with fleet control paid sees the drivers of the selected offers and can follow
 * one of them on a map. The second test also sends a driver location through the messaging service
 * and checks that the map marker moves there.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import ir.bridelio.user.Notification.MyFirebaseMessagingService;
import ir.bridelio.user.utility.UrlHelper;

import java.util.Collections;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FleetControlTest extends ScreenTest {

    /**
     * Builds, creates and resumes the drivers screen for a load, passing its id in the load_id
     * extra.
     */
    private LoadDriversListActivity drivers(int load) {
        return Robolectric.buildActivity(LoadDriversListActivity.class, new Intent().putExtra("load_id", load)).setup().get();
    }

    @Test
    public void fleetControlUnpaidOffersPackage() throws Exception {
        // register, rather than signIn, gives a new customer, and for this customer the screen is
        // expected to show the purchase dialog.
        register("09124444444");
        int load = storeLoad("سیمان", 0);
        LoadDriversListActivity list = drivers(load);
        // The dialog appears only after a network answer. The wait checks that a dialog shows and
        // that it is the pricing one, not some other dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtFleetControlPrice) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.txtFleetControlPrice).contains("5,000"));
        ((EditText) dialog.findViewById(R.id.etNumOfFleetControl)).setText("20");
        // With 20 entered and the unit price of 5,000 shown above, the total must read 100,000,
        // that is 20 × 5,000.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.txtCalculateTotalPrice).contains("100,000"));
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.txtDiscount).startsWith("2 بار"));
        tap(dialog.findViewById(R.id.lnlPayByWallet));
        // Paying by wallet leaves the app. The next intent is a VIEW of a payment URL that carries
        // the count 20 and the customer id.
        Intent pay = next(list);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(UrlHelper.HOST + "pay/fleetControl/20/customer/" + customerId(), pay.getDataString());
    }

    @Test
    public void fleetControlPaidListsDriversAndMapsThem() throws Exception {
        signIn("1", "09120000001");
        int load = storeLoad("سیمان", 0);
        // Driver ids for five offers, four of them by driver 1. The list must therefore show five
        // rows, one per selected offer, and not one row per driver.
        int[] drivers = {2, 1, 1, 1, 1};
        for (int i = 0; i < drivers.length; i++) {
            backend.offerByDriver(load, drivers[i], 1200000);
            // Marks the offer just added as selected in the stored record. Index i matches that
            // offer because offers are added in loop order.
            backend.find("loads", "id", load).getJSONArray("driverSuggestions").getJSONObject(i).put("selected", true);
        }
        // Records a fleet-control payment. After it, the screen is expected to list drivers
        // instead of offering the package.
        backend.payFleetControl(1);
        LoadDriversListActivity list = drivers(load);
        RecyclerView rows = list.findViewById(R.id.rvDriverLoads);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        assertEquals("حسن احمدی (کامیون ده چرخ)", text(row(rows, 1), R.id.txtDriverInfo));
        // Row 1 (driver 1) shows no app-version warning while row 0 (driver 2) does, so the
        // warning depends on the driver.
        assertEquals("", text(row(rows, 1), R.id.txtDriverAppVersion));
        assertTrue(text(row(rows, 0), R.id.txtDriverAppVersion).length() > 0);
        // scrolled down, a driver whose app is up to date shows no warning
        assertEquals("", text(scrolledTo(rows, 4), R.id.txtDriverAppVersion));

        // Tapping a driver row must start DriverLocationActivity.
        tap(row(rows, 1));
        Intent location = next(list);
        assertEquals(DriverLocationActivity.class.getName(), location.getComponent().getClassName());
        ActivityController<DriverLocationActivity> controller = Robolectric.buildActivity(DriverLocationActivity.class, location);
        DriverLocationActivity map = controller.setup().get();
        try {
            // Keeps this map from loading tiles over the network.
            map.map.setUseDataConnection(false);
            assertEquals("حسن احمدی (کامیون ده چرخ)", text(map, R.id.txtDriverInfo));
            // The location message below comes after a pause and resume, so the screen must still
            // take updates once it is back in front.
            controller.pause().resume();
            // A driverLocation push for driver 1, the driver whose row was tapped, is handed
            // straight to the messaging service.
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("x")
                    .addData("notificationType", "driverLocation").addData("driver_id", "1")
                    .addData("latitude", "32.65").addData("longitude", "51.67").build());
            // Runs the main looper so the update that the service posted reaches the map.
            shadowOf(Looper.getMainLooper()).idle();
            GeoPoint at = map.marker.getPosition();
            assertEquals(32.65, at.getLatitude(), 1e-6);
            assertEquals(51.67, at.getLongitude(), 1e-6);
            // The marker must be on the map exactly once, so a move must not add a second copy.
            assertEquals(1, Collections.frequency(map.map.getOverlays(), map.marker));
        } finally {
            // Placed in finally, so the activity is torn down even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }
}
