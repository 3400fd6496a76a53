package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

    private void open(boolean forTransportationCompanies) {
        signIn("1", "09120000001");
        form = Robolectric.buildActivity(CreateNewLoadActivity.class,
                new Intent().putExtra(CreateNewLoadActivity.FOR_TRANSPORTATION_COMPANIES, forTransportationCompanies)).setup().get();
        form.mapView.setUseDataConnection(false);
        RecyclerView cities = form.findViewById(R.id.rcCitiesList);
        waitFor(() -> cities.getAdapter().getItemCount() == 4 && CreateNewLoadActivity.allFleets.size() == 6);
    }

    private RecyclerView list(int id) {
        return form.findViewById(id);
    }

    /** Taps the origin (1) or destination (2) field, types a filter and picks the one city left. */
    private void pickCity(int field, String filter) {
        form.findViewById(field).performClick();
        type(form, R.id.etSearchCity, filter);
        assertEquals(1, list(R.id.rcCitiesList).getAdapter().getItemCount());
        row(list(R.id.rcCitiesList), 0).performClick();
    }

    private void fillCommodityAndSubmit(String title) {
        form.findViewById(R.id.selectedPackingType).performClick();
        row(list(R.id.rcPackingTypesList), 1).performClick();
        assertEquals("کارتن", text(form, R.id.txtPackingTypeTitle));
        type(form, R.id.etTitle, title);
        type(form, R.id.etWeight, "20");
        type(form, R.id.etSuggestedPrice, "3000000");
        form.findViewById(R.id.storeLoadInfo).performClick();
        waitFor(() -> form.isFinishing());
    }

    /** The load stored last is listed in my loads with its title. */
    private void assertInMyLoads(String title) {
        LoadsListActivity loads = Robolectric.buildActivity(LoadsListActivity.class).setup().get();
        RecyclerView rows = loads.findViewById(R.id.rcvLoadsList);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("عنوان بار: " + title, text(row(rows, 0), R.id.txtTitle));
    }

    @Test
    public void createLoadForDrivers() throws Exception {
        open(false);
        pickCity(R.id.txtOriginCity, "اصف");
        assertEquals("اصفهان - اصفهان", text(form, R.id.txtOriginCity));
        assertEquals(View.VISIBLE, form.findViewById(R.id.fleetInfo).getVisibility());

        form.findViewById(R.id.txtDestinationCity).performClick();
        form.findViewById(R.id.btnSelectOriginAndDischageOnMap).performClick();
        type(form, R.id.etSearchCityName, "شیراز");
        form.findViewById(R.id.btnSearchCity).performClick();
        waitFor(() -> list(R.id.rvSearchCity).getAdapter().getItemCount() == 1);
        row(list(R.id.rvSearchCity), 0).performClick();
        IGeoPoint centre = form.mapView.getMapCenter();
        assertEquals(29.5918, centre.getLatitude(), 1e-3);
        form.findViewById(R.id.btnSetLoadingAndDischarging).performClick();
        assertEquals("شیراز", text(form, R.id.txtDestinationCity));

        form.findViewById(R.id.storeLoadInfo).performClick();
        assertEquals("ناوگان را وارد نمایید", toastText());
        assertEquals(0, backend.data.getJSONArray("loads").length());

        form.findViewById(R.id.btnSelectFleet).performClick();
        assertEquals(4, list(R.id.rcFleetsList).getAdapter().getItemCount());
        row(list(R.id.rcFleetsList), 2).performClick();
        assertEquals("تریلی کفی", text(form.findViewById(R.id.fleetInfo), R.id.txtFleetTitle));
        assertEquals(View.VISIBLE, form.findViewById(R.id.commodityInfo).getVisibility());
        form.findViewById(R.id.storeLoadInfo).performClick();
        assertEquals("عنوان بار را وارد نمایید", toastText());

        fillCommodityAndSubmit("کاشی");
        JSONObject load = backend.find("loads", "title", "کاشی");
        assertEquals(2, load.getInt("origin_city_id"));
        assertEquals(3, load.getInt("destination_city_id"));
        assertEquals(5, load.getJSONArray("fleets").getJSONObject(0).getInt("fleet_id"));
        assertEquals(2, load.getInt("packing_type_id"));
        assertEquals(3000000, load.getInt("suggestedPrice"));
        assertInMyLoads("کاشی");
    }

    /** Opens the fleets picker at the parents, then one parent's children. */
    private RecyclerView openParent(int position) {
        form.findViewById(R.id.btnSelectFleet).performClick();
        RecyclerView fleets = list(R.id.rcFleetsList);
        row(fleets, position).performClick();
        return fleets;
    }

    @Test
    public void createLoadForTransportCompanies() throws Exception {
        open(true);
        pickCity(R.id.txtOriginCity, "تهران");
        pickCity(R.id.txtDestinationCity, "مشهد");

        RecyclerView fleets = openParent(0);
        assertEquals("کامیون ده چرخ", text(row(fleets, 0), R.id.txtFleetTitle));
        row(fleets, 0).performClick();
        row(fleets, 0).findViewById(R.id.txtNumOfRequiredDriver).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberPickerFleetNumber)).setValue(3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnCloseSelectFleetForm).performClick();

        fleets = openParent(1);
        row(fleets, 0).performClick();
        row(fleets, 1).performClick();
        form.findViewById(R.id.btnCloseSelectFleetForm).performClick();
        RecyclerView parents = list(R.id.rvSelectedFleets);
        assertEquals(2, parents.getAdapter().getItemCount());
        assertEquals("3", text(row(parents, 0), R.id.txtCountOfChild));
        RecyclerView trucks = row(parents, 0).findViewById(R.id.rvFleetChild);
        RecyclerView trailers = row(parents, 1).findViewById(R.id.rvFleetChild);
        assertEquals(1, trucks.getAdapter().getItemCount());
        assertEquals("3  کامیون ده چرخ", text(row(trucks, 0), R.id.txtTitle));
        assertEquals(2, trailers.getAdapter().getItemCount());

        row(trailers, 1).findViewById(R.id.btnRemove).performClick();
        trailers = row(list(R.id.rvSelectedFleets), 1).findViewById(R.id.rvFleetChild);
        assertEquals(1, trailers.getAdapter().getItemCount());
        assertEquals("1  تریلی کفی", text(row(trailers, 0), R.id.txtTitle));

        fillCommodityAndSubmit("برنج");
        JSONArray stored = backend.find("loads", "title", "برنج").getJSONArray("fleets");
        assertEquals(2, stored.length());
        assertEquals(3, stored.getJSONObject(0).getInt("fleet_id"));
        assertEquals(3, stored.getJSONObject(0).getInt("numOfFleets"));
        assertEquals(5, stored.getJSONObject(1).getInt("fleet_id"));
        assertTrue(backend.find("loads", "title", "برنج").getInt("destination_city_id") == 4);
        assertInMyLoads("برنج");
    }
}
