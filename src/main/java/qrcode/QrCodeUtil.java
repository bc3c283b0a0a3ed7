package qrcode;

import android.content.Context;

import app.model.AppInfo;
import jp.gartador.sobaman.RootActivityImpl;

/**
 * Reads a stamp QR code (or NFC tag) text.
 */
public class QrCodeUtil {

    /**
     * The QR code id the text holds when it is one of the app's stamp QR codes
     * (appInfo.getQrStampList()), else "-1".
     */
    public static String getQrCodeId(Context context, String text) {
        if (text != null) {
            String id = text.trim();
            for (AppInfo.StampEntry entry : RootActivityImpl.appInfo.getQrStampList()) {
                if (String.valueOf(entry.getQrCodeId()).equals(id)) {
                    return id;
                }
            }
        }
        return "-1";
    }
}
