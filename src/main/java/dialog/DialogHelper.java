/*
 * Shows a dialog that reads an NFC tag. While it is started, a local broadcast receiver waits for
 * ACTION_FINISH_READ_NFC, and while it is resumed, reader mode is on for NFC-A, B, F and V tags.
 * Each discovered tag's cached NDEF message is queued to NFCReadService as job work. The
 * broadcast's "result" extra goes to the listener and closes the dialog. The listener also hears
 * when the device has no NFC or NFC is off.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.fragment.nfc.NFCReadService;

/**
 * NFCタグ読み取りダイアログ。表示中はNFCリーダーを有効にし、読み取ったタグをNFCReadServiceに渡して、
 * その結果(ブロードキャスト)をリスナーに返す。
 */
public class DialogHelper extends DialogFragment implements NfcAdapter.ReaderCallback {

    public interface DialogHelperListener {
        /** 読み取ったタグのテキスト */
        void onTagRead(String text);

        /** NFC非対応端末 */
        void showNfcUnavailable();

        /** NFCが無効 */
        void showNfcSettingsDialog();
    }

    public static final String ACTION_FINISH_READ_NFC = "android.biz.action.FINISH_READ_NFC";
    static final int JOB_ID = 4950;

    /**
     * Set only by newInstance; a dialog created another way has none, so every call on it checks
     * for null.
     */
    private DialogHelperListener listener;
    /**
     * Captured in onStart so that onTagDiscovered can queue work without using the fragment's own
     * context.
     */
    private Context appContext;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onTagRead(intent.getStringExtra("result"));
            }
            // The dismissal tolerates state loss, since the broadcast can arrive after the
            // activity has saved its state.
            dismissAllowingStateLoss();
        }
    };

    public static DialogHelper newInstance(DialogHelperListener listener) {
        DialogHelper dialog = new DialogHelper();
        dialog.listener = listener;
        return dialog;
    }

    public void showDialog(FragmentTransaction transaction) {
        show(transaction, "NFCDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_nfc_read_title)
                .setMessage(R.string.dialog_nfc_read_message)
                .setNegativeButton(R.string.dialog_button_close, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        appContext = requireContext().getApplicationContext();
        // Registering here and unregistering in onStop pair up, so the receiver is live only while
        // the dialog is started.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, new IntentFilter(ACTION_FINISH_READ_NFC));
    }

    @Override
    public void onResume() {
        super.onResume();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getActivity());
        // No adapter means the device has no NFC, and an adapter that is off leads to the settings
        // prompt; reader mode is enabled only in the remaining case.
        if (adapter == null) {
            if (listener != null) listener.showNfcUnavailable();
        } else if (!adapter.isEnabled()) {
            if (listener != null) listener.showNfcSettingsDialog();
        } else {
            adapter.enableReaderMode(getActivity(), this, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
                    | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V, null);
        }
    }

    @Override
    public void onPause() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getActivity());
        // Mirrors onResume: reader mode is disabled only when an enabled adapter exists.
        if (adapter != null && adapter.isEnabled()) {
            adapter.disableReaderMode(getActivity());
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
        super.onStop();
    }

    /** 読み取ったタグのNDEFメッセージをNFCReadServiceに渡す */
    @Override
    public void onTagDiscovered(Tag tag) {
        Ndef ndef = Ndef.get(tag);
        // A tag without NDEF support, or one with no cached NDEF message, puts a null message into
        // the intent.
        NdefMessage message = ndef == null ? null : ndef.getCachedNdefMessage();
        Intent intent = new Intent();
        intent.putExtra("message", message);
        // enqueueWork needs the same job id on every call for one service; the application context
        // outlives this dialog.
        JobIntentService.enqueueWork(appContext, NFCReadService.class, JOB_ID, intent);
    }
}
