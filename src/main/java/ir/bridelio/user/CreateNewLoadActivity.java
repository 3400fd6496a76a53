/*
 * Builds a new load from the customer's choices and posts it to the server. onCreate wires the
 * views, resets the static form state an earlier instance may have left, asks for the cities,
 * fleets and packing types, and opens step A. Choices arrive from this class's own pickers (city
 * filter, map search) or from adapters that call the static setters and showSteps. The map place
 * opens step B, closing the fleet picker opens C, and typing title and weight opens D. submit
 * turns the form into JSON through loadFromForm and posts it with send. EditLoadInfoActivity
 * reuses all of this, overriding fleetsAdapter and submit.
 */
package ir.bridelio.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.adapters.ChildFleetsListAdapter;
import ir.bridelio.user.adapters.CitiesListAdapter;
import ir.bridelio.user.adapters.FleetsListAdapter;
import ir.bridelio.user.adapters.PackingTypeAdapter;
import ir.bridelio.user.adapters.SearchCityAdapter;
import ir.bridelio.user.adapters.SelectedFleetsParentAdapter;
import ir.bridelio.user.models.CitiesListModel;
import ir.bridelio.user.models.FleetModel;
import ir.bridelio.user.models.PackingTypeModel;
import ir.bridelio.user.models.SearchCityModel;
import ir.bridelio.user.utility.LoadingDialog;
import ir.bridelio.user.utility.SingleTonSelectedFleetsList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

/**
 * The new-load form in steps: A origin and destination, B fleet, C commodity (packing type, title,
 * weight), D price. Each picker (cities, place search on the map, fleets, packing types) takes the
 * form's place while it is open; the adapters write the choice into the static fields below and
 * call showSteps, often on a fresh instance, so showSteps touches static state only.
 */
public class CreateNewLoadActivity extends AppCompatActivity {
    // extra: true for a load offered to transport companies, false for one offered to drivers
    public static final String FOR_TRANSPORTATION_COMPANIES = "forTransportationCompanies";
    /**
     * Static so that the adapters can write a chosen city, fleet or packing type straight into the
     * form; each onCreate points them at its own views, so they belong to the newest instance.
     */
    public static TextView txtFleetTitle, txtOriginCity, txtDestinationCity, txtPackingTypeTitle;
    public static ImageView imgFleetPic, imgPackingTypePic;
    /**
     * A null city name means that end of the route is not chosen yet; loadFromForm refuses the
     * load while either one is null.
     */
    public static String fleetNamePreview, originCityName, destinationCityName;
    /**
     * Which city the open search writes: 1 for the origin, any other value for the destination
     * (takeMapCentre checks only for 1).
     */
    public static int selectedTextViewSearchCity;
    public static double originLatitude, originLongitude, destinationLatitude, destinationLongitude;
    public static View newLoadView, packingTypesList, fleetsList;
    /**
     * An id of 0 means nothing picked from a list; takeMapCentre sets a city id back to 0 when the
     * place comes from the map instead of the city list.
     */
    static int fleet_id, origin_city_id, destination_city_id, packing_type_id;
    // the steps' sections (A to D) and the pickers that showSteps closes
    static View[] steps, pickers;
    /**
     * allFleets holds the server's whole list, shownFleets the slice the picker shows now, and
     * selectedParents the parent fleets that have at least one chosen child.
     */
    static final List<FleetModel> allFleets = new ArrayList<>();
    static final List<FleetModel> shownFleets = new ArrayList<>();
    static final List<FleetModel> selectedParents = new ArrayList<>();
    /**
     * Static so that the static setFleetsListInfo can refresh whichever adapter the newest
     * instance installed.
     */
    static RecyclerView.Adapter<?> fleetsAdapter;
    static SelectedFleetsParentAdapter selectedFleetsParentAdapter;

    /**
     * Chooses both the fleet picker (see fleetsAdapter) and how loadFromForm lists the fleets.
     */
    boolean forTransportationCompanies;
    /**
     * cities keeps every city from the server; shownCities is the filtered copy that the city list
     * shows.
     */
    List<CitiesListModel> cities = new ArrayList<>();
    List<CitiesListModel> shownCities = new ArrayList<>();
    List<SearchCityModel> places = new ArrayList<>();
    List<PackingTypeModel> packingTypes = new ArrayList<>();
    CitiesListAdapter citiesListAdapter;
    SearchCityAdapter searchCityAdapter;
    PackingTypeAdapter packingTypeAdapter;
    View searchCities, lnlSearchBg;
    EditText etSearchCity, etSearchCityName, etTitle, etWeight, etSuggestedPrice;
    RadioButton rbPriceBasedTon;
    MapView mapView;
    LoadingDialog loadingDialog;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_load);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no extra the flag is false, so the load is for drivers and takes one child fleet.
        forTransportationCompanies = getIntent().getBooleanExtra(FOR_TRANSPORTATION_COMPANIES, false);
        // The class's simple name, passed to the adapters; in EditLoadInfoActivity it is that
        // subclass's name.
        String screen = getClass().getSimpleName();

        newLoadView = findViewById(R.id.newLoadView);
        steps = new View[]{findViewById(R.id.lnlOriginAndDischarg), findViewById(R.id.fleetInfo),
                findViewById(R.id.commodityInfo), findViewById(R.id.lnlPriceInfo)};
        searchCities = findViewById(R.id.searchCities);
        lnlSearchBg = findViewById(R.id.lnlSearchBg);
        fleetsList = findViewById(R.id.fleetsList);
        packingTypesList = findViewById(R.id.packingTypesList);
        pickers = new View[]{searchCities, lnlSearchBg, fleetsList, packingTypesList};
        txtOriginCity = findViewById(R.id.txtOriginCity);
        txtDestinationCity = findViewById(R.id.txtDestinationCity);
        // Looked up inside step B's and step C's sections, so steps must be built before these
        // lines.
        txtFleetTitle = steps[1].findViewById(R.id.txtFleetTitle);
        imgFleetPic = steps[1].findViewById(R.id.imgFleetPic);
        txtPackingTypeTitle = steps[2].findViewById(R.id.txtPackingTypeTitle);
        imgPackingTypePic = steps[2].findViewById(R.id.imgPackingTypePic);
        etSearchCity = findViewById(R.id.etSearchCity);
        etSearchCityName = findViewById(R.id.etSearchCityName);
        etTitle = findViewById(R.id.etTitle);
        etWeight = findViewById(R.id.etWeight);
        etSuggestedPrice = findViewById(R.id.etSuggestedPrice);
        rbPriceBasedTon = findViewById(R.id.rbPriceBasedTon);
        // These statics outlive an instance; without this reset a new form would start with the
        // last form's names, ids and chosen fleets.
        fleetNamePreview = originCityName = destinationCityName = null;
        fleet_id = origin_city_id = destination_city_id = packing_type_id = 0;
        SingleTonSelectedFleetsList.getInstance().getSelectedFleetList().clear();

        citiesListAdapter = new CitiesListAdapter(this, shownCities, screen);
        list(R.id.rcCitiesList, citiesListAdapter);
        searchCityAdapter = new SearchCityAdapter(this, places);
        list(R.id.rvSearchCity, searchCityAdapter);
        packingTypeAdapter = new PackingTypeAdapter(this, packingTypes);
        list(R.id.rcPackingTypesList, packingTypeAdapter);
        // Goes through the overridable fleetsAdapter so that the edit screen can put in its own
        // picker.
        fleetsAdapter = fleetsAdapter(screen);
        list(R.id.rcFleetsList, fleetsAdapter);
        // Cleared before the adapter takes the list, so groups from an earlier form do not show.
        selectedParents.clear();
        selectedFleetsParentAdapter = new SelectedFleetsParentAdapter(selectedParents, this);
        list(R.id.rvSelectedFleets, selectedFleetsParentAdapter);

        txtOriginCity.setOnClickListener(v -> openCitiesList(1));
        txtDestinationCity.setOnClickListener(v -> openCitiesList(2));
        etSearchCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; an empty text matches every city, since any string
                // contains "".
                filterCities(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Step D, the price, opens once the commodity has its title and weight.
        TextWatcher commodityFilled = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both fields are checked on each change to either one, so step D opens on
                // whichever of them is filled second.
                if (etTitle.length() > 0 && etWeight.length() > 0)
                    showSteps("D");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        etTitle.addTextChangedListener(commodityFilled);
        etWeight.addTextChangedListener(commodityFilled);
        findViewById(R.id.btnSelectOriginAndDischageOnMap).setOnClickListener(v -> open(lnlSearchBg));
        findViewById(R.id.btnSearchCity).setOnClickListener(v -> searchPlace(etSearchCityName.getText().toString()));
        findViewById(R.id.btnSetLoadingAndDischarging).setOnClickListener(v -> takeMapCentre());
        findViewById(R.id.btnSelectFleet).setOnClickListener(v -> {
            // The child adapter gets every child fleet at once (-1); the parent adapter starts
            // from the parent fleets (0).
            setFleetsListInfo(fleetsAdapter instanceof ChildFleetsListAdapter ? -1 : 0);
            open(fleetsList);
        });
        findViewById(R.id.btnCloseSelectFleetForm).setOnClickListener(v -> {
            // Regroups the chosen fleets by parent before the form comes back with step C open.
            setSelectedFleetsList();
            showSteps("C");
        });
        findViewById(R.id.selectedPackingType).setOnClickListener(v -> open(packingTypesList));
        findViewById(R.id.storeLoadInfo).setOnClickListener(v -> submit());

        Context context = getApplicationContext();
        // osmdroid reads its settings from the default preferences; this has to happen before the
        // map asks for tiles.
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
        mapView = findViewById(R.id.mapView);
        // MAPNIK is osmdroid's standard OpenStreetMap tile source; multi-touch turns on pinch
        // zoom.
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setMultiTouchControls(true);
        mapView.getController().setZoom(5.0);
        mapView.getController().setCenter(new GeoPoint(32.4279, 53.6880));

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("درحال ثبت اطلاعات...");
        loadingDialog.setCancelable(false);
        // Opens step A and hides every picker; the lists fill in later, as their responses arrive.
        showSteps("A");
        requestLists();
    }

    /**
     * A load for drivers takes one child fleet; one for transport companies several, with counts.
     */
    RecyclerView.Adapter<?> fleetsAdapter(String screen) {
        // Transport companies get FleetsListAdapter (parents, then children with counts); drivers
        // get ChildFleetsListAdapter, a flat list of child fleets.
        return forTransportationCompanies ? new FleetsListAdapter(this, shownFleets, screen) : new ChildFleetsListAdapter(this, shownFleets);
    }

    /**
     * Every list in the form is a plain vertical RecyclerView.
     */
    private void list(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens this step and the ones before it, and shows the form again in place of any picker.
     */
    public void showSteps(String step) {
        // indexOf turns the letter into a count of steps to show: "C" gives 2, so A, B and C
        // become visible. An unknown letter gives -1, which shows no step but still closes the
        // pickers. Steps are never hidden here, so a step opened once stays open.
        for (int i = 0; i <= "ABCD".indexOf(step); i++)
            steps[i].setVisibility(View.VISIBLE);
        for (View picker : pickers)
            picker.setVisibility(View.GONE);
        newLoadView.setVisibility(View.VISIBLE);
    }

    private void open(View picker) {
        // Exactly one picker stays visible and the form is hidden, so the picker takes the whole
        // screen.
        for (View other : pickers)
            other.setVisibility(other == picker ? View.VISIBLE : View.GONE);
        newLoadView.setVisibility(View.GONE);
    }

    private void openCitiesList(int which) {
        // Recorded before the list opens; the city adapter reads it to know which end of the route
        // it is filling.
        selectedTextViewSearchCity = which;
        // Clearing the text triggers the watcher, so the list starts unfiltered again.
        etSearchCity.setText("");
        open(searchCities);
    }

    private void filterCities(String text) {
        shownCities.clear();
        // A city matches on its name or its state; String.contains is case-sensitive.
        for (CitiesListModel city : cities)
            if (city.getCityName().contains(text) || city.getState().contains(text))
                shownCities.add(city);
        citiesListAdapter.notifyDataSetChanged();
    }

    /**
     * These setters are how the adapters store ids in the package-private statics.
     */
    public static void setFleet_id(int id) {
        fleet_id = id;
    }

    public static void setOrigin_city_id(int id) {
        origin_city_id = id;
    }

    public static void setDestination_city_id(int id) {
        destination_city_id = id;
    }

    public static void setPacking_type_id(int id) {
        packing_type_id = id;
    }

    /**
     * Shows in the fleets picker the fleets whose parent is parentId (0: the parent fleets, -1:
     * every child fleet, the one-fleet choice of a load for drivers).
     */
    public static void setFleetsListInfo(int parentId) {
        // With allFleets holding parent ids 0, 0, 3, 3 and 4: parentId 0 shows the two parents, 3
        // shows two children, and -1 shows the three fleets whose parent is not 0.
        shownFleets.clear();
        for (FleetModel fleet : allFleets)
            if (fleet.getParent_id() == parentId || (parentId == -1 && fleet.getParent_id() != 0))
                shownFleets.add(fleet);
        fleetsAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the chosen fleets grouped by their parent fleet.
     */
    public static void setSelectedFleetsList() {
        selectedParents.clear();
        SingleTonSelectedFleetsList selected = SingleTonSelectedFleetsList.getInstance();
        // Walks allFleets rather than the selection, so groups come in server order and each
        // parent appears once, however many of its children are chosen.
        for (FleetModel fleet : allFleets)
            if (fleet.getParent_id() == 0 && !selected.getChildrenOfParent(fleet.getId()).isEmpty())
                selectedParents.add(fleet);
        selectedFleetsParentAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the map to a place found by the search.
     */
    public void selectCity(double lat, double lon, JSONArray boundingbox) {
        if (boundingbox != null) {
            try {
                // osmdroid's BoundingBox takes north, east, south, west, so the array is read as
                // south, north, west, east. Index 1 gives the north, 3 the east, 0 the south and 2
                // the west.
                mapView.zoomToBoundingBox(new BoundingBox(boundingbox.getDouble(1), boundingbox.getDouble(3),
                        boundingbox.getDouble(0), boundingbox.getDouble(2)), false);
            } catch (JSONException e) {
                // A bad box only skips the zoom; the map is still centred on the place below.
                e.printStackTrace();
            }
        }
        // The centre is set after the zoom, so the map ends up centred on the given point.
        mapView.getController().setCenter(new GeoPoint(lat, lon));
    }

    /**
     * The map's centre becomes the origin or the destination, named as it was searched for.
     */
    private void takeMapCentre() {
        String name = etSearchCityName.getText().toString();
        // The search text is the name stored with the place, so the place must have been searched
        // for first.
        if (name.length() == 0) {
            Toast.makeText(this, "مکان را جستجو کنید", Toast.LENGTH_SHORT).show();
            return;
        }
        // The map's centre becomes the point, not the search result itself, so the user may pan
        // the map before confirming.
        GeoPoint centre = (GeoPoint) mapView.getMapCenter();
        if (selectedTextViewSearchCity == 1) {
            originCityName = name;
            originLatitude = centre.getLatitude();
            originLongitude = centre.getLongitude();
            // A map place has no listed city, so the id goes back to 0 and a city picked earlier
            // from the list is not sent with the new point.
            origin_city_id = 0;
            txtOriginCity.setText(name);
        } else {
            destinationCityName = name;
            destinationLatitude = centre.getLatitude();
            destinationLongitude = centre.getLongitude();
            destination_city_id = 0;
            txtDestinationCity.setText(name);
        }
        showSteps("B");
    }

    private void searchPlace(String query) {
        Server server = new Server();
        // Uri.encode keeps spaces and other characters from breaking the URL path.
        server.setUrl("api/v1/customer/searchPlace/" + Uri.encode(query));
        Response.Listener<JSONArray> listener = response -> {
            searchCityAdapter.clear();
            try {
                // A place with a missing key stops the loop; the places read before it stay and
                // are still shown.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject place = response.getJSONObject(i);
                    places.add(new SearchCityModel(place.getString("display_name"), place.getDouble("lat"), place.getDouble("lon"),
                            place.getJSONArray("boundingbox")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            searchCityAdapter.notifyDataSetChanged();
        };
        Response.ErrorListener errorListener = error -> Toast.makeText(this, "خطا در جستجو", Toast.LENGTH_SHORT).show();
        AppController.getInstance().addToRequestQueue(new JsonArrayRequest(Request.Method.GET, server.getUrl(), null, listener, errorListener));
    }

    /**
     * Asks the server for the cities, the fleets and the packing types.
     */
    private void requestLists() {
        // The three requests run at the same time and their answers may come back in any order;
        // each one fills only its own list.
        request("api/v1/customer/citiesList", response -> {
            JSONArray list = response.getJSONArray("cities");
            for (int i = 0; i < list.length(); i++) {
                JSONObject city = list.getJSONObject(i);
                cities.add(new CitiesListModel(city.getString("name"), city.getInt("id"), city.getString("state"),
                        city.getString("latitude"), city.getString("longitude")));
            }
            // Shows every city once the list has arrived, unless the user has typed a filter.
            filterCities("");
        });
        request("api/v1/customer/fleetsList", response -> {
            // The fleet adapter is not refreshed here; the fleets show when the fleet picker opens
            // and calls setFleetsListInfo.
            readFleets(response.getJSONArray("fleets"), allFleets);
        });
        request("api/v1/customer/packingTypesList", response -> {
            JSONArray list = response.getJSONArray("packingTypes");
            for (int i = 0; i < list.length(); i++) {
                JSONObject type = list.getJSONObject(i);
                packingTypes.add(new PackingTypeModel(type.getInt("id"), type.getString("title"), type.getString("pic")));
            }
            packingTypeAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Replaces the fleets in the list with those of the server's fleet list.
     */
    static void readFleets(JSONArray list, List<FleetModel> fleets) throws JSONException {
        // Cleared first, so a second call replaces the list. A missing key throws partway and
        // leaves only the fleets read so far.
        fleets.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject fleet = list.getJSONObject(i);
            fleets.add(new FleetModel(fleet.getInt("id"), fleet.getInt("parent_id"), fleet.getString("title"), fleet.getString("pic"),
                    fleet.getDouble("length"), fleet.getDouble("width"), fleet.getDouble("height"), fleet.getDouble("capacity"), 0));
        }
    }

    /**
     * Lets each caller of request hand over parsing that may throw JSONException; request catches
     * it and prints it.
     */
    interface ListAnswer {
        void read(JSONObject response) throws JSONException;
    }

    /**
     * GET with no body; the answer reaches the callback only on success, and a failure shows a
     * toast.
     */
    void request(String path, ListAnswer answer) {
        Server server = new Server();
        server.setUrl(path);
        Response.Listener<JSONObject> listener = response -> {
            try {
                answer.read(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        Response.ErrorListener errorListener = error ->
                Toast.makeText(this, "خطا در دریافت اطلاعات! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, server.getUrl(), null, listener, errorListener));
    }

    /**
     * The load as the form holds it; null, after a toast, while something it needs is missing.
     */
    JSONObject loadFromForm() throws JSONException {
        // Transport companies send every selected fleet with its own count. Drivers send one entry
        // with a count of 1, and only if a fleet id has been set.
        List<FleetModel> selected = SingleTonSelectedFleetsList.getInstance().getSelectedFleetList();
        JSONArray fleets = new JSONArray();
        if (forTransportationCompanies) {
            for (FleetModel fleet : selected)
                fleets.put(new JSONObject().put("fleet_id", fleet.getId()).put("numOfFleets", fleet.getNumOfDrivers()));
        } else if (fleet_id != 0) {
            fleets.put(new JSONObject().put("fleet_id", fleet_id).put("numOfFleets", 1));
        }
        // Checks in order origin, destination, fleets, title and names only the first gap. For
        // example, with the origin set but no destination, the toast names the destination even if
        // the title is empty too. Weight and price are not required.
        String missing = originCityName == null ? "مبدا" : destinationCityName == null ? "مقصد"
                : fleets.length() == 0 ? "ناوگان" : etTitle.getText().length() == 0 ? "عنوان بار" : null;
        if (missing != null) {
            Toast.makeText(this, missing + " را وارد نمایید", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Both city ids and coordinates are always sent; a city from the list may come with zero
        // coordinates, and a map place has a city id of 0.
        return new JSONObject().put("customer_id", preferences.getString("id", ""))
                .put("origin_city_id", origin_city_id).put("destination_city_id", destination_city_id)
                .put("originLatitude", originLatitude).put("originLongitude", originLongitude)
                .put("destinationLatitude", destinationLatitude).put("destinationLongitude", destinationLongitude)
                .put("fleets", fleets).put("fleet_id", fleet_id).put("packing_type_id", packing_type_id)
                .put("title", etTitle.getText().toString()).put("weight", number(etWeight))
                .put("suggestedPrice", number(etSuggestedPrice)).put("priceBased", rbPriceBasedTon.isChecked() ? "تنی" : "صافی");
    }

    /**
     * An empty field counts as 0.
     */
    private static int number(EditText editText) {
        return editText.getText().length() == 0 ? 0 : Integer.parseInt(editText.getText().toString());
    }

    /**
     * Sends the load to the server to store it.
     */
    void submit() {
        try {
            JSONObject load = loadFromForm();
            // A null load has already shown its toast, so nothing is sent.
            if (load != null)
                send("api/v1/customer/storeNewLoad", load, "بار شما با موفقیت ثبت شد");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void send(String path, JSONObject load, String done) {
        // The dialog can't be cancelled, so both callbacks must dismiss it.
        loadingDialog.show();
        Server server = new Server();
        server.setUrl(path);
        Response.Listener<JSONObject> listener = response -> {
            loadingDialog.dismiss();
            try {
                // Only a result of 1 closes the screen; otherwise the server's message is shown
                // and the form stays as it is for another try.
                if (response.getInt("result") == 1) {
                    Toast.makeText(this, done, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(this, response.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        Response.ErrorListener errorListener = error -> {
            loadingDialog.dismiss();
            Toast.makeText(this, "خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
        };
        AppController.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.POST, server.getUrl(), load, listener, errorListener));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this screen
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
