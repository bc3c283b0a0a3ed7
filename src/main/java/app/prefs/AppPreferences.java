/*
 * Keeps the app's settings as typed key/value entries in Android SharedPreferences, behind one
 * lazily created instance that callers get from getInstance. Every getter and setter works on
 * secondaryPrefs. Most keys are a fixed prefix with a caller-supplied scope appended, such as a
 * store id, token, type or list position, so each scope gets its own entry. Getters return a fixed
 * default when a key is absent. Setters write either with commit, which blocks until the file is
 * written, or with apply, which updates memory at once and writes the file in the background. A
 * few methods build image folder paths from the stored base URLs.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A getter cannot tell a stored value from a missing one when the two are equal: getAuthToken
 * returns "" both when nothing was saved and when "" was saved.
 */
public class AppPreferences {
    /**
     * Opened in the constructor on the file named by mainPrefsName; the accessors below all go
     * through secondaryPrefs instead.
     */
    private SharedPreferences primaryPrefs;
    private String mainPrefsName = "screenmanager_play";
    private Context context;
    /**
     * Backing store for every accessor and for clearAll; its file name comes from secondPrefsName.
     */
    private SharedPreferences secondaryPrefs;
    private String secondPrefsName = "screenmanager_play1";
    /**
     * In-memory copy of the last token passed to setDeviceFcm. getDeviceFcmToken falls back to it
     * only when the stored entry is empty. It starts as "" and lasts only as long as the process.
     */
    private String deviceFcmToken="";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AppPreferences instance;
    /**
     * Key prefix shared by getGeoPermission and setGeoPermission; for example, scope "5" gives the
     * key geo_permission_5.
     */
    final String geoPermissionPrefix="geo_permission_";

    /**
     * Only the first caller's context is used to open the files. On later calls the argument is
     * ignored and the existing instance is returned.
     */
    public static AppPreferences getInstance(Context context){
        if (instance==null){
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance. Both files are opened with MODE_PRIVATE,
     * which limits access to this app's uid.
     */
    private AppPreferences(Context context){
        primaryPrefs = context.getSharedPreferences(mainPrefsName,Context.MODE_PRIVATE);
        secondaryPrefs = context.getSharedPreferences(secondPrefsName,Context.MODE_PRIVATE);
        // The application context of the context passed first is held for the life of the singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * apply puts the value in memory right away, so getRawValue returns it at once. The file is
     * written in the background and a failure is not reported.
     */
    public void storeRawValue(String key, String value){
        secondaryPrefs.edit().putString(key, value).apply();
    }

    /**
     * Same apply write as storeRawValue.
     */
    public void storeRawValueAsync(String key, String value){
        secondaryPrefs.edit().putString(key, value).apply();
    }

    /**
     * Also the same apply write as storeRawValue.
     */
    public void storeRawValueLater(String key, String value){
        secondaryPrefs.edit().putString(key, value).apply();
    }

    /**
     * commit writes the file on the calling thread before returning. Its boolean success result is
     * dropped here, so a failed write goes unnoticed.
     */
    public void saveRawValue(String key, String value){
        secondaryPrefs.edit().putString(key, value).commit();
    }

    /**
     * Returns "" when the key is missing. getString throws ClassCastException if the key holds a
     * non-string value, such as one stored by putInt under the same name.
     */
    public String getRawValue(String key){
        return secondaryPrefs.getString(key,"");
    }

    /**
     * Same lookup and "" default as getRawValue; every getter from here down to getDataValue reads
     * the same way.
     */
    public String getRawText(String key){
        return secondaryPrefs.getString(key,"");
    }

    public String getValueFor(String key){
        return secondaryPrefs.getString(key,"");
    }

    public String getValueAt(String key){
        return secondaryPrefs.getString(key,"");
    }

    public String getTextAt(String key){
        return secondaryPrefs.getString(key,"");
    }

    public String getDataAt(String key){
        return secondaryPrefs.getString(key,"");
    }

    public String getStringAt(String key){
        return secondaryPrefs.getString(key,"");
    }

    public String getTextValue(String key){
        return secondaryPrefs.getString(key,"");
    }

    public String getDataFor(String key){
        return secondaryPrefs.getString(key,"");
    }

    public String getDataValue(String key){
        return secondaryPrefs.getString(key,"");
    }

    /**
     * Same commit write as saveRawValue.
     */
    public void setKeyedValue(String key, String value){
        secondaryPrefs.edit().putString(key,value).commit();
    }



    /**
     * The scope is joined with no separator: scope "12" reads the key auth_token12, and a null
     * scope reads auth_tokennull.
     */
    public String getAuthToken(String scope) {
        return secondaryPrefs.getString("auth_token"+ scope,"");
    }
    /**
     * Written with commit, so the token is on disk when this returns.
     */
    public void setAuthToken(String scope, String token) {
        secondaryPrefs.edit().putString("auth_token"+ scope,token).commit();
    }


    public String getShopId(String scope) {
        return secondaryPrefs.getString("shop_id"+ scope,"");
    }
    public void setShopId(String scope, String shop_id) {
        secondaryPrefs.edit().putString("shop_id"+ scope,shop_id).commit();
    }


    /**
     * Defaults to 3 when no count has been stored for the scope. getInt throws ClassCastException
     * if the entry was stored with another type.
     */
    public int getNumberRetry(String scope) {
        return secondaryPrefs.getInt("number_retry"+ scope,3);
    }
    public void setNumberRetry(String scope,int number_retry) {
        secondaryPrefs.edit().putInt("number_retry"+ scope,number_retry).commit();
    }


    public void setRetryMessage(String scope,String retry_message) {
        secondaryPrefs.edit().putString("retry_message"+ scope,retry_message).commit();
    }

    /**
     * The key is the fixed string ShowDialogPermisstion with no scope, so one flag covers the
     * whole app; it is false until set.
     */
    public boolean isShowDialogPermisstion() {
        return secondaryPrefs.getBoolean("ShowDialogPermisstion",false);
    }

    public void setShowDialogPermisstion(boolean showDiaglogPermisstion) {
         secondaryPrefs.edit().putBoolean("ShowDialogPermisstion",showDiaglogPermisstion).commit();
    }

    /**
     * A missing entry reads as "".
     */
    public String getGeoPermission(String scope) {
        return secondaryPrefs.getString(geoPermissionPrefix+ scope,"");
    }

    public void setGeoPermission(String scope,String permission) {
        secondaryPrefs.edit().putString(geoPermissionPrefix+ scope,permission).commit();
    }

    public String getEncodeHeaderImg(String scope   ) {
        return secondaryPrefs.getString("encode_header_img"+ scope,"");
    }
    public void setEncodeHeaderImg(String scope, String encodeHeaderImg) {
        secondaryPrefs.edit().putString("encode_header_img"+ scope, encodeHeaderImg).commit();
    }


    /**
     * Returns 0 when no page id has been stored for the scope.
     */
    public int getPageId(String scope) {

        return secondaryPrefs.getInt("PageID"+ scope, 0);

    }
    public void setPageId(String scope, int page_id) {
        secondaryPrefs.edit().putInt("PageID"+ scope, page_id).commit();
    }

    /**
     * Keyed by list position rather than a string scope: position 3 reads OnPush3.
     */
    public boolean isOnPush(int position) {

        return secondaryPrefs.getBoolean("OnPush"+ position, false);

    }
    public void setOnPush(int position,boolean on) {
        secondaryPrefs.edit().putBoolean("OnPush"+ position, on).commit();
    }

    public String getUserId(String scope   ) {
        return secondaryPrefs.getString("UserID"+ scope,"");
    }
    public void setUserId(String scope, String id) {
        secondaryPrefs.edit().putString("UserID"+ scope, id).commit();
    }

    /**
     * Defaults to 1, not 0, when no id has been stored.
     */
    public int getId() {
        return secondaryPrefs.getInt("id", 1);
    }


    public void setId(int id) {
        secondaryPrefs.edit().putInt("id",id).commit();
    }

    public String getTimeZone(){
        return secondaryPrefs.getString("TimeZone", "");
    }

    public void setTimeZone(String time_zone){
        secondaryPrefs.edit().putString("TimeZone", time_zone).commit();
    }

    /**
     * Defaults to 1 as a long. getLong throws ClassCastException if the entry was written with
     * putInt.
     */
    public long getTimeApp(String scope) {
        return secondaryPrefs.getLong("TimeApp"+ scope, 1);
    }

    public void setTimeApp(String scope, long time_app) {
        secondaryPrefs.edit().putLong("TimeApp"+ scope, time_app).commit();
    }

    //ArrayShop
    public String getArrayShop() {
        return secondaryPrefs.getString("Array_Shop", "");
    }

    public void setArrayShop(String array_shop) {
        secondaryPrefs.edit().putString("Array_Shop", array_shop).commit();
    }

    public String getArrayShopGnote() {
        return secondaryPrefs.getString("Array_Shop_Gnote", "");
    }

    public void setArrayShopGnote(String array_shop) {
        secondaryPrefs.edit().putString("Array_Shop_Gnote", array_shop).commit();
    }

    //ArrayUser
    public String getArrayUser() {
        return secondaryPrefs.getString("Array_User", "");
    }

    public void setArrayUser(String array_user) {
        secondaryPrefs.edit().putString("Array_User", array_user).commit();
    }
    public boolean getStartActivitySuccess() {
        return secondaryPrefs.getBoolean("StartActivitySuccess", false);
    }

    public void setStartActivitySuccess(boolean start_success) {
        secondaryPrefs.edit().putBoolean("StartActivitySuccess", start_success).commit();
    }

    /**
     * The key is APP_TOKEN_ plus the scope, with an underscore before the scope, unlike the
     * auth_token keys: scope "a1" gives APP_TOKEN_a1.
     */
    public String getAppToken(String appScope) {
        return secondaryPrefs.getString("APP_TOKEN_" + appScope, "");
    }

    /**
     * Uses apply, so the token is readable at once but may not yet be on disk if the process ends
     * right after.
     */
    public void setAppToken(String appScope, String token) {
        secondaryPrefs.edit().putString("APP_TOKEN_" + appScope, token).apply();
    }


    /**
     * Writes the key DeviceId_FCM, which is a separate entry from the Device_FCM key read by
     * getDeviceFcmToken.
     */
    public void setDeviceIdFcm(String id) {
        secondaryPrefs.edit().putString("DeviceId_FCM", id).apply();
    }

    /**
     * Prefers the stored Device_FCM value and returns the in-memory field only when that value is
     * "" or missing. Example: after setDeviceFcm("t1"), both sources hold t1. After clearAll the
     * stored entry is gone, but the field still returns t1 until the process ends.
     */
    public String getDeviceFcmToken() {
        if (secondaryPrefs.getString("Device_FCM", "").equals("")) {
            return deviceFcmToken;
        }
        else
            return secondaryPrefs.getString("Device_FCM", "");
    }

    /**
     * Commits first, then updates the in-memory copy, so both sources agree after the call.
     */
    public void setDeviceFcm(String id) {
        secondaryPrefs.edit().putString("Device_FCM", id).commit();
        deviceFcmToken = id;
    }

    public boolean isOpenAppIdOmise() {
        return secondaryPrefs.getBoolean("setOpenAppIDOmise", false);
    }

    public void setOpenAppIdOmise(boolean value) {
        secondaryPrefs.edit().putBoolean("setOpenAppIDOmise", value).commit();
    }

    /**
     * Defaults to true; this is the only boolean getter here whose missing-key default is not
     * false.
     */
    public boolean isUpdateOmise() {
        return secondaryPrefs.getBoolean("IS_UPDATE_OMISE",true);
    }

    public void setUpdateOmise(boolean value) {
        secondaryPrefs.edit().putBoolean("IS_UPDATE_OMISE", value).apply();
    }

    /**
     * version_app_local is an int entry, separate from the string version_app entries read by
     * getVersionApp.
     */
    public void setVersionAppLocal(int value) {
        secondaryPrefs.edit().putInt("version_app_local", value).commit();
    }

    public int getVersionAppLocal() {
        return secondaryPrefs.getInt("version_app_local", 0);
    }

    public void setVersionCsvOmiseSearch(String value) {
        secondaryPrefs.edit().putString("VERSION_CSV_OMISE_SEARCH", value).commit();
    }

    public String getVersionCsvOmiseSearch() {
        return secondaryPrefs.getString("VERSION_CSV_OMISE_SEARCH", "");
    }

    public void setImageOmise(String value) {
        secondaryPrefs.edit().putString("Image_Omise", value).commit();
    }


    public String getImageOmise() {
        return secondaryPrefs.getString("Image_Omise", "");
    }

    public void setImageUpload(String value) {
        secondaryPrefs.edit().putString("ImageUpload", value).commit();
    }


    public String getImageUpload() {
        return secondaryPrefs.getString("ImageUpload", "");
    }

    public void setImageSetting(String scope, String value) {
        secondaryPrefs.edit().putString("Image_Setting" + scope, value).commit();
    }

    /**
     * Keyed by the app token rather than a store scope: token "x" reads APP_USER_LOGIN_x, which is
     * false until set.
     */
    public boolean isAppUserLogin(String appToken) {
        return secondaryPrefs.getBoolean("APP_USER_LOGIN_" + appToken, false);
    }

    public void setAppUserLogin(String appToken, boolean value) {
        secondaryPrefs.edit().putBoolean("APP_USER_LOGIN_" + appToken, value).apply();
    }

    public String getListSortedDataId() {
        return secondaryPrefs.getString("list_sorted_data_id", "");
    }

    public void setListSortedDataId(String value) {
        secondaryPrefs.edit().putString("list_sorted_data_id", value).commit();
    }

    public void setOncePopup(boolean value) {
        secondaryPrefs.edit().putBoolean("OncePopup", value).commit();
    }

    public boolean isFirstShowDialogPermisstion() {
        return secondaryPrefs.getBoolean("FirstShowDialogPermisstion",false);
    }

    public void setFirstShowDialogPermisstion(boolean show) {
        secondaryPrefs.edit().putBoolean("FirstShowDialogPermisstion", show).apply();
    }

    /**
     * Reads the app-wide flag written by setOncePopup; false until set.
     */
    public boolean isOncePopup() {
        return secondaryPrefs.getBoolean("OncePopup",false);
    }

    /**
     * Shares the TRANSPER_CODE_ prefix with setTransperCode, which writes with apply.
     */
    public String getTransperCode(String appToken) {

        return secondaryPrefs.getString("TRANSPER_CODE_" + appToken, "");

    }

    public boolean isPointSystem(String scope) {
        return secondaryPrefs.getBoolean("Point_System" + scope, false);
    }

    public void setPointSystem(String scope, boolean point) {
        secondaryPrefs.edit().putBoolean("Point_System" + scope, point).commit();
    }


    /**
     * A missing entry yields the four-character string "null", not a Java null, so a caller
     * testing for null or isEmpty sees a value. The NewsID, NotificationID, TicketID and CouponID
     * getters below use the same default.
     */
    public String getTimelineId(String scope) {
        return secondaryPrefs.getString("TimelineID"+ scope, "null");
    }

    public void setTimelineId(String scope, String timeline_id) {
        secondaryPrefs.edit().putString("TimelineID"+ scope, timeline_id).commit();
    }

    public String getNewsId(String scope) {
        return secondaryPrefs.getString("NewsID"+ scope,"null");
    }

    public void setNewsId(String scope, String news_id) {
        secondaryPrefs.edit().putString("NewsID"+ scope, news_id).commit();
    }

    public String getNotificationId(String scope) {
        return secondaryPrefs.getString("NotificationID"+ scope,"null");
    }

    public void setNotificationId(String scope, String notification_id) {
        secondaryPrefs.edit().putString("NotificationID"+ scope, notification_id).commit();
    }

    public String getTicketId(String scope) {
        return secondaryPrefs.getString("TicketID"+ scope,"null");
    }

    public void setTicketId(String scope, String ticket_id) {
        secondaryPrefs.edit().putString("TicketID"+ scope, ticket_id).commit();
    }

    public String getCouponId(String scope) {
        return secondaryPrefs.getString("CouponID"+ scope,"null");
    }

    public void setCouponId(String scope, String coupon_id) {
        secondaryPrefs.edit().putString("CouponID"+ scope, coupon_id).commit();
    }

    public String getFavouriteMemberShop() {
        return secondaryPrefs.getString("FavouriteMemberShop","");
    }

    public void setFavouriteMemberShop(String favourite_member_shop) {
        secondaryPrefs.edit().putString("FavouriteMemberShop", favourite_member_shop).commit();
    }

    public boolean isTicket(String scope) {
        return secondaryPrefs.getBoolean("Ticket"+ scope, false);
    }

    public void setTicket(String scope, boolean status) {
        secondaryPrefs.edit().putBoolean("Ticket"+ scope, status).commit();
    }

    public boolean isFuturePay(String scope) {
        return secondaryPrefs.getBoolean("FuturePay"+ scope, false);
    }

    public void setFuturePay(String scope, boolean status) {
        secondaryPrefs.edit().putBoolean("FuturePay"+ scope, status).commit();
    }

    //save end_time coupon
    public String getEndTimeCoupon(String scope) {
        return secondaryPrefs.getString("EndTimeCoupon"+ scope, "");
    }

    public void setEndTimeCoupon(String scope, String end_time) {
        secondaryPrefs.edit().putString("EndTimeCoupon"+ scope, end_time).commit();
    }

    public String getUrlTemplate() {
        return secondaryPrefs.getString("urlTemplate", "");
    }

    public void setUrlTemplate(String value) {
        secondaryPrefs.edit().putString("urlTemplate", value).commit();
    }

    public String getUrlTemplateCommon() {
        return secondaryPrefs.getString("urlTemplateCommon", "");
    }

    public void setUrlTemplateCommon(String value) {
        secondaryPrefs.edit().putString("urlTemplateCommon", value).commit();
    }

    /**
     * urlCommonCommon is the base that getNavBarImageDir and getWebImagePath build on.
     */
    public String getUrlCommonCommon() {
        return secondaryPrefs.getString("urlCommonCommon", "");
    }

    public void setUrlCommonCommon(String value) {
        secondaryPrefs.edit().putString("urlCommonCommon", value).commit();
    }

    /**
     * urlCommon is the base returned or extended by getDrawerImageDir, getHomeImagePath,
     * getTopImagePath, getImagePath, getAppDirectory and getResourceDir.
     */
    public String getUrlCommon() {
        return secondaryPrefs.getString("urlCommon", "");
    }

    public void setUrlCommon(String value) {
        secondaryPrefs.edit().putString("urlCommon", value).commit();
    }

    // Drawer menu: folders of the menu images (drawer/footer/top buttons) and of the header bar
    public String getDrawerImageDir() {
        return getUrlCommon() + "menu/";
    }

    /**
     * Same plain concatenation on urlCommonCommon; an unset base yields only the fixed folder
     * name.
     */
    public String getNavBarImageDir() {
        return getUrlCommonCommon() + "omiseapp/";
    }

    public void setUrlFolder(String value) {
        secondaryPrefs.edit().putString("urlFolder", value).commit();
    }

    /**
     * Defaults to "1.0" for both the app and theme versions, whereas the two server version
     * getters below default to "".
     */
    public String getVersionApp(String scope) {
        return secondaryPrefs.getString("version_app" + scope,"1.0");
    }

    public void setVersionApp(String scope, String value) {
        secondaryPrefs.edit().putString("version_app" + scope,value).commit();
    }

    public String getVersionThemeApp(String scope) {
        return secondaryPrefs.getString("version_theme_app" + scope,"1.0");
    }

    public void setVersionThemeApp(String scope, String value) {
        secondaryPrefs.edit().putString("version_theme_app" + scope, value).commit();
    }

    public String getVersionServer(String scope) {
        return secondaryPrefs.getString("version_server" + scope,"");
    }

    public void setVersionServer(String scope, String value) {
        secondaryPrefs.edit().putString("version_server" + scope,value).commit();
    }

    public String getVersionThemeServer(String scope) {
        return secondaryPrefs.getString("version_theme_server" + scope,"");
    }

    public void setVersionThemeServer(String scope, String value) {
        secondaryPrefs.edit().putString("version_theme_server" + scope, value).commit();
    }

    /**
     * The RemoveFolder, FinishDownload and OpenPOP flags are kept per scope and are false until
     * set.
     */
    public boolean isRemoveFolder(String scope) {
        return secondaryPrefs.getBoolean("RemoveFolder" + scope,false);
    }

    public void setRemoveFolder(String scope, boolean value) {
        secondaryPrefs.edit().putBoolean("RemoveFolder" + scope, value).commit();
    }

    /**
     * Writes DownloadSuccess plus the scope, a key distinct from the FinishDownload entry read by
     * isFinishDownload.
     */
    public void setDownloadSuccess(String scope, boolean value) {
        secondaryPrefs.edit().putBoolean("DownloadSuccess" + scope, value).commit();
    }

    public boolean isFinishDownload(String scope) {
        return secondaryPrefs.getBoolean("FinishDownload" + scope,false);
    }

    public void setFinishDownload(String scope, boolean value) {
        secondaryPrefs.edit().putBoolean("FinishDownload" + scope, value).commit();
    }

    public boolean isOpenPop(String scope) {
        return secondaryPrefs.getBoolean("OpenPOP" + scope,false);
    }

    public void setOpenPop(String scope, boolean value) {
        secondaryPrefs.edit().putBoolean("OpenPOP" + scope, value).commit();
    }

    /**
     * Defaults to the string "1"; getAddress, getAge and getGender use the same default.
     */
    public String getWork(String scope) {
        return secondaryPrefs.getString("Work" + scope,"1");
    }

    public void setWork(String scope, String value) {
        secondaryPrefs.edit().putString("Work" + scope, value).commit();
    }

    public String getAddress(String scope) {
        return secondaryPrefs.getString("Address" + scope,"1");
    }

    public void setAddress(String scope, String value) {
        secondaryPrefs.edit().putString("Address" + scope, value).commit();
    }

    /**
     * The four card number slots use distinct prefixes with the scope appended: scope "7" reads
     * CardNumber7 here and CardNumber27 in getCardNumber2.
     */
    public String getCardNumber(String scope) {
        return secondaryPrefs.getString("CardNumber" + scope,"");
    }

    public void setCardNumber(String scope, String value) {
        secondaryPrefs.edit().putString("CardNumber" + scope, value).commit();
    }

    public String getCardNumber2(String scope) {
        return secondaryPrefs.getString("CardNumber2" + scope,"");
    }

    public void setCardNumber2(String scope, String value) {
        secondaryPrefs.edit().putString("CardNumber2" + scope, value).commit();
    }

    public String getCardNumber3(String scope) {
        return secondaryPrefs.getString("CardNumber3" + scope,"");
    }

    public void setCardNumber3(String scope, String value) {
        secondaryPrefs.edit().putString("CardNumber3" + scope, value).commit();
    }

    public String getCardNumber4(String scope) {
        return secondaryPrefs.getString("CardNumber4" + scope,"");
    }

    public void setCardNumber4(String scope, String value) {
        secondaryPrefs.edit().putString("CardNumber4" + scope, value).commit();
    }

    public String getAge(String scope) {
        return secondaryPrefs.getString("Age" + scope,"1");
    }

    public void setAge(String scope, String value) {
        secondaryPrefs.edit().putString("Age" + scope, value).commit();
    }

    public String getGender(String scope) {
        return secondaryPrefs.getString("Gender" + scope,"1");
    }

    public void setGender(String scope, String value) {
        secondaryPrefs.edit().putString("Gender" + scope, value).commit();
    }

    public String getThemeColor(String scope) {
        return secondaryPrefs.getString("ThemeColor" + scope,"");
    }

    public void setThemeColor(String scope, String value) {
        secondaryPrefs.edit().putString("ThemeColor" + scope, value).commit();
    }

    public String getThemeName(String scope) {
        return secondaryPrefs.getString("ThemeName" + scope,"");
    }

    public void setThemeName(String scope, String value) {
        secondaryPrefs.edit().putString("ThemeName" + scope, value).commit();
    }

    public String getThemeId(String scope) {
        return secondaryPrefs.getString("ThemeID" + scope,"");
    }

    public void setThemeId(String scope, String value) {
        secondaryPrefs.edit().putString("ThemeID" + scope, value).commit();
    }

    public String getTopRightButton(String scope) {
        return secondaryPrefs.getString("TopRightButton" + scope,"");
    }

    public void setTopRightButton(String scope, String value) {
        secondaryPrefs.edit().putString("TopRightButton" + scope, value).commit();
    }

    public String getTopCenterButton(String scope) {
        return secondaryPrefs.getString("TopCenterButton" + scope,"");
    }

    public void setTopCenterButton(String scope, String value) {
        secondaryPrefs.edit().putString("TopCenterButton" + scope, value).commit();
    }

    public String getDrawer(String scope) {
        return secondaryPrefs.getString("Drawer" + scope,"");
    }

    public void setDrawer(String scope, String value) {
        secondaryPrefs.edit().putString("Drawer" + scope, value).commit();
    }

    /**
     * Defaults to "{}", the text of an empty JSON object, so parsing the result as JSON gives an
     * empty object when nothing is stored.
     */
    public String getUserMycar() {
        return secondaryPrefs.getString("USER_MYCAR", "{}");
    }

    public void setUserMycar(String value) {
        secondaryPrefs.edit().putString("USER_MYCAR", value).apply();
    }



    public String getTokenCartPlus(String scope) {
        return secondaryPrefs.getString("TokenCartPlus" + scope, "");
    }

    public void setTokenCartPlus(String scope, String value) {
        secondaryPrefs.edit().putString("TokenCartPlus" + scope, value).commit();
    }

    /**
     * Removes the entry with apply; getTokenCartPlus for the same scope returns "" immediately
     * afterwards.
     */
    public void removeTokenCartPlus(String scope) {
        secondaryPrefs.edit().remove("TokenCartPlus" + scope).apply();
    }

    public String getPointToken(String scope) {
        return secondaryPrefs.getString("TokenUniva" + scope, "");
    }

    public void setPointToken(String scope, String value) {
        secondaryPrefs.edit().putString("TokenUniva" + scope, value).commit();
    }

    public String getLinkedMemberId(String scope) {
        return secondaryPrefs.getString("HakujuID" + scope, "");
    }

    public void setLinkedMemberId(String scope, String value) {
        secondaryPrefs.edit().putString("HakujuID" + scope, value).commit();
    }

    public String getLinkedMemberToken(String scope) {
        return secondaryPrefs.getString("HakujuToken" + scope, "");
    }

    public void setLinkedMemberToken(String scope, String value) {
        secondaryPrefs.edit().putString("HakujuToken" + scope, value).commit();
    }

    public String getPointId(String scope) {
        return secondaryPrefs.getString("IDPointUniva" + scope, "");
    }

    public void setPointId(String scope, String value) {
        secondaryPrefs.edit().putString("IDPointUniva" + scope, value).commit();
    }

    public String getBikeToken(String scope) {
        return secondaryPrefs.getString("ZuttorideToken" + scope, "");
    }

    public void setBikeToken(String scope, String value) {
        secondaryPrefs.edit().putString("ZuttorideToken" + scope, value).commit();
    }

    /**
     * App-wide entry with no scope; a missing entry reads as "".
     */
    public String getBikeTitle() {
        return secondaryPrefs.getString("ZuttorideTtitle","");
    }

    public void setBikeTitle(String value) {
        secondaryPrefs.edit().putString("ZuttorideTtitle", value).commit();
    }

    public String getBikeMarketToken(String scope) {
        return secondaryPrefs.getString("ZuttorideMarketToken" + scope, "");
    }

    public void setBikeMarketToken(String scope, String value) {
        secondaryPrefs.edit().putString("ZuttorideMarketToken" + scope, value).commit();
    }

    public String getMarketHiddenBike() {
        return secondaryPrefs.getString("ZUTTORIDE_MARKET_HIDE_BIKE", "");
    }

    public void setMarketHiddenBike(String value) {
        secondaryPrefs.edit().putString("ZUTTORIDE_MARKET_HIDE_BIKE", value).apply();
    }

    public String getBeaconMajor(String scope) {
        return secondaryPrefs.getString("BeaconMAJOR" + scope, "");
    }

    public void setBeaconMajor(String scope, String value) {
        secondaryPrefs.edit().putString("BeaconMAJOR" + scope, value).commit();
    }

    public String getBeaconUuid(String scope) {
        return secondaryPrefs.getString("BeaconUUID" + scope, "");
    }

    public void setBeaconUuid(String scope, String value) {
        secondaryPrefs.edit().putString("BeaconUUID" + scope, value).commit();
    }

    public String getEndTime(String scope) {
        return secondaryPrefs.getString("EndTime" + scope, "");
    }

    public void setEndTime(String scope, String value) {
        secondaryPrefs.edit().putString("EndTime" + scope, value).commit();
    }

    /**
     * The getter and setter share the key prefix lanugage exactly as written. Stored values are
     * found only under that exact key.
     */
    public String getLanguage(String scope) {
        return secondaryPrefs.getString("lanugage" + scope, "");
    }

    public void setLanguage(String scope, String value) {
        secondaryPrefs.edit().putString("lanugage" + scope, value).commit();
    }

    /**
     * The setter writes with apply, unlike most setters here.
     */
    public String getTutorialEnd(String scope) {
        return secondaryPrefs.getString("SANAIOIL_TUTORIAL_END_" + scope, "");
    }

    public void setTutorialEnd(String scope, String value) {
        secondaryPrefs.edit().putString("SANAIOIL_TUTORIAL_END_" + scope, value).apply();
    }

    public String getAppNameOfuro() {
        return secondaryPrefs.getString("AppNameOfuro", "");
    }

    public void setAppNameOfuro(String value) {
        secondaryPrefs.edit().putString("AppNameOfuro", value).commit();
    }

    /**
     * Keyed by type. MemberIDCartPlus and MemberIDCartJoy are separate prefixes, so for the same
     * type the two ids never overwrite each other.
     */
    public void setMemberIdCartPlus(String type, String value) {
        secondaryPrefs.edit().putString("MemberIDCartPlus" + type, value).commit();
    }

    public String getMemberIdCartPlus(String type) {
        return secondaryPrefs.getString("MemberIDCartPlus" + type, "");
    }

    public void setMemberIdCartJoy(String type, String value) {
        secondaryPrefs.edit().putString("MemberIDCartJoy" + type, value).commit();
    }

    public String getMemberIdCartJoy(String type) {
        return secondaryPrefs.getString("MemberIDCartJoy" + type, "");
    }

    /**
     * Paired with getTransperCode; apply makes the code readable at once, while the disk write
     * happens later.
     */
    public void setTransperCode(String type, String value) {
        secondaryPrefs.edit().putString("TRANSPER_CODE_" + type, value).apply();
    }

    /**
     * Empties only the secondaryPrefs file, with apply. primaryPrefs and the in-memory
     * deviceFcmToken are left as they are, so getDeviceFcmToken can still return a token
     * afterwards.
     */
    public void clearAll() {
        secondaryPrefs.edit().clear().apply();
    }

    // Home screen (TopFragment): its image folders, store folder, first-launch setting and photo.

    /** Folder of the store's home background (home_bg.png). */
    public String getHomeImagePath() {
        // Returns the urlCommon base itself; the caller appends the file name.
        return getUrlCommon();
    }

    /** Folder of the store's home buttons (top_*.png). */
    public String getTopImagePath() {
        return getUrlCommon();
    }

    /** Folder of the web bar images (web/homepage_controll_*.png), common to all stores. */
    public String getWebImagePath() {
        return getUrlCommonCommon();
    }

    /** Folder of the store's other images (zuttoride/home_upload.png). */
    public String getImagePath() {
        return getUrlCommon();
    }

    /** The store's download folder under the app's files; "" for the default "store<storeId>". */
    public String getStoreDirectory(String storeId) {
        // The key is StoreDirectory plus the store id; for example, store "9" reads
        // StoreDirectory9.
        return secondaryPrefs.getString("StoreDirectory" + storeId, "");
    }

    /** The store's first-launch setting from the server; "" when it has none. */
    public String getInitialSetting(String storeId) {
        return secondaryPrefs.getString("InitialSetting" + storeId, "");
    }

    /**
     * One app-wide flag, not kept per store as getInitialSetting is; false until set.
     */
    public boolean isInitialSettingDone() {
        return secondaryPrefs.getBoolean("InitialSettingDone", false);
    }

    public void setInitialSettingDone(boolean done) {
        secondaryPrefs.edit().putBoolean("InitialSettingDone", done).commit();
    }

    /**
     * Reads the same ImageUpload entry as getImageUpload.
     */
    public String getUploadImagePath() {
        return getImageUpload();
    }

    /**
     * Delegates to setImageUpload, so the write is a synchronous commit.
     */
    public void setUploadImagePath(String path) {
        setImageUpload(path);
    }

    /**
     * Reads the same auth_token entry as getAuthToken, using the store id as the scope.
     */
    public String getStoreToken(String storeId) {
        return getAuthToken(storeId);
    }

    // ---- In-app browser ----

    public String getTokenUniva(String scope) {
        // Reads the same entry as getPointToken for the given scope.
        return getPointToken(scope);
    }

    // ---- News screens ----
    /** Folder of the store's timeline images (history/*.png). */
    public String getAppDirectory() {
        // Returns urlCommon unchanged, like getHomeImagePath.
        return getUrlCommon();
    }

    // Point detail (PointDetailFragment): its card and button images.

    public String getResourceDir() {
        // Also returns urlCommon unchanged.
        return getUrlCommon();
    }
}
