/*
 * Lists the fleets chosen for a load, each shown as its required driver count from the shared
 * selection singleton, two spaces, then the title. The remove button deletes that fleet id from
 * the singleton and calls CreateNewLoadActivity.setSelectedFleetsList(). The adapter's own list is
 * not edited here; the display changes only through that static call.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.bridelio.user.CreateNewLoadActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.models.FleetModel;
import ir.bridelio.user.utility.SingleTonSelectedFleetsList;

import java.util.List;

public class ChildOfSelectedFleetsParentAdapter extends RecyclerView.Adapter<ChildOfSelectedFleetsParentAdapter.ChildOfSelectedFleetsParentViewHolder>{
    /**
     * The caller's list is held by reference and decides the row count and order.
     */
    List<FleetModel> fleetModel;
    Context context;
    public ChildOfSelectedFleetsParentAdapter(List<FleetModel> fleetModel, Context context) {
        this.fleetModel=fleetModel;
        this.context=context;
    }

    @Override
    public ChildOfSelectedFleetsParentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_of_seleted_fleet_parent_item, parent, false);
        return new ChildOfSelectedFleetsParentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChildOfSelectedFleetsParentViewHolder holder, int position) {
// The singleton is one shared store, so counts shown here and removals made here are seen by every
// other user of it.
SingleTonSelectedFleetsList singleTonSelectedFleetsList=SingleTonSelectedFleetsList.getInstance();

FleetModel selectedFleet=fleetModel.get(position);
// For example, a count of 3 and the title "T" show "3  T", with exactly two spaces between them.
holder.txtTitle.setText(singleTonSelectedFleetsList.getNumOfRequiredDrivers(selectedFleet.getId())+"  "+selectedFleet.getTitle());

holder.btnRemove.setOnClickListener((view)->{

    // The removal is keyed by fleet id, not by row position, so it still targets the right fleet
    // if rows have shifted.
    singleTonSelectedFleetsList.removeItemFromSelectedFleetList(selectedFleet.getId());

    CreateNewLoadActivity.setSelectedFleetsList();

});
    }

    @Override
    public int getItemCount() {
        return fleetModel.size();
    }
    /**
     * Caches the title text and remove button of one row.
     */
    public class ChildOfSelectedFleetsParentViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        Button btnRemove;

        public ChildOfSelectedFleetsParentViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            btnRemove = itemView.findViewById(R.id.btnRemove);

        }
    }
}
