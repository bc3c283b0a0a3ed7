package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The member's stamp card from the server (RootActivityImpl.stampInfoSource): the stamps on it in
 * order, and by member code ("regular" where the member has none) the card's grid layout name
 * ("5×5", "3×1", ...), its sheet image path (under the store folder) and its explanation text.
 */
public class StampInfoSource {

    public List<StampInfo> stamps = new ArrayList<>();
    public Map<String, String> gridLayoutNames = new HashMap<>();
    public Map<String, String> stampImagePaths = new HashMap<>();
    public Map<String, String> explainTexts = new HashMap<>();

    /**
     * One stamp: its type ("install", "introduce", "beacon.<beacon id>", "StampPlus", "QR",
     * "qr,<QR code id>", else a plain stamp), the QR code id of a "QR" stamp and its label.
     */
    public static class StampInfo {
        public String type;
        public int qrCodeId;
        public String label;

        public StampInfo(String type, int qrCodeId, String label) {
            this.type = type;
            this.qrCodeId = qrCodeId;
            this.label = label;
        }

        public int getQrCodeId() {
            return qrCodeId;
        }

        public String getLabel() {
            return label;
        }
    }

    public int getStampCount() {
        return stamps.size();
    }

    public StampInfo getStampInfo(int index) {
        return stamps.get(index);
    }

    public String getStampType(int index) {
        return stamps.get(index).type;
    }

    public String getGridLayoutName(String memberCode) {
        return gridLayoutNames.get(memberCode);
    }

    public String getStampImagePath(String memberCode) {
        return stampImagePaths.getOrDefault(memberCode, "");
    }

    public String getExplainText(String memberCode) {
        return explainTexts.getOrDefault(memberCode, "");
    }
}
