package app.model;

/**
 * The stamp count text the server gives for the card (RootActivityImpl.stampCountInfo).
 */
public class StampCountInfo {
    public String countText = "";

    public String getCountText() {
        return countText;
    }
}
