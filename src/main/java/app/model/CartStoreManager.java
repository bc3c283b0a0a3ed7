package app.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The unread items of each member (RootActivityImpl.cartStore), with the drawer's divider colour
 * (RootActivityImpl.cartStore3, the same object).
 */
public class CartStoreManager {
    /** Member id → that member's unread items. */
    public final Map<String, CartStore> stores = new HashMap<>();
    /** Colour of the lines between the drawer rows; 0 draws none. */
    public int dividerColor;

    /** The member's unread items, or null when none are known. */
    public CartStore getStore(String memberId) {
        return stores.get(memberId);
    }
}
