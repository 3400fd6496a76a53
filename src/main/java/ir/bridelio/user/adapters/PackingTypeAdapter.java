/*
 * Lists packing types for CreateNewLoadActivity, each row showing a title and a picture whose URL
 * is built by Server. Tapping a row writes the type's id through the activity's static setter and
 * copies the title and picture into its static views. It then shows the new-load form and hides
 * this list. The click path always targets CreateNewLoadActivity, so the adapter only fits a list
 * hosted there.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.bridelio.user.CreateNewLoadActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.models.PackingTypeModel;

import java.util.List;

public class PackingTypeAdapter extends RecyclerView.Adapter<PackingTypeAdapter.PackingTypeViewHolder> {

    Context context;
    List<PackingTypeModel> packingTypeModels;

    public PackingTypeAdapter(Context context, List<PackingTypeModel> packingTypeModels) {

        this.context=context;
        this.packingTypeModels = packingTypeModels;
    }

    @NonNull
    @Override
    public PackingTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.packing_type_item,parent,false);
        return new PackingTypeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PackingTypeViewHolder holder, int position) {

        PackingTypeModel packingTypeModel=packingTypeModels.get(position);

        int id=packingTypeModel.getId();
        String title=packingTypeModel.getTitle();
        String pic=packingTypeModel.getPic();

        holder.txtPackingTypeTitle.setText(title);

        // Server turns the stored pic value into the full request URL. The same instance is reused
        // by the click listener below.
        Server server=new Server();
        server.setUrl(pic);

        try {
            // The packing-type icon shows while loading and when the load fails. An exception
            // thrown while building the request is only printed.
            Picasso.with(context).load(server.getUrl()).error(R.drawable.ic_packing_type).placeholder(R.drawable.ic_packing_type).into(holder.imgPackingTypePic);
        }catch (Exception e){
            e.printStackTrace();
        }


        // Order matters: the id, title and picture go into the activity's statics before the form
        // is shown and the list hidden, so the form appears already filled.
        holder.packingTypeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CreateNewLoadActivity.setPacking_type_id(id);

                CreateNewLoadActivity.txtPackingTypeTitle.setText(title);

                // This load sets no placeholder or error drawable, so the form's image keeps its
                // previous content until the download succeeds.
                Picasso.with(context).load(server.getUrl()).into(CreateNewLoadActivity.imgPackingTypePic);

                CreateNewLoadActivity.newLoadView.setVisibility(View.VISIBLE);

                CreateNewLoadActivity.packingTypesList.setVisibility(View.GONE);

            }
        });


    }

    @Override
    public int getItemCount() {
        return packingTypeModels.size();
    }

    public class PackingTypeViewHolder extends RecyclerView.ViewHolder{

        LinearLayout packingTypeItem;
        TextView txtPackingTypeTitle;
        ImageView imgPackingTypePic;

        public PackingTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            packingTypeItem=itemView.findViewById(R.id.packingTypeItem);
            txtPackingTypeTitle=itemView.findViewById(R.id.txtPackingTypeTitle);
            imgPackingTypePic=itemView.findViewById(R.id.imgPackingTypePic);
        }
    }
}
