/*
 * Lists the bearings offered for a load, each with score and grade out of 5, a title and a
 * formatted price. The select button appears only for status 2 or lower. A click queues
 * selectBearingForLoad with the bearing, the load and the customer id, then opens LoadInfoActivity
 * for the load. The context must be a TopBearingInTenderActivity, because the response listener
 * casts it to set the result and to finish the screen.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.bridelio.user.App.AppController;
import ir.bridelio.user.LoadInfoActivity;
import ir.bridelio.user.R;
import ir.bridelio.user.Server.Server;
import ir.bridelio.user.TopBearingInTenderActivity;
import ir.bridelio.user.models.TopBearingListModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopBearingListAdapter extends RecyclerView.Adapter<TopBearingListAdapter.TopBearingListViewHolder> {

    Context context;
    private List<TopBearingListModel> topBearingListModels;

    /**
     * Result code handed back to the tender screen when a bearing is chosen.
     */
    final int SELECT_BEARING = 1;
    /**
     * The value of the server's "result" field that counts as success.
     */
    final int SUCCESS=1;


    public TopBearingListAdapter(Context context, List<TopBearingListModel> topBearingListModels) {

        this.context = context;
        this.topBearingListModels = topBearingListModels;
    }

    @Override
    public TopBearingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bearing_item, parent, false);
        return new TopBearingListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TopBearingListViewHolder holder, int position) {
        TopBearingListModel topBearingListModel = topBearingListModels.get(position);

        final int bearing_id = topBearingListModel.getBearing_id();
        final int price = topBearingListModel.getSuggestedPrice();
        final int load_id = topBearingListModel.getLoad_id();
        final int score = topBearingListModel.getScore();
        final int grade = topBearingListModel.getGrade();
        final String title = topBearingListModel.getTitle();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The customer id is read from the default shared preferences under "id" on every bind. It
        // is an empty string when absent.
        String customerId = sharedPref.getString("id", "");

        // Score and grade are shown as "n/5". For example, a score of 4 becomes "4/5".
        holder.txt_score.setText(score + "/5");
        holder.txt_grade.setText(grade + "/5");
        holder.txtTitle.setText(title);
        // "%,d" groups the digits, so 350000 becomes "350,000", followed by a currency label.
        holder.txtPrice.setText(String.format("%,d", price) + " تومان ");


        // Status values above 2 hide the button. The else branch makes it visible again, because a
        // recycled row may have been hidden earlier.
        if (topBearingListModel.getStatus() > 2) {
            holder.btnSelect.setVisibility(View.GONE);
        } else {
            holder.btnSelect.setVisibility(View.VISIBLE);
            // The request is only queued here. The load info screen opens at once, without waiting
            // for the server's reply; the reply closes this screen.
            holder.btnSelect.setOnClickListener(view -> {
                selectBearingForLoad(bearing_id, load_id, customerId);

                Intent intent = new Intent(context, LoadInfoActivity.class);
                intent.putExtra("load_id", load_id);
                context.startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        return topBearingListModels.size();
    }


    class TopBearingListViewHolder extends RecyclerView.ViewHolder {
        TextView txtPrice, txt_score, txt_grade, txtTitle;
        Button btnSelect;

        TopBearingListViewHolder(View itemView) {
            super(itemView);

            this.txtPrice = itemView.findViewById(R.id.txtPrice);
            this.txt_score = itemView.findViewById(R.id.txt_score);
            this.txt_grade = itemView.findViewById(R.id.txt_grade);
            this.txtTitle = itemView.findViewById(R.id.txtTitle);
            this.btnSelect = itemView.findViewById(R.id.btnSelecte);
        }
    }

    /**
     * Posts the three ids as a JSON body. customer_id is sent as the string read from preferences,
     * not as a number.
     */
    private void selectBearingForLoad(int bearing_id, int load_id, String customerId) {

        Server server = new Server();
        server.setUrl("api/v1/customer/selectBearingForLoad");

        JSONObject object = new JSONObject();

        try {

            object.put("bearing_id", bearing_id);
            object.put("load_id", load_id);
            object.put("customer_id", customerId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a result of SUCCESS the tender screen's result becomes SELECT_BEARING. Any other
        // result shows the server's message as a toast. The result is set before the screen
        // finishes, as finish hands it back.
        Response.Listener<JSONObject> responseListener = response -> {

            try {

                // When "result" is missing, getInt throws. The catch below then skips both
                // branches, but the screen still finishes.
                int result = response.getInt("result");

                if (result == SUCCESS) {
                    ((TopBearingInTenderActivity) context).setResult(SELECT_BEARING);

                } else {

                    // The toast shows the message string from the server's reply.
                    String friendlyMessage=response.getString("message");

                    Toast.makeText(context,friendlyMessage, Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            ((TopBearingInTenderActivity)context).finish();

        };
        // On a network error the screen stays open, so the customer can select again.
        Response.ErrorListener errorListener = error -> {

            // The error is logged under the tag "topBearingListAdapter" before the toast is shown.
            Log.d("topBearingListAdapter","onErrorResponse: " + error);
            Toast.makeText(context, "خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT).show();

        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, server.getUrl(), object, responseListener, errorListener);
        // A 20000 ms timeout and zero retries, so the POST is sent at most once. The backoff
        // multiplier has no effect without retries.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the app's shared Volley queue, which delivers both listeners on the main thread,
        // where the toast and finish can run.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


    }


}
