package app.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings from the server that the home screen reads: its slides, the web page URLs
 * and the client keys of the register page.
 */
public class AppInfo {
    public List<SlideItem> slideItems = new ArrayList<>();
    public String subscriptionCode = "";
    public boolean registerRequired;
    public String registerUrl = "";
    public String freePageFlag = "";
    public boolean freePageEnabled;
    public boolean memberWebEnabled;
    public String memberWebUrl = "";
    public String clientId = "";
    public String clientSecret = "";
    public boolean storeTokenEnabled;

    /** One image of the home screen's slideshow. */
    public static class SlideItem {
        public String imageUrl;

        public SlideItem(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public List<SlideItem> getSlideItems() {
        return slideItems;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public boolean isRegisterRequired() {
        return registerRequired;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public String getFreePageFlag() {
        return freePageFlag;
    }

    public boolean isFreePageEnabled() {
        return freePageEnabled;
    }

    public boolean hasMemberWebUrl() {
        return memberWebEnabled;
    }

    public String getMemberWebUrl() {
        return memberWebUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    /** Whether store pages get the store token header. */
    public boolean useStoreToken() {
        return storeTokenEnabled;
    }

    // ---- In-app browser and code scanners ----

    /** Store pages: the URL prefixes of the member store and the store's own page. */
    public List<String> memberPrefixes = new ArrayList<>();
    public String storeUrl = "";
    /** The app's QR stamps: each QR code id with the stamp it gives. */
    public List<StampEntry> qrStampList = new ArrayList<>();

    // ---- Stamp card (StampFragment) ----

    public int stampPlusId;
    public boolean qrEnabled;
    public boolean rankUp;
    /** The stamp device (Echoss) and its licence key. */
    public boolean echossEnabled;
    public String echossLicenseKey = "";
    public boolean loggedIn;

    public static class StampEntry {
        public int qrCodeId;
        public int stampId;

        public StampEntry(int qrCodeId, int stampId) {
            this.qrCodeId = qrCodeId;
            this.stampId = stampId;
        }

        public int getQrCodeId() {
            return qrCodeId;
        }

        public int getStampId() {
            return stampId;
        }
    }

    /** The register page, which gets the client headers (as on the home screen). */
    public String getPalletApiUrl() {
        return getRegisterUrl();
    }

    public boolean isBizStoreEnabled() {
        return useStoreToken();
    }

    public List<String> getMemberPrefixes(Context context) {
        return memberPrefixes;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public List<StampEntry> getQrStampList() {
        return qrStampList;
    }

    public int getStampPlusId() {
        return stampPlusId;
    }

    public boolean isQrEnabled() {
        return qrEnabled;
    }

    public boolean isRankUp() {
        return rankUp;
    }

    public boolean isEchossEnabled() {
        return echossEnabled;
    }

    public String getEchossLicenseKey() {
        return echossLicenseKey;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
