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
import org.robolectric.shadows.ShadowDialog;

public class LoadInfoTest extends ScreenTest {

    int load;
    LoadInfoActivity info;
    RecyclerView fleets, offers;

    /** A load with two fleets and two drivers' offers, opened on LoadInfoActivity. */
    private void open(int score) throws Exception {
        signIn("1", "09120000001");
        load = backend.storeLoad(new JSONObject().put("customer_id", 1).put("origin_city_id", 1).put("destination_city_id", 3)
                .put("title", "سیمان").put("suggestedPrice", 1500000).put("priceBased", "تنی")
                .put("fleets", new JSONArray().put(new JSONObject().put("fleet_id", 3).put("numOfFleets", 2))
                        .put(new JSONObject().put("fleet_id", 5).put("numOfFleets", 1)))).getInt("load_id");
        backend.offerByDriver(load, 1, 1200000);
        backend.offerByDriver(load, 2, 1300000);
        info = Robolectric.buildActivity(LoadInfoActivity.class, new Intent().putExtra("load_id", load).putExtra("score", score)).setup().get();
        fleets = info.findViewById(R.id.rvSelectedFleetList);
        offers = info.findViewById(R.id.recyclerview_drivers_suggestions);
        waitFor(() -> fleets.getAdapter().getItemCount() == 2 && offers.getAdapter().getItemCount() == 2);
    }

    @Test
    public void showLoadInfo() throws Exception {
        open(4);
        assertEquals("سیمان", text(info, R.id.txtTitle));
        assertEquals("مقصد : فارس - شیراز", text(info, R.id.txtDestination));
        assertEquals("1,500,000 تومان تنی", text(info, R.id.txtPrice));
        assertEquals(4f, ((RatingBar) info.findViewById(R.id.scored_stars)).getRating(), 0f);
        assertEquals("تریلی کفی", text(row(fleets, 1), R.id.txtFleetTitle));
        assertEquals("تعداد : 2", text(row(fleets, 0), R.id.txtNumOfFleets));
        assertEquals("رضا محمدی", text(row(offers, 1), R.id.txtDriverName));
        assertEquals("1,300,000 تومان", text(row(offers, 1), R.id.txtPrice));

        backend.setLoadStatus(load, 3);
        LocalBroadcastManager.getInstance(info).sendBroadcast(new Intent("CHANGE_LOAD_STATUS"));
        waitFor(() -> text(info, R.id.txtStatus).equals("وضعیت بار : 3"));

        shadowOf(info).clickMenuItem(R.id.load_info_edit_load_menu);
        Intent edit = next(info);
        assertEquals(EditLoadInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(load, edit.getIntExtra("load_id", 0));
        tap(info.findViewById(R.id.btnGotoTender));
        assertEquals(TenderActivity.class.getName(), shadowOf(info).getNextStartedActivityForResult().intent.getComponent().getClassName());
        tap(info.findViewById(R.id.btnDriversLocations));
        assertEquals(LoadDriversListActivity.class.getName(), next(info).getComponent().getClassName());
    }

    @Test
    public void chooseDriversOffer() throws Exception {
        open(0);
        assertEquals(View.GONE, info.findViewById(R.id.linear_score).getVisibility());
        tap(row(offers, 0).findViewById(R.id.btnSelectDriver));
        waitFor(() -> row(offers, 0).findViewById(R.id.txtStatus).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(offers, 0).findViewById(R.id.btnSelectDriver).getVisibility());
        assertTrue(backend.find("loads", "id", load).getJSONArray("driverSuggestions").getJSONObject(0).getBoolean("selected"));
        assertEquals(View.VISIBLE, row(offers, 1).findViewById(R.id.btnSelectDriver).getVisibility());
    }

    @Test
    public void callDriver() throws Exception {
        open(0);
        tap(row(offers, 0).findViewById(R.id.btnCallToDriver));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnPackageMonthly) != null);
        Dialog packages = ShadowDialog.getLatestDialog();
        assertTrue(text(packages.getWindow().getDecorView(), R.id.txtTrimesterPrice).contains("120,000"));
        tap(packages.findViewById(R.id.btnPackageMonthly));
        Intent pay = next(info);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(UrlHelper.HOST + "pay/account/1/monthly/call", pay.getDataString());

        backend.chargeAccount(1);
        tap(row(offers, 0).findViewById(R.id.btnCallToDriver));
        Intent dial = next(info);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09131111111", dial.getDataString());
    }

    @Test
    public void addAndRemoveFleet() throws Exception {
        open(0);
        RecyclerView choices = info.findViewById(R.id.rcFleetsList);
        tap(info.findViewById(R.id.btnSelectFleet));
        waitFor(() -> choices.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, info.findViewById(R.id.fleetsList).getVisibility());
        tap(row(choices, 0));
        assertEquals("کامیون تک", text(row(choices, 1), R.id.txtFleetTitle));
        tap(row(choices, 1));
        assertEquals(View.VISIBLE, info.findViewById(R.id.displayAddFleetForm).getVisibility());
        assertEquals("کامیون تک", text(info.findViewById(R.id.displayAddFleetForm), R.id.txtFleetTitle));
        type(info, R.id.etFleetNumber, "3");
        tap(info.findViewById(R.id.btnAddFleetToList));
        waitFor(() -> fleets.getAdapter().getItemCount() == 3);
        JSONObject added = backend.find("loads", "id", load).getJSONArray("fleets").getJSONObject(2);
        assertEquals(4, added.getInt("fleet_id"));
        assertEquals(3, added.getInt("numOfFleets"));

        tap(row(fleets, 0).findViewById(R.id.btnRemove));
        waitFor(() -> backend.find("loads", "id", load).optJSONArray("fleets").length() == 2);
        assertEquals(5, backend.find("loads", "id", load).getJSONArray("fleets").getJSONObject(0).getInt("fleet_id"));
        assertEquals(2, fleets.getAdapter().getItemCount());
    }
}
