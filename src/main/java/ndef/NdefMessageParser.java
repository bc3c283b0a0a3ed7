package ndef;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns the records of an NDEF message into texts: a well-known text record gives its text, a URI
 * record its URI, any other record its payload bytes as UTF-8.
 */
public class NdefMessageParser {

    public static List<ParsedNdefRecord> parse(NdefMessage message) {
        List<ParsedNdefRecord> records = new ArrayList<>();
        for (NdefRecord record : message.getRecords()) {
            records.add(new ParsedNdefRecord(textOf(record)));
        }
        return records;
    }

    private static String textOf(NdefRecord record) {
        byte[] payload = record.getPayload();
        if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)
                && payload.length > 0) {
            // status byte: bit 7 UTF-16, bits 0-5 the length of the language code that follows
            Charset charset = (payload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
            int languageLength = payload[0] & 0x3f;
            return new String(payload, 1 + languageLength, payload.length - 1 - languageLength, charset);
        }
        Uri uri = record.toUri();
        if (uri != null) {
            return uri.toString();
        }
        return new String(payload, StandardCharsets.UTF_8);
    }
}
