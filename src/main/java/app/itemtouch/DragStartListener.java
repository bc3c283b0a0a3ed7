package app.itemtouch;

import java.util.List;

import app.model.ShopEntry;

/**
 * Told the new order of the shop edit list after a drag.
 */
public interface DragStartListener {
    void saveShopOrder(List<ShopEntry> shops);

    default void onOrderChanged(List<ShopEntry> shops) {
        saveShopOrder(shops);
    }
}
