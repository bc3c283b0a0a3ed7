package app.model;

/**
 * A shop row of the shop store (ShopDatabase), read by the app lists under app names: the app code
 * is the shop code, the app name the shop name.
 */
public class AppItem extends ShopEntry {

    public String getAppCode() {
        return getShopCode();
    }

    public String getAppName() {
        return getShopName();
    }

    public String getName() {
        return getShopName();
    }

    /** The URL of the shop's app icon ("" when it has none). */
    public String getIconUrl() {
        return getAppIcon();
    }
}
