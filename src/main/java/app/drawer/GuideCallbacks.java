package app.drawer;

import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.model.ShopCategoryParser;
import jp.gartador.sobaman.RootActivityImpl;

/**
 * A settings-screen view whose listener hears of a guide restore and of a favourite's change.
 */
public class GuideCallbacks extends FrameLayout {

    public interface GuideListener {
        default void onRestoreGuide(Bundle savedInstanceState) {
        }

        default void onFavoriteChange(Bundle args) {
        }
    }

    public GuideCallbacks(Context context) {
        super(context);
    }

    // ---- Settings screen: the favourite shops ----

    /** The height of the list: one row per shop. */
    public int itemHeight;
    private GuideListener favoriteListener;

    public void setOnFavoriteChangeFrameCallbackListener(GuideListener listener) {
        favoriteListener = listener;
    }

    /**
     * Lists the shops (shopListStore), each ticked while it is a favourite (adStore). A tap flips
     * the tick and asks to register or remove the shop (FAVORITE_REGIST, FAVORITE_ID), as the shop
     * list does.
     */
    public void setup(RootActivityImpl activity) {
        LinearLayout rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        int rowHeight = (int) (48 * getResources().getDisplayMetrics().density);
        for (ShopCategoryParser shop : RootActivityImpl.shopListStore.getShopList()) {
            final int id = shop.getId();
            final CheckBox row = new CheckBox(activity);
            row.setText(shop.getName());
            row.setChecked(RootActivityImpl.adStore.getCategoryIds().contains(id));
            row.setOnClickListener(v -> {
                Bundle change = new Bundle();
                change.putBoolean("FAVORITE_REGIST", row.isChecked());
                change.putInt("FAVORITE_ID", id);
                if (favoriteListener != null) {
                    favoriteListener.onFavoriteChange(change);
                }
            });
            rows.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
        }
        itemHeight = rows.getChildCount() * rowHeight;
        addView(rows);
    }
}
