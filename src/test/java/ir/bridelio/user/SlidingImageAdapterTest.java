/*
 * Checks that SlidingImageAdapter gives the ViewPager one page for each drawable id, and that both
 * drawables actually appear in the laid-out pages.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import ir.bridelio.user.adapters.SlidingImageAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SlidingImageAdapterTest extends ScreenTest {

    @Test
    public void pagesDrawables() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new SlidingImageAdapter(activity, new ArrayList<>(Arrays.asList(R.drawable.ic_truck, R.drawable.ic_packing_type))));
        // Idling the main looper lets the pager lay out its pages. With ViewPager's default
        // offscreen limit of 1, both pages are attached next to page 1.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getAdapter().getCount());
        int shown = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.img_imageslider);
            // Each child sets bit 0 for ic_truck and bit 1 for the other drawable. The result 3
            // (binary 11) means both appeared, whatever the children's order.
            shown |= 1 << (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_truck ? 0 : 1);
        }
        assertEquals(3, shown);
    }
}
