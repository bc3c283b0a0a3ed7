package app.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide switches and the menu settings from the server (RootActivityImpl.appSettings, and
 * appSettings2, the same object).
 */
public class AppSettings {
    /** Keeps a menu item that repeats an earlier one's page. */
    public boolean allowDuplicateItems;
    /** Whether the member item is moved to MenuState.memberPosition. */
    public boolean memberPositionEnabled;
    /** The alternate menu's extra drawer items: {"buttonN": {"drawer_index": n, "type": item}}. */
    public JSONObject drawerButtons = new JSONObject();
    /** The home web view gets its back/forward/browser/reload bar. */
    public boolean webFooterEnabled;
    /** The header's footer replaces the tab bar on the home screen. */
    public boolean navigationFooterEnabled;
    /** The back key walks the home web view's history. */
    public boolean backKeyEnabled;
    /** Pages whose URL contains one of these get the member number. */
    public String memberKeyword1 = "", memberKeyword2 = "", memberKeyword3 = "";

    public boolean isMemberPositionEnabled() {
        return memberPositionEnabled;
    }

    public boolean isBackKeyEnabled() {
        return backKeyEnabled;
    }

    public String getMemberKeyword1() {
        return memberKeyword1;
    }

    public String getMemberKeyword2() {
        return memberKeyword2;
    }

    public String getMemberKeyword3() {
        return memberKeyword3;
    }

    // ---- In-app browser and code scanners ----

    /** Links whose URL holds one of the activity's blocked keywords open in the browser. */
    public boolean externalLinks;
    /** The web footer hides on pages whose URL holds one of footerHiddenUrls. */
    public boolean footerUrlCheck;
    public JSONArray footerHiddenUrls = new JSONArray();
    /** The web footer is hidden (with a bottom margin), or raised above the tab bar. */
    public boolean hideWebFooter;
    public boolean raiseWebFooter;
    /** The web page may ask for a biometric check. */
    public boolean storeMode;
    /** The header keeps its right button on web pages. */
    public boolean navigationBackEnabled;
    /** The barcode scanner hands the web page any format, not only the configured one. */
    public boolean anyFormatAllowed;
    /** Pages under these URL prefixes get the member number (BitmapScaler.rewriteUrl). */
    public String sessionPrefix = "", sessionSuffix = "", sessionQuery = "";
    /** Query parameters of web pages that take their values from the page's cookies of that name. */
    public Map<String, Object> trackedParams = new HashMap<>();

    public boolean opensExternalLinks() {
        return externalLinks;
    }

    public boolean isWebFooterEnabled() {
        return webFooterEnabled;
    }

    public boolean isFooterUrlCheckEnabled() {
        return footerUrlCheck;
    }

    public boolean isStoreMode() {
        return storeMode;
    }

    public boolean isNavigationBackEnabled() {
        return navigationBackEnabled;
    }

    public boolean isAnyFormatAllowed() {
        return anyFormatAllowed;
    }

    public String getSessionPrefix() {
        return sessionPrefix;
    }

    public String getSessionSuffix() {
        return sessionSuffix;
    }

    public String getSessionQuery() {
        return sessionQuery;
    }

    // ---- News screens ----
    /** The news detail's single tap shows the image in a zoom popup (else the pager goes full screen). */
    public boolean oncePopup;

    public boolean isOncePopup() {
        return oncePopup;
    }

    // ---- Point card ----

    /** The member barcode's type, the web settings' (webConfig). */
    public String getBarcodeType() {
        return jp.gartador.sobaman.RootActivityImpl.webConfig.getBarcodeType();
    }

    // ---- Settings screen ----

    /** The FAQ and how-to pages; while empty the app's own lists show (SettingTableFragment). */
    public String faqUrl = "";
    public String howtoUrl = "";
    /** The settings screen shows the account rows: name, mail address, member number. */
    public boolean accountInfoEnabled;
    /** The shop's mail address, shown in the mail address row. */
    public String mailAddress = "";

    public String getMailAddress() {
        return mailAddress;
    }

    // ---- Shop list, shop editing, map search and car maintenance ----

    /** The shop lists show a favourite star on each shop. */
    public boolean favoriteEnabled;

    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }
}
