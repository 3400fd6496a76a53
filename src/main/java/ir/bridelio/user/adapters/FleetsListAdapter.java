/*
 * Shows fleet entries as rows: entries whose parent_id is 0 act as group headers, and all others
 * are selectable child entries. Tapping a header passes its id to setFleetsListInfo on the host
 * screen, which is chosen by the activity string. Selection state and driver counts for children
 * live in the shared SingleTonSelectedFleetsList instance, so check marks survive rebinding and
 * other code can read them. For the edit and load-info screens, tapping a child also writes its
 * id, title and picture into that activity's static views, then hides the list and shows the form.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.bridelio.user.CreateNewLoadActivity;
import ir.bridelio.user.EditLoadInfoActivity;
import ir.bridelio.user.LoadInfoActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.models.FleetModel;
import ir.bridelio.user.utility.SingleTonSelectedFleetsList;

import java.util.List;

public class FleetsListAdapter extends RecyclerView.Adapter<FleetsListAdapter.FleetsListViewHolder> {

    Context context;
    List<FleetModel> fleetModels;
    /**
     * Compared by exact string equality with "EditLoadInfoActivity" and "CreateNewLoadActivity".
     * Any other value falls through to the LoadInfoActivity branches. It is dereferenced on every
     * row click, so it must not be null.
     */
    String activity;

    public FleetsListAdapter(Context context, List<FleetModel> fleetModels, String activity) {
        this.context = context;
        this.fleetModels = fleetModels;
        this.activity = activity;
    }

    @NonNull
    @Override
    public FleetsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fleet_item, parent, false);
        return new FleetsListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull FleetsListViewHolder holder, int position) {

        FleetModel fleetModel = fleetModels.get(position);
        SingleTonSelectedFleetsList list = SingleTonSelectedFleetsList.getInstance();

        int id = fleetModel.getId();
        int parent_id = fleetModel.getParent_id();
        String title = fleetModel.getTitle();
        String pic = fleetModel.getPic();


        holder.txtFleetTitle.setText(title);
        // Resets every view the branches below may change, because a recycled holder keeps the
        // previous row's state. Without this, a header reusing a checked child's holder would
        // still show a check mark and a count.
        holder.imgSelected.setVisibility(View.VISIBLE);
        holder.imgSelected.setImageResource(R.drawable.ic_check_box_unchecked);
        holder.txtNumOfRequiredDriver.setVisibility(View.GONE);
        // While a child is unchecked, its count text is hidden and cannot be tapped.
        // selectOrDestroyFleetItem therefore parses this "1" when the child is first checked, so a
        // new selection starts at one driver.
        holder.txtNumOfRequiredDriver.setText("1");

        // Headers never show a check box, whatever the singleton holds for their id.
        if (parent_id == 0) {
            holder.imgSelected.setVisibility(View.GONE);
            holder.imgSelected.setImageResource(R.drawable.ic_check_box_unchecked);
        } else {
            // Membership is looked up by id in the singleton, so a checked child scrolled away and
            // back gets its check mark and stored driver count restored.
            if (list.checkItemIsExistFromSelectedFleetList(fleetModel.getId())) {
                holder.imgSelected.setImageResource(R.drawable.ic_check_box_checked);
                holder.txtNumOfRequiredDriver.setVisibility(View.VISIBLE);
                int numbersOfRequiredDriver=list.getNumOfRequiredDrivers(fleetModel.getId());
                holder.txtNumOfRequiredDriver.setText(""+numbersOfRequiredDriver);
            }
        }


        // The picker always opens at 1, not at the current count. Its range is 1 to 1000 with
        // wrapping off, so scrolling stops at either end.
        holder.txtNumOfRequiredDriver.setOnClickListener(v->{

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view =  LayoutInflater.from(context).inflate(R.layout.dialog_number_picker,null);

            builder.setTitle("تعداد ناوگان");
            builder.setMessage("تعداد ناوگان را انتخاب کنید.");

            builder.setView(view);

            NumberPicker numberPicker = view.findViewById(R.id.numberPickerFleetNumber);
            numberPicker.setMaxValue(1000);
            numberPicker.setMinValue(1);
            numberPicker.setValue(1);
            numberPicker.setWrapSelectorWheel(false);


            // Writes the row text and the singleton together, so the next bind reads the same
            // value back from getNumOfRequiredDrivers.
            builder.setPositiveButton("انتخاب", (dialog, i) -> {
                holder.txtNumOfRequiredDriver.setText(""+numberPicker.getValue());
                list.changeNumOfDriver(fleetModel.getId(),numberPicker.getValue());
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        });


        // Server turns the stored pic value into the request URL. The truck icon shows while
        // loading and when the load fails. An exception thrown while building the request is only
        // printed, and the image view keeps whatever it had.
        Server server = new Server();
        server.setUrl(pic);
        try {
            Picasso.with(context)
                    .load(server.getUrl())
                    .error(R.drawable.ic_truck)
                    .placeholder(R.drawable.ic_truck)
                    .into(holder.imgFleetPic);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Captures id, parent_id, title, fleetModel and server from this bind. A holder rebound to
        // another row gets a new listener with that row's values.
        holder.fleetItem.setOnClickListener(v -> {
            //parent
            if (parent_id == 0) {

                if (activity.equals("EditLoadInfoActivity")) {
                    EditLoadInfoActivity.setFleetsListInfo(id);

                }else if (activity.equals("CreateNewLoadActivity")) {
                    CreateNewLoadActivity.setFleetsListInfo(id);
                } else {
                    LoadInfoActivity.setFleetsListInfo(id);
                }

            } else {

                //child
                selectOrDestroyFleetItem(holder,fleetModel,list);

                // The toggle above runs on every child tap whatever the host is, so a second tap
                // removes the fleet from the singleton. The screen-specific work below still runs
                // on that second tap.
                if (activity.equals("EditLoadInfoActivity")) {

                    EditLoadInfoActivity.setFleetsListInfo(id);

                    // Order matters: the fleet id, title and picture go into the edit screen's
                    // static fields before its form is shown and the list hidden, so the form
                    // appears already filled.
                    EditLoadInfoActivity.setFleet_id(id);
                    EditLoadInfoActivity.txtFleetTitle.setText(title);
                    try {
                        Picasso.with(context)
                                .load(server.getUrl())
                                .error(R.drawable.ic_truck)
                                .placeholder(R.drawable.ic_truck)
                                .into(EditLoadInfoActivity.imgFleetPic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EditLoadInfoActivity.newLoadView.setVisibility(View.VISIBLE);
                    EditLoadInfoActivity.fleetsList.setVisibility(View.GONE);

                }else if (activity.equals("CreateNewLoadActivity")) {

                }else{

                    LoadInfoActivity.setFleetsListInfo(id);

                    // LoadInfoActivity exposes fleet_id as a static field, written directly here
                    // rather than through a setter.
                    LoadInfoActivity.fleet_id=id;
                    LoadInfoActivity.txtFleetTitle.setText(title);
                    try {
                        Picasso.with(context)
                                .load(server.getUrl())
                                .error(R.drawable.ic_truck)
                                .placeholder(R.drawable.ic_truck)
                                .into(LoadInfoActivity.imgFleetPic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LoadInfoActivity.displayAddFleetForm.setVisibility(View.VISIBLE);
                    LoadInfoActivity.fleetsList.setVisibility(View.GONE);
                }


            }
        });

    }

    /**
     * Toggles one child in the singleton. When adding, it stores id, parent id, title, the driver
     * count parsed from the row text and capacity. That text only ever holds "1" or a picker
     * value, so parseInt gets digits.
     */
    private void selectOrDestroyFleetItem(@NonNull FleetsListViewHolder holder, FleetModel fleetModel, SingleTonSelectedFleetsList list) {
        if (!list.checkItemIsExistFromSelectedFleetList(fleetModel.getId())) {
            int numOfRequiredDriver=Integer.parseInt(holder.txtNumOfRequiredDriver.getText().toString());
            list.setSelectedFleetList(fleetModel.getId(), fleetModel.getParent_id(), fleetModel.getTitle(),numOfRequiredDriver,fleetModel.getCapacity());
            holder.txtNumOfRequiredDriver.setVisibility(View.VISIBLE);
            holder.imgSelected.setImageResource(R.drawable.ic_check_box_checked);
        } else {
            list.removeItemFromSelectedFleetList(fleetModel.getId());
            holder.txtNumOfRequiredDriver.setVisibility(View.GONE);
            holder.imgSelected.setImageResource(R.drawable.ic_check_box_unchecked);
        }
    }


    @Override
    public int getItemCount() {
        return fleetModels.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public class FleetsListViewHolder extends RecyclerView.ViewHolder {

        LinearLayout fleetItem;
        TextView txtFleetTitle, txtNumOfRequiredDriver;
        ImageView imgFleetPic, imgSelected;


        public FleetsListViewHolder(@NonNull View itemView) {
            super(itemView);
            fleetItem = itemView.findViewById(R.id.fleetItem);
            txtFleetTitle = itemView.findViewById(R.id.txtFleetTitle);
            imgFleetPic = itemView.findViewById(R.id.imgFleetPic);
            imgSelected = itemView.findViewById(R.id.imgSelected);
            txtNumOfRequiredDriver = itemView.findViewById(R.id.txtNumOfRequiredDriver);
        }
    }
}
