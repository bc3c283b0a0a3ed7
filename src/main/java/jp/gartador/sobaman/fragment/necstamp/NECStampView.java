/*
 * Shows or hides the stamp machine's press area and starts the Echoss SDK with the app's license
 * key. initEchoss only begins the start and returns straight away. The SDK's init callback reports
 * true through the listener, and its error callback reports false, so a caller waits for
 * onNfcInitResult before using the machine.
 */
package jp.gartador.sobaman.fragment.necstamp;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.stamp12cm.echosdk.EchossLayout;
import com.stamp12cm.echosdk.EchossManager;

import jp.gartador.sobaman.RootActivityImpl;

/**
 * スタンプ機(Echoss)を押すための領域。スタンプ機を使わない設定では表示しない。
 */
public class NECStampView extends EchossLayout {

    /** スタンプ機の初期化結果と押印の認証結果を受け取る */
    public interface NECStampListener {
        void onNfcInitResult(boolean result);

        void onNfcAuthorized(String code, boolean result);
    }

    public NECStampView(Context context) {
        super(context);
    }

    public NECStampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden area takes no room in the layout.
     */
    public void setEchossMode(boolean enabled) {
        setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * SDKの初期化を始める。結果はlistenerのonNfcInitResultに届くので、ここでは未準備(false)を返す。
     */
    public boolean initEchoss(Activity activity, final NECStampListener listener) {
        EchossManager.initEchossLib(activity, RootActivityImpl.appInfo.getEchossLicenseKey(), false, false, new EchossManager.OnEchossManagerListener() {
            @Override
            public void OnInit(String libVersion, String spVersion) {
                // The library and SP version strings are dropped; the listener learns only that
                // the start succeeded.
                listener.onNfcInitResult(true);
            }

            @Override
            public void OnInitError(String code, String message) {
                listener.onNfcInitResult(false);
            }
        });
        return false;
    }
}
