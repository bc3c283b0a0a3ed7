/*
 * Stand-in for AndroidSwipeLayout's com.daimajia.swipe.SwipeLayout (not served by any registry),
 * written from the app's callers: a row whose last child (the surface) slides left to reveal the
 * first child (the bottom view, laid out at the right edge) by a horizontal drag, open() or close().
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Only a bottom view at the right edge, revealed by a leftward drag, is handled here; the
 * library's SwipeLayout also supports other drag edges and show modes.
 */
public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float startOffset;
    private boolean dragging;
    private boolean open;
    private Runnable onOpen;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Called whenever the row opens (the adapter closes the other rows then). */
    public void setOnOpenListener(Runnable listener) {
        onOpen = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Moves the surface at once, with no animation, where the library's open() slides it smoothly
     * and reports through its swipe listeners.
     */
    public void open() {
        setOffset(-bottomWidth());
        open = true;
        if (onOpen != null) {
            onOpen.run();
        }
    }

    public void close() {
        setOffset(0);
        open = false;
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int bottomWidth() {
        View bottom = bottom();
        return bottom == null ? 0 : bottom.getWidth();
    }

    private void setOffset(float offset) {
        surface().setTranslationX(offset);
        View bottom = bottom();
        if (bottom != null) {
            bottom.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View view = bottom();
        if (view != null) {
            // The bottom view sits at the right edge, under the surface.
            view.layout(getWidth() - view.getMeasuredWidth(), view.getTop(), getWidth(), view.getBottom());
            setOffset(open ? -view.getMeasuredWidth() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startOffset = surface().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startOffset = surface().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                setOffset(Math.max(-bottomWidth(), Math.min(0, startOffset + event.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (-surface().getTranslationX() > bottomWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
