package app.drawer;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import java.util.Locale;

import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

/**
 * One menu button (a drawer row, a footer tab, a home-screen button). It is set from a menu item
 * string "KEY,flag" (e.g. "COUPON,", "HOME,true"), or "WEB,title,url,flag" for a web page: the
 * key gives the move, the badge and the on/off images of the place it is shown in.
 */
public class MenuEntry extends Button {

    public enum NavigationMode {
        NAVIGATION_NONE, NAVIGATION_DRAWER, NAVIGATION_FOOTER, NAVIGATION_TOP
    }

    /**
     * Where a tap goes: the item key and the activity's move name. Codes below 100 are the pages
     * (one entry each in a menu, web pages one per URL); from 100 up, the app-specific items.
     */
    public enum MoveMode {
        MOVE_NONE(0, "", null),
        MOVE_DRAWER(1, "MENU", null),
        MOVE_HOME(2, "HOME", "move_home"),
        MOVE_NEWS(3, "NEWS", "move_news"),
        MOVE_COUPON(4, "COUPON", "move_coupon"),
        MOVE_STAMP(5, "STAMP", "move_stamp"),
        MOVE_POINT(6, "POINT", "move_point"),
        MOVE_TIMELINE(7, "TIMELINE", "move_timeline"),
        MOVE_TICKET(8, "TICKET", "move_ticket"),
        MOVE_SETTING(9, "SETTING", "move_setting"),
        MOVE_FRIENDS(10, "FRIENDS", "move_introduce"),
        MOVE_MEMBER(11, "MEMBER", "move_member"),
        MOVE_MEACA(12, "MEACA", "move_member_barcode"),
        MOVE_MYPAGE(13, "MYPAGE", "move_mypage"),
        MOVE_WEB(14, "WEB", "move_web"),
        MOVE_OMISE_SEARCH(100, "OMISE_SEARCH", "move_omise_search"),
        MOVE_APPLE_CAR(101, "APPLE_CAR", "move_apple_car"),
        MOVE_SHOPCODE(102, "SHOPCODE", "move_shopcode"),
        MOVE_OMISEAPP(103, "OMISEAPP", "move_omiseapp"),
        MOVE_WAGAMACHIAPP(104, "WAGAMACHIAPP", "move_wagamachiapp"),
        MOVE_C2W(105, "C2W", "move_c2w"),
        MOVE_A2W(106, "A2W", "move_a2w"),
        MOVE_MAIL_HAKUJU(107, "MAIL_HAKUJU", "move_contact_gnote"),
        MOVE_LOGOUT_GNOTE(108, "MOVE_LOGOUT_GNOTE", "move_logout_gnote");

        private final int code;
        private final String key;
        private final String moveName;

        MoveMode(int code, String key, String moveName) {
            this.code = code;
            this.key = key;
            this.moveName = moveName;
        }

        public int getCode() {
            return code;
        }

        /** The activity's move name, or null for an item that opens no screen. */
        public String getMoveName() {
            return moveName;
        }

        static MoveMode of(String key) {
            for (MoveMode mode : values()) {
                if (mode.key.equals(key)) {
                    return mode;
                }
            }
            return MOVE_NONE;
        }
    }

    public enum BadgeType {
        BADGE_NONE, BADGE_COUPON, BADGE_NEWS, BADGE_TIMELINE, BADGE_STAMP, BADGE_TICKET
    }

    public MoveMode moveMode = MoveMode.MOVE_NONE;
    public BadgeType badgeType = BadgeType.BADGE_NONE;
    /**
     * The web page's URL. url and targetUrl hold the same value: setting an item sets both, and a
     * caller that sets url afterwards (the message dialog) sets the one the activity opens.
     */
    public String targetUrl = "";
    public String url = "";
    /** The web item's title, shown on the button over its image. */
    public String title = "";
    private Drawable imageOn;
    private Drawable imageOff;

    public MenuEntry(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
        setMinWidth(0);
        setMinimumWidth(0);
        setMinHeight(0);
        setMinimumHeight(0);
        setAllCaps(false);
    }

    /** Sets the item and loads its images for the mode. */
    public void setMenuItem(String item, NavigationMode mode) {
        updateMenuItem(item, mode, true);
    }

    /** Sets the item; the images for the mode are loaded only with loadImages. */
    public void updateMenuItem(String item, NavigationMode mode, boolean loadImages) {
        String[] parts = (item == null ? "" : item).split(",", -1);
        moveMode = MoveMode.of(parts[0]);
        badgeType = badgeOf(moveMode);
        title = "";
        targetUrl = "";
        if (moveMode == MoveMode.MOVE_WEB) {
            title = parts.length > 1 ? parts[1] : "";
            targetUrl = parts.length > 2 ? parts[2] : "";
        }
        url = targetUrl;
        setText(title);
        if (loadImages) {
            imageOn = loadImage(mode, true);
            imageOff = loadImage(mode, false);
        }
    }

    /** A home-screen button: the item with its images as the button's face. */
    public void setButtonType(String item, NavigationMode mode) {
        setMenuItem(item, mode);
        setImages(imageOn, imageOff);
    }

    /** Sets the item of a page key ("coupon", "news", "stamp", "setting", "web"). */
    public void setPage(String page, NavigationMode mode) {
        setMenuItem(page.toUpperCase(Locale.ROOT) + ",", mode);
    }

    /** The button's face: on while pressed, off otherwise. */
    public void setImages(Drawable on, Drawable off) {
        imageOn = on;
        imageOff = off;
        StateListDrawable face = new StateListDrawable();
        if (on != null) {
            face.addState(new int[] {android.R.attr.state_pressed}, on);
        }
        if (off != null) {
            face.addState(new int[0], off);
        }
        setBackground(face);
    }

    public Drawable getImageOn() {
        return imageOn;
    }

    public Drawable getImageOff() {
        return imageOff;
    }

    public void release() {
        setOnClickListener(null);
        setBackground(null);
        imageOn = null;
        imageOff = null;
    }

    private static BadgeType badgeOf(MoveMode mode) {
        switch (mode) {
        case MOVE_COUPON:
            return BadgeType.BADGE_COUPON;
        case MOVE_NEWS:
            return BadgeType.BADGE_NEWS;
        case MOVE_TIMELINE:
            return BadgeType.BADGE_TIMELINE;
        case MOVE_STAMP:
            return BadgeType.BADGE_STAMP;
        case MOVE_TICKET:
            return BadgeType.BADGE_TICKET;
        default:
            return BadgeType.BADGE_NONE;
        }
    }

    /**
     * The image of the item in the mode, from the menu image folder:
     * drawer_menu_<key>[_on].png, footer_menu_<key>[_on].png, top_menu_<key>[_on].png.
     */
    private Drawable loadImage(NavigationMode mode, boolean on) {
        String prefix;
        switch (mode) {
        case NAVIGATION_DRAWER:
            prefix = "drawer_menu_";
            break;
        case NAVIGATION_FOOTER:
            prefix = "footer_menu_";
            break;
        case NAVIGATION_TOP:
            prefix = "top_menu_";
            break;
        default:
            return null;
        }
        String key = moveMode == MoveMode.MOVE_NONE ? "none" : moveMode.key.toLowerCase(Locale.ROOT);
        String path = AppPreferences.getInstance(getContext().getApplicationContext()).getDrawerImageDir()
                + prefix + key + (on ? "_on" : "") + ".png";
        return new BitmapDrawable(getResources(), AssetBitmapLoader.loadBitmap(path));
    }
}
