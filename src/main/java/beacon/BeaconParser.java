package beacon;

import app.info.TimedEntry;

/**
 * Reads an iBeacon advertisement (scan record): Apple's manufacturer data 4C 00 02 15, then the
 * 16-byte proximity UUID, major, minor and the measured power. The entry holds the UUID as tag,
 * major as name, minor as value and the measured power as count; a record that is no iBeacon gives
 * empty strings and 0.
 */
public class BeaconParser {

    public TimedEntry parse(byte[] scanRecord) {
        if (scanRecord != null) {
            for (int i = 0; i + 25 <= scanRecord.length; i++) {
                if ((scanRecord[i] & 0xff) == 0x4c && scanRecord[i + 1] == 0x00
                        && scanRecord[i + 2] == 0x02 && scanRecord[i + 3] == 0x15) {
                    StringBuilder uuid = new StringBuilder();
                    for (int j = 0; j < 16; j++) {
                        if (j == 4 || j == 6 || j == 8 || j == 10) {
                            uuid.append('-');
                        }
                        uuid.append(String.format("%02X", scanRecord[i + 4 + j] & 0xff));
                    }
                    int major = ((scanRecord[i + 20] & 0xff) << 8) | (scanRecord[i + 21] & 0xff);
                    int minor = ((scanRecord[i + 22] & 0xff) << 8) | (scanRecord[i + 23] & 0xff);
                    return new TimedEntry(uuid.toString(), String.valueOf(major), String.valueOf(minor), scanRecord[i + 24]);
                }
            }
        }
        return new TimedEntry("", "", "", 0);
    }
}
