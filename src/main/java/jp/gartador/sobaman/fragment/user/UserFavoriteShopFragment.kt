/*
 * Lists the user's favorite shops as rows with a check mark, and a tap toggles the favorite
 * through a request to the host. onResume sets up the navigation fragment and then calls
 * refreshList, which counts the favorite shops and records their row range from favoriteStartIndex
 * (inclusive) to favoriteEndIndex (exclusive). The inner adapter uses that range to decide the row
 * count, which rows can be selected, the cell type and the binding. Each row's name, title, check
 * state and id come from SectionTitleProvider, given the position and the range start. A tap on a
 * check row sends FAVORITE_CHANGE and flips the check mark locally.
 */
package jp.gartador.sobaman.fragment.user

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cells.BlankCell
import cells.CellType
import cells.TextArrowCell
import cells.TextCheckCell
import cells.TextValueCell
import jp.gartador.sobaman.R
import jp.gartador.sobaman.RootActivityImpl
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment
import jp.gartador.sobaman.fragment.ui.components.ItemListView
import jp.gartador.sobaman.fragment.ui.components.LayoutParamsFactory
import shop.SectionTitleProvider

class UserFavoriteShopFragment : AbstractCommonFragment() {
    private lateinit var rootActivity: RootActivityImpl
    private lateinit var contentsView: LinearLayout
    private lateinit var listView: ItemListView
    /**
     * This inner adapter reads itemCount and the favorite range straight from this fragment, so
     * refreshList must update them before calling notifyDataSetChanged.
     */
    private lateinit var listAdapter: FavoriteShopAdapter

    /**
     * The number of rows the adapter reports; it is reset to 0 on each refresh.
     */
    private var itemCount = 0
    /**
     * The first favorite row, inclusive. It is -1, with favoriteEndIndex also -1, when no
     * favorites are shown, which makes every range check false.
     */
    private var favoriteStartIndex = 0
    /**
     * One past the last favorite row, so the range excludes it.
     */
    private var favoriteEndIndex = 0

    private lateinit var registerFavoriteShopLayout: ConstraintLayout
    private lateinit var buttonsLinearLayout: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set before the view is built, so requests sent from the list carry this name.
        tag = "UserFavoriteShopFragment"

        rootActivity = activity as RootActivityImpl

        val view: View = inflater.inflate(R.layout.fragment_user_register_favorite_shop, container, false)
        initViews(view)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // クリック制御のフラグのクリア
        rootActivity.clearPendingFlag()

        // ヘッダー・左メニュー・フッター表示
        val navigationFragment = rootActivity.navigationFragment
        if (navigationFragment != null) {
            navigationFragment.setPrimaryMode(1)
            navigationFragment.setSecondaryMode(1)
            navigationFragment.setHeaderMode(4)
            navigationFragment.setFooterMode(4)

            rootActivity.loadDataInBackground(true)
        }

        // 詳細画面は非表示
        if (rootActivity.detailFragment != null) {
            rootActivity.setFragmentVisible(false)
        }

        // Runs on every resume, so favorite changes made elsewhere appear when the screen returns.
        refreshList()
    }

    private fun initViews(rootView: View) {
        registerFavoriteShopLayout = rootView.findViewById<View>(R.id.register_favorite_shop_constraintLayout) as ConstraintLayout


        // リスト表示の設定
        listAdapter = FavoriteShopAdapter(rootActivity)
        contentsView = rootView.findViewById<View>(R.id.contents_linearLayout) as LinearLayout
        listView = ItemListView(rootActivity)
        listView.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        listView.isVerticalScrollBarEnabled = false
        // The list is added inside the contents area at full width and wrap-content height.
        contentsView.addView(listView, LayoutParamsFactory.create(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        listView.adapter = listAdapter
        listView.setOnItemClickListener(object: ItemListView.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // A missing or disabled view ignores the tap.
                if(view == null || !view.isEnabled()) {
                    return
                }

                // Only check rows react; value and blank rows do nothing when tapped.
                if(view is TextCheckCell) {
                    val checked = view.isChecked()
                    // A result of -1 sends no request, and the check mark is left as it is.
                    val favoriteId = SectionTitleProvider.favoriteShopIdAt(position, favoriteStartIndex)
                    if(favoriteId != -1) {
                        val favoriteArgs =  Bundle()
                        // Sends the state the row is about to take, so tapping a checked row sends
                        // FAVORITE_REGIST false and an unchecked one sends true. The check is then
                        // flipped here without waiting for a reply.
                        favoriteArgs.putBoolean("FAVORITE_REGIST", !checked)
                        favoriteArgs.putInt("FAVORITE_ID", favoriteId)
                        callback.onRequest(tag, "FAVORITE_CHANGE", favoriteArgs);
                        view.setChecked(!checked)
                    }
                }
            }
        })

        buttonsLinearLayout = rootView.findViewById<View>(R.id.buttons_linearLayout) as LinearLayout
        // The button area of this layout stays hidden on this screen.
        buttonsLinearLayout.visibility = View.GONE

    }

    private fun refreshList() {
        // When there is no member or registered user, or there are no favorites, itemCount stays 0
        // and the list is empty.
        itemCount = 0

        // お気に入り店舗の取得
        if(RootActivityImpl.appConfig.isMember() or RootActivityImpl.appConfig.isRegistered()) {
            var favoriteCount = 0
            // Favorites are only counted here; the adapter fetches each row's data through
            // SectionTitleProvider.
            for (favoriteShop in RootActivityImpl.favoriteShopManager.getFavoriteShops()) {
                favoriteCount++
            }
            if(favoriteCount > 0) {
                // Example: with 3 favorites, the start is 0, itemCount becomes 3 and the end is 3,
                // so rows 0 to 2 are favorites.
                favoriteStartIndex = itemCount
                itemCount += favoriteCount
                favoriteEndIndex = itemCount
            } else {
                favoriteStartIndex = -1
                favoriteEndIndex = -1
            }
        } else {
            favoriteStartIndex = -1
            favoriteEndIndex = -1
        }

        // Rebinds every row from the new count and range.
        listAdapter.notifyDataSetChanged()
    }

    inner class FavoriteShopAdapter(private val context: Context) :
        ItemListView.ItemListAdapter() {

        /**
         * A row can be selected only when its bound adapter position lies in the favorite range; a
         * null holder cannot.
         */
        override fun isSelectable(holder: RecyclerView.ViewHolder?): Boolean {
            var selectable = false
            if (holder != null) {
                val position = holder.bindingAdapterPosition
                if (favoriteStartIndex <= position && position < favoriteEndIndex) {
                    selectable = true
                }
            }
            return selectable
        }

        override fun getItemCount(): Int {
            return this@UserFavoriteShopFragment.itemCount
        }

        /**
         * Rows in the range get check cells for members or registered users and value cells
         * otherwise. Any other row is NONE_CELL, which onCreateViewHolder builds as a blank cell.
         */
        override fun getItemViewType(position: Int): Int {
            return if (favoriteStartIndex <= position && position < favoriteEndIndex) {
                if (RootActivityImpl.appConfig.isMember() or RootActivityImpl.appConfig.isRegistered()) {
                    CellType.TEXT_CHECK_CELL.code()
                } else {
                    CellType.TEXT_VALUE_CELL.code()
                }
            } else {
                CellType.NONE_CELL.code()
            }
        }

        /**
         * Every cell gets a white background before it is wrapped in the list's view holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = if (viewType == CellType.TEXT_CHECK_CELL.code()) {
                TextCheckCell(context)
            } else if (viewType == CellType.TEXT_ARROW_CELL.code()) {
                TextArrowCell(context)
            } else if (viewType == CellType.TEXT_VALUE_CELL.code()) {
                TextValueCell(context)
            } else {
                BlankCell(context)
            }
            cell.setBackgroundColor(Color.parseColor("#ffffff"))
            return ItemListView.ItemViewHolder(cell)
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int) {
            val viewType = holder.itemViewType
            if (viewType == CellType.TEXT_VALUE_CELL.code()) {
                val cell = holder.itemView as TextValueCell
                // A value row shows the shop name from SectionTitleProvider with an empty value
                // and grey text.
                if (favoriteStartIndex <= position && position < favoriteEndIndex) {
                    val shopName = SectionTitleProvider.favoriteShopNameAt(position, favoriteStartIndex)
                    val showDivider = (position != favoriteEndIndex)
                    cell.bind(shopName, "", showDivider)
                    cell.setTextColor("#bbbbbb")
                }
            } else if (viewType == CellType.TEXT_CHECK_CELL.code()) {
                val cell = holder.itemView as TextCheckCell
                if (favoriteStartIndex <= position && position < favoriteEndIndex) {
                    // The pair holds the row title and whether that row is checked.
                    val favoriteStatus = SectionTitleProvider.titleAndChecked(rootActivity, position, favoriteStartIndex)
                    // Rows whose title is empty are bound without setting the divider color.
                    cell.bind(favoriteStatus.first, favoriteStatus.second, true)
                    if(favoriteStatus.first.isNotEmpty()) {
                        cell.setDividerColor("#DDDDDD")
                    }
                }
            }
        }
    }
}
