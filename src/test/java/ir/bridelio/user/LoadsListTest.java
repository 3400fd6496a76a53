/*
 * Checks LoadsListActivity, the customer's list of loads. It covers the toast for an empty list,
 * the text each row shows for stored loads, and that tapping a row opens LoadInfoActivity with the
 * load id and score. It also checks that a carried load can be scored from its row. The screen is
 * built anew after loads are stored, so the list it shows includes them.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoadsListTest extends ScreenTest {

    @Test
    public void myLoads() throws Exception {
        signIn("1", "09120000001");
        LoadsListActivity list = Robolectric.buildActivity(LoadsListActivity.class).setup().get();
        // With no loads stored, the list shows a toast instead of rows.
        waitFor(() -> "باری وجود ندارد!".equals(toastText()));

        int first = storeLoad("سیمان", 1500000);
        storeLoad("گندم", 0);
        // A new screen is built so that the two loads just stored are fetched.
        list = Robolectric.buildActivity(LoadsListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rcvLoadsList);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        View row = row(rows, 0);
        assertEquals("عنوان بار: سیمان", text(row, R.id.txtTitle));
        assertEquals("تهران, تهران", text(row, R.id.txtOrigin));
        assertEquals("اصفهان, اصفهان", text(row, R.id.txtDestination));
        assertEquals("کامیون ده چرخ", text(row, R.id.txtFleetName));
        assertEquals("1,500,000 تومان ", text(row, R.id.txtProposedPriceForDriver));
        assertEquals("تنی", text(row, R.id.txtPriceBased));
        assertTrue(text(row, R.id.txtStoreTime).endsWith("دقایقی پیش"));
        assertEquals("تعداد بازدید : 0", text(row, R.id.txtDriverVisitCount));
        // A newly stored load shows no score button. scoreCarriedLoad shows the button once the
        // status is 3.
        assertEquals(View.GONE, row.findViewById(R.id.btn_score_load).getVisibility());
        // The second load was stored with price 0, and its price-basis field shows a label other
        // than the first load's basis.
        assertEquals("توافقی", text(row(rows, 1), R.id.txtPriceBased));

        tap(row);
        Intent info = next(list);
        assertEquals(LoadInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(first, info.getIntExtra("load_id", 0));
        // An unscored load passes score 0. The default of -1 makes a missing extra fail the check.
        assertEquals(0, info.getIntExtra("score", -1));
    }

    @Test
    public void scoreCarriedLoad() throws Exception {
        signIn("1", "09120000001");
        int load = storeLoad("سیمان", 1500000);
        // Status 3 is the state in which this test expects the row to offer scoring.
        backend.setLoadStatus(load, 3);
        LoadsListActivity list = Robolectric.buildActivity(LoadsListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rcvLoadsList);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        View row = row(rows, 0);
        assertEquals(View.GONE, row.findViewById(R.id.linear_score).getVisibility());

        tap(row.findViewById(R.id.btn_score_load));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBarBearing)).setRating(4);
        tap(dialog.findViewById(R.id.btn_submit_score));
        // After submitting 4 stars, the same row must show the stars once the backend answers,
        // hide the button, and store score 4.
        waitFor(() -> row.findViewById(R.id.linear_score).getVisibility() == View.VISIBLE);
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.scored_stars)).getRating(), 0f);
        assertEquals(View.GONE, row.findViewById(R.id.btn_score_load).getVisibility());
        assertEquals(4, backend.find("loads", "id", load).getInt("score"));
        tap(row);
        // The new score also travels to LoadInfoActivity in the score extra.
        assertEquals(4, next(list).getIntExtra("score", 0));
    }
}
