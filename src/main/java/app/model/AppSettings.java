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
}
