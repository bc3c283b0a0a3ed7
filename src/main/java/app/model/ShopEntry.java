/*
 * Holds one shop's details as a Serializable bean with a getter and a setter for most fields.
 * Every field starts as an empty string, zero or null. Gson uses the name "APP_ID" for appId when
 * it writes or reads this type as JSON. The nested shopDataOmise2List starts as null and is
 * created or emptied only through resetShopDataList.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable lets Java serialization write the whole object, nested entries included, because
 * ArrayList and String are serializable as well.
 */
public class ShopEntry implements Serializable {
    private int id;
    private String shopName;
    private String address;
    private float latitude;
    private float longitude;
    private String companyName;
    private String idCategory;
    private String textExplain;
    private String url;
    private String phoneNumber;
    private String workTime;
    private String dayOff;
    private String image1;
    private String image2;
    private String image3;
    private String image4;
    private String appIcon;
    /** Stored in Array_Shop under the key the push filter reads. */
    @SerializedName("APP_ID")
    private int appId;
    private String shopCode;
    private String keyword;
    private String demoApp;
    /**
     * Null until resetShopDataList runs, so getShopDataOmise2List can return null on a fresh
     * instance.
     */
    private ArrayList<ShopEntry> shopDataOmise2List;
    private int currentPage;
    private int nextPage;

    /**
     * Strings begin as "" rather than null and numbers at 0, so on a fresh instance every getter
     * returns a non-null value except getShopDataOmise2List.
     */
    public ShopEntry() {
        this.id = 0;
        this.shopName = "";
        this.address = "";
        this.latitude = 0.0f;
        this.longitude = 0.0f;
        this.companyName = "";
        this.idCategory = "";
        this.textExplain = "";
        this.url = "";
        this.phoneNumber = "";
        this.workTime = "";
        this.dayOff = "";
        this.image1 = "";
        this.image2 = "";
        this.image3 = "";
        this.image4 = "";
        this.appIcon = "";
        this.appId = 0;
        this.shopCode = "";
        this.keyword = "";
        this.demoApp = "";
        this.shopDataOmise2List = null;
        this.currentPage = 0;
        this.nextPage = 0;
    }

    public void setAddress(String str) {
        this.address = str;
    }

    public void setAppIcon(String str) {
        this.appIcon = str;
    }

    public void setAppId(int i) {
        this.appId = i;
    }

    public void setCompanyName(String str) {
        this.companyName = str;
    }

    public void setCurrentPage(int i) {
        this.currentPage = i;
    }

    public void setDayOff(String str) {
        this.dayOff = str;
    }

    public void setDemoApp(String str) {
        this.demoApp = str;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setIdCategory(String str) {
        this.idCategory = str;
    }

    public void setImage1(String str) {
        this.image1 = str;
    }

    public void setImage2(String str) {
        this.image2 = str;
    }

    public void setImage3(String str) {
        this.image3 = str;
    }

    public void setImage4(String str) {
        this.image4 = str;
    }

    public void setKeyword(String str) {
        this.keyword = str;
    }

    /**
     * Coordinates are floats, which keep about seven significant digits, so a latitude like
     * 35.6812345 is held only to roughly 35.68123.
     */
    public void setLatitude(float f) {
        this.latitude = f;
    }

    public void setLongitude(float f) {
        this.longitude = f;
    }

    public void setPhoneNumber(String str) {
        this.phoneNumber = str;
    }

    public void setShopCode(String str) {
        this.shopCode = str;
    }

    public void setShopName(String str) {
        this.shopName = str;
    }

    public void setTextExplain(String str) {
        this.textExplain = str;
    }

    public void setUrl(String str) {
        this.url = str;
    }

    public void setWorkTime(String str) {
        this.workTime = str;
    }

    public String getAddress() {
        return this.address;
    }

    public String getAppIcon() {
        return this.appIcon;
    }

    public int getAppId() {
        return this.appId;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public String getDayOff() {
        return this.dayOff;
    }

    public String getDemoApp() {
        return this.demoApp;
    }

    public int getId() {
        return this.id;
    }

    public String getIdCategory() {
        return this.idCategory;
    }

    public String getImage1() {
        return this.image1;
    }

    public String getImage2() {
        return this.image2;
    }

    public String getImage3() {
        return this.image3;
    }

    public String getImage4() {
        return this.image4;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public float getLatitude() {
        return this.latitude;
    }

    public float getLongitude() {
        return this.longitude;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getShopCode() {
        return this.shopCode;
    }

    /**
     * Returns the live list, not a copy, so entries the caller adds become part of this entry and
     * are removed by a later resetShopDataList.
     */
    public ArrayList<ShopEntry> getShopDataOmise2List() {
        return this.shopDataOmise2List;
    }

    public String getShopName() {
        return this.shopName;
    }

    public String getTextExplain() {
        return this.textExplain;
    }

    public String getUrl() {
        return this.url;
    }

    public String getWorkTime() {
        return this.workTime;
    }

    /**
     * A null or empty list is replaced by a new ArrayList, while a non-empty one is cleared in
     * place, so any caller already holding it sees it emptied rather than getting a separate list.
     */
    public void resetShopDataList() {
        ArrayList<ShopEntry> arrayList = this.shopDataOmise2List;
        if (arrayList == null || arrayList.size() <= 0) {
            this.shopDataOmise2List = new ArrayList<>();
        } else {
            this.shopDataOmise2List.clear();
        }
    }
}
