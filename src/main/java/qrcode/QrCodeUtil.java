package qrcode;

import android.content.Context;

import jp.gartador.sobaman.common.method.BitmapScaler;

/**
 * Reads a stamp QR code (or NFC tag) text.
 */
public class QrCodeUtil {

    /**
     * The QR code id the text holds when it is one of the app's stamp QR codes
     * (appInfo.getQrStampList()), else "-1".
     */
    public static String getQrCodeId(Context context, String text) {
        return BitmapScaler.lookupStampId(context, text);
    }
}
