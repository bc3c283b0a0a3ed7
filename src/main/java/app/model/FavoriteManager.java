package app.model;

import java.util.ArrayList;

/**
 * The member's favourite shops, by shop id, as the server lists them (RootActivityImpl.adStore).
 */
public class FavoriteManager {
    public ArrayList<Integer> ids = new ArrayList<>();

    /** The favourite shops' ids, under the name the settings screen uses. */
    public ArrayList<Integer> getCategoryIds() {
        return ids;
    }
}
