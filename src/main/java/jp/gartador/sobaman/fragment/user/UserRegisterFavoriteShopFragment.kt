/*
 * Shows a list of shops that the user can tick as favorites during registration, then moves on to
 * the next screen. onCreateView binds the views and, when the instance is new, blanks the stored
 * shop-id string. onResume then reloads the stored ids into shopIds and the payment view model,
 * and rebuilds the row layout. That layout lives in fields shared with the inner adapter: rows
 * from checkStart up to but not including checkEnd are shop rows, and arrowPosition marks a
 * category row. Ticking a check row adds or removes that shop in the view model, while Skip clears
 * and saves the selection before navigating.
 */
package jp.gartador.sobaman.fragment.user

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import jp.gartador.sobaman.fragment.ui.components.ButtonStyler
import jp.gartador.sobaman.fragment.ui.components.ItemListView
import jp.gartador.sobaman.fragment.ui.components.LayoutParamsFactory
import app.prefs.AppPreferences
import shop.SectionTitleProvider

class UserRegisterFavoriteShopFragment : AbstractCommonFragment() {

    private lateinit var registerFavoriteShopLayout: ConstraintLayout
    private lateinit var contentsView: LinearLayout
    private lateinit var listView: ItemListView
    private lateinit var listAdapter: ShopListAdapter
    private lateinit var nextButton: Button
    private lateinit var skipButton: Button
    /**
     * Row count reported to the list. Only refreshList sets it, and it is 0 until then.
     */
    private var itemCount = 0
    /**
     * Row index of the category arrow row. refreshList always sets it to -1, which matches no row.
     */
    private var arrowPosition = 0
    /**
     * Start of the half-open shop-row range, paired with checkEnd. A value of -1 for both gives an
     * empty range, since -1..<-1 holds nothing.
     */
    private var checkStart = 0
    private var checkEnd = 0
    /**
     * Shop ids read from preferences. It stays null until the first loadShopIds, and findShopName
     * relies on it through !!.
     */
    private var shopIds: MutableList<Int>? = null

    private lateinit var rootActivity: RootActivityImpl

    /**
     * Reads the fragment's row fields on every call, so refreshList must set them before
     * notifyDataSetChanged for the rows to match.
     */
    inner class ShopListAdapter(private val context: Context) : ItemListView.ItemListAdapter() {

        override fun getItemCount(): Int {
            // The fragment's counter, not the adapter's own getItemCount()
            return this@UserRegisterFavoriteShopFragment.itemCount
        }

        override fun getItemViewType(position: Int): Int {
            // With checkStart 0 and checkEnd 3, positions 0 to 2 are shop rows. They become check
            // cells when favorites or the register flow is on, and value cells otherwise. Any
            // other position that is not the arrow row gets NONE_CELL.
            return if (position in checkStart..<checkEnd) {
                if (RootActivityImpl.appConfig.isFavoriteShopEnabled() or RootActivityImpl.appConfig.isRegisterFlowActive()) {
                    CellType.TEXT_CHECK_CELL.typeId
                } else {
                    CellType.TEXT_VALUE_CELL.typeId
                }
            } else if (position == arrowPosition) {
                CellType.TEXT_ARROW_CELL.typeId
            } else {
                CellType.NONE_CELL.typeId
            }
        }

        /**
         * The arrow row is always enabled. Shop rows are enabled only while the register flow is
         * active, so with just favorites on they are shown but disabled. A null holder counts as
         * disabled.
         */
        override fun isItemEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            if (holder != null) {
                val pos = holder.bindingAdapterPosition
                if (pos != arrowPosition) {
                    val isRegistering: Boolean = RootActivityImpl.appConfig.isRegisterFlowActive()
                    if (!((pos in checkStart..<checkEnd) and isRegistering)) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val cell: View
            // コンテンツを作成
            when (viewType) {
                CellType.TEXT_CHECK_CELL.typeId -> {
                    cell = TextCheckCell(context)
                }
                CellType.TEXT_ARROW_CELL.typeId -> {
                    cell = TextArrowCell(context)
                }
                CellType.TEXT_VALUE_CELL.typeId -> {
                    cell = TextValueCell(context)
                }
                else -> {
                    cell = BlankCell(context)
                }
            }
            cell.setBackgroundColor(Color.parseColor("#ffffff"))
            return ItemListView.ItemViewHolder(cell)
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            when (holder.itemViewType) {
                CellType.TEXT_CHECK_CELL.typeId -> {
                    val cell = holder.itemView as TextCheckCell
                    if (position in checkStart..<checkEnd) {
                        // The provider gets the range start so it can map the row to a shop. An
                        // empty name skips binding for that row.
                        val nameAndPicked = SectionTitleProvider.shopNameAndPicked(rootActivity, position, checkStart)
                        if (nameAndPicked.first.isNotEmpty()) {
                            cell.bind(
                                nameAndPicked.first,
                                nameAndPicked.second,
                                true
                            )
                            cell.setDividerColor("#DDDDDD")
                        }
                    }
                }

                CellType.TEXT_VALUE_CELL.typeId -> {
                    val cell = holder.itemView as TextValueCell
                    if (
                        RootActivityImpl.appConfig.isFavoriteShopEnabled() and (position in checkStart..<checkEnd)
                    ) {
                        // The name comes from findShopName, which looks up the stored id for this
                        // row among the shop categories.
                        cell.bind(
                            findShopName(position),
                            "",
                            position != checkEnd
                        )
                        cell.setTextColor("#bbbbbb")
                    }
                }
                CellType.TEXT_ARROW_CELL.typeId -> {
                    // カテゴリ
                    val cell = holder.itemView as TextArrowCell
                    if (position == arrowPosition) {
                        cell.bind(
                            getString(R.string.setting_user_register_shop_text),
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * The first call only creates the list. Later calls also clear the view model so the stored
     * ids are not added to it twice.
     */
    private fun loadShopIds() {
        if (shopIds == null) {
            shopIds = mutableListOf()
        } else {
            shopIds?.clear()
            rootActivity.paymentViewModel.clearShops()
        }
        val storedShopIds = AppPreferences.getInstance(rootActivity).getShopId(rootActivity.appId)

        // A blank string, as written by onCreateView on first creation, leaves both the list and
        // the view model without shops.
        if (storedShopIds.isNullOrBlank()) {
            return
        }
        // Entries that are empty or not all digits are dropped, so "3,,x,7" yields 3 and 7 in both
        // places.
        storedShopIds.split(",").forEach {
            if (it.isNotEmpty() and TextUtils.isDigitsOnly(it)) {
                shopIds?.add(it.toInt())
                rootActivity.paymentViewModel.addShop(it.toInt())
            }
        }
    }

    /**
     * Only shop rows are laid out. With favorites or the register flow on and 4 shop infos,
     * checkStart is 0, checkEnd is 4 and itemCount is 4. With no shops, or both flags off, the
     * range is -1 to -1 and itemCount stays 0, so the list is empty.
     */
    private fun refreshList() {
        itemCount = 0
        var checkCount = 0
        if (
            RootActivityImpl.appConfig.isFavoriteShopEnabled() or RootActivityImpl.appConfig.isRegisterFlowActive()
        ) {
            // 店舗
            RootActivityImpl.shopHelper.getShopInfos().forEach {
                checkCount++
            }
            if (checkCount > 0) {
                arrowPosition = -1
                checkStart = itemCount
                itemCount += checkCount
                checkEnd = itemCount
            } else {
                arrowPosition = -1
                checkStart = -1
                checkEnd = -1
            }
        } else {
            arrowPosition = -1
            checkStart = -1
            checkEnd = -1
        }

        listAdapter.notifyDataSetChanged()
    }

    /**
     * Maps a row to an index in shopIds, then scans the shop categories for a matching id. With
     * checkStart 0 and shopIds [5, 9], row 1 looks up id 9, while row 2 is past the list and gets
     * an empty name, as does an id with no matching category.
     */
    private fun findShopName(position: Int): String {
        val targetPos = position - checkStart
        val shopCategories = RootActivityImpl.shopCategoryHelper.getShopCategories()
        if (targetPos > shopIds!!.size - 1) {
            return ""
        }

        for (i in shopCategories.indices) {
            if (shopCategories[i].id == shopIds!![targetPos]) {
                return RootActivityImpl.shopCategoryHelper.getShopCategories()[i].name
            }
        }
        return ""
    }

    private fun bindViews(rootView: View) {
        registerFavoriteShopLayout = rootView.findViewById(R.id.register_favorite_shop_constraintLayout)

        listAdapter = ShopListAdapter(rootActivity)
        contentsView =
            rootView.findViewById(R.id.contents_linearLayout)
        listView = ItemListView(rootActivity)
        listView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        listView.isVerticalScrollBarEnabled = false
        contentsView.addView(
            listView,
            LayoutParamsFactory.create(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        listView.setAdapter(listAdapter)
        listView.setOnItemClickListener(object :
            ItemListView.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Null or disabled views are ignored.
                if (view == null) {
                    return
                }
                if (!view.isEnabled) {
                    return
                }


                // The arrow row opens the category screen, with memberToShop telling it the
                // request came from here.
                if (position == arrowPosition) {
                    val bundle = Bundle()
                    bundle.putBoolean("memberToShop", true);
                    callback.onMoveRequest(tag, "move_category", bundle)
                } else {
                    if (view is TextCheckCell) {
                        // The state is read before it is flipped. An unchecked cell adds its
                        // shop and a checked one removes it. With shopId -1 the view
                        // model is left unchanged, but the box still toggles.
                        val isChecked = view.isChecked
                        val shopId = SectionTitleProvider.shopIdAt(position, checkStart)
                        if (!isChecked) {
                            // 未チェック
                            if (shopId != -1) {
                                rootActivity.paymentViewModel.addShop(shopId)
                            }
                        } else {
                            if (shopId != -1) {
                                rootActivity.paymentViewModel.removeShop(shopId)
                            }
                        }
                        view.setChecked(!isChecked)
                    }
                }
            }
        })

        nextButton = rootView.findViewById(R.id.next_button)
        ButtonStyler.applyStyle(rootActivity, nextButton)
        // Next moves on without touching the selection. New users go to the introduction guide,
        // and others go to the register confirmation.
        nextButton.setOnClickListener {
            callback.onMoveRequest(
                tag, if (RootActivityImpl.appConfig.isNewUser()) {
                    "move_introduction_guide"
                } else {
                    "move_user_register_confirm"
                }, null
            )
        }

        skipButton = rootView.findViewById(R.id.skip_button)
        // Skip empties the selection and saves it, then navigates the same way as Next.
        skipButton.setOnClickListener {
            rootActivity.paymentViewModel.clearShops()
            rootActivity.paymentViewModel.saveShops()
            callback.onMoveRequest(
                tag, if (RootActivityImpl.appConfig.isNewUser()) {
                    "move_introduction_guide"
                } else {
                    "move_user_register_confirm"
                }, null
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The hosting activity must be a RootActivityImpl. It is kept here because onResume and
        // the adapter need it after this point.
        rootActivity = (activity as RootActivityImpl?)!!
        // shopIds is still null only before the first onResume of this instance. So the stored ids
        // are blanked once per instance, and not again when the view is recreated later.
        if (shopIds == null) {
            val pref = AppPreferences.getInstance(rootActivity)
            val appId = rootActivity.appId
            pref.setShopId(appId, "")
        }

        val rootView = inflater.inflate(
            R.layout.fragment_user_register_favorite_shop,
            container, false
        )
        bindViews(rootView)

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The view modes and the background load apply only when a main fragment exists.
        rootActivity.clearPendingFlag()

        rootActivity.mainFragment?.let { fragment ->
            fragment.setViewMode(1)
            fragment.setSortMode(1)
            fragment.setFilterMode(4)
            fragment.setGroupMode(4)

            rootActivity.loadDataInBackground(true)
        }
        rootActivity.detailFragment?.let { detail ->
            rootActivity.setFragmentVisible(false)
        }

        // shopIds must be loaded before refreshList triggers the rebind, because value rows read
        // it through findShopName.
        loadShopIds()
        refreshList()
    }
}
