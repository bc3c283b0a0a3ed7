package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One member's unread items, by kind: the ids the drawer counts for its badges.
 */
public class CartStore {
    public List<String> couponIds = new ArrayList<>();
    public List<String> newsIds = new ArrayList<>();
    public List<String> timelineIds = new ArrayList<>();
    public List<String> stampIds = new ArrayList<>();
    public List<String> ticketIds = new ArrayList<>();

    public void release() {
        couponIds = null;
        newsIds = null;
        timelineIds = null;
        stampIds = null;
        ticketIds = null;
    }
}
