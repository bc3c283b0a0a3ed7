/*
 * Holds the app's settings as one JSON object that is read once through init and then served by
 * getters. Each getter picks one key from a named section such as API, APP_BASE or
 * CONTAINER_SETTING. init creates the single shared instance and calls load, which hands the
 * Context to BitmapScaler.prepareFile and CryptoHelper.readData and parses the text readData
 * returns. Every getter reads the shared config field on each call, so a later load changes what
 * they return without needing a new instance. No getter throws for a missing section or key; each
 * returns a fixed default instead.
 */
package app.model;

import android.content.Context;

import java.io.IOException;

import jp.gartador.sobaman.common.method.BitmapScaler;
import jp.gartador.sobaman.common.method.CryptoHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the one shared instance through init and getInstance. The class has only the
 * implicit public constructor, so an AppConfig built directly has no config until its own load
 * runs.
 */
public class AppConfig {

    /**
     * Set by the first init call and never cleared; getInstance returns this same object to every
     * caller.
     */
    private static AppConfig instance;
    /**
     * Null until load first completes; a failed first parse leaves an empty object so the getters
     * return their defaults. The getters dereference it outside their JSONException
     * handling, so calling one while it is unset throws NullPointerException.
     */
    private JSONObject config;

    /**
     * Only the first call builds and loads the instance; later calls return at once and ignore
     * their Context, so reading the settings again means calling load on getInstance(). The
     * instance is assigned before load runs, and load catches IOException and JSONException
     * itself, so those failures still leave an instance whose getters return their defaults.
     */
    public static void init(Context ctx) {
        if (instance == null) {
            instance = new AppConfig();
            instance.load(ctx);
        }
    }

    /**
     * Returns null until init has run, so a caller that may run before init must check for null
     * before calling any getter.
     */
    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Pattern shared by every getter: getJSONObject throws JSONException when the section is
     * absent or is not an object, and getString throws when the key is absent, so both cases fall
     * to the catch and return the empty string.
     */
    public String getCouponUseRequest() {
        try {
            return config.getJSONObject("API").getString("coupon_use_request");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Reads from the ZUTTORIDE section rather than API. With the empty-string default, a caller
     * cannot tell a missing value from one stored as empty.
     */
    public String getZuttorideUserPass() {
        try {
            return config.getJSONObject("ZUTTORIDE").getString("zuttoride_user_pass");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getDownloadCommon() {
        try {
            return config.getJSONObject("API").getString("download_common");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Declared as a boxed Boolean, but getBoolean yields a primitive and the catch supplies false,
     * so the result is never null. The key is looked up as ANALITICS_OPT inside the GOOGLE
     * section, exactly as spelled.
     */
    public Boolean getAnalyticsOpt() {
        try {
            return config.getJSONObject("GOOGLE").getBoolean("ANALITICS_OPT");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The key looked up is download_laguage, so the JSON must use that exact spelling for this
     * getter to return anything but the empty string.
     */
    public String getDownloadLanguage() {
        try {
            return config.getJSONObject("API").getString("download_laguage");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getDownloadTemplateUpdate() {
        try {
            return config.getJSONObject("API").getString("download_template_update");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getFavoriteRequest() {
        try {
            return config.getJSONObject("API").getString("favorite_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getFavoriteDeleteRequest() {
        try {
            return config.getJSONObject("API").getString("favorite_delete_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getFavoriteRegistRequest() {
        try {
            return config.getJSONObject("API").getString("favorite_regist_request");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * futurepay_api and futurepay_api_regist are separate keys, and neither falls back to the
     * other when it is missing.
     */
    public String getFuturepayApi() {
        try {
            return config.getJSONObject("API").getString("futurepay_api");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getFuturepayApiRegist() {
        try {
            return config.getJSONObject("API").getString("futurepay_api_regist");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The key read is get_language in API. getDownloadLanguage and getUpdateLanguage read other
     * keys of the same section.
     */
    public String getLanguage() {
        try {
            return config.getJSONObject("API").getString("get_language");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getPoint() {
        try {
            return config.getJSONObject("API").getString("get_point");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * APP_BASE getters differ from the API ones: on a missing section or key they return null, not
     * the empty string, so callers must null-check before using the value.
     */
    public String getUserId() {
        try {
            return config.getJSONObject("APP_BASE").getString("user_id");
        } catch (JSONException e) {
            return null;
        }
    }

    public String getImageRegist() {
        try {
            return config.getJSONObject("API").getString("image_regist");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getImageRequest() {
        try {
            return config.getJSONObject("API").getString("image_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getMenuRequest() {
        try {
            return config.getJSONObject("API").getString("menu_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getNewDbUrl() {
        try {
            return config.getJSONObject("API").getString("new_db_url");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getNewsReadRequest() {
        try {
            return config.getJSONObject("API").getString("news_read_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getNewsRequest() {
        try {
            return config.getJSONObject("API").getString("news_request");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Same null default as the other APP_BASE getters: getUserId, getPrefKey and getZipPassword.
     */
    public String getUserPass() {
        try {
            return config.getJSONObject("APP_BASE").getString("user_pass");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null, not the empty string, when APP_BASE or pref_key is absent.
     */
    public String getPrefKey() {
        try {
            return config.getJSONObject("APP_BASE").getString("pref_key");
        } catch (JSONException e) {
            return null;
        }
    }

    public String getQrcodeCheck() {
        try {
            return config.getJSONObject("API").getString("qrcode_check");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getReserveAddRequest() {
        try {
            return config.getJSONObject("API").getString("reserve_add_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getReserveRequest() {
        try {
            return config.getJSONObject("API").getString("reserve_request");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The key keeps the get_ prefix that the method name drops. getPoint, getThemeId, getLanguage
     * and getVersionUpdate follow the same pattern.
     */
    public String getRetryDownload() {
        try {
            return config.getJSONObject("API").getString("get_retry_download");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getSearchAppOmise() {
        try {
            return config.getJSONObject("API").getString("search_app_omise");
        } catch (JSONException e) {
            return "";
        }
    }

    // Parses the contents behind data/data.dat as JSON; on a first failure the config is empty
    public void load(Context context) {
        // readData receives only the Context and no file name, so the data and data.dat names
        // appear only in the prepareFile call that runs first.
        try {
            BitmapScaler.prepareFile(context, "data", "data.dat");
            // An IOException from either helper skips the parse and goes straight to the catch.
            String value = CryptoHelper.readData(context);
            // Assigned only after parsing succeeds. A failed call keeps whatever config was
            // already loaded, and on a first call it becomes an empty object.
            config = new JSONObject(value);
        } catch (IOException | JSONException e) {
            // Only IOException and JSONException are handled here. An unchecked exception from
            // either helper propagates out of load, and through init as well.
            if (config == null) {
                config = new JSONObject();
            }
        }
    }

    public String getShopInfoRequest() {
        try {
            return config.getJSONObject("API").getString("shop_info_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getAppsRequest() {
        try {
            return config.getJSONObject("API").getString("apps_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getStampAddRequest() {
        try {
            return config.getJSONObject("API").getString("stamp_add_request");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * base_url is returned exactly as stored. No getter here joins it to the request keys, so any
     * joining is left to callers.
     */
    public String getBaseUrl() {
        try {
            return config.getJSONObject("API").getString("base_url");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getStampCouponRequest() {
        try {
            return config.getJSONObject("API").getString("stamp_coupon_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getBasisRequest() {
        try {
            return config.getJSONObject("API").getString("basis_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getStampQuantity() {
        try {
            return config.getJSONObject("API").getString("stamp_quantity");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getBeaconRequest() {
        try {
            return config.getJSONObject("API").getString("beacon_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getStampRequest() {
        try {
            return config.getJSONObject("API").getString("stamp_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getBeaconAdRequest() {
        try {
            return config.getJSONObject("API").getString("beacon_ad_request");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The TWITTER section uses the upper-case keys KEY and SECRET, unlike the lower-case keys of
     * API; a missing one gives the empty string.
     */
    public String getTwitterKey() {
        try {
            return config.getJSONObject("TWITTER").getString("KEY");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getBeaconNoticeRequest() {
        try {
            return config.getJSONObject("API").getString("beacon_notice_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getTwitterSecret() {
        try {
            return config.getJSONObject("TWITTER").getString("SECRET");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Each ctc_ key (ctc_amount, ctc_base, ctc_device_auth, ctc_forget_password and the rest) is
     * read on its own. A missing one yields the empty string without affecting the others.
     */
    public String getCtcAmount() {
        try {
            return config.getJSONObject("API").getString("ctc_amount");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getThemeId() {
        try {
            return config.getJSONObject("API").getString("get_theme_id");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCtcBase() {
        try {
            return config.getJSONObject("API").getString("ctc_base");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getTicketRequest() {
        try {
            return config.getJSONObject("API").getString("ticket_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCtcDeviceAuth() {
        try {
            return config.getJSONObject("API").getString("ctc_device_auth");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getTicketReadRequest() {
        try {
            return config.getJSONObject("API").getString("ticket_read_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCtcForgetPassword() {
        try {
            return config.getJSONObject("API").getString("ctc_forget_password");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getTimelineAddRequest() {
        try {
            return config.getJSONObject("API").getString("timeline_add_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCtcLinksCard() {
        try {
            return config.getJSONObject("API").getString("ctc_links_card");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getTimelineRequest() {
        try {
            return config.getJSONObject("API").getString("timeline_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCtcLinksNews() {
        try {
            return config.getJSONObject("API").getString("ctc_links_news");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getTokenNew() {
        try {
            return config.getJSONObject("API").getString("token_new");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCtcMembersAuth() {
        try {
            return config.getJSONObject("API").getString("ctc_members_auth");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getTrackingUrl() {
        try {
            return config.getJSONObject("API").getString("tracking_url");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCtcRequestCode() {
        try {
            return config.getJSONObject("API").getString("ctc_request_code");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getUpdateLanguage() {
        try {
            return config.getJSONObject("API").getString("update_language");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCtcEfiendsRegist() {
        try {
            return config.getJSONObject("API").getString("ctc_efiends_regist");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The URL_GET_POINT_UNIVA section feeds four getters: getUrlGetPoint, getClientIdUniva,
     * getUrlStoreUniva and getUrlUserLogin. All four default to the empty string.
     */
    public String getUrlGetPoint() {
        try {
            return config.getJSONObject("URL_GET_POINT_UNIVA").getString("url_get_point");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getClientIdUniva() {
        try {
            return config.getJSONObject("URL_GET_POINT_UNIVA").getString("client_id_univa");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getUrlStoreUniva() {
        try {
            return config.getJSONObject("URL_GET_POINT_UNIVA").getString("url_store_univa");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getConfigBase() {
        try {
            return config.getJSONObject("API").getString("config_base");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getUrlUserLogin() {
        try {
            return config.getJSONObject("URL_GET_POINT_UNIVA").getString("url_user_login");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * CONTAINER_SETTING holds config_iv, config_key, container, container_app_id and combined_app.
     * The string values come back as stored text and are not decoded here.
     */
    public String getConfigIv() {
        try {
            return config.getJSONObject("CONTAINER_SETTING").getString("config_iv");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getUserCheckRequest() {
        try {
            return config.getJSONObject("API").getString("user_check_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getConfigKey() {
        try {
            return config.getJSONObject("CONTAINER_SETTING").getString("config_key");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getUserRegistUrl() {
        try {
            return config.getJSONObject("API").getString("user_regist_url");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * getInt throws JSONException both for a missing key and for a value org.json cannot turn into
     * an int. Both cases give 0, the same result as a stored 0.
     */
    public int getContainer() {
        try {
            return config.getJSONObject("CONTAINER_SETTING").getInt("container");
        } catch (JSONException e) {
            return 0;
        }
    }

    public String getUserRequest() {
        try {
            return config.getJSONObject("API").getString("user_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getContainerAppId() {
        try {
            return config.getJSONObject("CONTAINER_SETTING").getString("container_app_id");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getUserUnread() {
        try {
            return config.getJSONObject("API").getString("user_unread");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCouponAddRequest() {
        try {
            return config.getJSONObject("API").getString("coupon_add_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getUserUpdateRequest() {
        try {
            return config.getJSONObject("API").getString("user_update_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCouponBaseRequest() {
        try {
            return config.getJSONObject("API").getString("coupon_base_request");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getVersionUpdate() {
        try {
            return config.getJSONObject("API").getString("get_version_update");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCouponRequest() {
        try {
            return config.getJSONObject("API").getString("coupon_request");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Null default, like the other APP_BASE getters.
     */
    public String getZipPassword() {
        try {
            return config.getJSONObject("APP_BASE").getString("zip_password");
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCouponScratchRequest() {
        try {
            return config.getJSONObject("API").getString("coupon_scratch_request");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Pairs with getZuttorideUserPass: both read the ZUTTORIDE section and default to the empty
     * string.
     */
    public String getZuttorideUserId() {
        try {
            return config.getJSONObject("ZUTTORIDE").getString("zuttoride_user_id");
        } catch (JSONException e) {
            return "";
        }
    }

    // ---- User account screens ----

    /** The apps combined in this container app, sent with a new user ("combined_app"). */
    public String getShopIdsPayload() {
        // Reads combined_app from CONTAINER_SETTING, not API, and returns it unchanged as one
        // string; an absent key gives the empty string.
        try {
            return config.getJSONObject("CONTAINER_SETTING").getString("combined_app");
        } catch (JSONException e) {
            return "";
        }
    }
}
