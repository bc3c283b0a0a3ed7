package app.drawer;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A settings-screen view whose listener hears of a guide restore and of a favourite's change.
 */
public class GuideCallbacks extends FrameLayout {

    public interface GuideListener {
        void onRestoreGuide(Bundle savedInstanceState);

        default void onFavoriteChange(Bundle args) {
        }
    }

    public GuideCallbacks(Context context) {
        super(context);
    }
}
