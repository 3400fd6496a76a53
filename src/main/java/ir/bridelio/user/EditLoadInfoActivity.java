/*
 * Reuses the new-load form to edit a stored load. The parent's onCreate resets the form and
 * requests the lists, then this class asks for the load and fills the form from it. It always uses
 * the parent-then-child fleet picker, and submit posts to the edit path under the same load id.
 * LoadInfoActivity starts it with only "load_id", so forTransportationCompanies is false and
 * loadFromForm sends the single fleet_id.
 */
package ir.bridelio.user;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.bridelio.user.adapters.FleetsListAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a load ("load_id" extra) on the new-load form: loads it from the server, fills the form
 * and saves the changes. The adapters reach the form through the statics it shares with
 * CreateNewLoadActivity; its fleet is picked parent first, then child.
 */
public class EditLoadInfoActivity extends CreateNewLoadActivity {

    /**
     * 0 when the intent carries no "load_id".
     */
    int load_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("ویرایش بار");
        load_id = getIntent().getIntExtra("load_id", 0);
        // The load and the three lists come back in any order; fillForm does not depend on the
        // lists.
        request("api/v1/customer/requestLoadInfo/" + load_id, response -> fillForm(response.getJSONObject("loadInfo")));
    }

    @Override
    RecyclerView.Adapter<?> fleetsAdapter(String screen) {
        // FleetsListAdapter is not ChildFleetsListAdapter, so opening the picker shows parent
        // fleets (0) first.
        return new FleetsListAdapter(this, shownFleets, screen);
    }

    private void fillForm(JSONObject load) throws JSONException {
        originCityName = load.getString("originCityName");
        txtOriginCity.setText(originCityName);
        setOrigin_city_id(load.getInt("origin_city_id"));
        originLatitude = load.optDouble("originLatitude", 0);
        originLongitude = load.optDouble("originLongitude", 0);
        destinationCityName = load.getString("destinationCityName");
        txtDestinationCity.setText(destinationCityName);
        setDestination_city_id(load.getInt("destination_city_id"));
        destinationLatitude = load.optDouble("destinationLatitude", 0);
        destinationLongitude = load.optDouble("destinationLongitude", 0);
        // Only the first fleet of the stored load goes into the form, as the fleet_id that
        // loadFromForm sends.
        JSONObject fleet = load.getJSONArray("fleets").getJSONObject(0);
        setFleet_id(fleet.getInt("fleet_id"));
        txtFleetTitle.setText(fleet.getString("title"));
        // Missing optional fields come back as 0 or an empty string instead of throwing; the
        // coordinates above default to 0 too.
        setPacking_type_id(load.optInt("packing_type_id"));
        txtPackingTypeTitle.setText(load.optString("packingTypeTitle"));
        ((RadioGroup) findViewById(R.id.rgPriceType)).check("صافی".equals(load.optString("priceBased")) ? R.id.rbPriceBasedSafi : R.id.rbPriceBasedTon);
        etTitle.setText(load.getString("title"));
        // A missing weight shows as "0", not an empty field.
        etWeight.setText(String.valueOf(load.optInt("weight")));
        etSuggestedPrice.setText(String.valueOf(load.optInt("suggestedPrice")));
        // Every field is filled, so all four steps are opened at once.
        showSteps("D");
    }

    @Override
    void submit() {
        try {
            JSONObject load = loadFromForm();
            if (load != null)
                send("api/v1/customer/editLoadInfo/" + load_id, load, "تغییرات بار ثبت شد");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
