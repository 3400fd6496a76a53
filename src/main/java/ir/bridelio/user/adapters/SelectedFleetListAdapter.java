/*
 * Shows the fleets chosen for a load as a RecyclerView list, where each row has a title, a count,
 * a picture loaded with Picasso and a remove button that appears only when the row's model asks
 * for it. Removing a row takes it out of the list given to the constructor and updates the view.
 * When the activity string is "LoadInfoActivity", the removal is also sent to the server as a
 * DELETE request, and a failed request puts the row back.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.R;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.models.SelectedFleetListModel;

import java.util.List;

import org.json.JSONObject;

public class SelectedFleetListAdapter extends RecyclerView.Adapter<SelectedFleetListAdapter.SelectedFleetListViewHolder> {

    /**
     * The rows in display order. The constructor stores the caller's list itself, so removals made
     * here also change the caller's list.
     */
    List<SelectedFleetListModel> selectedFleetListModels;
    Context context;
    /**
     * Name of the hosting screen. Only the exact value "LoadInfoActivity" changes behaviour, in
     * removeFleetFromList.
     */
    String activity;

    public SelectedFleetListAdapter(Context context, List<SelectedFleetListModel> selectedFleetListModels, String activity) {

        this.context = context;
        this.selectedFleetListModels = selectedFleetListModels;
        this.activity = activity;
    }

    @Override
    public SelectedFleetListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.seleted_fleet_item, parent, false);
        return new SelectedFleetListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SelectedFleetListViewHolder holder, final int position) {
        final SelectedFleetListModel selectedFleetListModel = selectedFleetListModels.get(position);

        holder.txtFleetTitle.setText(selectedFleetListModel.getTitle());
        holder.txtNumOfFleets.setText("تعداد : " + selectedFleetListModel.getNumOfFleets());

        // Rows that should not offer removal use GONE, so the button takes no space. A recycled
        // row keeps its old listener, but a gone button cannot be clicked.
        if (selectedFleetListModel.getDisplayRemoveButton()) {
            holder.btnRemove.setVisibility(View.VISIBLE);
            // The position captured here is the one from bind time. removeFleetFromList therefore
            // finds the row by id and uses this position only for the change notice and for
            // re-insertion.
            holder.btnRemove.setOnClickListener(view -> removeFleetFromList(position, selectedFleetListModel));
        } else
            holder.btnRemove.setVisibility(View.GONE);

        // The model's pic value goes through Server.setUrl and is read back with getUrl before
        // loading. The same packing-type icon shows while loading and on error.
        Server picServer = new Server();
        picServer.setUrl(selectedFleetListModel.getPic());
        Picasso.with(context)
                .load(picServer.getUrl())
                .error(R.drawable.ic_packing_type)
                .placeholder(R.drawable.ic_packing_type)
                .into(holder.imgFleetPic);
    }

    /**
     * Removes entries whose id equals the given model's id, compared with ==. For example, with
     * ids [5, 8, 9] and id 8, index 1 is removed, notifyItemRemoved(1) is sent and the list
     * becomes [5, 9].
     */
    private void removeFleetFromList(int position, SelectedFleetListModel eachChildFleet) {
        for (int i = 0; i < selectedFleetListModels.size(); i++) {
            if (eachChildFleet.getId() == selectedFleetListModels.get(i).getId()) {
                selectedFleetListModels.remove(i);
                notifyItemRemoved(i);
                // Also asks for a rebind of the row at the bound position, passing the new list
                // size as the change payload.
                notifyItemChanged(position, selectedFleetListModels.size());

                // Only the load info screen also deletes the fleet on the server, using its driver
                // fleet id. When the request fails, the fleet stays on the load and its row comes
                // back.
                if (activity.equals("LoadInfoActivity")) {
                    Server server = new Server();
                    server.setUrl("api/customer/removeFleetOfLoadByCustomer/" + eachChildFleet.getDriverFleetId());
                    // A successful reply needs no action, since the row is already gone.
                    Response.Listener<JSONObject> responseListener = response -> {
                    };
                    Response.ErrorListener errorListener = error -> {
                        // The insertion index is clamped to the current size, so add cannot go out
                        // of range. For example, position 4 in a list that now holds 2 items is
                        // inserted at index 2, the end.
                        selectedFleetListModels.add(Math.min(position, selectedFleetListModels.size()), eachChildFleet);
                        // A full refresh, because the indices may have shifted since the removal
                        // was announced.
                        notifyDataSetChanged();
                        Toast.makeText(context, "خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                    };
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, server.getUrl(), null, responseListener, errorListener);
                    // The request goes onto the app's shared Volley queue, which delivers the
                    // listeners on the main thread, where touching the adapter is allowed.
                    AppController.getInstance().addToRequestQueue(jsonObjectRequest);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return selectedFleetListModels.size();
    }

    /**
     * Looks up the row's views once, when the row view is created, so binding does not search the
     * layout again.
     */
    public class SelectedFleetListViewHolder extends RecyclerView.ViewHolder {

        ImageView imgFleetPic;
        TextView txtFleetTitle, txtNumOfFleets;
        Button btnRemove;

        public SelectedFleetListViewHolder(View itemView) {
            super(itemView);

            imgFleetPic = itemView.findViewById(R.id.imgFleetPic);
            txtFleetTitle = itemView.findViewById(R.id.txtFleetTitle);
            txtNumOfFleets = itemView.findViewById(R.id.txtNumOfFleets);
            btnRemove = itemView.findViewById(R.id.btnRemove);
        }
    }

}
