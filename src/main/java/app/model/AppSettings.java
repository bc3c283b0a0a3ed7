package app.model;

import org.json.JSONObject;

/**
 * The app's menu settings from the server (RootActivityImpl.appSettings, and appSettings2, the same
 * object).
 */
public class AppSettings {
    /** Keeps a menu item that repeats an earlier one's page. */
    public boolean allowDuplicateItems;
    /** Whether the member item is moved to MenuState.memberPosition. */
    public boolean memberPositionEnabled;
    /** The alternate menu's extra drawer items: {"buttonN": {"drawer_index": n, "type": item}}. */
    public JSONObject drawerButtons = new JSONObject();

    public boolean isMemberPositionEnabled() {
        return memberPositionEnabled;
    }
}
