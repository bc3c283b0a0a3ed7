package jp.gartador.sobaman.common.method;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The map's card pager: an androidx ViewPager under the names the map screen uses.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public interface PageChangeListener extends OnPageChangeListener {
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToItem(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    /** Redraws the pages after the adapter's data changed. */
    public void refresh() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setCurrentItemInCenter(int item) {
        setCurrentItem(item, false);
    }
}
