package shop

import jp.gartador.sobaman.RootActivityImpl

/**
 * Maps a row of a shop list to its shop: its id, its name and whether it is ticked. The rows from
 * start on list the shops (RootActivityImpl.shopHelper) or the favourite shops
 * (RootActivityImpl.favoriteShopManager) in order.
 */
object SectionTitleProvider {
    private fun shopAt(position: Int, start: Int) =
        RootActivityImpl.shopHelper.getShopInfos().getOrNull(position - start)

    private fun favoriteAt(position: Int, start: Int) =
        RootActivityImpl.favoriteShopManager.getFavoriteShops().getOrNull(position - start)

    /** The shop's name and whether it is among the shops picked for the sign-up. */
    fun shopNameAndPicked(activity: RootActivityImpl, position: Int, start: Int): Pair<String, Boolean> {
        val shop = shopAt(position, start) ?: return Pair("", false)
        return Pair(shop.name, activity.paymentViewModel.shopIds.contains(shop.id))
    }

    /** The shop's id, or -1 for a row without one. */
    fun shopIdAt(position: Int, start: Int): Int = shopAt(position, start)?.id ?: -1

    /** The favourite shop's id, or -1 for a row without one. */
    fun favoriteShopIdAt(position: Int, start: Int): Int = favoriteAt(position, start)?.id ?: -1

    fun favoriteShopNameAt(position: Int, start: Int): String = favoriteAt(position, start)?.name ?: ""

    /** The favourite shop's name, ticked while it is a favourite. */
    fun titleAndChecked(activity: RootActivityImpl, position: Int, start: Int): Pair<String, Boolean> {
        val shop = favoriteAt(position, start) ?: return Pair("", false)
        return Pair(shop.name, true)
    }
}
