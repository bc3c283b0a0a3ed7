/*
 * Builds a screen listing shops as hand-made rows in a RecyclerView. Which shops appear depends on
 * the arguments: a category id, a comma-separated id string kept in AppPreferences, the favorite
 * manager's ids, or every shop for a map search. onCreate reads the arguments and shows the
 * loading dialog. onCreateView inflates the layout once and starts a thread that, 300 ms later,
 * posts showContent to the main thread to build the header and the list; when the view is reused,
 * refreshList runs after 400 ms instead. Each row may download its own photo and handles star
 * taps, either by rewriting the stored id string or by sending FAVORITE_CHANGE and polling the
 * favorite manager every 200 ms.
 */
package jp.gartador.sobaman.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import image.ImageDownloader;
import app.model.ShopCategoryParser;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.BitmapScaler;

public class ShopListFragment extends AbstractCommonFragment implements Runnable, ImageDownloader.BitmapLoadListener {

    /**
     * Kept across onCreateView calls so a returning fragment reuses the built view tree; onDestroy
     * clears it, which forces a fresh inflate next time.
     */
    View rootView;
    RecyclerView recyclerView;
    /**
     * Created in setupContent; refreshList, rebuildFavoriteList and removeShopFromList call
     * setShops on it, so they rely on setupContent having run first.
     */
    ShopAdapter adapter;
    /**
     * The shops currently meant to be shown. The adapter keeps its own copy, so clearing or
     * refilling this list changes nothing on screen until setShops is called again.
     */
    List<ShopCategoryParser> filteredShops = new ArrayList<>();

    /**
     * When true, loadNextImage returns at once, rows drop bitmaps that arrive, and the
     * fragment-level onBitmapLoaded empties the image queue.
     */
    boolean paused = false;

    /**
     * Set by a cast in onCreate and used by almost every method, so those methods assume onCreate
     * has already run.
     */
    RootActivityImpl activity;

    /**
     * Read from CATEGORY_ID in setupContent. A negative value selects the stored-id or favorite
     * list; zero or more selects a category match, or every shop for a map search.
     */
    int categoryId;
    String categoryShop;
    /**
     * Copied from the CategoryToShop argument. In this mode favorites live in the stored
     * comma-separated string and tapping a row does not navigate.
     */
    boolean fromCategory;

    /**
     * Counts exceptions in the fragment-level onBitmapLoaded; once it reaches 5, loadNextImage
     * drops the head of the queue and resets the count to zero.
     */
    public int retryCount = 0;
    /**
     * Queue for the fragment-level loader. Only the entry at index 0 is requested, so images load
     * one after another.
     */
    private ArrayList<PendingImage> pendingImages = new ArrayList<>();
    /**
     * Fetched again from shopManager in setupContent and refreshList; rebuildFavoriteList matches
     * ids against whatever was fetched last.
     */
    ArrayList<ShopCategoryParser> allShops = new ArrayList<>();
    /**
     * Empty when no argument is given. The value "search_map" shows every shop with a distance
     * label and a fixed header text.
     */
    String searchType = "";
    /**
     * Set when the list was built from a non-empty favorite id list. A confirmed removal then
     * rebuilds the list instead of switching the star.
     */
    public boolean showingFavorites = false;
    /**
     * Set only by setupContent in stored-id mode. In that case removing a favorite takes the row
     * out of the list instead of switching its star.
     */
    private boolean shopListFiltered = false;

    Resources resources;
    /**
     * Written on the main thread by the confirmation callbacks and read by the polling threads.
     * Each favorite or unfavorite request resets it to false, and a confirmed change sets it to
     * true, which ends the poll.
     */
    boolean favoriteChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentName = "ShopFragment";

        // Without arguments, fromCategory is false and searchType keeps its empty default.
        // getString with a default also covers a bundle that lacks TYPE_SEARCH.
        Bundle args = getArguments();
        if (args != null) {
            fromCategory = args.getBoolean("CategoryToShop");
            searchType = args.getString("TYPE_SEARCH", "");
        } else {
            fromCategory = false;
        }

        // The host must be a RootActivityImpl; any other activity makes this cast throw
        // ClassCastException.
        activity = (RootActivityImpl) getActivity();
        activity.isTopPage = false;

        activity.sNowDetail = true;
        activity.clearPendingFlag();
        // Must come after fromCategory is read from the arguments, because applyCategoryFlag
        // copies that field to the activity.
        applyCategoryFlag();

        resources = getActivity().getResources();
        // Stays visible until showContent runs after the delayed build started in onCreateView.
        activity.showLoadingDialog(true);
    }

    /**
     * Copies fromCategory into activity.categoryToShop. The value is only correct once onCreate
     * has read the arguments.
     */
    public void applyCategoryFlag() {
        activity.categoryToShop = fromCategory;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused view may still be attached to its old container. A View can have only one
        // parent, so it is detached before being returned for the new container to add.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);

            // The list already exists here, so only refreshList runs again, 400 ms later on the
            // main thread, to pick up shops or favorites that changed while the fragment was away.
            new Thread(() -> scheduleRefresh()).start();
            return rootView;
        }

        // The view is inflated and the content built when there is no view to reuse. The 300 ms
        // delayed run() fills in the list and hides the loading dialog shown in onCreate.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shop, container, false);
            // The same color as the spacer under each row, so the gaps between rows blend into the
            // page.
            rootView.setBackgroundColor(Color.parseColor("#f3f0ea"));
            new Thread(this).start();
        }
        return rootView;
    }

    /**
     * Runs on the thread started in onCreateView. It sleeps there rather than on the main thread,
     * then hands showContent to the main looper because views may only be changed on the main
     * thread.
     */
    @Override
    public void run() {
        try {
            Thread.sleep(300);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> showContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread. Both branches hide the loading dialog that onCreate showed.
     */
    private void showContent() {
        // A screen left before the build only hides the loading dialog.
        if (rootView == null) {
            activity.showLoadingDialog(false);
            return;
        }
        setupContent();
        activity.showLoadingDialog(false);
    }

    private void setupContent() {
        // Every pixel size in the header and the rows is a base number times this product, e.g.
        // zoom level 1.5 and Z 1.0 give a header 150 px tall with a 7 px top margin.
        float zoom = (activity.getZoomLevel() * activity.getTouchScaleZ());

        ScrollView parentPage = rootView.findViewById(R.id.scrollView1);
        FrameLayout parentFrame = parentPage.findViewById(R.id.news_frame);

        // The arguments must be present here. Bundle.getInt returns 0 for a missing CATEGORY_ID,
        // which leads to the category branch matching category 0.
        Bundle bundle = getArguments();
        categoryId = bundle.getInt("CATEGORY_ID");
        categoryShop = bundle.getString("CATEGORY_SHOP");


        TextView categoryTitle = rootView.findViewById(R.id.titlecate);

        float titleSize = 14;
        // A map search ignores CATEGORY_SHOP and shows a string resource at size 14; other modes
        // show the argument's text at size 20.
        if (!searchType.equals("search_map")) {
            categoryId = bundle.getInt("CATEGORY_ID");
            categoryShop = bundle.getString("CATEGORY_SHOP");

            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (zoom * 100));
            headerParams.topMargin = (int) (zoom * 5);
            categoryTitle.setLayoutParams(headerParams);
            categoryTitle.setText(categoryShop);
            categoryTitle.setBackgroundColor(Color.WHITE);
            categoryTitle.setGravity(Gravity.CENTER_VERTICAL);
            int paddingLeft = (int) (zoom * 10);
            int paddingTop = (int) (zoom * 10);
            int paddingRight = (int) (zoom * 15);
            int paddingBottom = (int) (zoom * 15);
            categoryTitle.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            categoryTitle.setSingleLine();
            categoryTitle.setTextColor(Color.rgb(0x40, 0x40, 0x40));

            titleSize = 20;
        } else {
            categoryShop = getString(R.string.category_shop);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (zoom * 100));
            headerParams.topMargin = (int) (zoom * 5);
            categoryTitle.setLayoutParams(headerParams);
            categoryTitle.setText(categoryShop);
            categoryTitle.setBackgroundColor(Color.WHITE);
            categoryTitle.setGravity(Gravity.CENTER_VERTICAL);
            int paddingLeft = (int) (zoom * 10);
            int paddingTop = (int) (zoom * 10);
            int paddingRight = (int) (zoom * 15);
            int paddingBottom = (int) (zoom * 15);

            categoryTitle.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            categoryTitle.setSingleLine();
            categoryTitle.setTextColor(Color.rgb(0x40, 0x40, 0x40));
        }

        // Size is Z times titleSize in the default sp unit, e.g. Z 1.2 gives 24 for a category
        // header and 16.8 for a map search.
        categoryTitle.setTextSize(activity.getTouchScaleZ() * titleSize);

        allShops = RootActivityImpl.shopManager.getShops();

        // The RecyclerView is built in code and added to news_frame at the end, once its layout
        // parameters are set.
        recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        adapter = new ShopAdapter();
        recyclerView.setAdapter(adapter);

        // Clears the queue and the retry count before the list is rebuilt, so no earlier request
        // carries over.
        resetPendingImages();

        filteredShops = new ArrayList<>();
        // Picks the rows. A negative id uses the stored string (category mode) or the favorite
        // ids; otherwise a map search takes every shop and the other modes take shops whose
        // category equals categoryId.
        if (categoryId < 0) {
            if (fromCategory) {
                AppPreferences pref = AppPreferences.getInstance(activity.getApplicationContext());
                String listId = pref.getShopId(activity.appId);

                // String.split drops trailing empty strings, so a stored "12,7," gives ["12","7"].
                // An empty stored string gives [""], which matches no shop. Ids are compared as
                // decimal strings.
                List<String> ids = new ArrayList<>(Arrays.asList(listId.split(",")));
                shopListFiltered = true;
                for (int i = 0; i < allShops.size(); i++) {
                    if (ids.contains(String.valueOf(RootActivityImpl.shopManager.getShops().get(i).getId()))) {
                        filteredShops.add(allShops.get(i));
                    }
                }
            } else {
                // Favorite ids are walked from last to first, so for ids [3, 9] shop 9 is listed
                // before shop 3. A null or empty list leaves filteredShops empty and
                // showingFavorites unchanged.
                if (RootActivityImpl.favoriteManager.getFavoriteIds() != null && RootActivityImpl.favoriteManager.getFavoriteIds().size() != 0) {
                    showingFavorites = true;
                    for (int i = RootActivityImpl.favoriteManager.getFavoriteIds().size() - 1; i >= 0; i--) {
                        for (int j = 0; j < allShops.size(); j++) {
                            if (allShops.get(j).getId() == RootActivityImpl.favoriteManager.getFavoriteIds().get(i)) {
                                filteredShops.add(allShops.get(j));
                            }
                        }
                    }
                }
            }
        } else {
            // The map search keeps the manager's order without filtering by category.
            if (searchType.equals("search_map")) {
                for (int i = 0; i < allShops.size(); i++) {
                    filteredShops.add(allShops.get(i));
                }
            } else {
                for (int i = 0; i < allShops.size(); i++) {
                    if (allShops.get(i).getCategoryId() == categoryId) {
                        filteredShops.add(allShops.get(i));
                    }
                }
            }
        }

        // Shown only after filteredShops is complete, because setShops copies the list and
        // notifies once.
        adapter.setShops(filteredShops);

        // Requests the head of the fragment's image queue, which does nothing while paused or when
        // the queue is empty.
        loadNextImage();

        FrameLayout.LayoutParams recyclerViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        recyclerViewParams.gravity = Gravity.TOP;
        // Category mode has no bottom margin; other modes reserve 108 × zoom, e.g. 108 px at zoom
        // 1.0.
        if (fromCategory) {
            recyclerViewParams.bottomMargin = 0;
        } else {
            recyclerViewParams.bottomMargin = (int) (zoom * 108);
        }
        recyclerView.setLayoutParams(recyclerViewParams);

        parentFrame.addView(recyclerView);
    }

    @Override
    public void onStart() {
        // paused is cleared in onStart and onResume and set in onPause.
        super.onStart();
        paused = false;
    }

    /**
     * Holds its own copy of the shops. Every holder wraps a new ShopItemView, and each bind
     * rebuilds that row's children from scratch.
     */
    private class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {
        private List<ShopCategoryParser> shops = new ArrayList<>();

        @Override
        public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row view creates its own ImageDownloader in its constructor, so downloads are
            // per row and not shared.
            ShopItemView rowView = new ShopItemView(parent.getContext());

            return new ShopViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(ShopViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return shops.size();
        }

        /**
         * Redraws every row without changing the data.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        /**
         * Copies the given list, so a caller may later clear or refill its own list without
         * affecting what is displayed.
         */
        public void setShops(List<ShopCategoryParser> shops) {
            this.shops.clear();
            this.shops.addAll(shops);
            notifyDataSetChanged();
        }

        private class ShopViewHolder extends RecyclerView.ViewHolder {

            public ShopViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * A recycled row still holds the previous shop's views, so they are removed before
             * buildShopRow adds new ones. The call to loadNextImage then nudges the fragment's
             * queue on every bind.
             */
            public void bind(int position) {
                ShopItemView rowView = (ShopItemView) itemView;
                rowView.removeAllViews();

                final ShopCategoryParser shop = shops.get(position);
                rowView.buildShopRow(shop);

                loadNextImage();
            }
        }
    }

    /**
     * Repeats setupContent's selection on the existing adapter without rebuilding the header.
     * Unlike setupContent, it leaves shopListFiltered as it is. It must run on the main thread
     * because it updates the adapter.
     */
    private void refreshList() {
        resetPendingImages();
        // The adapter keeps its own copy, so the rows on screen stay as they were until setShops
        // runs below.
        filteredShops.clear();
        allShops = RootActivityImpl.shopManager.getShops();
        if (categoryId < 0) {
            if (fromCategory) {
                AppPreferences pref = AppPreferences.getInstance(activity.getApplicationContext());
                String listId = pref.getShopId(activity.appId);
                List<String> ids = new ArrayList<>(Arrays.asList(listId.split(",")));
                for (int i = 0; i < allShops.size(); i++) {
                    if (ids.contains(String.valueOf(RootActivityImpl.shopManager.getShops().get(i).getId()))) {
                        filteredShops.add(allShops.get(i));
                    }
                }
            } else {
                if (RootActivityImpl.favoriteManager.getFavoriteIds() != null && RootActivityImpl.favoriteManager.getFavoriteIds().size() != 0) {
                    showingFavorites = true;
                    for (int i = RootActivityImpl.favoriteManager.getFavoriteIds().size() - 1; i >= 0; i--) {
                        for (int j = 0; j < allShops.size(); j++) {
                            if (allShops.get(j).getId() == RootActivityImpl.favoriteManager.getFavoriteIds().get(i)) {
                                filteredShops.add(allShops.get(j));
                            }
                        }
                    }
                }
            }
        } else {
            if (searchType.equals("search_map")) {
                for (int i = 0; i < allShops.size(); i++) {
                    filteredShops.add(allShops.get(i));
                }
            } else {
                for (int i = 0; i < allShops.size(); i++) {
                    if (allShops.get(i).getCategoryId() == categoryId) {
                        filteredShops.add(allShops.get(i));
                    }
                }
            }
        }
        adapter.setShops(filteredShops);

        // When a navigation fragment exists, the activity is also asked to load data in the
        // background.
        if (activity != null && activity.navigationFragment != null) {
            activity.loadDataInBackground(true);
        }
        loadNextImage();
    }

    /**
     * Runs on the thread started for a reused view. An interrupted sleep is swallowed, so that
     * refresh is skipped.
     */
    private void scheduleRefresh() {
        try {
            Thread.sleep(400);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                refreshList();
            });
        } catch (Exception e) {
        }
    }

    /**
     * One list row. As a BitmapLoadListener it receives its own photo; as a Runnable it scales
     * that photo on a worker thread and posts the result back to photoView.
     */
    private class ShopItemView extends TableRow implements ImageDownloader.BitmapLoadListener, Runnable {

        /**
         * The image id of the shop this row currently shows. Compared with the id of each finished
         * download so that results meant for an earlier shop are ignored.
         */
        String imageId = "";
        /**
         * Replaced on every buildShopRow. The scaled photo is posted to whichever view is current
         * when the post runs.
         */
        ImageView photoView;
        /**
         * Handed from onBitmapLoaded to run(), which scales it on a separate thread.
         */
        Bitmap photo;
        ImageDownloader imageLoader;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, String id) {
            if (id.equals("maintenance")) {
                fragmentListener.sendAction(fragmentName, "maintenance", null);
                return;
            }
            // A recycled row may have moved on to another shop before its download returns. A
            // bitmap whose id no longer matches imageId is dropped. The id "maintenance" is handled
            // before that check and is forwarded to the listener.
            if (!imageId.equals(id)) {
                return;
            }
            // A null bitmap or a paused fragment leaves the image view as it is. Only an accepted
            // bitmap starts a scaling thread.
            if (bitmap == null) {
                return;
            }
            if (paused) {
                return;
            }
            this.photo = bitmap;
            new Thread(this).start();
        }

        /**
         * Fits the photo inside a square side × side box, side = (int)(touchScaleX × 0.281),
         * keeping its aspect ratio and scaling up or down. With touchScaleX 1080 the side is 303;
         * a 600×400 photo gives scales 0.505 and 0.7575, and the smaller gives 303×202.
         */
        @Override
        public void run() {
            try {
                int targetW = (int) (activity.getTouchScaleX() * 0.281);
                int targetH = targetW;

                float scaleW = (float) targetW / photo.getWidth();
                float scaleH = (float) targetH / photo.getHeight();
                float scale = Math.min(scaleW, scaleH);

                // A zero scale occurs when the side truncates to 0; the photo is then left
                // unscaled. Any exception in this block is swallowed, which leaves the image view
                // unchanged.
                if (scale != 0.0F) {
                    photo = BitmapScaler.scaleBitmap(photo,
                            photo.getWidth() * scale,
                            photo.getHeight() * scale);
                }

                // Image views may only be changed on the main thread, so the result is posted to
                // the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (photoView != null)
                            photoView.setImageBitmap(photo);
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * The row registers itself as the loader's listener, so its downloads report to this row's
         * onBitmapLoaded and not to the fragment's.
         */
        public ShopItemView(Context context) {
            super(context);
            imageLoader = new ImageDownloader(getActivity());
            imageLoader.setListener(this);
        }

        /**
         * Builds the row tree: a vertical column holding a top divider, a frame that overlays the
         * name, the photo and star frame, and the detail column, then a bottom divider and a
         * spacer. It returns this row.
         */
        private TableRow buildShopRow(final ShopCategoryParser shop) {

            float zoom = (activity.getZoomLevel() * activity.getTouchScaleZ());
            int padding = 10;
            // Converts 10 dp to pixels with the display density, e.g. 30 px at density 3.0. That
            // gives the photo frame a 15 px right margin and a 30 px bottom margin.
            int paddingImage = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    padding,
                    getActivity().getResources().getDisplayMetrics());

            photoView = new ImageView(getActivity());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            activity.getTouchScaleX();

            LinearLayout nColumnLayout = new LinearLayout(getActivity());
            nColumnLayout.setOrientation(LinearLayout.VERTICAL);

            FrameLayout nFrameLayout1 = new FrameLayout(getActivity());
            // When Z is not 1 the divider bitmap is rescaled to touchScaleX wide and Z times its
            // height. FIT_XY and the 2 × zoom height stretch it to the row in every case.
            String urlLine = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "common/common_line.png";
            File file = new File(urlLine);
            Bitmap bitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
            if (activity.getTouchScaleZ() != 1.0F)
                bitmap = BitmapScaler.scaleBitmap(bitmap,
                        activity.getTouchScaleX(),
                        bitmap.getHeight() * activity.getTouchScaleZ());

            ImageView nViewLine = new ImageView(getActivity());
            nViewLine.setImageBitmap(bitmap);
            nViewLine.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams nParamLine = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (int) (2 * zoom));
            nParamLine.gravity = (Gravity.START | Gravity.TOP);
            nViewLine.setLayoutParams(nParamLine);
            nColumnLayout.addView(nViewLine);

            TextView textName = new TextView(getActivity());
            FrameLayout.LayoutParams paramText1 = new FrameLayout.LayoutParams(
                    (int) (activity.getTouchScaleX()),
                    LayoutParams.WRAP_CONTENT);
            paramText1.gravity = Gravity.LEFT;

            int paddingTop = (int) (15 * zoom);
            paramText1.topMargin = paddingTop;
            textName.setEllipsize(TextUtils.TruncateAt.END);
            textName.setLayoutParams(paramText1);
            textName.setSingleLine();
            int paddingLeft = (int) (15 * zoom);
            int paddingRight = (int) (15 * zoom);
            int paddingBottom = (int) (2 * zoom);
            // The bottom padding value is used for both top and bottom, e.g. zoom 2 gives left 30,
            // top 4, right 30, bottom 4.
            textName.setPadding(paddingLeft, paddingBottom, paddingRight, paddingBottom);
            textName.setTypeface(null, Typeface.BOLD);
            textName.setTextColor(Color.parseColor("#646464"));
            float textSize = 14;
            // The size is divided by activity.scale, e.g. Z 1.5 with scale 1.5 gives 14. The
            // address and distance texts skip this division.
            textName.setTextSize(textSize * activity.getTouchScaleZ() / activity.scale);
            textName.setText(shop.getName());
            nFrameLayout1.addView(textName);


            FrameLayout nFrameLayout2 = new FrameLayout(getActivity());
            FrameLayout.LayoutParams paramsLayout2;
            // A map search with favorites enabled makes the photo frame taller, 230 × zoom against
            // 213 × zoom, so the distance label at 190 × zoom fits under the stars.
            if (searchType.equals("search_map") && RootActivityImpl.appSettings.isFavoriteEnabled()) {
                paramsLayout2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        (int) (zoom * 230));
            } else {
                paramsLayout2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        (int) (zoom * 213));
            }
            paramsLayout2.gravity = Gravity.START;
            paramsLayout2.setMargins(
                    (int) (16 * zoom),
                    (int) (70 * zoom),
                    paddingImage / 2,
                    paddingImage);
            nFrameLayout2.setLayoutParams(paramsLayout2);

            // The placeholder is loaded even when a photo will be downloaded, because its scaled
            // size sets the photo view's size; a downloaded photo is then fitted into that box by
            // FIT_CENTER.
            String path = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "multi/no_img.png";
            File mFile = new File(path);
            Bitmap bitmapNoImage = AssetBitmapLoader.loadBitmap(mFile.getAbsolutePath());

            if (activity.getTouchScaleZ() != 1.0F) {
                bitmapNoImage = BitmapScaler.scaleBitmap(bitmapNoImage,
                        bitmapNoImage.getWidth() * activity.getTouchScaleZ(),
                        bitmapNoImage.getHeight() * activity.getTouchScaleZ());
            }

            int imageHeight = bitmapNoImage.getHeight();
            int imageWidth = bitmapNoImage.getWidth();

            imageId = shop.getImageId();
            // A null or empty id counts as 0 and shows the placeholder. A non-numeric id makes
            // Integer.valueOf throw NumberFormatException out of buildShopRow.
            int id = (imageId != null && !imageId.equals("")) ? Integer.valueOf(imageId) : 0;
            if (id > 0) {
                // The request string is "id=" followed by the image id, e.g. id=42.
                PendingImage nPendingImage = new PendingImage(imageId, photoView);
                // The third argument is the key the loader hands back to onBitmapLoaded, where it
                // is compared with imageId.
                imageLoader.download(getActivity(), "id=" + nPendingImage.pendingId, nPendingImage.pendingId);
            } else {
                photoView.setImageBitmap(bitmapNoImage);
            }

            FrameLayout.LayoutParams shopParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
            photoView.setLayoutParams(shopParams);
            nFrameLayout2.addView(photoView);
            ImageView imageViewFav1 = null, imageViewFav2 = null;
            // Stars exist only when favorites are enabled. Fav1 is the off star and Fav2 the on
            // star; both are added, and only one is made visible.
            if (RootActivityImpl.appSettings.isFavoriteEnabled()) {
                imageViewFav1 = new ImageView(getActivity());
                String path2 = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "multi/multi_list_star_off.png";
                File mFile2 = new File(path2);
                Bitmap bitmapFav1 = AssetBitmapLoader.loadBitmap(mFile2.getAbsolutePath());

                if (activity.getTouchScaleZ() != 1.0F) {
                    bitmapFav1 = BitmapScaler.scaleBitmap(bitmapFav1,
                            bitmapFav1.getWidth() * activity.getTouchScaleZ(),
                            bitmapFav1.getHeight() * activity.getTouchScaleZ());
                }
                FrameLayout.LayoutParams starOffParams = new FrameLayout.LayoutParams(
                        bitmapFav1.getWidth(),
                        bitmapFav1.getHeight());
                // Only the off star is centered horizontally; the on star keeps the frame's
                // default top-left gravity.
                starOffParams.gravity = Gravity.CENTER_HORIZONTAL;
                // Both stars sit 136 × zoom below the frame top.
                int starTopMargin = (int) (136 * zoom);
                starOffParams.topMargin = starTopMargin;
                imageViewFav1.setLayoutParams(starOffParams);
                imageViewFav1.setImageBitmap(bitmapFav1);
                nFrameLayout2.addView(imageViewFav1);

                imageViewFav2 = new ImageView(getActivity());
                String path3 = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "multi/multi_list_star_on.png";
                File mFile3 = new File(path3);
                Bitmap bitmapFav2 = AssetBitmapLoader.loadBitmap(mFile3.getAbsolutePath());

                if (activity.getTouchScaleZ() != 1.0F) {
                    bitmapFav2 = BitmapScaler.scaleBitmap(bitmapFav2,
                            bitmapFav2.getWidth() * activity.getTouchScaleZ(),
                            bitmapFav2.getHeight() * activity.getTouchScaleZ());
                }
                FrameLayout.LayoutParams starOnParams = new FrameLayout.LayoutParams(bitmapFav2.getWidth(), bitmapFav2.getHeight());
                starOnParams.topMargin = starTopMargin;
                imageViewFav2.setLayoutParams(starOnParams);
                imageViewFav2.setImageBitmap(bitmapFav2);
                nFrameLayout2.addView(imageViewFav2);

                imageViewFav2.setVisibility(View.GONE);
                imageViewFav1.setVisibility(View.VISIBLE);

                // Category mode reads the stored comma string, where "12," puts shop 12 in the on
                // state. Otherwise the favorite manager decides, and a null or empty favorite list
                // keeps the off star shown.
                if (fromCategory) {
                    AppPreferences pref = AppPreferences.getInstance(activity.getApplicationContext());
                    String listId = pref.getShopId(activity.appId);
                    List<String> ids = new ArrayList<>(Arrays.asList(listId.split(",")));
                    if (!ids.contains(String.valueOf(shop.getId()))) {
                        imageViewFav2.setVisibility(View.GONE);
                        imageViewFav1.setVisibility(View.VISIBLE);
                    } else {
                        imageViewFav2.setVisibility(View.VISIBLE);
                        imageViewFav1.setVisibility(View.GONE);
                    }
                } else {
                    if (RootActivityImpl.favoriteManager.getFavoriteIds() != null && RootActivityImpl.favoriteManager.getFavoriteIds().size() != 0) {
                        if (!RootActivityImpl.favoriteManager.getFavoriteIds().contains(shop.getId())) {
                            imageViewFav2.setVisibility(View.GONE);
                            imageViewFav1.setVisibility(View.VISIBLE);
                        } else {
                            imageViewFav2.setVisibility(View.VISIBLE);
                            imageViewFav1.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // The distance block sits at 136 × zoom, or at 190 × zoom when stars are shown so it
            // falls below them, e.g. 190 px at zoom 1.0.
            if (searchType.equals("search_map")) {
                LinearLayout layoutCellDistance = new LinearLayout(getActivity());
                layoutCellDistance.setOrientation(LinearLayout.HORIZONTAL);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                int topMargin = (int) (136 * zoom);
                if (RootActivityImpl.appSettings.isFavoriteEnabled()) {
                    topMargin = (int) (190 * zoom);
                }
                layoutParams.topMargin = topMargin;
                layoutCellDistance.setLayoutParams(layoutParams);

                // Formatted with two decimals in the default locale, e.g. 1.234 becomes "1.23";
                // the following "km" label uses a smaller size.
                String textDIstance = String.format("%.2f", shop.getDistance());

                TextView textCellDistance = new TextView(getActivity());
                textSize = 14;
                textCellDistance.setTextSize(textSize * activity.getTouchScaleZ());
                textCellDistance.setText(textDIstance);
                textCellDistance.setTypeface(Typeface.DEFAULT_BOLD);
                textCellDistance.setTextColor(Color.rgb(7, 140, 216));
                FrameLayout.LayoutParams shopParams1 = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layoutCellDistance.addView(textCellDistance);

                TextView textDistance = new TextView(getActivity());
                textSize = 11;
                textDistance.setTextSize(textSize * activity.getTouchScaleZ());
                textDistance.setText("km");
                textDistance.setTextColor(Color.rgb(7, 140, 216));
                FrameLayout.LayoutParams shopParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layoutCellDistance.addView(textDistance);

                nFrameLayout2.addView(layoutCellDistance);
            }
            nFrameLayout1.addView(nFrameLayout2);


            LinearLayout linearLayout = new LinearLayout(getActivity());
            FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The detail column starts to the right of the photo box: left margin 30 × zoom plus
            // the placeholder width, e.g. 30 + 200 = 230 px at zoom 1.0.
            int topMargin = (int) (61 * zoom);
            gridParams.topMargin = topMargin;
            gridParams.leftMargin = (int) (30 * zoom + imageWidth);
            linearLayout.setLayoutParams(gridParams);

            linearLayout.setOrientation(LinearLayout.VERTICAL);

            int textPadding = (int) (15 * zoom);
            TextView textExplain = new TextView(getActivity());
            // The explanation is 0.7 × touchScaleX wide and is cut to two lines with an ellipsis;
            // the address, phone and holiday texts use 0.6 × touchScaleX.
            FrameLayout.LayoutParams paramText2 = new FrameLayout.LayoutParams((int) (activity.getTouchScaleX() * 0.7), LayoutParams.WRAP_CONTENT);
            textExplain.setLayoutParams(paramText2);
            textExplain.setEllipsize(TextUtils.TruncateAt.END);
            textExplain.setMaxLines(2);
            textExplain.setPadding(0, 0, textPadding, textPadding);
            textExplain.setTextColor(Color.parseColor("#9b9b9b"));
            textSize = 12;
            textExplain.setTextSize(textSize * activity.getTouchScaleZ() / activity.scale);
            textExplain.setText(shop.getExplain());
            linearLayout.addView(textExplain);

            LinearLayout address = new LinearLayout(getActivity());
            FrameLayout.LayoutParams gridParams2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            address.setLayoutParams(gridParams2);
            address.setOrientation(LinearLayout.HORIZONTAL);

            ImageView addressImg = new ImageView(getActivity());
            // The icons use the getUrlCommon prefix, while the dividers and placeholder use
            // getUrlCommonCommon.
            String path4 = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "multi/multi_list_address.png";
            File mFile4 = new File(path4);
            Bitmap addressIconBitmap = AssetBitmapLoader.loadBitmap(mFile4.getAbsolutePath());

            if (activity.getTouchScaleZ() != 1.0F) {
                addressIconBitmap = BitmapScaler.scaleBitmap(addressIconBitmap,
                        addressIconBitmap.getWidth() * activity.getTouchScaleZ(),
                        addressIconBitmap.getHeight() * activity.getTouchScaleZ());
            }
            gridParams2 = new FrameLayout.LayoutParams(addressIconBitmap.getWidth(), addressIconBitmap.getHeight());
            addressImg.setLayoutParams(gridParams2);
            addressImg.setImageBitmap(addressIconBitmap);
            address.addView(addressImg);

            TextView textAdd = new TextView(getActivity());
            FrameLayout.LayoutParams paramText3 = new FrameLayout.LayoutParams((int) (activity.getTouchScaleX() * 0.6), LayoutParams.WRAP_CONTENT);
            textAdd.setLayoutParams(paramText3);
            textAdd.setEllipsize(TextUtils.TruncateAt.END);
            textAdd.setMaxLines(2);
            textAdd.setPadding(textPadding, 0, textPadding, (int) (5 * zoom));
            textAdd.setTextColor(Color.parseColor("#9b9b9b"));
            textSize = 11;
            textAdd.setTextSize(textSize * activity.getTouchScaleZ());
            // Adds 0.1 px to each line and multiplies line height by 1.2, so a wrapped address
            // keeps its two lines apart.
            textAdd.setLineSpacing((float) (0.1), (float) (1.2));
            textAdd.setText(shop.getAddress());
            address.addView(textAdd);

            linearLayout.addView(address);

            LinearLayout tel = new LinearLayout(getActivity());
            FrameLayout.LayoutParams gridParams3 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tel.setLayoutParams(gridParams3);
            tel.setOrientation(LinearLayout.HORIZONTAL);

            ImageView telImg = new ImageView(getActivity());
            String path5 = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "multi/multi_list_tel.png";
            File mFile5 = new File(path5);
            Bitmap telIconBitmap = AssetBitmapLoader.loadBitmap(mFile5.getAbsolutePath());

            if (activity.getTouchScaleZ() != 1.0F) {
                telIconBitmap = BitmapScaler.scaleBitmap(telIconBitmap,
                        telIconBitmap.getWidth() * activity.getTouchScaleZ(),
                        telIconBitmap.getHeight() * activity.getTouchScaleZ());
            }
            gridParams3 = new FrameLayout.LayoutParams(telIconBitmap.getWidth(), telIconBitmap.getHeight());
            telImg.setLayoutParams(gridParams3);
            telImg.setImageBitmap(telIconBitmap);
            tel.addView(telImg);

            TextView textTel = new TextView(getActivity());
            FrameLayout.LayoutParams paramText4 = new FrameLayout.LayoutParams((int) (activity.getTouchScaleX() * 0.6), LayoutParams.WRAP_CONTENT);
            textTel.setLayoutParams(paramText4);
            textTel.setEllipsize(TextUtils.TruncateAt.END);
            textTel.setSingleLine();
            textTel.setPadding(textPadding, 0, textPadding, (int) (10 * zoom));
            textTel.setTextColor(Color.parseColor("#9b9b9b"));
            textSize = 11;
            textTel.setTextSize(textSize * activity.getTouchScaleZ() / activity.scale);
            textTel.setText(shop.getTel());
            tel.addView(textTel);

            linearLayout.addView(tel);

            LinearLayout holiDay = new LinearLayout(getActivity());
            FrameLayout.LayoutParams gridParams4 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            holiDay.setLayoutParams(gridParams4);
            holiDay.setOrientation(LinearLayout.HORIZONTAL);

            ImageView holiDayImg = new ImageView(getActivity());
            String path6 = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "multi/multi_list_holiday.png";
            File mFile6 = new File(path6);
            Bitmap holidayIconBitmap = AssetBitmapLoader.loadBitmap(mFile6.getAbsolutePath());

            if (activity.getTouchScaleZ() != 1.0F) {
                holidayIconBitmap = BitmapScaler.scaleBitmap(holidayIconBitmap,
                        holidayIconBitmap.getWidth() * activity.getTouchScaleZ(),
                        holidayIconBitmap.getHeight() * activity.getTouchScaleZ());
            }
            gridParams4 = new FrameLayout.LayoutParams(holidayIconBitmap.getWidth(), holidayIconBitmap.getHeight());

            holiDayImg.setLayoutParams(gridParams4);
            holiDayImg.setImageBitmap(holidayIconBitmap);
            holiDay.addView(holiDayImg);

            TextView textHoliDay = new TextView(getActivity());
            FrameLayout.LayoutParams paramText5 = new FrameLayout.LayoutParams((int) (activity.getTouchScaleX() * 0.6), LayoutParams.WRAP_CONTENT);
            textHoliDay.setLayoutParams(paramText5);
            textHoliDay.setEllipsize(TextUtils.TruncateAt.END);
            textHoliDay.setSingleLine();
            textHoliDay.setPadding(textPadding, 0, textPadding, (int) (10 * zoom));
            textHoliDay.setTextColor(Color.parseColor("#9b9b9b"));
            textSize = 11;
            textHoliDay.setTextSize(textSize * activity.getTouchScaleZ() / activity.scale);
            textHoliDay.setText(shop.getHoliday());
            holiDay.addView(textHoliDay);

            linearLayout.addView(holiDay);
            nFrameLayout1.addView(linearLayout);
            nColumnLayout.addView(nFrameLayout1);

            // A second divider, built the same way as the first, closes the row below its content.
            String urlLine2 = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "common/common_line.png";
            File file2 = new File(urlLine2);
            Bitmap bitmap2 = AssetBitmapLoader.loadBitmap(file2.getAbsolutePath());
            if (activity.getTouchScaleZ() != 1.0F)
                bitmap2 = BitmapScaler.scaleBitmap(bitmap2,
                        activity.getTouchScaleX(),
                        bitmap2.getHeight() * activity.getTouchScaleZ());

            ImageView nViewLine2 = new ImageView(getActivity());
            nViewLine2.setImageBitmap(bitmap2);
            nViewLine2.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams nParamLine2 = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (int) (2 * zoom));
            nParamLine2.gravity = (Gravity.START | Gravity.TOP);
            nViewLine2.setLayoutParams(nParamLine2);
            nColumnLayout.addView(nViewLine2);

            // The 10 × zoom spacer uses the page background color, so each row appears as a
            // separate white block.
            View spacer = new View(getActivity());
            FrameLayout.LayoutParams spacerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (10 * zoom));
            spacer.setLayoutParams(spacerParams);
            spacer.setBackgroundColor(Color.parseColor("#f3f0ea"));
            nColumnLayout.addView(spacer);

            // Added to this row directly; bind removed the previous shop's children first, so only
            // one column is present.
            addView(nColumnLayout);

            // The off star's handler gets (off star, on star).
            if (imageViewFav1 != null && imageViewFav2 != null) {
                final ImageView finalImageViewFav1 = imageViewFav1;
                final ImageView finalImageViewFav2 = imageViewFav2;
                imageViewFav1.setOnClickListener((view) -> onFavoriteClick(shop, finalImageViewFav1, finalImageViewFav2, view));
            }

            // The on star's handler gets the two stars in the other order, so in onUnfavoriteClick
            // imageViewFav1 is the on star and imageViewFav2 the off star. Hiding the first and
            // showing the second therefore shows the off star.
            if (imageViewFav1 != null && imageViewFav2 != null) {
                final ImageView finalImageViewFav1 = imageViewFav2;
                final ImageView finalImageViewFav2 = imageViewFav1;
                imageViewFav2.setOnClickListener((view) -> onUnfavoriteClick(shop, finalImageViewFav1, finalImageViewFav2, view));
            }

            // A tap anywhere on the row opens the shop detail; openShopDetail does nothing in
            // category mode.
            setOnClickListener((view) -> openShopDetail(shop, view));

            setBackgroundColor(Color.WHITE);
            return this;
        }

        /**
         * Four cases. Category mode writes the stored string directly. Outside category mode the
         * change goes to the listener and a poll waits for the favorite manager to confirm it.
         * Single-favorite mode accepts a new favorite only when nothing is stored yet, and
         * otherwise shows the limit dialog.
         */
        private void onFavoriteClick(ShopCategoryParser shop, ImageView imageViewFav1, ImageView imageViewFav2, View view) {
            String favoriteIds;
            if (fromCategory) {
                if (activity.isSingleFavorite) {
                    AppPreferences pref = AppPreferences.getInstance(activity.getApplicationContext());
                    String listId = pref.getShopId(activity.appId);
                    // In single-favorite mode only an empty string accepts the shop, e.g. shop 12
                    // stores "12,".
                    if (listId.length() < 1) {
                        int id = shop.getId();
                        favoriteIds = listId + id + ",";
                        AppPreferences pref2 = AppPreferences.getInstance(activity.getApplicationContext());
                        pref2.setShopId(activity.appId, favoriteIds);
                        imageViewFav1.setVisibility(View.GONE);
                        imageViewFav2.setVisibility(View.VISIBLE);
                    } else {
                        showMaxFavoritesDialog();
                    }
                } else {
                    int id = shop.getId();
                    AppPreferences pref = AppPreferences.getInstance(activity.getApplicationContext());
                    favoriteIds = pref.getShopId(activity.appId);
                    // Appends the shop id with a trailing comma, e.g. "3," becomes "3,12,".
                    favoriteIds += id + ",";

                    AppPreferences pref2 = AppPreferences.getInstance(activity.getApplicationContext());
                    pref2.setShopId(activity.appId, favoriteIds);
                    imageViewFav1.setVisibility(View.GONE);
                    imageViewFav2.setVisibility(View.VISIBLE);
                }
            } else {
                if (!activity.isSingleFavorite) {
                    // Created on the main thread inside the click handler, so everything the
                    // polling thread posts through it runs on the main thread.
                    final Handler handler = new Handler();
                    String message = resources.getString(R.string.dialog_load_message);
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(message);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    // The dialog cannot be cancelled; a confirmed check or the end of polling
                    // dismisses it.
                    progressDialog.show();

                    Bundle registBundle = new Bundle();
                    registBundle.putBoolean("FAVORITE_REGIST", true);
                    int id = shop.getId();
                    registBundle.putInt("FAVORITE_ID", id);
                    fragmentListener.sendAction(fragmentName, "FAVORITE_CHANGE", registBundle);
                    // Reset before the poll thread starts so that the loop runs until
                    // onRegisterConfirmed sees the id.
                    favoriteChanged = false;

                    new Thread(() -> pollRegisterConfirmed(handler, id, progressDialog, imageViewFav1, imageViewFav2)).start();
                } else {
                    AppPreferences pref = AppPreferences.getInstance(activity.getApplicationContext());
                    String listId = pref.getShopId(activity.appId);
                    // Both the stored string and the manager's favorites must be empty before
                    // another favorite is accepted.
                    if (listId.length() < 1 && RootActivityImpl.favoriteManager.getFavorites().size() < 1) {
                        final Handler handler = new Handler();
                        String message = resources.getString(R.string.dialog_load_message);
                        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(message);
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        Bundle registBundle = new Bundle();
                        registBundle.putBoolean("FAVORITE_REGIST", true);
                        int id = shop.getId();
                        registBundle.putInt("FAVORITE_ID", id);
                        fragmentListener.sendAction(fragmentName, "FAVORITE_CHANGE", registBundle);

                        new Thread(() -> pollRegisterStatic(handler, id, progressDialog, imageViewFav1, imageViewFav2)).start();
                    } else {
                        showMaxFavoritesDialog();
                    }
                }
            }
        }

        /**
         * Posted once per poll round. It has an effect only once the manager lists the id: it ends
         * the poll, closes the dialog and shows the on star.
         */
        private void onRegisterConfirmed(int id, ProgressDialog progressDialog, ImageView imageViewFav1, ImageView imageViewFav2) {
            if (RootActivityImpl.favoriteManager.getFavoriteIds().contains(id)) {
                favoriteChanged = true;
                progressDialog.dismiss();
                imageViewFav1.setVisibility(View.GONE);
                imageViewFav2.setVisibility(View.VISIBLE);
            }
        }

        // Keeps checking until the favorite list reflects the registration
        private void pollRegisterConfirmed(Handler handler, int id, ProgressDialog progressDialog, ImageView imageViewFav1, ImageView imageViewFav2) {
            // Up to 100 rounds 200 ms apart, about 20 s; the loop ends early once favoriteChanged
            // turns true.
            for (int i = 0; i < 100 && !favoriteChanged; i++) {
                handler.post(() -> onRegisterConfirmed(id, progressDialog, imageViewFav1, imageViewFav2));
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
            // Posted after the loop, so the dialog closes even if the id never appeared; the star
            // then stays off.
            handler.post(progressDialog::dismiss);
        }

        /**
         * Uses the dialog's visibility as the stop signal instead of favoriteChanged, so it reads
         * no instance state.
         */
        private static void pollRegisterStatic(Handler handler, int id, ProgressDialog progressDialog, ImageView imageViewFav1, ImageView imageViewFav2) {
            // Checks every 200 ms, up to 20 s, until the confirmation has closed the dialog.
            for (int i = 0; i < 100 && progressDialog.isShowing(); i++) {
                handler.post(() -> updateRegisteredStar(id, progressDialog, imageViewFav1, imageViewFav2));
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
            // Closes the dialog after the last round if no confirmation did so.
            handler.post(progressDialog::dismiss);
        }

        /**
         * Like onRegisterConfirmed, but without setting favoriteChanged; closing the dialog is
         * what stops pollRegisterStatic.
         */
        private static void updateRegisteredStar(int id, ProgressDialog progressDialog, ImageView imageViewFav1, ImageView imageViewFav2) {
            if (RootActivityImpl.favoriteManager.getFavoriteIds().contains(id)) {
                progressDialog.dismiss();
                imageViewFav1.setVisibility(View.GONE);
                imageViewFav2.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Category mode rewrites the stored string at once. Otherwise a FAVORITE_CHANGE with
         * FAVORITE_REGIST false is sent and a poll waits until the manager no longer lists the id.
         */
        private void onUnfavoriteClick(ShopCategoryParser shop, ImageView imageViewFav1, ImageView imageViewFav2, View view) {
            if (fromCategory) {
                int id = shop.getId();
                AppPreferences pref = AppPreferences.getInstance(activity.getApplicationContext());
                String listId = pref.getShopId(activity.appId);
                List<String> ids = new ArrayList<>(Arrays.asList(listId.split(",")));
                // Removes entries equal to the id and joins the rest with trailing commas, e.g.
                // "3,12,7," without 12 becomes "3,7,".
                for (int i = 0; i < ids.size(); i++) {
                    if (ids.get(i).equals(String.valueOf(id))) {
                        ids.remove(i);
                    }
                }
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < ids.size(); i++) {
                    builder.append(ids.get(i)).append(",");
                }
                AppPreferences pref2 = AppPreferences.getInstance(activity.getApplicationContext());
                pref2.setShopId(activity.appId, builder.toString());

                // A list built from stored ids loses the row; otherwise the row stays and switches
                // to the off star.
                if (shopListFiltered) {
                    removeShopFromList(id);
                } else {
                    imageViewFav1.setVisibility(View.GONE);
                    imageViewFav2.setVisibility(View.VISIBLE);
                }
            } else {
                final Handler handler = new Handler();
                String message = resources.getString(R.string.dialog_load_message);
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();

                Bundle registBundle = new Bundle();
                registBundle.putBoolean("FAVORITE_REGIST", false);
                int id = shop.getId();
                // In single-favorite mode the id is also taken out of the stored string before the
                // request is sent.
                if (activity.isSingleFavorite) {
                    removeFavoriteId(id);
                }
                registBundle.putInt("FAVORITE_ID", id);
                fragmentListener.sendAction(fragmentName, "FAVORITE_CHANGE", registBundle);
                favoriteChanged = false;

                new Thread(() -> pollUnregisterConfirmed(handler, id, imageViewFav1, imageViewFav2, progressDialog)).start();
            }
        }

        /**
         * Has an effect only once the id is gone. On a favorites list the rows are rebuilt without
         * it; otherwise the off star is shown. Only the favorites branch sets favoriteChanged,
         * which is what ends pollUnregisterConfirmed early.
         */
        private void onUnregisterConfirmed(int id, ImageView imageViewFav1, ImageView imageViewFav2, ProgressDialog progressDialog) {
            if (!RootActivityImpl.favoriteManager.getFavoriteIds().contains(id)) {
                if (showingFavorites) {
                    rebuildFavoriteList(id);
                    favoriteChanged = true;
                } else {
                    imageViewFav1.setVisibility(View.GONE);
                    imageViewFav2.setVisibility(View.VISIBLE);
                }
                progressDialog.dismiss();
            }
        }

        // Keeps checking until the favorite list reflects the removal
        private void pollUnregisterConfirmed(Handler handler, int id, ImageView imageViewFav1, ImageView imageViewFav2, ProgressDialog progressDialog) {
            // Same schedule as the registration poll: up to 100 checks 200 ms apart, then a final
            // dismiss.
            for (int i = 0; i < 100 && !favoriteChanged; i++) {
                handler.post(() -> onUnregisterConfirmed(id, imageViewFav1, imageViewFav2, progressDialog));
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            }
            handler.post(progressDialog::dismiss);
        }

        /**
         * Sends shop_id and is_from_shop with move_access. In category mode the bundle is built
         * but nothing is sent, so a tap has no effect.
         */
        private void openShopDetail(ShopCategoryParser shop, View view) {
            Bundle indexBundle = new Bundle();
            indexBundle.putInt("shop_id", shop.getId());
            indexBundle.putBoolean("is_from_shop", true);
            if (!fromCategory) {
                fragmentListener.moveTo(fragmentName, "move_access", indexBundle);
            }
        }
    }

    /**
     * Rebuilds the favorites list from the manager's ids in reverse order and skips the given id
     * even if the manager still lists it. Shops are taken from allShops as last fetched.
     */
    public void rebuildFavoriteList(int id) {
        filteredShops.clear();
        for (int i = RootActivityImpl.favoriteManager.getFavoriteIds().size() - 1; i >= 0; i--) {
            for (int j = 0; j < allShops.size(); j++) {
                if (allShops.get(j).getId() == RootActivityImpl.favoriteManager.getFavoriteIds().get(i) && allShops.get(j).getId() != id) {
                    filteredShops.add(allShops.get(j));
                }
            }
        }
        adapter.setShops(filteredShops);
    }

    public void showMaxFavoritesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(resources.getString(R.string.set_max_text_shop_favorite));
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Copies first because filteredShops is cleared before the filtering loop. Order is kept, and
     * every shop with the id is removed.
     */
    private void removeShopFromList(int id) {
        List<ShopCategoryParser> shops = new ArrayList<>(filteredShops);
        filteredShops.clear();

        int listSize = shops.size();
        for (int i = 0; i < listSize; i++) {
            if (shops.get(i).getId() != id) {
                filteredShops.add(shops.get(i));
            }
        }
        adapter.setShops(filteredShops);
    }

    /**
     * An empty stored string is left as it is. Otherwise the id is removed and the rest rewritten
     * with trailing commas, e.g. "12," becomes "".
     */
    private void removeFavoriteId(int id) {
        AppPreferences pref = AppPreferences.getInstance(activity.getApplicationContext());
        String listId = pref.getShopId(activity.appId);
        if (listId.length() < 1) {
            return;
        }

        List<String> ids = new ArrayList<>(Arrays.asList(listId.split(",")));
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equals(String.valueOf(id))) {
                ids.remove(i);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            builder.append(ids.get(i)).append(",");
        }
        AppPreferences pref2 = AppPreferences.getInstance(activity.getApplicationContext());
        pref2.setShopId(activity.appId, builder.toString());
    }

    /**
     * Pairs an image id with the view that should show the downloaded bitmap.
     */
    private class PendingImage {
        String pendingId;
        ImageView imageView;

        public PendingImage(String id, ImageView view) {
            pendingId = id;
            imageView = view;
        }
    }

    /**
     * Results for ids not in the queue are ignored. The bitmap is scaled to fit the same 0.281 ×
     * touchScaleX square as a row's photo, but on the calling thread; then the entry leaves the
     * queue and the next request starts.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, String id) {
        PendingImage nPendingImage = findPendingImage(id);
        if (nPendingImage == null) {
            return;
        }

        ImageView imgView = nPendingImage.imageView;
        try {
            int targetW = (int) (activity.getTouchScaleX() * 0.281);
            int targetH = targetW;

            float scaleW = (float) targetW / bitmap.getWidth();
            float scaleH = (float) targetH / bitmap.getHeight();
            float scale = Math.min(scaleW, scaleH);

            if (scale != 0.0F) {
                bitmap = BitmapScaler.scaleBitmap(bitmap,
                        bitmap.getWidth() * scale,
                        bitmap.getHeight() * scale);
            }

            if (imgView != null) {
                imgView.setImageBitmap(bitmap);
            }

            // A pause empties the queue and stops the chain; the bitmap has already been shown.
            if (paused) {
                resetPendingImages();
                return;
            }

            pendingImages.remove(nPendingImage);
            loadNextImage();

        } catch (Exception e) {
            // A failure, such as a null bitmap making getWidth throw, is counted and the queue
            // head is requested again; at 5 failures loadNextImage drops it.
            retryCount++;
            loadNextImage();
        }
    }

    /**
     * Linear search that returns the first entry whose pendingId equals the id, or null.
     */
    private PendingImage findPendingImage(String id) {
        for (PendingImage nPendingImage : pendingImages) {
            if (nPendingImage.pendingId.equals(id)) {
                return nPendingImage;
            }
        }
        return null;
    }

    /**
     * Each call creates a new downloader that reports to the fragment and requests only the head
     * of the queue, e.g. "id=42" for pendingId "42".
     */
    private void loadNextImage() {
        if (paused) {
            return;
        }

        try {
            ImageDownloader imageDownloader = new ImageDownloader(getActivity());
            imageDownloader.setListener(this);

            // Give up on the first pending image after five failures
            if (retryCount >= 5) {
                pendingImages.remove(0);
                retryCount = 0;
            }

            if (pendingImages.size() <= 0) {
                return;
            }

            PendingImage pendingImage = pendingImages.get(0);
            imageDownloader.download(getActivity(), "id=" + pendingImage.pendingId, pendingImage.pendingId);

        } catch (Exception e) {
        }
    }

    /**
     * Empties the queue and resets the retry count.
     */
    private void resetPendingImages() {
        pendingImages.clear();
        retryCount = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing paused lets image loading resume.
        paused = false;

        if (activity != null) {
            activity.clearPendingFlag();
            NavigationFragment nNavigationFragment = activity.navigationFragment;
            if (nNavigationFragment != null) {
                // A negative leftNavigation resets item and text 1 of the navigation fragment
                // instead of selecting an item.
                if (leftNavigation >= 0) {
                    nNavigationFragment.setSelectedItem(leftNavigation, NavigationFragment.LEFT);
                    activity.navigationFragment.setSelectedText(leftNavigation, NavigationFragment.LEFT);
                } else {
                    nNavigationFragment.resetItem(1);
                    activity.navigationFragment.resetText(1);
                }

                if (rightNavigation >= 0) {
                    activity.navigationFragment.setSelectedItem(rightNavigation, NavigationFragment.RIGHT);
                    activity.navigationFragment.setSelectedText(rightNavigation, NavigationFragment.RIGHT);
                } else {
                    // When rightNavigation is negative, slot 2 is cleared only outside category
                    // mode.
                    if (!fromCategory) {
                        activity.navigationFragment.clearItem(2);
                        activity.navigationFragment.clearText(2);
                    }
                }
            }

            // Category mode passes false to setFragmentVisible. Otherwise true is passed when a
            // detail fragment exists, followed by false when isRenneNia is set.
            if (fromCategory) {
                activity.setFragmentVisible(false);
            } else {
                if (activity.detailFragment != null) {
                    activity.setFragmentVisible(true);
                    if (activity.isRenneNia) activity.setFragmentVisible(false);
                }
            }

            // A map search refreshes the location and distances each time the screen returns to
            // the foreground.
            if (searchType.equals("search_map")) {
                activity.refreshLocation();
                activity.updateDistances();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops image loading and makes rows drop bitmaps that arrive from now on.
        paused = true;
    }

    @Override
    public void onDestroy() {
        // Dropping the view makes the next onCreateView inflate and build it again. System.gc only
        // asks the VM to collect garbage.
        if (rootView != null) {
            rootView = null;
        }
        System.gc();
        super.onDestroy();
    }
}
