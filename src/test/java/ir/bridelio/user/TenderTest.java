/*
 * Tests the tender screens: TenderActivity, which shows bearings' offers and the tender's
 * countdown, and TopBearingInTenderActivity, where a bearing is picked. Each test signs in as
 * customer 1 and stores a load. It then shapes the tender with backend.offerByBearing and
 * setTender, whose offsets are seconds from now, so a negative start means the tender is already
 * open. A fresh screen is built after each backend change, and the previous one is paused first.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TenderTest extends ScreenTest {

    private ActivityController<TenderActivity> tender(int load) {
        // Both screens read the load id from the "load_id" int extra.
        return Robolectric.buildActivity(TenderActivity.class, new Intent().putExtra("load_id", load)).setup();
    }

    @Test
    public void followTender() throws Exception {
        signIn("1", "09120000001");
        int load = storeLoad("سیمان", 0);
        ActivityController<TenderActivity> none = tender(load);
        // With no offers the backend answers result 0: the no-driver panel shows and the tender
        // details stay hidden.
        waitFor(() -> none.get().findViewById(R.id.linear_no_driver).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.get().findViewById(R.id.linear_tender_detail).getVisibility());
        none.pause();

        // Three offers but no tender set: the backend reports noStart, so the list fills with all
        // three rows yet stays hidden.
        backend.offerByBearing(load, 1, 2000000);
        backend.offerByBearing(load, 2, 1500000);
        backend.offerByBearing(load, 3, 1800000);
        ActivityController<TenderActivity> notStarted = tender(load);
        RecyclerView waiting = notStarted.get().findViewById(R.id.rcvSuggestedPrices);
        waitFor(() -> waiting.getAdapter().getItemCount() == 3);
        assertFalse(waiting.isShown());
        notStarted.pause();

        // The tender started 10 s ago and lasts 600 s, so the status is start with about 590 s
        // remaining, i.e. 9 minutes 50 seconds.
        backend.setTender(load, -10, 600);
        ActivityController<TenderActivity> screen = tender(load);
        TenderActivity open = screen.get();
        RecyclerView prices = open.findViewById(R.id.rcvSuggestedPrices);
        waitFor(() -> prices.getAdapter().getItemCount() == 3 && prices.isShown());
        // The backend sorts offers by price, so the minimum is bearing 2's 1,500,000, the maximum
        // is 2,000,000, and row 0 is bearing 2's offer.
        assertEquals("1,500,000", text(open, R.id.txtMinSuggest));
        assertEquals("2,000,000", text(open, R.id.txtMaxSuggest));
        assertEquals("باربری پارس", text(row(prices, 0), R.id.txtBearingTitle));
        // Advancing the looper two seconds lets the countdown tick. About 9:48 is left, so the
        // text still reads 09 followed by two digits of seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(open, R.id.txt_remaining_time).matches("09:\\d\\d"));

        // Bearing 1 offers again at 1,000,000; the backend keeps both offers from that bearing.
        // The NEW_NOTIFICATION local broadcast makes the open screen reload, so the minimum drops
        // and the count reaches 4.
        backend.offerByBearing(load, 1, 1000000);
        LocalBroadcastManager.getInstance(open).sendBroadcast(new Intent("NEW_NOTIFICATION"));
        waitFor(() -> "1,000,000".equals(text(open, R.id.txtMinSuggest)));
        assertEquals(4, prices.getAdapter().getItemCount());

        // left and shown again, the screen reloads once a push, and opens the choice of a bearing once
        backend.setTender(load, -700, 600);
        // Started 700 s ago with 600 s to run, the tender ended 100 s ago with no bearing chosen,
        // so the backend answers result 2. That answer leads to TopBearingInTenderActivity for
        // this load.
        screen.pause().resume();
        LocalBroadcastManager.getInstance(open).sendBroadcast(new Intent("NEW_NOTIFICATION"));
        Intent top = next(open);
        assertEquals(TopBearingInTenderActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(load, top.getIntExtra("load_id", 0));
        // Polling a full second of wall time gives a second reload the chance to start another
        // screen before the assertion that none was started.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(open).getNextStartedActivity());
    }

    @Test
    public void pickBearing() throws Exception {
        signIn("1", "09120000001");
        int load = storeLoad("سیمان", 0);
        backend.offerByBearing(load, 1, 2000000);
        backend.offerByBearing(load, 2, 1500000);
        TopBearingInTenderActivity top = Robolectric.buildActivity(TopBearingInTenderActivity.class,
                new Intent().putExtra("load_id", load)).setup().get();
        RecyclerView bearings = top.findViewById(R.id.rvTopBearings);
        // topBearings returns at most the three cheapest offers, so two offers give two rows.
        waitFor(() -> bearings.getAdapter().getItemCount() == 2);
        View cheapest = row(bearings, 0);
        assertEquals("باربری پارس", text(cheapest, R.id.txtTitle));
        // The price text carries a trailing space, and "3/5" is built from the chosen bearing's
        // stored score.
        assertEquals("1,500,000 تومان ", text(cheapest, R.id.txtPrice));
        assertEquals("3/5", text(cheapest, R.id.txt_score));

        tap(cheapest.findViewById(R.id.btnSelecte));
        Intent info = next(top);
        assertEquals(LoadInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(load, info.getIntExtra("load_id", 0));
        waitFor(top::isFinishing);
        // Selecting the cheapest offer stores its bearing, 2, on the load before LoadInfoActivity
        // opens and the screen finishes.
        assertEquals(2, backend.find("loads", "id", load).optInt("bearing_id"));
        // set before the screen finishes, the result reaches the tender screen
        assertEquals(TopBearingInTenderActivity.SELECT_BEARING, shadowOf(top).getResultCode());
    }

    @Test
    public void leavingStopsTheClock() throws Exception {
        signIn("1", "09120000001");
        int load = storeLoad("سیمان", 0);
        backend.offerByBearing(load, 1, 2000000);
        // Started 10 s ago with 70 s to run, so 60 s remain, well inside the two minutes idled
        // below.
        backend.setTender(load, -10, 70);
        ActivityController<TenderActivity> screen = tender(load);
        TenderActivity open = screen.get();
        waitFor(() -> open.findViewById(R.id.rcvSuggestedPrices).isShown());
        Toolbar bar = open.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; tapping it finishes the
        // screen.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton)
                tap(bar.getChildAt(i));
        assertTrue(open.isFinishing());
        // The screen is destroyed and the clock is then run past the tender's end, so any
        // countdown still running would start a screen, which the last assertion rules out.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(shadowOf(open).getNextStartedActivity());
    }
}
