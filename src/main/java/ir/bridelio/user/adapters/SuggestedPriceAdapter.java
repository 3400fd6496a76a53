/*
 * Shows suggested prices as a RecyclerView list, each row with a price and a bearing title taken
 * from a SuggestedPriceModel.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.bridelio.user.R;
import ir.bridelio.user.models.SuggestedPriceModel;

import java.util.List;

public class SuggestedPriceAdapter extends RecyclerView.Adapter<SuggestedPriceAdapter.SuggestedPriceViewHolder> {
    /**
     * The rows in display order. The constructor stores the caller's list itself.
     */
    List<SuggestedPriceModel> prices;
    Context context;

    public SuggestedPriceAdapter(Context context, List<SuggestedPriceModel> prices) {
        this.context = context;
        this.prices = prices;
    }

    @Override
    public SuggestedPriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggest_price_item, parent, false);
        return new SuggestedPriceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuggestedPriceViewHolder holder, int position) {

            SuggestedPriceModel suggestedPriceModel = prices.get(position);

            int price=suggestedPriceModel.getPrice();
            String bearingTitle=suggestedPriceModel.getBearingTitle();

            // "%,d" groups the digits with the default locale's separator. For example, 1250000
            // becomes "1,250,000" in an English locale.
            holder.txtSuggestionPrice.setText(String.format("%,d", price));
            holder.txtBearingTitle.setText(bearingTitle);
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    /**
     * Looks up the two text views once per row view, so binding only sets their text.
     */
    public class SuggestedPriceViewHolder extends RecyclerView.ViewHolder {

        TextView txtSuggestionPrice , txtBearingTitle;

        public SuggestedPriceViewHolder(View itemView) {
            super(itemView);
            txtSuggestionPrice = itemView.findViewById(R.id.txtSuggestionPrice);
            txtBearingTitle = itemView.findViewById(R.id.txtBearingTitle);
        }
    }
}
