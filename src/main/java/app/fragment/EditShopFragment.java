/*
 * Shows a reorderable list of shops under a bitmap navigation bar and stores the edited list when
 * the done label is tapped. onCreateView builds the view once and keeps it in rootView. It takes
 * the shop list either from the stored JSON or from RootActivityImpl.shopRepository, then connects
 * a ShopEditAdapter2 to an ItemTouchHelper through ShopTouchCallback. The fragment passes itself
 * to the adapter as both drag listeners: startDrag hands a row to the ItemTouchHelper, and
 * saveShopOrder writes the current order of shop ids to AppPreferences. The done handler saves the
 * whole list as JSON, asks the search fragment to refresh and sends a page_back action, while
 * onResume and onDestroyView switch activity.isPageMode on and off.
 */
package app.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.SelectionMode;
import app.itemtouch.DragStartListener;
import app.itemtouch.DragStartListener2;
import app.itemtouch.ShopTouchCallback;
import app.model.AppConfig;
import app.model.ShopEntry;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import app.shopedit.ShopEditAdapter2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.BitmapScaler;
import jp.gartador.sobaman.fragment.NavigationFragment;

public class EditShopFragment extends AbstractCommonFragment
        implements DragStartListener2, DragStartListener {

    /**
     * Kept across onCreateView calls so the built view is reused, and cleared only in onDestroy.
     */
    FrameLayout rootView;
    /**
     * One density-independent pixel in screen pixels, adjusted by the activity's scale values; set
     * in onCreateView and used as the unit for the done label's right margin.
     */
    int margin;
    DisplayMetrics displayMetrics;
    Resources resources;
    protected RootActivityImpl activity;
    protected TextView editLabel;
    protected TextView doneButton;
    private RecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    /**
     * The list being edited; replaced by setShops and by onCreateView, and serialized as is by the
     * done handler.
     */
    public List<ShopEntry> shops = null;
    private ShopEditAdapter2 adapter;

    /**
     * Replaces the edited list and tells the adapter to redraw; this needs the adapter built in
     * onCreateView, which exists only when the stored shop JSON passed the check there.
     */
    public void setShops(List<ShopEntry> shops) {
        this.shops = shops;
        adapter.notifyDataSetChanged();
    }

    public void updateItems(List<ShopEntry> shops) {
        setShops(shops);
    }

    @Override
    public void saveShopOrder(List<ShopEntry> shops) {
        List<Integer> listIdShopSorted = new ArrayList<>();
        for (ShopEntry shop : this.shops) {
            listIdShopSorted.add(shop.getAppId());
        }
        Gson gson = new Gson();
        String strIdShopSorted = gson.toJson(listIdShopSorted);
        AppPreferences appPrefs = AppPreferences.getInstance(getContext());
        appPrefs.setListSortedDataId(strIdShopSorted);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentName = "OmiseSearchEditShopFragment";
        activity = (RootActivityImpl) getActivity();
        resources = getActivity().getResources();
        displayMetrics = getActivity().getResources().getDisplayMetrics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is made.
        if (container == null) {
            return null;
        }

        // A view can have only one parent, so the kept view is detached from its old one before it
        // is returned for reuse.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }

            return rootView;
        }

        // With no kept view, the view is built here, also on a restore.
        if (rootView == null) {
            rootView = (FrameLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_shop, null);
            rootView.setBackgroundColor(Color.WHITE);
            LayoutParams layoutParams;

            // With a density of 2.0, getScaleRate 1.5 and scale 1.0, 1 dp becomes 2 px × 1.5 / 1.0
            // = 3 px, and the cast drops any fraction.
            margin = (int) (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics) * activity.getScaleRate() / activity.scale);

            FrameLayout frameNavi = rootView.findViewById(R.id.frame_navigation);
            File navBgFile = new File(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommonCommon() + "omiseapp/nav_bar_bg.png");
            // When activity.hasMaintenance is set, the bar image comes from the other asset folder
            // under the same common path.
            if (activity.hasMaintenance) {
                navBgFile = new File(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommonCommon() + "ofurosearch/nav_bar_bg.png");
            }
            Bitmap naviBgBitmap = AssetBitmapLoader.loadBitmap(navBgFile.getAbsolutePath());
            // Resizing is skipped at a rate of exactly 1.0. At 1.5 a 640×88 bitmap becomes
            // 960×132, and that height sets the bar's height here and the list's top margin below.
            if (activity.getScaleRate() != 1.0f) {
                naviBgBitmap = BitmapScaler.resize(naviBgBitmap, naviBgBitmap.getWidth() * activity.getScaleRate(), naviBgBitmap.getHeight() * activity.getScaleRate());
            }
            frameNavi.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    naviBgBitmap.getHeight()));
            Drawable backgroundDrawable = new BitmapDrawable(getResources(), naviBgBitmap);
            frameNavi.setBackground(backgroundDrawable);

            editLabel = new TextView(getActivity());
            // Text size is the scale rate times 14 in sp, truncated, so a rate of 1.3 gives 18,
            // not 18.2.
            editLabel.setTextSize((int) (activity.getScaleRate() * 14));
            editLabel.setTextColor(Color.rgb(34, 34, 34));
            editLabel.setText("編集");
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            editLabel.setLayoutParams(layoutParams);
            frameNavi.addView(editLabel);

            doneButton = new TextView(getActivity());
            doneButton.setTextSize((int) (activity.getScaleRate() * 14));
            doneButton.setTextColor(Color.rgb(0xe9, 0x65, 0x57));
            if (activity.hasMaintenance) {
                doneButton.setTextColor(Color.rgb(243, 31, 2));
            }
            doneButton.setText("完了");
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            // Twelve margin units from the right edge, which is 36 px when margin is 3.
            layoutParams.rightMargin = margin * 12;
            doneButton.setLayoutParams(layoutParams);
            // Read once here, and used both to choose the shop list and to decide whether the list
            // view is built.
            String storedShopsJson = AppPreferences.getInstance(this.getContext()).getArrayShop();
            // an empty saved list is parsed as is; otherwise the activity's current shop list is used
            if (storedShopsJson.equals("[]")) {
                shops = new Gson().fromJson(storedShopsJson, new TypeToken<List<ShopEntry>>() {
                }.getType());
            } else {
                shops = RootActivityImpl.shopRepository.getShops();
            }

            doneButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves the whole edited list, not just ids. Then it refreshes the search
                    // fragment if one exists, and only after both steps asks the activity to go
                    // back a page.
                    Gson gson = new Gson();
                    String shopsJson = gson.toJson(shops);
                    AppPreferences appPrefs = AppPreferences.getInstance(EditShopFragment.this.getContext());
                    appPrefs.setArrayShop(shopsJson);
                    if (activity.searchFragment != null) {
                        activity.searchFragment.refreshShops();
                    }
                    activity.onFragmentAction(fragmentName, "page_back", null);
                }
            });
            frameNavi.addView(doneButton);

            // The list view, adapter and drag helper are created only when the stored text is
            // neither empty nor the literal null; otherwise the page shows just the bar, and
            // adapter and itemTouchHelper stay null.
            if (!storedShopsJson.equals("") && !storedShopsJson.equals("null")) {
                recyclerView = rootView.findViewById(R.id.recycler_view);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                if (storedShopsJson.equals("[]")) {
                    shops = new Gson().fromJson(storedShopsJson, new TypeToken<List<ShopEntry>>() {
                    }.getType());
                } else {
                    shops = RootActivityImpl.shopRepository.getShops();
                }
                // The fragment is passed twice, once for each drag listener interface it
                // implements.
                adapter = new ShopEditAdapter2(shops, getContext(), this, this);
                // ShopTouchCallback wraps the adapter so the ItemTouchHelper's drag events reach
                // it.
                ShopTouchCallback callback = new ShopTouchCallback(adapter);
                itemTouchHelper = new ItemTouchHelper(callback);
                itemTouchHelper.attachToRecyclerView(recyclerView);
                adapter.setMode(SelectionMode.Single);
                recyclerView.setAdapter(adapter);
                FrameLayout.LayoutParams layoutRecyclerView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The top margin equals the scaled bar height, so the list starts right below the
                // navigation bar.
                layoutRecyclerView.topMargin = naviBgBitmap.getHeight();
                recyclerView.setLayoutParams(layoutRecyclerView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (rootView != null) {
            rootView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Paired with onResume, which sets isPageMode to true.
        activity.isPageMode = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        String key = AppConfig.getInstance().getPrefKey() + "_" + activity.appId;
        getActivity().getSharedPreferences(key, Activity.MODE_PRIVATE);
        if (activity != null) {

            // Resets the activity's load state, pending flag and retry count before a background
            // load starts.
            activity.isInfoLoaded = false;
            activity.clearPendingFlag();
            activity.callRetryCount = 0;

            activity.loadDataInBackground(false);

            NavigationFragment navigation = activity.navigationFragment;
            // Button types 3 and 4 set the navigation bar buttons for this page.
            navigation.setLeftButtonType(3);
            navigation.setRightButtonType(4);

            // An open detail fragment is hidden while this page is shown.
            if (activity.detailFragment != null) {
                activity.setFragmentVisible(false);
            }
            activity.exitOnBack = false;
            activity.isPageMode = true;
            activity.loadDataInBackground(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts a background load each time the fragment starts; onResume starts more.
        activity.loadDataInBackground(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
