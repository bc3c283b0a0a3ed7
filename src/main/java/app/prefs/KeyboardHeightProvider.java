package app.prefs;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells its listener the height of the soft keyboard over the activity's window, each time it
 * changes: the part of the window's root view that the visible frame leaves out at the bottom.
 */
public class KeyboardHeightProvider implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardHeightListener {
        void onKeyboardHeightChanged(int height, int orientation);

        default void onKeyboardShownChanged(boolean isShown) {
        }
    }

    private final Activity activity;
    private KeyboardHeightListener listener;
    private int lastHeight = -1;

    public KeyboardHeightProvider(Activity activity) {
        this.activity = activity;
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public void start() {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = Math.max(0, root.getHeight() - visible.bottom);
        if (listener == null || height == lastHeight) {
            return;
        }
        boolean shownChanged = lastHeight < 0 || (lastHeight > 0) != (height > 0);
        lastHeight = height;
        listener.onKeyboardHeightChanged(height, activity.getResources().getConfiguration().orientation);
        if (shownChanged) {
            listener.onKeyboardShownChanged(height > 0);
        }
    }
}
