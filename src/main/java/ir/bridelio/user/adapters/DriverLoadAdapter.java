/*
 * Shows the drivers attached to a load, each with name, last name and fleet title, a picture from
 * the host prefix plus the picture path, and a version notice. The notice appears when the
 * driver's app version is below the version that supports fleet control. Tapping a card opens
 * DriverLocationActivity, passing the load, driver, display data, FCM token and both server keys
 * as intent extras.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.bridelio.user.DriverLocationActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.models.DriverLoadModel;

import java.util.List;

public class DriverLoadAdapter extends RecyclerView.Adapter<DriverLoadAdapter.DriverLoadViewHolder>{

    Context context;

    List<DriverLoadModel> driverLoadList;

    public DriverLoadAdapter(Context context, List<DriverLoadModel> driverLoadList){
        this.context = context;
        this.driverLoadList = driverLoadList;
    }

    @Override
    public DriverLoadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_load_item, parent, false);
        return new DriverLoadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DriverLoadViewHolder holder, int position) {
        DriverLoadModel driverLoadModel = driverLoadList.get(position);
        // Logs the picture path at error level on every bind.
        Log.e("driverLoadgetPic", driverLoadModel.getPic());
        // For example, name "A", last name "B" and fleet "F" show "A B (F)".
        String text = driverLoadModel.getName() + " "  + driverLoadModel.getLastName()
                + " (" + driverLoadModel.getFleetTitle() + ")";
        holder.txtDriverInfo.setText(text);
        try{
            // Building the URL inside the try means a failure there is printed the same way as a
            // Picasso failure, and the bind goes on to the version check.
            Server server = new Server();
            server.setUrl(driverLoadModel.getPic());

            Picasso.with(context)
                    .load(server.getUrl())
                    .error(R.drawable.ic_truck)
                    .placeholder(R.drawable.ic_truck)
                    .into(holder.imgPic);


        }catch (Exception exception){
            exception.printStackTrace();
        }

        // For example, version 5 against 7 shows the two-line update notice, while 7 or higher
        // shows nothing. The else branch clears text that a recycled holder kept from an earlier
        // row.
        if (driverLoadModel.getVersion() < driverLoadModel.getVersionWithFleetControl()){
            holder.txtDriverAppVersion.setText("برای کنترل ناوگان، اپلیکیشن این راننده نیاز به بروز رسانی دارد \n" +
             " لطفا به راننده خود اطلاع دهید.");
        } else
            holder.txtDriverAppVersion.setText("");
        holder.cvItem.setOnClickListener(view -> {
            // Any rename of an extra key here must also be made where DriverLocationActivity reads
            // its extras.
            Intent gotoDriverLocation = new Intent(context, DriverLocationActivity.class);
            gotoDriverLocation.putExtra("load_id", driverLoadModel.getLoad_id());
            gotoDriverLocation.putExtra("driver_id", driverLoadModel.getId());
            gotoDriverLocation.putExtra("name", driverLoadModel.getName());
            gotoDriverLocation.putExtra("lastName", driverLoadModel.getLastName());
            gotoDriverLocation.putExtra("pic", driverLoadModel.getPic());
            gotoDriverLocation.putExtra("fleetTitle", driverLoadModel.getFleetTitle());
            gotoDriverLocation.putExtra("FCM_token", driverLoadModel.getFCM_token());
            gotoDriverLocation.putExtra("serverKeyDriver", driverLoadModel.getServerKeyDriver());
            // The key is "serverKeyCustomer", but its value comes from
            // getServerKeyTransportationCompanies.
            gotoDriverLocation.putExtra("serverKeyCustomer", driverLoadModel.getServerKeyTransportationCompanies());
            context.startActivity(gotoDriverLocation);
        });
    }

    @Override
    public int getItemCount() {
        return driverLoadList.size();
    }

    /**
     * Caches the picture, the two text views and the clickable card of one row.
     */
    public class DriverLoadViewHolder extends RecyclerView.ViewHolder{
        ImageView imgPic;
        TextView txtDriverInfo, txtDriverAppVersion;
        CardView cvItem;
        public DriverLoadViewHolder(View itemView) {
            super(itemView);
            imgPic = itemView.findViewById(R.id.imgPic);
            txtDriverInfo = itemView.findViewById(R.id.txtDriverInfo);
            txtDriverAppVersion = itemView.findViewById(R.id.txtDriverAppVersion);
            cvItem = itemView.findViewById(R.id.cvItem);
        }
    }
}
