/*
 * Shows fleet entries as rows with a title and a picture fetched from the host prefix plus the
 * entry's picture path. Only entries whose parent_id is 0 show the expand button. Tapping a row
 * writes the fleet's id, title and picture into static members of CreateNewLoadActivity. It then
 * calls showSteps("C"), so the choice reaches that screen through shared static state rather than
 * through a return value.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.bridelio.user.CreateNewLoadActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.models.FleetModel;

import java.util.List;

public class ChildFleetsListAdapter extends RecyclerView.Adapter<ChildFleetsListAdapter.FleetsListViewHolder>{

    Context context;

    /**
     * The constructor keeps the caller's list reference, so getItemCount and binding always read
     * the list's current contents.
     */
    List<FleetModel> fleetModels;

    public ChildFleetsListAdapter(Context context, List<FleetModel> fleetModels){
        this.context = context;
        this.fleetModels = fleetModels;
    }

    @Override
    public FleetsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fleet_item, parent, false);
        return new FleetsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FleetsListViewHolder holder, int position) {
        FleetModel fleetModel = fleetModels.get(position);

        // These values are final because the click listener below captures them and still uses
        // them after the bind returns.
        final int id = fleetModel.getId();
        final int parent_id = fleetModel.getParent_id();
        final String title = fleetModel.getTitle();
        final String pic = fleetModel.getPic();

        holder.txtFleetTitle.setText(title);

        // A new Server per bind gives the host prefix plus this row's picture path. The same
        // object is reused in the click handler, so the row image and the activity image load the
        // same URL.
        Server server = new Server();
        server.setUrl(pic);

        // ic_truck appears while the image loads and stays if it fails. An exception thrown while
        // setting up the load is only printed, so the rest of the bind still runs.
        try{
            Picasso.with(context)
                    .load(server.getUrl())
                    .error(R.drawable.ic_truck)
                    .placeholder(R.drawable.ic_truck)
                    .into(holder.imgFleetPic);
        }catch (Exception exception){
            exception.printStackTrace();
        }


        // The else branch is needed because recycled holders keep the visibility of the row they
        // last showed. Without it, a child row could inherit a visible expand button.
        if (parent_id == 0){
            holder.bt_expand.setVisibility(View.VISIBLE);
        }else {
            holder.bt_expand.setVisibility(View.GONE);
        }


        holder.fleetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id, title text and preview name are set before the picture and step change,
                // so they already hold the new fleet when showSteps runs.
                CreateNewLoadActivity.setFleet_id(id);
                CreateNewLoadActivity.txtFleetTitle.setText(title);
                CreateNewLoadActivity.fleetNamePreview = title;

                try {
                    Picasso.with(context)
                            .load(server.getUrl())
                            .error(R.drawable.ic_truck)
                            .placeholder(R.drawable.ic_truck)
                            .into(CreateNewLoadActivity.imgFleetPic);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // showSteps("C") is called on an instance built here with new, after every static
                // field above has been written.
                CreateNewLoadActivity createNewLoadActivity = new CreateNewLoadActivity();
                createNewLoadActivity.showSteps("C");
            }
        });
    }

    @Override
    public int getItemCount() {
        return fleetModels.size();
    }

    /**
     * Looks up the four row views once per inflated row, so each later bind only sets their
     * contents.
     */
    public class FleetsListViewHolder extends RecyclerView.ViewHolder{

        ImageButton bt_expand;
        LinearLayout fleetItem;
        TextView txtFleetTitle;
        ImageView imgFleetPic;

        public FleetsListViewHolder(View itemView) {
            super(itemView);

            bt_expand = itemView.findViewById(R.id.bt_expand);
            fleetItem = itemView.findViewById(R.id.fleetItem);
            txtFleetTitle = itemView.findViewById(R.id.txtFleetTitle);
            imgFleetPic = itemView.findViewById(R.id.imgFleetPic);
        }
    }
}
