package app.itemtouch;

import java.util.List;

import app.model.ShopAppList;

/**
 * Told the new order of a ShopAppList edit list after a drag.
 */
public interface ShopOrderSaver {
    void saveShopOrder(List<ShopAppList> items);

    default void onOrderChanged(List<ShopAppList> items) {
        saveShopOrder(items);
    }
}
