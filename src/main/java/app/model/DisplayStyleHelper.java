package app.model;

import android.content.Context;

import jp.gartador.sobaman.RootActivityImpl;

/**
 * The home screen's layout style: "free" when the app menu places its parts by ratios alone,
 * else fixed (the top image area first, then the rest below it).
 */
public class DisplayStyleHelper {
    public enum LayoutStyle {
        LAYOUT_STYLE_FIXED,
        LAYOUT_STYLE_FREE
    }

    private static final DisplayStyleHelper instance = new DisplayStyleHelper();

    public static DisplayStyleHelper getInstance(Context context) {
        return instance;
    }

    public LayoutStyle getLayoutStyle() {
        return "free".equals(RootActivityImpl.menuState.constraintMode) ? LayoutStyle.LAYOUT_STYLE_FREE : LayoutStyle.LAYOUT_STYLE_FIXED;
    }
}
