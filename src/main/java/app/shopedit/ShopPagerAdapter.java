/*
 * Builds the map's shop cards in code for a ViewPager: each page is a horizontal row with the
 * matching marker's icon, when there is one, beside the shop's name and address. The shop list
 * sets the page count, and markers are matched to shops by position, so both lists must stay in
 * the same order. Pages are made on demand by instantiateItem and removed by destroyItem, with the
 * card view itself serving as the page's key.
 */
package app.shopedit;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import app.model.AppItem;
import rennenia.map.RenneNiaMapFragment;

/**
 * The map's card pager: one card per visible shop, with its marker's icon, name and address.
 */
public class ShopPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<AppItem> shops;
    private final List<RenneNiaMapFragment.ShopMarker> markers;

    public ShopPagerAdapter(Context context, List<AppItem> shops, List<RenneNiaMapFragment.ShopMarker> markers) {
        this.context = context;
        this.shops = shops;
        this.markers = markers;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AppItem shop = shops.get(position);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        // Converts 8 dp to pixels, truncated: at density 2.0 it is 16 px, and at 1.5 it is 12 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        card.setPadding(padding, padding, padding, padding);

        // Guards against a markers list shorter than the shop list; such a shop's card gets no
        // icon instead of an out-of-bounds error.
        if (position < markers.size()) {
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(markers.get(position).getIcon());
            icon.setAdjustViewBounds(true);
            // The icon's height follows the card's height, and adjustViewBounds keeps its aspect
            // ratio, so its width scales with it.
            icon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            card.addView(icon);
        }

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        TextView name = new TextView(context);
        name.setText(shop.getName());
        name.setTextColor(Color.rgb(34, 34, 34));
        name.setSingleLine();
        name.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(name);
        TextView address = new TextView(context);
        address.setText(shop.getAddress());
        address.setTextColor(Color.rgb(100, 100, 100));
        address.setMaxLines(2);
        address.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(address);
        card.addView(texts);

        // The adapter must add the page to the container itself before returning it.
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the card view itself as the page's key.
        return view == object;
    }
}
