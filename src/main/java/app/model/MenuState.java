package app.model;

import org.json.JSONObject;

/**
 * The home screen's app-menu layout from the server: which parts show, where the top image and
 * the web view sit (as ratios of the screen), and the buttons
 * ({"buttonN":{"type","x_position","y_position","top_visible"}}).
 */
public class MenuState {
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
