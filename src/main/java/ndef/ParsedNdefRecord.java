package ndef;

/**
 * The text of one NDEF record.
 */
public class ParsedNdefRecord {

    private final String payload;

    public ParsedNdefRecord(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }
}
