/*
 * Shows city search results as rows of city names. Tapping a row passes that city's latitude,
 * longitude and bounding box to selectCity on the host activity. The host is found by checking the
 * adapter's context against CreateNewLoadActivity and EditLoadInfoActivity, so any other host
 * ignores the tap. clear empties the backing list and reports the removal.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.bridelio.user.CreateNewLoadActivity;
import ir.bridelio.user.EditLoadInfoActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.models.SearchCityModel;

import java.util.List;

public class SearchCityAdapter extends RecyclerView.Adapter<SearchCityAdapter.SearchCityViewHolder> {

    Context context;
    List<SearchCityModel> cities;

    public SearchCityAdapter(Context context, List<SearchCityModel> cities) {
        this.context = context;
        this.cities = cities;
    }

    @NonNull
    @Override
    public SearchCityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_city_item, parent, false);
        return new SearchCityViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchCityViewHolder holder, int position) {

        SearchCityModel cityModel = cities.get(position);

        holder.txtCityName.setText(cityModel.getCity());

        holder.lnlSearchItem.setOnClickListener(v -> {

            // The context is checked at tap time, so the same adapter works under either activity.
            // No error is raised when neither matches.
            if (context instanceof CreateNewLoadActivity) {
                ((CreateNewLoadActivity) context).selectCity(cityModel.getLat(), cityModel.getLon(), cityModel.getBoundingbox());
            } else if (context instanceof EditLoadInfoActivity) {
                ((EditLoadInfoActivity) context).selectCity(cityModel.getLat(), cityModel.getLon(), cityModel.getBoundingbox());
            }

        });

    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    /**
     * The size is read before clearing, because notifyItemRangeRemoved needs the old count. For
     * example, 5 results report positions 0 to 4 as removed; an empty list reports a range of 0.
     */
    public void clear() {
        int size = cities.size();
        cities.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Holds the name text and the clickable row container, looked up once per inflated layout.
     */
    public class SearchCityViewHolder extends RecyclerView.ViewHolder {
        TextView txtCityName;
        LinearLayout lnlSearchItem;

        public SearchCityViewHolder(@NonNull View itemView) {
            super(itemView);

            txtCityName = itemView.findViewById(R.id.txtCityName);

            lnlSearchItem = itemView.findViewById(R.id.lnlSearchItem);
        }
    }
}
