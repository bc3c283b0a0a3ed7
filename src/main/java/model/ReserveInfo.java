package model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The member's reservations (RootActivityImpl.dataStore), as the server's reservation list gives
 * them; ReserveFragment edits one of them by its id.
 */
public class ReserveInfo {
    private final List<Item> reserveItems = new ArrayList<>();

    public List<Item> getReserveItems() {
        return reserveItems;
    }

    /** One reservation: its content, start and optional end (null when it has none). */
    public static class Item {
        private final int id;
        private final String content;
        private final Date startTime;
        private final Date endTime;

        public Item(int id, String content, Date startTime, Date endTime) {
            this.id = id;
            this.content = content;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public Date getStartTime() {
            return startTime;
        }

        public Date getEndTime() {
            return endTime;
        }
    }
}
