/*
 * Exercises LoadInfoActivity for a load with two fleets and two driver offers. The tests cover
 * what the screen shows (details, score, status), which screens its menu and buttons start,
 * choosing an offer, calling a driver with and without a paid package, and adding and removing
 * fleets. The helper open stores the load and opens the screen, and each test then works on the
 * fields it sets. open must run after sign-in or registration, because it stores the load for the
 * current customer id. addAndRemoveFleet first chooses a bearing in an ended tender and comes back
 * before it uses the fleet controls.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.bridelio.user.utility.UrlHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoadInfoTest extends ScreenTest {

    /**
     * State set by open and read by every test: the stored load's id, the screen's controller
     * (kept to drive its lifecycle) and activity, and its fleet and offer lists.
     */
    int load;
    ActivityController<LoadInfoActivity> screen;
    LoadInfoActivity info;
    RecyclerView fleets, offers;

    /** A load of the signed-in customer with two fleets and two drivers' offers, opened on LoadInfoActivity. */
    private void open(int score) throws Exception {
        // Destination city 3 differs from the one storeLoad uses. The load needs two trucks of
        // fleet 3 and one of fleet 5.
        load = backend.storeLoad(new JSONObject().put("customer_id", customerId()).put("origin_city_id", 1).put("destination_city_id", 3)
                .put("title", "سیمان").put("suggestedPrice", 1500000).put("priceBased", "تنی")
                .put("fleets", new JSONArray().put(new JSONObject().put("fleet_id", 3).put("numOfFleets", 2))
                        .put(new JSONObject().put("fleet_id", 5).put("numOfFleets", 1)))).getInt("load_id");
        // Two offers, driver 1 at 1,200,000 and then driver 2 at 1,300,000. The tests read them as
        // offer rows 0 and 1.
        backend.offerByDriver(load, 1, 1200000);
        backend.offerByDriver(load, 2, 1300000);
        // The score extra is what the screen shows as stars. open(0) is used where no score should
        // show.
        screen = Robolectric.buildActivity(LoadInfoActivity.class, new Intent().putExtra("load_id", load).putExtra("score", score)).setup();
        info = screen.get();
        fleets = info.findViewById(R.id.rvSelectedFleetList);
        offers = info.findViewById(R.id.recyclerview_drivers_suggestions);
        // Both lists fill from network answers, so the wait covers both of them.
        waitFor(() -> fleets.getAdapter().getItemCount() == 2 && offers.getAdapter().getItemCount() == 2);
    }

    @Test
    public void showLoadInfo() throws Exception {
        signIn("1", "09120000001");
        open(4);
        assertEquals("سیمان", text(info, R.id.txtTitle));
        assertEquals("مقصد : فارس - شیراز", text(info, R.id.txtDestination));
        // The price is grouped in thousands and followed by the currency and the price basis.
        assertEquals("1,500,000 تومان تنی", text(info, R.id.txtPrice));
        assertEquals(4f, ((RatingBar) info.findViewById(R.id.scored_stars)).getRating(), 0f);
        assertEquals("تریلی کفی", text(row(fleets, 1), R.id.txtFleetTitle));
        assertEquals("تعداد : 2", text(row(fleets, 0), R.id.txtNumOfFleets));
        assertEquals("رضا محمدی", text(row(offers, 1), R.id.txtDriverName));
        assertEquals("1,300,000 تومان", text(row(offers, 1), R.id.txtPrice));

        // The backend status changes first, and then the CHANGE_LOAD_STATUS broadcast is sent. The
        // wait expects the screen to show the new status 3.
        backend.setLoadStatus(load, 3);
        LocalBroadcastManager.getInstance(info).sendBroadcast(new Intent("CHANGE_LOAD_STATUS"));
        waitFor(() -> text(info, R.id.txtStatus).equals("وضعیت بار : 3"));

        shadowOf(info).clickMenuItem(R.id.load_info_edit_load_menu);
        Intent edit = next(info);
        assertEquals(EditLoadInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(load, edit.getIntExtra("load_id", 0));
        // The tender button starts TenderActivity for a result, so its intent is read with
        // getNextStartedActivityForResult and not with next.
        tap(info.findViewById(R.id.btnGotoTender));
        assertEquals(TenderActivity.class.getName(), shadowOf(info).getNextStartedActivityForResult().intent.getComponent().getClassName());
        tap(info.findViewById(R.id.btnDriversLocations));
        assertEquals(LoadDriversListActivity.class.getName(), next(info).getComponent().getClassName());
    }

    @Test
    public void chooseDriversOffer() throws Exception {
        signIn("1", "09120000001");
        open(0);
        // With score 0, the score row stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.linear_score).getVisibility());
        // Selecting driver 1's offer must swap its select button for a status label after the
        // backend answers, and mark stored suggestion 0 as selected.
        tap(row(offers, 0).findViewById(R.id.btnSelectDriver));
        waitFor(() -> row(offers, 0).findViewById(R.id.txtStatus).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(offers, 0).findViewById(R.id.btnSelectDriver).getVisibility());
        assertTrue(backend.find("loads", "id", load).getJSONArray("driverSuggestions").getJSONObject(0).getBoolean("selected"));
        // The other offer keeps its button, so one selection does not hide the rest.
        assertEquals(View.VISIBLE, row(offers, 1).findViewById(R.id.btnSelectDriver).getVisibility());

        // scrolled down a longer list, an offer not chosen shows its select button
        for (int price = 1400000; price <= 1600000; price += 100000)
            backend.offerByDriver(load, 2, price);
        // The loop above adds three offers (1,400,000 to 1,600,000 in steps of 100,000), which
        // brings the list to five. The broadcast is what the screen is expected to refresh on.
        LocalBroadcastManager.getInstance(info).sendBroadcast(new Intent("CHANGE_LOAD_STATUS"));
        waitFor(() -> offers.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, scrolledTo(offers, 4).findViewById(R.id.btnSelectDriver).getVisibility());
    }

    @Test
    public void callDriver() throws Exception {
        // A newly registered customer has no paid package, so calling a driver first offers the
        // packages.
        register("09124444444");
        open(0);
        tap(row(offers, 0).findViewById(R.id.btnCallToDriver));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnPackageMonthly) != null);
        Dialog packages = ShadowDialog.getLatestDialog();
        assertTrue(text(packages.getWindow().getDecorView(), R.id.txtTrimesterPrice).contains("120,000"));
        tap(packages.findViewById(R.id.btnPackageMonthly));
        // Choosing the monthly package opens a payment URL instead of dialling.
        Intent pay = next(info);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(UrlHelper.HOST + "pay/account/" + customerId() + "/monthly/call", pay.getDataString());

        // Once the account is charged, the same button must dial driver 1's number directly.
        backend.chargeAccount(customerId());
        tap(row(offers, 0).findViewById(R.id.btnCallToDriver));
        Intent dial = next(info);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09131111111", dial.getDataString());
    }

    /** Choosing a bearing in the ended tender opens a second load screen; the customer comes back to this one. */
    private void chooseBearingAndComeBack() throws Exception {
        // Sets up the tender and adds a bearing offer, so that TenderActivity goes on to
        // TopBearingInTenderActivity.
        backend.setTender(load, -700, 600);
        backend.offerByBearing(load, 2, 1500000);
        tap(info.findViewById(R.id.btnGotoTender));
        Intent tender = shadowOf(info).getNextStartedActivityForResult().intent;
        // The first screen is paused, as it would be when another activity opens on top.
        screen.pause();
        // TenderActivity is built from the intent the info screen asked for. The intent that
        // TenderActivity starts in turn is used to build TopBearingInTenderActivity.
        TopBearingInTenderActivity top = Robolectric.buildActivity(TopBearingInTenderActivity.class,
                next(Robolectric.buildActivity(TenderActivity.class, tender).setup().get())).setup().get();
        RecyclerView bearings = top.findViewById(R.id.rvTopBearings);
        waitFor(() -> bearings.getAdapter().getItemCount() == 1);
        // Selecting the only bearing must start a second LoadInfoActivity.
        tap(row(bearings, 0).findViewById(R.id.btnSelecte));
        ActivityController<LoadInfoActivity> second = Robolectric.buildActivity(LoadInfoActivity.class, next(top)).setup();
        // Follows the order Android uses when going back: the first screen stops, the second
        // pauses, the first restarts and resumes, and the second is destroyed.
        screen.stop();
        second.pause();
        screen.restart().resume();
        second.stop().destroy();
    }

    @Test
    public void addAndRemoveFleet() throws Exception {
        signIn("1", "09120000001");
        open(0);
        chooseBearingAndComeBack();
        // The list of fleets to choose from, expected to show after btnSelectFleet.
        RecyclerView choices = info.findViewById(R.id.rcFleetsList);
        tap(info.findViewById(R.id.btnSelectFleet));
        waitFor(() -> choices.getAdapter().getItemCount() == 2 && choices.isShown());
        // The first tap on row 0 leaves the list showing, and the second tap opens the add-fleet
        // form for that fleet.
        tap(row(choices, 0));
        assertEquals("کامیون ده چرخ", text(row(choices, 0), R.id.txtFleetTitle));
        tap(row(choices, 0));
        assertEquals("کامیون ده چرخ", text(info.findViewById(R.id.displayAddFleetForm), R.id.txtFleetTitle));
        // Adding 1 more of fleet 3, which the load already needs 2 of, must raise that row to 3
        // and not add a row. The stored fleet count staying at 2 confirms this.
        type(info, R.id.etFleetNumber, "1");
        tap(info.findViewById(R.id.btnAddFleetToList));
        waitFor(() -> text(row(fleets, 0), R.id.txtNumOfFleets).equals("تعداد : 3"));
        JSONArray stored = backend.find("loads", "id", load).getJSONArray("fleets");
        assertEquals(2, stored.length());
        assertEquals(3, stored.getJSONObject(0).getInt("numOfFleets"));

        tap(row(fleets, 0).findViewById(R.id.btnRemove));
        // The removal is checked on the backend first and then on the list. Only fleet 5 remains.
        waitFor(() -> backend.find("loads", "id", load).optJSONArray("fleets").length() == 1);
        assertEquals(5, backend.find("loads", "id", load).getJSONArray("fleets").getJSONObject(0).getInt("fleet_id"));
        assertEquals(1, fleets.getAdapter().getItemCount());
        assertEquals("تریلی کفی", text(row(fleets, 0), R.id.txtFleetTitle));

        // a removal that does not reach the server leaves the fleet's row
        backend.stop();
        tap(row(fleets, 0).findViewById(R.id.btnRemove));
        // The error toast shows that the failed request has come back, so the row is checked only
        // after it.
        waitFor(() -> "خطا لطفا دوباره تلاش کنید".equals(toastText()));
        assertEquals("تریلی کفی", text(row(fleets, 0), R.id.txtFleetTitle));
    }
}
