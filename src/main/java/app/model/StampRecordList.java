/*
 * Maps beacons to stamps: each record pairs a beacon id with a Stamp built from the stamp id it is
 * given, and the public list keeps the records in the order they are added.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The beacon stamps from the server (RootActivityImpl.stampRecordList): which stamp each beacon
 * gives.
 */
public class StampRecordList {

    public List<StampRecord> records = new ArrayList<>();

    public static class Stamp {
        public int stampId;

        public Stamp(int stampId) {
            this.stampId = stampId;
        }

        public int getStampId() {
            return stampId;
        }
    }

    public static class StampRecord {
        public int beaconId;
        public Stamp stamp;

        /**
         * A new Stamp is made for each record, so two records with the same stamp id hold separate
         * Stamp objects.
         */
        public StampRecord(int beaconId, int stampId) {
            this.beaconId = beaconId;
            this.stamp = new Stamp(stampId);
        }

        public int getBeaconId() {
            return beaconId;
        }

        public Stamp getStamp() {
            return stamp;
        }
    }

    public List<StampRecord> getRecords() {
        return records;
    }
}
