package com.stamp12cm.echosdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

/**
 * STAND-IN for the Echoss stamp device SDK (com.stamp12cm.echosdk), which no registry serves.
 * The real layout reads the touch pattern of a physical stamp pressed on the screen; there is no
 * stamp device here, so this is a plain FrameLayout that keeps the settings it is given.
 */
public class EchossLayout extends FrameLayout {

    protected DisplayMetrics metrics;
    protected boolean multiTouch = true;
    protected boolean stampingEffect;
    protected boolean ignoreZoom;

    public EchossLayout(Context context) {
        super(context);
    }

    public EchossLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    public void enableMultiTouch(boolean enable) {
        multiTouch = enable;
    }

    public void applyStampingEffect(boolean apply) {
        stampingEffect = apply;
    }

    public void ignoreMultitouchZoomAction(boolean ignore) {
        ignoreZoom = ignore;
    }
}
