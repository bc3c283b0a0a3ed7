package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite shops (RootActivityImpl.favoriteManager, adStore), as the server's favourite
 * list gives them (parsed like ShopInfoParser), and their ids.
 */
public class FavoriteManager extends ShopInfoParser {

    public ArrayList<ShopInfoParser> getFavorites() {
        return getShops();
    }

    public List<Integer> getFavoriteIds() {
        List<Integer> ids = new ArrayList<>();
        for (ShopInfoParser shop : getShops()) {
            ids.add(shop.getId());
        }
        return ids;
    }

    /** The favourite shops' ids, under the name the settings screen uses. */
    public List<Integer> getCategoryIds() {
        return getFavoriteIds();
    }
}
