/*
 * Drives the load-editing flow from start to finish. A load stored through the test backend is
 * opened on LoadInfoActivity, and its edit menu entry starts EditLoadInfoActivity. The form is
 * checked against the stored values, then packing type, origin city, fleet and title are changed
 * and saved. The saved record is read back from the backend. The same info screen, after a
 * restart, and a new loads list must both show the new values, so the edit has to survive the
 * round trip and not only change the form.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EditLoadInfoTest extends ScreenTest {

    @Test
    public void editLoad() throws Exception {
        signIn("1", "09120000001");
        int load = storeLoad("سیمان", 1500000);
        // Sets two fields that storeLoad leaves out, so the form's price-basis radio button and
        // packing-type label have stored values to show. Packing type 2 is the one expected as
        // selected below.
        backend.find("loads", "id", load).put("priceBased", "صافی").put("packing_type_id", 2);
        ActivityController<LoadInfoActivity> info = Robolectric.buildActivity(LoadInfoActivity.class, new Intent().putExtra("load_id", load)).setup();
        waitFor(() -> text(info.get(), R.id.txtTitle).equals("سیمان"));
        shadowOf(info.get()).clickMenuItem(R.id.load_info_edit_load_menu);
        // The edit screen is built from the intent the info screen started, so it receives
        // whatever load_id extra the menu handler put there.
        EditLoadInfoActivity edit = Robolectric.buildActivity(EditLoadInfoActivity.class, next(info.get())).setup().get();
        // Keeps the osmdroid map from fetching tiles over the network while the test runs.
        edit.mapView.setUseDataConnection(false);
        // Waits for the load's title and also for the static fleet list, which fills from a
        // network answer. The test expects six fleets there.
        waitFor(() -> text(edit, R.id.etTitle).equals("سیمان") && EditLoadInfoActivity.allFleets.size() == 6);
        assertEquals("تهران - تهران", text(edit, R.id.txtOriginCity));
        assertEquals("کامیون ده چرخ", text(edit.findViewById(R.id.fleetInfo), R.id.txtFleetTitle));
        assertEquals("کارتن", text(edit, R.id.txtPackingTypeTitle));
        assertTrue(((RadioButton) edit.findViewById(R.id.rbPriceBasedSafi)).isChecked());
        RecyclerView packingTypes = edit.findViewById(R.id.rcPackingTypesList);
        waitFor(() -> packingTypes.getAdapter().getItemCount() == 3);
        // Opens the packing-type list and picks the row at position 2, which the saved record must
        // then show as packing_type_id 3.
        tap(edit.findViewById(R.id.selectedPackingType));
        tap(row(packingTypes, 2));

        // Picking the first city found for the Shiraz search must be saved as origin_city_id 3.
        tap(edit.findViewById(R.id.txtOriginCity));
        type(edit, R.id.etSearchCity, "شیراز");
        tap(row(edit.findViewById(R.id.rcCitiesList), 0));
        tap(edit.findViewById(R.id.btnSelectFleet));
        RecyclerView fleets = edit.findViewById(R.id.rcFleetsList);
        // Taps two rows of the fleet list in turn. The shown title and the saved record must then
        // name fleet 5 as the load's first fleet.
        tap(row(fleets, 1));
        tap(row(fleets, 0));
        assertEquals("تریلی کفی", text(edit.findViewById(R.id.fleetInfo), R.id.txtFleetTitle));
        type(edit, R.id.etTitle, "سیمان سفید");
        tap(edit.findViewById(R.id.storeLoadInfo));
        // The edit screen finishing is taken as the sign that the save is done, and only then is
        // the backend record read.
        waitFor(edit::isFinishing);

        JSONObject stored = backend.find("loads", "id", load);
        assertEquals("سیمان سفید", stored.getString("title"));
        assertEquals(3, stored.getInt("origin_city_id"));
        assertEquals(5, stored.getJSONArray("fleets").getJSONObject(0).getInt("fleet_id"));
        // The price and its basis were not touched in the form, so they must come back unchanged.
        assertEquals(1500000, stored.getInt("suggestedPrice"));
        assertEquals(3, stored.getInt("packing_type_id"));
        assertEquals("صافی", stored.getString("priceBased"));
        // Cycles the original info screen through stop and restart. The waits below expect its
        // title, origin and fleet list to show the edited load.
        info.pause().stop().restart();
        waitFor(() -> text(info.get(), R.id.txtTitle).equals("سیمان سفید"));
        assertEquals("مبدا : فارس - شیراز", text(info.get(), R.id.txtOrigin));
        RecyclerView infoFleets = info.get().findViewById(R.id.rvSelectedFleetList);
        assertEquals("تریلی کفی", text(row(infoFleets, 0), R.id.txtFleetTitle));
        // A new loads list must also show the new origin, with the province before the city.
        RecyclerView myLoads = Robolectric.buildActivity(LoadsListActivity.class).setup().get().findViewById(R.id.rcvLoadsList);
        waitFor(() -> myLoads.getAdapter().getItemCount() == 1);
        assertEquals("فارس, شیراز", text(row(myLoads, 0), R.id.txtOrigin));
    }
}
