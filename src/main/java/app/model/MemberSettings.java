package app.model;

import java.util.ArrayList;

/**
 * The server's settings of the member's settings screen (RootActivityImpl.memberSettings): which
 * parts it shows, its header image, and the app's own two attributes with their choices.
 */
public class MemberSettings {
    public boolean attributes;
    public boolean favoriteList;
    public boolean favoriteVisible;
    public boolean guideItem;
    /** The server's file id of the header image; "" or "0" shows the bundled picture. */
    public String settingImageId = "";
    public String attr1Label = "";
    public String attr2Label = "";
    public ArrayList<String> attr1Options = new ArrayList<>();
    public ArrayList<String> attr2Options = new ArrayList<>();

    public boolean hasAttributes() {
        return attributes;
    }

    public boolean hasFavoriteList() {
        return favoriteList;
    }

    public boolean hasFavoriteVisible() {
        return favoriteVisible;
    }

    public boolean hasGuideItem() {
        return guideItem;
    }

    public String getSettingImageId() {
        return settingImageId;
    }

    public String getAttr1Label() {
        return attr1Label;
    }

    public String getAttr2Label() {
        return attr2Label;
    }

    public ArrayList<String> getAttr1Options() {
        return attr1Options;
    }

    public ArrayList<String> getAttr2Options() {
        return attr2Options;
    }
}
