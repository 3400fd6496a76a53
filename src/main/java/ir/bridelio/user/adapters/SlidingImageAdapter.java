/*
 * Supplies ViewPager pages, each showing one drawable from a list of resource ids. Each page view
 * is inflated when requested, added to the container and removed again when destroyed.
 */
package ir.bridelio.user.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import ir.bridelio.user.R;

import java.util.ArrayList;

public class SlidingImageAdapter extends PagerAdapter {

    /**
     * Drawable resource ids, one per page. The page count is the list's size.
     */
    private ArrayList<Integer> IMAGES;
    private LayoutInflater inflater;
    private Context context;

    public SlidingImageAdapter(Context context, ArrayList<Integer> IMAGES) {
        this.context = context;
        this.IMAGES = IMAGES;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the page view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return IMAGES.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.slideimage_layout, view, false);
        ImageView imageView = imageLayout.findViewById(R.id.img_imageslider);

        imageView.setImageResource(IMAGES.get(position));

        // The page view itself is returned as the page key, which is why isViewFromObject compares
        // by equality.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
