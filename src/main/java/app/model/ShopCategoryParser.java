/*
 * Parses shop records from XML callbacks into a list, and the same class serves both as the parser
 * that owns the list and as the type of each shop entry in it. Each "shop" start element appends a
 * fresh instance, and values reported for "shop" are written straight into the fields of the last
 * one. Callers can then set distances on the entries, order them with sortByDistance, and look up
 * a shop or one of its extension JSON values by id. resetShops and releaseShops empty the list,
 * but after releaseShops it is null, so resetShops must run before any parsing, sorting or lookup.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import xmlparser.BaseXmlHandler;

public class ShopCategoryParser extends BaseXmlHandler {
    private boolean reservationFlag;
    private String tag = "ShopCategoryData";
    private boolean enabled = false;
    private int id = 0;
    private String name = "";
    private int categoryId = 0;
    private String explain = "";
    private String address = "";
    private String blogUrl = "";
    private ArrayList<ShopCategoryParser> shops;
    private String email = "";
    private String facebookUrl = "";
    private String holiday = "";
    private String imageId = "";
    private String topImageLink = "";
    private float latitude = 0.0f;
    private String lineId = "";
    private float longitude = 0.0f;
    /**
     * Never filled by parsing; it stays 0 until setDistance is called on the entry.
     */
    private double distance = 0f;
    private String openHours = "";
    private String tel = "";
    private String twitterUrl = "";
    private String url = "";
    private String zip = "";
    private String reservationUrl = "";
    private boolean firstShop = false;
    /**
     * Parsed from the "shop_extension" value; it stays null when that value is empty or is not a
     * valid JSON object.
     */
    private JSONObject extension = null;

    // Sorts by ascending distance; equal distances put the higher id first.
    class ShopDistanceComparator implements Comparator<ShopCategoryParser> {

        ArrayList<ShopCategoryParser> shops;

        public ShopDistanceComparator(ArrayList<ShopCategoryParser> shops) {
            this.shops = shops;
        }

        @Override
        public int compare(ShopCategoryParser shop, ShopCategoryParser other) {
            double distA = shop.distance;
            double distB = other.distance;
            int rtn;
            if (distA == distB) {
                rtn = other.id - shop.id;
            } else if (distA - distB > 0) {
                rtn = 1;
            } else {
                rtn = -1;
            }

            return rtn;
        }
    }

    public ShopCategoryParser() {
        this.shops = new ArrayList<>();
    }

    public String getZip() {
        return this.zip;
    }

    public String getTel() {
        return this.tel;
    }

    public String getTwitterUrl() {
        return this.twitterUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isReservationFlag() {
        return this.reservationFlag;
    }

    public String getReservationUrl() {
        return this.reservationUrl;
    }

    /**
     * Clears the current list before replacing it, so a list obtained earlier from getShops is
     * emptied as well.
     */
    public void resetShops() {
        if (this.shops != null && this.shops.size() != 0) {
            this.shops.clear();
        }
        this.shops = new ArrayList<>();
    }

    public boolean isFirstShop() {
        return this.firstShop;
    }

    /**
     * Leaves shops null, so onStartElement, onValue, sortByDistance and findShopById all need
     * resetShops first.
     */
    public void releaseShops() {
        if (this.shops != null) {
            this.shops.clear();
            this.shops = null;
        }
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Sorts in place by each entry's distance, so distances must be set before this call, and
     * entries left at 0 come first; lists of zero or one entry are left untouched.
     */
    public void sortByDistance() {
        if (this.shops.size() > 1) {
            ShopDistanceComparator comparator = new ShopDistanceComparator(this.shops);
            Collections.sort(this.shops, comparator);
        }
    }

    @Override
    protected void onEndElement(String str) {
    }

    @Override
    protected void onValue(String elementName, String key, String value) {
        // Only values of a "shop" element that has already started are used; unknown keys are
        // ignored.
        if (elementName.equals("shop") && this.shops.size() > 0) {
            ArrayList<ShopCategoryParser> arrayList = this.shops;
            ShopCategoryParser shop = arrayList.get(arrayList.size() - 1);

            if (key.equals("id")) {
                // Integer.valueOf throws NumberFormatException for a non-numeric value, and it
                // propagates out of this callback; the same holds for category_id, latitude and
                // longitude.
                shop.id = Integer.valueOf(value);
            } else if (key.equals("shop_name")) {
                shop.name = value;
            } else if (key.equals("category_id")) {
                shop.categoryId = Integer.valueOf(value);
            } else if (key.equals("shop_url")) {
                shop.url = value;
            } else if (key.equals("shop_zip")) {
                shop.zip = value;
            } else if (key.equals("shop_email")) {
                shop.email = value;
            } else if (key.equals("shop_address")) {
                shop.address = value;
            } else if (key.equals("shop_tel")) {
                shop.tel = value;
            } else if (key.equals("shop_open_hours")) {
                shop.openHours = value;
            } else if (key.equals("shop_holiday")) {
                shop.holiday = value;
            } else if (key.equals("shop_blog_url")) {
                shop.blogUrl = value;
            } else if (key.equals("shop_line_id")) {
                shop.lineId = value;
            } else if (key.equals("shop_twitter_url")) {
                shop.twitterUrl = value;
            } else if (key.equals("shop_facebook_url")) {
                shop.facebookUrl = value;
            } else if (key.equals("shop_explain")) {
                shop.explain = value;
            } else if (key.equals("latitude")) {
                shop.latitude = Float.valueOf(value);
            } else if (key.equals("longitude")) {
                shop.longitude = Float.valueOf(value);
            } else if (key.equals("shop_image_id")) {
                shop.imageId = value;
            } else if (key.equals("top_image_link")) {
                shop.topImageLink = value;
                if (value.contains("http")) {
                    shop.topImageLink = value;
                } else {
                    shop.topImageLink = "https://" + value;
                }
            } else if (key.equals("first_shop_flag")) {
                // Only the exact string "1" counts as true, so "true" or "01" give false.
                shop.firstShop = value.equals("1");
            } else if (key.equals("shop_reservation_url")) {
                shop.reservationUrl = value;
            } else if (key.equals("shop_reservation_flag")) {
                shop.reservationFlag = value.equals("1");
            } else if (key.equals("shop_extension")) {
                if (value != null && value.length() > 0) {
                    try {
                        // A malformed value is swallowed and leaves extension as it was.
                        shop.extension = new JSONObject(value);
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    @Override
    protected void onStartElement(String str) {
        if (str.equals("shop")) {
            this.shops.add(new ShopCategoryParser());
        }
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Returns null when there is no extension, the key is absent, or the value is JSON null. If no
     * shop has shopId, this call also returns null.
     */
    public String getExtensionValue(int shopId, String key) {
        // The lookup goes through findShopById, so an id matching the owning parser's own id reads
        // the owner's extension, which parsing never sets.
        ShopCategoryParser shop = this.findShopById(shopId);
        if (shop == null) {
            return null;
        }
        JSONObject extension = shop.getExtension();
        if (extension != null && !extension.isNull(key)) {
            try {
                // A JSONException here is swallowed and the method falls through to return null.
                return extension.getString(key);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    public double getDistance() {
        return distance;
    }

    public String getAddress() {
        return this.address;
    }

    public String getBlogUrl() {
        return this.blogUrl;
    }

    public ArrayList<ShopCategoryParser> getShops() {
        return this.shops;
    }

    /**
     * The receiver's own id is checked before the list, and the owner's id stays 0 after parsing,
     * so findShopById(0) returns the owner rather than a shop with id 0. Otherwise the first entry
     * with a matching id wins, and null comes back when none matches.
     */
    public ShopCategoryParser findShopById(int shopId) {
        if (this.id == shopId) {
            return this;
        }

        for (ShopCategoryParser shop : this.shops) {
            if (shop.getId() == shopId) {
                return shop;
            }
        }
        return null;
    }

    public String getExplain() {
        return this.explain;
    }

    public JSONObject getExtension() {
        return this.extension;
    }

    public String getFacebookUrl() {
        return this.facebookUrl;
    }

    public String getHoliday() {
        return this.holiday;
    }

    public int getId() {
        return this.id;
    }

    public String getImageId() {
        return this.imageId;
    }

    public String getTopImageLink() {
        return this.topImageLink;
    }

    public float getLatitude() {
        return this.latitude;
    }

    public String getLineId() {
        return this.lineId;
    }

    public float getLongitude() {
        return this.longitude;
    }

    public String getEmail() {
        return this.email;
    }

    public String getName() {
        return this.name;
    }

    public String getOpenHours() {
        return this.openHours;
    }

    // ---- Settings screen ----

    /** The shops, under the name the settings screen uses. */
    public ArrayList<ShopCategoryParser> getShopList() {
        return getShops();
    }

    // ---- User account screens ----

    public ArrayList<ShopCategoryParser> getShopInfos() {
        // Returns the same list object as getShops, not a copy.
        return getShops();
    }
}
