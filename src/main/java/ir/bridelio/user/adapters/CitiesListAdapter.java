/*
 * Lists cities as "state - city" rows. A tap copies the city's name, coordinates and id into the
 * origin or destination of either EditLoadInfoActivity or CreateNewLoadActivity, all static
 * members. The target screen is chosen by the activity string passed in, and the field by that
 * screen's selectedTextViewSearchCity (1 for origin, 2 for destination). After the copy it calls
 * showSteps("B") and makes newLoadView visible on the same screen.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.bridelio.user.CreateNewLoadActivity;
import ir.bridelio.user.EditLoadInfoActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.models.CitiesListModel;

import java.util.List;

public class CitiesListAdapter extends RecyclerView.Adapter<CitiesListAdapter.CitiesListViewHolder> {

    Context context;

    List<CitiesListModel> cities;

    /**
     * Only the exact, case-sensitive value "EditLoadInfoActivity" routes taps to that screen; any
     * other non-null value routes them to CreateNewLoadActivity.
     */
    String activity;

    public CitiesListAdapter(Context context, List<CitiesListModel> cities, String activity){
        this.context = context;
        this.cities = cities;
        this.activity = activity;
    }

    @Override
    public CitiesListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cities_item, parent, false);
        return new CitiesListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CitiesListViewHolder holder, int position) {
        CitiesListModel citiesListModel = cities.get(position);

        int city_id = citiesListModel.getCity_id();
        String cityName = citiesListModel.getCityName();
        String state = citiesListModel.getState();
        // The latitude and longitude strings are parsed only inside the click handler. A
        // non-numeric value makes Double.parseDouble throw a NumberFormatException when the row is
        // tapped, not when it is shown.
        String latitude = citiesListModel.getLatitude();
        String longitude = citiesListModel.getLongitude();

        // For example, state "S" and city "C" show "S - C". The same text is written into the
        // chosen origin or destination field on tap.
        holder.txtCityName.setText(state + " - " + cityName );

        holder.cityItem.setOnClickListener(view -> {
            if (activity.equals("EditLoadInfoActivity")){
                // A value other than 1 or 2 leaves both origin and destination unchanged, but
                // showSteps and the visibility change below still run.
                if (EditLoadInfoActivity.selectedTextViewSearchCity == 1){
                    EditLoadInfoActivity.txtOriginCity.setText(state + " - " + cityName);
                    EditLoadInfoActivity.originCityName = cityName;
                    EditLoadInfoActivity.originLatitude = Double.parseDouble(latitude);
                    EditLoadInfoActivity.originLongitude = Double.parseDouble(longitude);

                    // The city id is stored last, after the label, name and both coordinates are
                    // set.
                    EditLoadInfoActivity.setOrigin_city_id(city_id);
                }else if  (EditLoadInfoActivity.selectedTextViewSearchCity == 2){
                    EditLoadInfoActivity.txtDestinationCity.setText(state + " - " + cityName);
                    EditLoadInfoActivity.destinationCityName = cityName;
                    EditLoadInfoActivity.destinationLatitude = Double.parseDouble(latitude);
                    EditLoadInfoActivity.destinationLongitude = Double.parseDouble(longitude);

                    EditLoadInfoActivity.setDestination_city_id(city_id);
                }
                // showSteps("B") runs on an instance built here with new, after the static fields
                // above hold the selection.
                EditLoadInfoActivity editLoadInfoActivity = new EditLoadInfoActivity();
                editLoadInfoActivity.showSteps("B");
                EditLoadInfoActivity.newLoadView.setVisibility(View.VISIBLE);
            }else {
                if (CreateNewLoadActivity.selectedTextViewSearchCity == 1){
                    CreateNewLoadActivity.txtOriginCity.setText(state + " - " + cityName);
                    CreateNewLoadActivity.originCityName = cityName;
                    CreateNewLoadActivity.originLatitude = Double.parseDouble(latitude);
                    CreateNewLoadActivity.originLongitude = Double.parseDouble(longitude);

                    CreateNewLoadActivity.setOrigin_city_id(city_id);
                }else if  (CreateNewLoadActivity.selectedTextViewSearchCity == 2){
                    CreateNewLoadActivity.txtDestinationCity.setText(state + " - " + cityName);
                    CreateNewLoadActivity.destinationCityName = cityName;
                    CreateNewLoadActivity.destinationLatitude = Double.parseDouble(latitude);
                    CreateNewLoadActivity.destinationLongitude = Double.parseDouble(longitude);

                    CreateNewLoadActivity.setDestination_city_id(city_id);
                }
                CreateNewLoadActivity createNewLoadActivity = new CreateNewLoadActivity();
                createNewLoadActivity.showSteps("B");
                CreateNewLoadActivity.newLoadView.setVisibility(View.VISIBLE);
            }

        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    /**
     * Caches the clickable row container and the city label.
     */
    public class CitiesListViewHolder extends RecyclerView.ViewHolder{
        LinearLayout cityItem;
        TextView txtCityName;
        public CitiesListViewHolder(View itemView) {
            super(itemView);

            cityItem = itemView.findViewById(R.id.cityItem);
            txtCityName = itemView.findViewById(R.id.txtCityName);
        }
    }
}
