/*
 * Shows the customer's loads as cards and lets the customer score loads whose status is above 2.
 * Each bind picks the score area from status and score: a low status hides both the button and the
 * stars; otherwise a non-zero score shows stars and a zero score shows the button. The button
 * leads to showScoreDialog, whose submit button calls submitScore, which POSTs the score through
 * Volley. On result 1 it updates the model list, the tapped holder and MainActivity.unScoredLoads.
 * Tapping a card opens LoadInfoActivity with the load id and current score.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.LoadInfoActivity;
import ir.bridelio.user.MainActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.models.LoadsModel;
import ir.bridelio.user.utility.CustomToast;
import ir.bridelio.user.utility.LoadingDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadsAdapter extends RecyclerView.Adapter<LoadsAdapter.LoadViewHolder> {

    List<LoadsModel> loads;
    Context context;


    /**
     * One field shared by all rows. It is written on each card tap just before the intent is
     * built, so it only holds the score of the last tapped card.
     */
    int score;


    public LoadsAdapter(Context context, List<LoadsModel> loads) {

        this.loads = loads;

        this.context = context;

    }

    @NonNull
    @Override
    public LoadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_item, parent, false);
        return new LoadViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LoadViewHolder holder, int position) {

        LoadsModel model = loads.get(position);

        String title = model.getTitle();
        int id = model.getId();


        holder.txtTitle.setText("عنوان بار: " + title);

        // Status values 0 to 2 never offer scoring. Both views are hidden because a recycled
        // holder may have shown either one.
        if (model.getStatus() <= 2) {
            holder.linear_score.setVisibility(View.GONE);
            holder.btn_score_load.setVisibility(View.GONE);
        } else {

            holder.btn_score_load.setVisibility(View.VISIBLE);


            // A score of 0 means not yet scored. Any other value is drawn as stars, and the button
            // is hidden so the load cannot be scored twice from this list.
            if (model.getScore() != 0) {

                holder.btn_score_load.setVisibility(View.GONE);
                holder.scored_stars.setRating(model.getScore());
                holder.linear_score.setVisibility(View.VISIBLE);

            } else {
                holder.btn_score_load.setVisibility(View.VISIBLE);
                holder.linear_score.setVisibility(View.GONE);
            }
        }





        holder.txtFleetName.setText(model.getFleetName());

        // Uses %,d grouping in the default locale; for example, 1500000 becomes 1,500,000 in an
        // English locale. A price of zero or less leaves the amount blank and shows a fixed label
        // instead of getPriceBased.
        if (model.getSuggestedPrice() > 0) {
            holder.txtProposedPriceForDriver.setText(String.format("%,d", model.getSuggestedPrice()) + " تومان ");
            holder.txtPriceBased.setText(model.getPriceBased());
        } else {
            holder.txtPriceBased.setText("توافقی");
            holder.txtProposedPriceForDriver.setText("");

        }


        holder.txtOrigin.setText(model.getFrom());

        holder.txtDestination.setText(model.getTo());

        holder.txtStoreTime.setText(model.getStoredTime());

        holder.txtDriverVisitCount.setText("تعداد بازدید : " +model.getDriverVisitCount());


        // Captures this bind's id and holder, so submitScore updates the holder the dialog was
        // opened from.
        holder.btn_score_load.setOnClickListener(v -> {


            // A successful submit stores the score in the model, so the button stays hidden.
            if (model.getScore()==0){
                showScoreDialog(id, holder);
            }

        });

        holder.loadItem.setOnClickListener(v -> {



            // Read at tap time rather than bind time, so a score saved by submitScore after
            // binding is the one passed on.
            score=model.getScore();

            Intent intent = new Intent(context, LoadInfoActivity.class);
            intent.putExtra("load_id", id);
            intent.putExtra("score", score);
            context.startActivity(intent);
        });




    }

    /**
     * Builds the rating dialog from score_layout. Its submit and later buttons each close it; the
     * dialog cannot be cancelled any other way.
     */
    private void showScoreDialog(int id, LoadViewHolder holder) {

        AlertDialog.Builder builder =new AlertDialog.Builder(context);
        // The adapter's context is the activity that hosts the list (LoadsListActivity).
        LayoutInflater inflater=LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.score_layout ,null);
        builder.setView(view);


        final RatingBar ratingBar = view.findViewById(R.id.ratingBarBearing);

        final AppCompatButton append_score = view.findViewById(R.id.btn_submit_score);

        final AppCompatButton later = view.findViewById(R.id.btn_later);

        final AppCompatEditText edt_comment = view.findViewById(R.id.edt_comment);




        // the score may not go below one star
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            // Calling setRating inside its own listener fires the listener again with 1. That call
            // passes the check, so it does not loop.
            if (rating<1){
                ratingBar.setRating(1);
            }


        });


        final AlertDialog alertDialog = builder.create();
        // Back and outside taps do nothing. Only the later button, or a successful submit, closes
        // the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();


        later.setOnClickListener(v -> {


            // Closes without sending anything. The model score stays 0, so the score button stays
            // visible.
            alertDialog.cancel();
        });



        append_score.setOnClickListener(v -> {

            // The float rating is truncated, so 3.5 stars is sent as 3. The rating listener keeps
            // the value at 1 or more.
            submitScore(id,(int)ratingBar.getRating(),edt_comment.getText().toString(),alertDialog,holder);

        });
    }

    /**
     * Shows a blocking loading dialog, sends load_id, score and comment, and handles the JSON
     * reply. The loading dialog is dismissed on every path: success, another result, a parse error
     * or a network error.
     */
    private void submitScore(int id, int score, String comment, AlertDialog alertDialog,LoadViewHolder holder) {


        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage("درحال دریافت اطلاعات");
        dialog.setCancelable(false);
        dialog.show();

        Server server = new Server();
        server.setUrl("api/v1/customer/sendScoreAndCommentToLoadFromCustomer");


        JSONObject params = new JSONObject();


        try {

            params.put("load_id", id);
            params.put("score", score);
            params.put("comment", comment);
            Log.d("bg", "submitScore: "+id+"\n"+" score "+score);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        Response.Listener<JSONObject> listener = response -> {

            try {

                // A reply without "result" throws JSONException. The catch only prints it, and the
                // dismiss after the try still runs.
                int result = response.getInt("result");

                // Any other result leaves the score dialog open with no message, so the user can
                // submit again or press later.
                if (result == 1) {

                    alertDialog.cancel();
                    CustomToast.makeText(context, "امتیاز شما با موفقیت ثبت گردید.", Toast.LENGTH_LONG);
                    // Counted once, when the server has taken the score.
                    MainActivity.unScoredLoads--;
                    // Updates every model with this id, so a later rebind of the row shows stars
                    // instead of the button.
                    for (LoadsModel load : loads)
                        if (load.getId() == id)
                            load.setScore(score);

                    // Updates the holder directly, so the change shows without notifying the
                    // adapter.
                    holder.btn_score_load.setVisibility(View.GONE);
                    holder.scored_stars.setRating(score);
                    holder.linear_score.setVisibility(View.VISIBLE);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        };

        // On a network or server error the score dialog stays open, so the same input can be
        // resent.
        Response.ErrorListener errorListener = error -> {

            CustomToast.makeText(context, "خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, CustomToast.DANGER);
            dialog.dismiss();
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, server.getUrl(), params, listener, errorListener);
        // Sets a 10-second initial timeout, one retry and the default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);

    }


    @Override
    public int getItemCount() {
        return loads.size();
    }


    /**
     * Caches the card's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public class LoadViewHolder extends RecyclerView.ViewHolder {


        ImageButton bt_expand;
        LinearLayout loadItem;
        TextView txtTitle, txtFleetName, txtPriceBased, txtProposedPriceForDriver, txtDestination, txtOrigin,txtDriverVisitCount,txtStoreTime;
        Button btn_score_load;
        LinearLayout linear_score;
        RatingBar scored_stars;




        public LoadViewHolder(@NonNull View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.txtTitle);

            btn_score_load = itemView.findViewById(R.id.btn_score_load);

            linear_score=itemView.findViewById(R.id.linear_score);

            scored_stars=itemView.findViewById(R.id.scored_stars);

            bt_expand = itemView.findViewById(R.id.bt_expand);

            loadItem = itemView.findViewById(R.id.loadItem);

            txtFleetName = itemView.findViewById(R.id.txtFleetName);

            txtPriceBased = itemView.findViewById(R.id.txtPriceBased);

            txtProposedPriceForDriver = itemView.findViewById(R.id.txtProposedPriceForDriver);

            txtDestination = itemView.findViewById(R.id.txtDestination);

            txtOrigin = itemView.findViewById(R.id.txtOrigin);

            txtStoreTime=itemView.findViewById(R.id.txtStoreTime);

            txtDriverVisitCount=itemView.findViewById(R.id.txtDriverVisitCount);
        }
    }
}
