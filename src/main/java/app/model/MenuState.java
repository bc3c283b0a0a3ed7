package app.model;

import org.json.JSONObject;

/**
 * The menu layout settings from the server: the drawer's (RootActivityImpl.menuState2) and the
 * home screen's app menu (RootActivityImpl.menuState): which parts show, where the top image and
 * the web view sit (as ratios of the screen), and the buttons
 * ({"buttonN":{"type","x_position","y_position","top_visible"}}).
 */
public class MenuState {
    /** Drawer index the member item is moved to; 1 or negative leaves it in place. */
    public int memberPosition = -1;
    /** Builds the drawer from the alternate menu (with AppSettings.drawerButtons). */
    public boolean useAltMenu;

    public boolean enabled;
    public boolean topImageVisible = true;
    public boolean webViewVisible;
    public boolean buttonsVisible = true;
    public boolean leftNavigation = true;
    public boolean rightNavigation = true;
    public double imageWidthScale = 1.0, imageHeightScale = 1.0;
    public double imageLeftRatio, imageTopRatio;
    public double webWidthScale = 1.0, webHeightScale = 1.0;
    public double webLeftScale, webTopScale;
    /** "free" places the parts by the ratios alone. */
    public String constraintMode = "";
    public JSONObject buttonSettings = new JSONObject();
    /** The page the home web view shows instead of the others; null for none. */
    public String freePageUrl;

    public String getFreePageUrl() {
        return freePageUrl;
    }
}
