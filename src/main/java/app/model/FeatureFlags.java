package app.model;

/**
 * The server's switches for the stamp card's buttons (RootActivityImpl.featureFlags).
 */
public class FeatureFlags {
    public boolean qrReaderVisible;
    public boolean nfcButtonVisible;

    public boolean isQrReaderVisible() {
        return qrReaderVisible;
    }

    public boolean isNfcButtonVisible() {
        return nfcButtonVisible;
    }
}
