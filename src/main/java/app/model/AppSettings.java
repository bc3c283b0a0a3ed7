package app.model;

import org.json.JSONObject;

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

    // ---- Shop list, shop editing, map search and car maintenance ----

    /** The shop lists show a favourite star on each shop. */
    public boolean favoriteEnabled;

    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }
}
