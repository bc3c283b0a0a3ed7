/*
 * Reads NFC data handed in through an intent and reports it back as a local broadcast.
 * onHandleWork runs processIntent on a separate thread and waits for that thread. processIntent
 * takes the NdefMessage from the intent and passes it to readNfcMessage. readNfcMessage joins the
 * record payloads into one string and gives it to broadcastResult, which sends it under
 * DialogHelper.ACTION_FINISH_READ_NFC.
 */
package jp.gartador.sobaman.fragment.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import dialog.DialogHelper;
import ndef.NdefMessageParser;
import ndef.ParsedNdefRecord;

/**
 * 外部からインテントを受け取り、NFCを読み取るサービスクラス
 * <p>
 * intentを受け取る側のActivityにbroadcast受信側を記述し受け取る
 * </p>
 */
public class NFCReadService extends JobIntentService {

    /**
     * 外部からのintentを受け取るメソッド
     *
     * @param intent 外部から受け取ったインテント
     */
    @Override
    protected void onHandleWork(final Intent intent) {
        if (intent != null) {
            //NFC読み取りを別スレッドで処理
            Thread th = new Thread(new Runnable() {

                // Reading runs on its own thread, and onHandleWork waits for it so the broadcast
                // is sent before the work finishes.
                @Override
                public void run() {
                    processIntent(intent);
                }
            });
            th.start();
            try {
                th.join();
            } catch (InterruptedException e) {
                // If the wait is interrupted, onHandleWork returns while the reader thread may
                // still be running, so the broadcast can arrive later. Restoring the interrupt
                // flag lets code further up see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 読み取ったNFCの情報を文字列に変換して結果を送信するメソッド
     *
     * @param message NFCの読み取り情報
     */
    public void readNfcMessage(NdefMessage message) {
        // The builder starts empty, so a null message still sends a broadcast, with an empty
        // string as the result.
        StringBuilder stringBuilder = new StringBuilder();
        if (message != null) {
            //読み取ったNFCの情報を収める変数
            List<ParsedNdefRecord> records = NdefMessageParser.parse(message);
            int size = records.size();

            // Payloads are joined in record order with no separator, e.g. "ab" and "cd" give
            // "abcd".
            for (int i = 0; i < size; i++) {
                ParsedNdefRecord record = records.get(i);
                String payload = record.getPayload();
                stringBuilder.append(payload);
            }
        }
        //処理結果を送信する
        broadcastResult(stringBuilder.toString());
    }

    /**
     * インテントからNFCの情報を取り出して読み取る処理
     *
     * @param intent 読み取り対象のインテント
     */
    public void processIntent(Intent intent) {
        //NFCの情報を収める
        NdefMessage message = intent.getParcelableExtra("message");
        //NFCのデータを読み取る
        readNfcMessage(message);
    }

    /**
     * 処理結果を送信するメソッド
     *
     * @param result 送信するデータ
     */
    public void broadcastResult(String result) {
        Intent intent = new Intent();
        intent.setAction(DialogHelper.ACTION_FINISH_READ_NFC);
        intent.putExtra("result", result);
        // A local broadcast reaches only receivers registered in this app's process, and the
        // string is stored under the "result" extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
