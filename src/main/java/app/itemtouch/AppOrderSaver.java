package app.itemtouch;

import java.util.List;

import app.model.AppItem;

/**
 * Told the new order of the app edit list after a drag.
 */
public interface AppOrderSaver {
    void saveAppOrder(List<AppItem> items);
}
