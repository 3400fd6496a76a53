/*
 * Robolectric tests that drive the new-load form from each home-screen entry through to a stored
 * load. The helpers share the form field: open builds the form from the intent MainActivity
 * starts, pickCity and fillCommodityAndSubmit fill it in, and assertInMyLoads checks the loads
 * list afterwards. The drivers test picks one fleet and a destination found on the map. The
 * transport-companies test picks several child fleets with driver counts, removes one, and checks
 * the fleets array of the stored load.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.osmdroid.api.IGeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CreateNewLoadTest extends ScreenTest {

    CreateNewLoadActivity form;

    /** Opens the new-load form from one of the two entries of the home screen. */
    private void open(int entry) {
        // MainActivity shows its entries only when an id is stored, so signing in must come before
        // building it.
        signIn("1", "09120000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(entry));
        // The intent MainActivity started carries the FOR_TRANSPORTATION_COMPANIES extra, which
        // sets the form's mode.
        form = Robolectric.buildActivity(CreateNewLoadActivity.class, next(main)).setup().get();
        // Keeps osmdroid from downloading map tiles during the test.
        form.mapView.setUseDataConnection(false);
        RecyclerView cities = form.findViewById(R.id.rcCitiesList);
        // The steps below need the city list to show 4 rows and allFleets to hold 6 fleets first.
        waitFor(() -> cities.getAdapter().getItemCount() == 4 && CreateNewLoadActivity.allFleets.size() == 6);
    }

    private RecyclerView list(int id) {
        return form.findViewById(id);
    }

    /** Taps the origin (1) or destination (2) field, types a filter and picks the one city left. */
    private void pickCity(int field, String filter) {
        tap(form.findViewById(field));
        type(form, R.id.etSearchCity, filter);
        // The filter must narrow the list to exactly one city, so row 0 is the intended one.
        assertEquals(1, list(R.id.rcCitiesList).getAdapter().getItemCount());
        tap(row(list(R.id.rcCitiesList), 0));
    }

    private void fillCommodityAndSubmit(String title) {
        tap(form.findViewById(R.id.selectedPackingType));
        // Row 1 is the packing type whose title is asserted next; the drivers test expects its id,
        // 2, on the stored load.
        tap(row(list(R.id.rcPackingTypesList), 1));
        assertEquals("کارتن", text(form, R.id.txtPackingTypeTitle));
        type(form, R.id.etTitle, title);
        type(form, R.id.etWeight, "20");
        type(form, R.id.etSuggestedPrice, "3000000");
        tap(form.findViewById(R.id.rbPriceBasedSafi));
        tap(form.findViewById(R.id.storeLoadInfo));
        // The wait ends only once the form finishes after the store button is tapped.
        waitFor(() -> form.isFinishing());
    }

    /** The load stored last is listed in my loads with its title. */
    private void assertInMyLoads(String title) {
        LoadsListActivity loads = Robolectric.buildActivity(LoadsListActivity.class).setup().get();
        RecyclerView rows = loads.findViewById(R.id.rcvLoadsList);
        // With a count of one, row 0 must be the load that was just stored.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("عنوان بار: " + title, text(row(rows, 0), R.id.txtTitle));
    }

    @Test
    public void createLoadForDrivers() throws Exception {
        open(R.id.lnlCreateNewLoadForDriversButton);
        pickCity(R.id.txtOriginCity, "اصف");
        assertEquals("اصفهان - اصفهان", text(form, R.id.txtOriginCity));
        assertEquals(View.VISIBLE, form.findViewById(R.id.fleetInfo).getVisibility());

        tap(form.findViewById(R.id.txtDestinationCity));
        // Here the destination comes from the map search rather than from the city list.
        tap(form.findViewById(R.id.btnSelectOriginAndDischageOnMap));
        type(form, R.id.etSearchCityName, "شیراز");
        tap(form.findViewById(R.id.btnSearchCity));
        waitFor(() -> list(R.id.rvSearchCity).getAdapter().getItemCount() == 1);
        tap(row(list(R.id.rvSearchCity), 0));
        IGeoPoint centre = form.mapView.getMapCenter();
        // Choosing the search result moves the map centre; its latitude is compared to within
        // 0.001.
        assertEquals(29.5918, centre.getLatitude(), 1e-3);
        tap(form.findViewById(R.id.btnSetLoadingAndDischarging));
        assertEquals("شیراز", text(form, R.id.txtDestinationCity));
        // Commodity fields are not shown until a fleet is chosen, as the assertions after the
        // fleet tap confirm.
        assertFalse(form.findViewById(R.id.commodityInfo).isShown());

        tap(form.findViewById(R.id.btnSelectFleet));
        assertEquals(4, list(R.id.rcFleetsList).getAdapter().getItemCount());
        // Row 2 of the four fleets is the one later stored as fleet_id 5.
        tap(row(list(R.id.rcFleetsList), 2));
        assertEquals("تریلی کفی", text(form.findViewById(R.id.fleetInfo), R.id.txtFleetTitle));
        assertTrue(form.findViewById(R.id.commodityInfo).isShown());

        fillCommodityAndSubmit("کاشی");
        JSONObject load = backend.find("loads", "title", "کاشی");
        // Origin 2 and destination 3 are the ids expected for the two cities picked above.
        assertEquals(2, load.getInt("origin_city_id"));
        assertEquals(3, load.getInt("destination_city_id"));
        assertEquals(5, load.getJSONArray("fleets").getJSONObject(0).getInt("fleet_id"));
        assertEquals(2, load.getInt("packing_type_id"));
        assertEquals(3000000, load.getInt("suggestedPrice"));
        assertEquals("صافی", load.getString("priceBased"));
        assertInMyLoads("کاشی");
    }

    /** Opens the fleets picker at the parents, then one parent's children. */
    private RecyclerView openParent(int position) {
        tap(form.findViewById(R.id.btnSelectFleet));
        RecyclerView fleets = list(R.id.rcFleetsList);
        tap(row(fleets, position));
        return fleets;
    }

    @Test
    public void createLoadForTransportCompanies() throws Exception {
        open(R.id.lnlCreateNewLoadForTCsButton);
        pickCity(R.id.txtOriginCity, "تهران");
        pickCity(R.id.txtDestinationCity, "مشهد");
        tap(form.findViewById(R.id.btnSelectFleet));
        // Closing the picker without making a choice leaves no fleet selected.
        tap(form.findViewById(R.id.btnCloseSelectFleetForm));
        type(form, R.id.etTitle, "برنج");
        // The store button is not shown while only a title is entered.
        assertFalse(form.findViewById(R.id.storeLoadInfo).isShown());
        type(form, R.id.etWeight, "20");
        tap(form.findViewById(R.id.storeLoadInfo));
        // With no fleet chosen, storing shows this toast and the form does not finish.
        assertEquals("ناوگان را وارد نمایید", toastText());

        RecyclerView fleets = openParent(0);
        assertEquals("کامیون ده چرخ", text(row(fleets, 0), R.id.txtFleetTitle));
        // Tapping the child selects it; tapping its count then opens the number picker dialog.
        tap(row(fleets, 0));
        tap(row(fleets, 0).findViewById(R.id.txtNumOfRequiredDriver));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPickerFleetNumber)).setValue(3);
        tap(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        // Runs the tasks posted to the main looper so the new count reaches the lists before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
        tap(form.findViewById(R.id.btnCloseSelectFleetForm));

        fleets = openParent(1);
        tap(row(fleets, 0));
        // Two children of the second parent are selected, each with a default count of 1.
        tap(row(fleets, 1));
        tap(form.findViewById(R.id.btnCloseSelectFleetForm));
        RecyclerView parents = list(R.id.rvSelectedFleets);
        assertEquals(2, parents.getAdapter().getItemCount());
        // The parent row shows the total drivers of its children, here the single child's 3.
        assertEquals("3", text(row(parents, 0), R.id.txtCountOfChild));
        RecyclerView trucks = row(parents, 0).findViewById(R.id.rvFleetChild);
        RecyclerView trailers = row(parents, 1).findViewById(R.id.rvFleetChild);
        assertEquals(1, trucks.getAdapter().getItemCount());
        assertEquals("3  کامیون ده چرخ", text(row(trucks, 0), R.id.txtTitle));
        assertEquals(2, trailers.getAdapter().getItemCount());

        tap(row(trailers, 1).findViewById(R.id.btnRemove));
        // The nested list is fetched again from the parent row so that its count reflects the
        // removal.
        trailers = row(list(R.id.rvSelectedFleets), 1).findViewById(R.id.rvFleetChild);
        assertEquals(1, trailers.getAdapter().getItemCount());
        assertEquals("1  تریلی کفی", text(row(trailers, 0), R.id.txtTitle));

        fillCommodityAndSubmit("برنج");
        JSONArray stored = backend.find("loads", "title", "برنج").getJSONArray("fleets");
        assertEquals(2, stored.length());
        // The stored fleets follow the order of selection: the truck with 3 drivers first, then
        // the remaining trailer with fleet_id 5.
        assertEquals(3, stored.getJSONObject(0).getInt("fleet_id"));
        assertEquals(3, stored.getJSONObject(0).getInt("numOfFleets"));
        assertEquals(5, stored.getJSONObject(1).getInt("fleet_id"));
        // Destination 4 is the city picked by the second filter.
        assertTrue(backend.find("loads", "title", "برنج").getInt("destination_city_id") == 4);
        assertInMyLoads("برنج");
    }
}
