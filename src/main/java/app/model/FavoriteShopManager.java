package app.model;

import java.util.ArrayList;

/**
 * The user's favourite shops (RootActivityImpl.favoriteShopManager), as the server gives them.
 */
public class FavoriteShopManager {
    private final ArrayList<ShopCategoryParser> favoriteShops = new ArrayList<>();

    public ArrayList<ShopCategoryParser> getFavoriteShops() {
        return favoriteShops;
    }
}
