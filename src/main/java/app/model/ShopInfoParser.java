/*
 * Parses shop records from XML callbacks, with the same class acting as the parser that owns the
 * list and as the type of each entry in it. A "shops" start element appends a fresh instance, and
 * values reported for "shops" fill in the last one. After parsing, reverseShops can flip the list
 * order. copyLastShop copies the last entry's fields onto the owner, so the owner's getters then
 * describe that shop. resetShops and release empty the list, but release leaves it null, so
 * resetShops must run before the parser is reused.
 */
package app.model;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

import xmlparser.BaseXmlHandler;

public class ShopInfoParser extends BaseXmlHandler {
    /**
     * Records the element name passed to the latest onValue call, whatever that element was.
     */
    private String elementName;
    private String tag = "ShopInfoData";
    private boolean enabled = false;
    private int id = 0;
    private String name = "";
    private String explain = "";
    private String address = "";
    private String blogUrl = "";
    private ArrayList<ShopInfoParser> shops;
    private String email = "";
    private String facebookUrl = "";
    private String holiday = "";
    private String imageId = "";
    private String topImageLink = "";
    private float latitude = 0.0f;
    private String lineId = "";
    private float longitude = 0.0f;
    private String openHours = "";
    private String tel = "";
    private String twitterUrl = "";
    private String url = "";
    private String zip = "";
    /**
     * Kept as the raw string, whereas ShopCategoryParser parses category_id into an int.
     */
    private String categoryId = "";
    private JSONObject extension = null;

    public ShopInfoParser() {
        this.shops = new ArrayList<>();
    }

    /**
     * Requires at least one parsed shop, since on an empty list get(-1) throws
     * IndexOutOfBoundsException. categoryId and extension are not copied, so the owner keeps its
     * own values for them.
     */
    public void copyLastShop() {
        ShopInfoParser prev = this.shops.get(this.shops.size() - 1);
        this.id = prev.id;
        this.name = prev.name;
        this.explain = prev.explain;
        this.zip = prev.zip;
        this.address = prev.address;
        this.tel = prev.tel;
        this.openHours = prev.openHours;
        this.holiday = prev.holiday;
        this.url = prev.url;
        this.email = prev.email;
        this.lineId = prev.lineId;
        this.twitterUrl = prev.twitterUrl;
        this.facebookUrl = prev.facebookUrl;
        this.blogUrl = prev.blogUrl;
        this.imageId = prev.imageId;
        this.topImageLink = prev.topImageLink;
        this.latitude = prev.latitude;
        this.longitude = prev.longitude;
    }

    /**
     * Builds a new list by walking the old one backwards, so [A, B, C] becomes [C, B, A]. The old
     * list is then cleared, which leaves a list taken earlier from getShops empty. Lists of fewer
     * than two entries are left as they are.
     */
    public void reverseShops() {
        if (this.shops.size() < 2) {
            return;
        }

        ArrayList<ShopInfoParser> reverse = new ArrayList<>();

        for (ListIterator<ShopInfoParser> li = this.shops.listIterator(this.shops.size()); li.hasPrevious();) {
            reverse.add(li.previous());
        }

        this.shops.clear();
        this.shops = reverse;
    }

    @Override
    protected void onEndElement(String str) {
    }

    @Override
    protected void onValue(String str, String key, String value) {
        this.elementName = str;

        // Values from any other element, or values that arrive before the first "shops" start, are
        // ignored, as are unknown keys.
        if (this.elementName.equals("shops") && this.shops.size() > 0) {
            ArrayList<ShopInfoParser> arrayList = this.shops;
            ShopInfoParser shop = arrayList.get(arrayList.size() - 1);
            if (key.equals("id")) {
                // A non-numeric id, latitude or longitude makes valueOf throw
                // NumberFormatException out of this callback.
                shop.id = Integer.valueOf(value);
            } else if (key.equals("shop_name")) {
                shop.name = value;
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
            } else if (key.equals("image_id")) {
                // This parser reads the key "image_id", where ShopCategoryParser reads
                // "shop_image_id".
                shop.imageId = value;
            } else if (key.equals("top_image_link")) {
                // Stored exactly as given, with no scheme added.
                shop.topImageLink = value;
            } else if (key.equals("category_id")) {
                shop.categoryId = value;
            } else if (key.equals("shop_extension")) {
                if (value != null && value.length() > 0) {
                    try {
                        // An invalid JSON value is swallowed and extension stays as it was.
                        shop.extension = new JSONObject(value);
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    @Override
    protected void onStartElement(String str) {
        if (str.equals("shops")) {
            this.shops.add(new ShopInfoParser());
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getAddress() {
        return this.address;
    }

    public String getBlogUrl() {
        return this.blogUrl;
    }

    public ArrayList<ShopInfoParser> getShops() {
        return this.shops;
    }

    public String getExplain() {
        return this.explain;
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

    public String getZip() { return this.zip; }

    public String getTel() { return this.tel; }

    public String getTwitterUrl() { return this.twitterUrl; }

    public String getUrl() { return this.url; }

    /**
     * Clears the old list before replacing it, so anyone holding the previous list sees it
     * emptied.
     */
    public void resetShops() {
        if (this.shops != null && this.shops.size() != 0) {
            this.shops.clear();
        }
        this.shops = new ArrayList<>();
    }

    /**
     * Nulls the owner's extension and the list, so onStartElement, onValue, reverseShops and
     * copyLastShop all need resetShops afterwards.
     */
    public void release() {
        this.extension = null;
        if (this.shops != null) {
            this.shops.clear();
            this.shops = null;
        }
    }
}
