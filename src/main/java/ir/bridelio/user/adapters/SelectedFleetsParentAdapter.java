/*
 * Shows one row per parent fleet entry, each with its title, a required-driver count, a nested
 * two-column grid of its child fleets and a remove button. The children and the count come from
 * the SingleTonSelectedFleetsList instance, looked up by the parent's id, so that instance must
 * already hold the selection before binding. The remove button deletes every child of that parent
 * from the singleton and then calls CreateNewLoadActivity.setSelectedFleetsList. clear empties the
 * list given to the constructor and reports every row as removed.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.bridelio.user.CreateNewLoadActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.models.FleetModel;
import ir.bridelio.user.utility.SingleTonSelectedFleetsList;
import ir.bridelio.user.widget.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SelectedFleetsParentAdapter extends RecyclerView.Adapter<SelectedFleetsParentAdapter.SelectedFleetsParentViewHolder> {

    List<FleetModel> fleetModel;
    Context context;

    /**
     * Refers only to the child adapter from the most recent bind, because each bind replaces it.
     */
    ChildOfSelectedFleetsParentAdapter childOfSelectedFleetsParentAdapter;

    public SelectedFleetsParentAdapter(List<FleetModel> fleetModel, Context context) {
        this.fleetModel = fleetModel;
        this.context = context;
    }

    @Override
    public SelectedFleetsParentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.seleted_fleet_parent_item, parent, false);
        return new SelectedFleetsParentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SelectedFleetsParentViewHolder holder, int position) {

        // A list of its own for each row, filled with copies of the bound parent's children, so
        // that the rows do not share their children.
        final List<FleetModel> childOfSelectedFleetsParent = new ArrayList<>();

        // A new child adapter is created on each bind, because a recycled row may now show a
        // different parent.
        childOfSelectedFleetsParentAdapter = new ChildOfSelectedFleetsParentAdapter(childOfSelectedFleetsParent, context);
        holder.rvFleetChild.setLayoutManager(new GridLayoutManager(context, 2));
        holder.rvFleetChild.setAdapter(childOfSelectedFleetsParentAdapter);
        holder.rvFleetChild.setHasFixedSize(true);

        final FleetModel eachParentFleet = fleetModel.get(position);

        holder.txtFleetTitle.setText(eachParentFleet.getTitle());
        final SingleTonSelectedFleetsList selectedFleetsList = SingleTonSelectedFleetsList.getInstance();

        // This is the singleton's list of children for this parent. The remove button below walks
        // this same list.
        final List<FleetModel> eachChildFleetList = selectedFleetsList.getChildrenOfParent(eachParentFleet.getId());

        // Concatenating with an empty string turns the count into text. Passing an int to setText
        // would be read as a string resource id.
        holder.txtCountOfChild.setText("" + selectedFleetsList.getRequiredDriversOfChild(eachParentFleet.getId()));

        for (int i = 0; i < eachChildFleetList.size(); i++) {

            int id = eachChildFleetList.get(i).getId();
            int parent_id = eachChildFleetList.get(i).getParent_id();
            String title = eachChildFleetList.get(i).getTitle();
            int numOfDrivers = eachChildFleetList.get(i).getNumOfDrivers();
            double capacity = eachChildFleetList.get(i).getCapacity();

            // Copies the five fields into a new FleetModel rather than sharing the singleton's
            // object.
            childOfSelectedFleetsParent.add(new FleetModel(id, parent_id, title, numOfDrivers, capacity));

            // The grid is refreshed after each added child. When the parent has no children, this
            // never runs and the grid stays empty.
            childOfSelectedFleetsParentAdapter.notifyDataSetChanged();
        }


        holder.btnRemove.setOnClickListener(view -> {

            for (int i = 0; i < eachChildFleetList.size(); i++)
                selectedFleetsList.removeItemFromSelectedFleetList(eachChildFleetList.get(i).getId());

            // Called after all removals, so it runs once with the final selection.
            CreateNewLoadActivity.setSelectedFleetsList();
        });

    }

    @Override
    public int getItemCount() {
        return fleetModel.size();
    }

    /**
     * The size is read before clearing, so the removed range covers all old rows. For example, 3
     * rows give notifyItemRangeRemoved(0, 3).
     */
    public void clear() {
        int size = fleetModel.size();
        fleetModel.clear();
        notifyItemRangeRemoved(0, size);
    }

    public class SelectedFleetsParentViewHolder extends RecyclerView.ViewHolder {

        TextView txtFleetTitle;
        TextView txtCountOfChild;
        TextView btnRemove;
        final RecyclerView rvFleetChild;

        public SelectedFleetsParentViewHolder(View itemView) {
            super(itemView);

            txtCountOfChild = itemView.findViewById(R.id.txtCountOfChild);
            txtFleetTitle = itemView.findViewById(R.id.txtFleetTitle);
            btnRemove = itemView.findViewById(R.id.btnRemove);
            rvFleetChild = itemView.findViewById(R.id.rvFleetChild);
            // Once per row view, not once per bind.
            rvFleetChild.addItemDecoration(new LineItemDecoration(context, LineItemDecoration.VERTICAL));

        }
    }
}
