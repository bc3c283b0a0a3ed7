package app.model;

import org.json.JSONArray;

/**
 * The server's settings for web pages, barcodes and the settings screen's optional rows
 * (RootActivityImpl.webConfig).
 */
public class WebConfig {
    public String barcodeType = "";
    public boolean externalMode;
    public boolean transcodeEnabled;
    public boolean gnoteEnabled;
    public boolean omiseSearchEnabled;
    public boolean promoEnabledA;
    public boolean promoEnabledB;
    public JSONArray specialUrls = new JSONArray();

    public String getBarcodeType() {
        return barcodeType;
    }

    public boolean isExternalMode() {
        return externalMode;
    }

    public boolean isTranscodeEnabled() {
        return transcodeEnabled;
    }
}
