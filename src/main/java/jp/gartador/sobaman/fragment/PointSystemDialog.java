/*
 * Shows the point system notice as an AlertDialog with only a title and one close button.
 */
package jp.gartador.sobaman.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.gartador.sobaman.R;

/**
 * ポイントシステムのダイアログ。会員バーコードのタップで開きます (引数 TYPE = "POINT_SYSTEM")。
 */
public class PointSystemDialog extends DialogFragment {

    public static PointSystemDialog newInstance() {
        return new PointSystemDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener still closes the dialog on tap, as AlertDialog dismisses itself after
        // any button press.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.point_system_title)
                .setPositiveButton(R.string.dialog_button_close, null)
                .create();
    }
}
