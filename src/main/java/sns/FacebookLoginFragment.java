/*
 * Shows a white login screen from a layout that is inflated once and then reused, and sets the
 * navigation bar's buttons each time it resumes. onCreate takes the root activity and its
 * resources. The first onCreateView starts a thread on this fragment's own run method. That thread
 * waits 400 ms, then on the main thread finishes view setup, hides the loading dialog and clears
 * the activity's pending flag. cancel hands a "move_introduce" action to the fragment listener.
 */
package sns;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.fragment.NavigationFragment;
import jp.gartador.sobaman.fragment.SnsLoginFragment;

public class FacebookLoginFragment extends AbstractCommonFragment implements Runnable, SnsLoginFragment.LoginCallback {
    /**
     * Kept across onCreateView calls, so a rebuilt view returns this same tree instead of
     * inflating again.
     */
    RelativeLayout loginLayout;
    private SnsLoginFragment shareFragment = null;

    Resources resources;
    RootActivityImpl activity;

    private String pendingData = "";

    @Override
    public void cancel() {
        // Drops the activity's reference to this fragment before asking the listener to act on
        // "move_introduce" under this fragment's name.
        activity.currentFragment = null;
        fragmentListener.onFragmentAction(fragmentName, "move_introduce", null);
    }

    @Override
    public void send() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before prepare() and before any listener call, since listener actions are reported
        // under this name.
        fragmentName = "FacebookFragment";

        prepare();

        activity = (RootActivityImpl) getActivity();
        resources = getActivity().getResources();

        activity.showLoadingDialog(true);

        activity.showLoadingDialog(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (loginLayout != null) {
            // A view can have only one parent, so a cached layout still attached to an old
            // container is detached first; otherwise adding it to the new container would throw.
            ViewGroup viewParent = (ViewGroup)loginLayout.getParent();
            if (viewParent != null) {
                viewParent.removeView(loginLayout);
            }
            return loginLayout;
        } else {
            // With no cached layout, it is inflated here, also on a restore.
            loginLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.button_login_layout, null);
            loginLayout.setBackgroundColor(Color.WHITE);

            (new Thread(this)).start();
            return loginLayout;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every step below goes through the activity, so nothing is done until onCreate has
        // captured it.
        if (activity == null) {
            return;
        }

        activity.clearPendingFlag();

        // Resets the activity's retry counter on every resume.
        activity.callRetryCount = 6;

        // For each side, a non-negative button type sets that button's image and action, and a
        // negative one hides both.
        if (activity.navigationFragment != null &&
                this.leftButtonType >= 0 ) {
            activity.navigationFragment.setButtonImage(leftButtonType, NavigationFragment.LEFT);
            activity.navigationFragment.setButtonAction(leftButtonType, NavigationFragment.LEFT);
        }
        if (activity.navigationFragment != null &&
                this.leftButtonType < 0 ) {
            activity.navigationFragment.hideLeftButtonImage(0);
            activity.navigationFragment.hideLeftButtonAction(0);
        }
        if (activity.navigationFragment != null &&
                this.rightButtonType >= 0 ) {
            activity.navigationFragment.setButtonImage(rightButtonType, NavigationFragment.RIGHT);
            activity.navigationFragment.setButtonAction(rightButtonType, NavigationFragment.RIGHT);
        }
        if (activity.navigationFragment != null &&
                this.rightButtonType < 0 ) {
            activity.navigationFragment.hideRightButtonImage(2);
            activity.navigationFragment.hideRightButtonAction(2);
        }
        // The footer and fragment visibility are restored only when the activity has a detail
        // fragment.
        if (activity.detailFragment!= null) {
            activity.showNavigationFooter("FRIENDS,", null);
            activity.setFragmentVisible(true);
        }
    }

    private void setupViews() {
    }

    @Override
    public void run() {
        try {
            // UI calls must run on the main thread, so after the 400 ms wait the work is posted to
            // the main looper. An interrupted sleep or any other exception skips the post, and the
            // dialog and flag are left as they were.
            Thread.sleep(400);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setupViews();

                    activity.showLoadingDialog(false);
                    activity.clearPendingFlag();
                }
            });
        } catch (Exception e) {
        }
    }

    protected void prepare() {
    }
}
