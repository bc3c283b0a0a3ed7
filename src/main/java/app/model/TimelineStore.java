package app.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The member's timeline (history) the server sends (RootActivityImpl.timelineStore): its entries
 * oldest first. No reader of the server's reply is here, so the list is filled by
 * whoever has the entries.
 */
public class TimelineStore {

    /** One entry: a shop's message, or the member's own post (type "user"). Photo ids of 0 or less mean none. */
    public static class TimelineEntry {
        public int id;
        public Date date = new Date();
        public String type = "";
        public String text = "";
        public int photoId1, photoId2, photoId3, photoId4;

        public int getId() {
            return id;
        }

        public Date getDate() {
            return date;
        }

        public String getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public int getPhotoId1() {
            return photoId1;
        }

        public int getPhotoId2() {
            return photoId2;
        }

        public int getPhotoId3() {
            return photoId3;
        }

        public int getPhotoId4() {
            return photoId4;
        }
    }

    private final List<TimelineEntry> entries = new ArrayList<>();

    public List<TimelineEntry> getEntries() {
        return entries;
    }
}
