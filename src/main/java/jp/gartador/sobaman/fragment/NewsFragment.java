/*
 * Shows the news list as pages of eight rows, with optional new/favorites tabs, a fixed footer,
 * back and next page buttons, a range label and a mark-all-read button. onCreateView inflates or
 * reuses the root layout and starts a background thread that waits 400 ms and then, on the main
 * thread, builds the controls in setUpViews and fills the current page with reloadRows. Page
 * changes from the buttons, the tabs or onResume update the shared pageIndex, store it in
 * AppPreferences under the activity's appId, and rebuild the rows and controls. Every count and
 * row lookup uses the favorites list when tabs are enabled and the favorites tab is selected, and
 * the full news list otherwise. Each row is a NewsRow that downloads its thumbnail, scales it on a
 * worker thread and posts it back to the main thread; tapping a row asks the fragment listener to
 * open the news detail.
 */
package jp.gartador.sobaman.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.model.NewsData;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

import image.ImageDownloader;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.common.method.BitmapScaler;

/**
 * The fragment itself is the Runnable started from onCreateView; its run() waits and then posts
 * the one-time view build to the main thread.
 */
public class NewsFragment extends AbstractCommonFragment implements Runnable {

    /**
     * Set once in onCreate by casting the host activity; it supplies the scale factors, the
     * preferences context, the side menu and the loading dialog, so nothing below may run before
     * onCreate.
     */
    RootActivityImpl activity;  // activityオブジェクト
    Resources resources;        // リソースから画像取得用

    /**
     * Null means the views have not been built or were torn down in onDestroy; onCreateView reuses
     * a non-null value, and the delayed build skips setUpViews when it finds null.
     */
    RelativeLayout rootLayout = null;   // 最上位レイアウト
    ScrollView scrollView;      // スクロール対象View
    FrameLayout newsFrame;        // スクロール対象View
    /**
     * Created in setUpViews and placed inside newsFrame; reloadRows replaces all of its children,
     * and onResume checks it for null to tell whether the delayed build has run yet.
     */
    TableLayout table;          // メッセージリスト用部分

    // コントローラー
    ImageButton backButton;     // 前へ（戻る）ボタン
    /**
     * backButton, nextButton and pageInfo are created in setUpViews and re-skinned by
     * updatePageControls, so updatePageControls can only run after setUpViews.
     */
    ImageButton nextButton;     // 次へ（進む）ボタン
    /**
     * Its enabled state is set once in setUpViews from the unread count and changed afterwards
     * only by the dialog's "yes" button.
     */
    ImageButton readAllButton;  // すべて読むボタン
    TextView pageInfo;          // ページ情報

    // ニュースタブ
    NewsTabBar tabBar;          // タブバー

    private final int emptyIndex = -1;
    private final int emptyCount = -1;
    /**
     * Zero-based page number with eight rows per page: page n shows list indices n*8 to n*8+7, so
     * pageIndex 2 shows items 17 to 24 in the label's one-based numbering. Each change is also
     * written to AppPreferences and read back in onResume.
     */
    int pageIndex = 0;              // ページ番号 0:1ページ目 1:2ページ目 2:3ページ目...

    /**
     * Set in onPause and cleared in onStart; onBitmapLoaded drops any thumbnail that arrives while
     * it is true.
     */
    boolean paused = false;                    // false:画面生成可能状態 true:ポーズ中・生成不可能状態

    /**
     * 1ページ下に移動するボタンの押下制御。<br>
     * 1ページ目にいる場合は動作しない。<br>
     */
    private void previousPage() {
        // On page 0 the index stays put and nothing is saved, but the rows and controls below are
        // still rebuilt.
        if (pageIndex > 0) {
            pageIndex--;
            // 現在のページ番号を保存
            AppPreferences.getInstance(activity.getApplicationContext()).setPageId(activity.appId, pageIndex);
        }

        reloadRows();
        updatePageControls();
    }

    /**
     * 1ページ上に移動するボタンの押下制御。<br>
     * データ最終ページにいる場合は動作しない。<br>
     */
    private void nextPage() {
        // indexStart is the one-based number of the first item on the current page, e.g. 9 on
        // pageIndex 1.
        int indexStart = pageIndex * 8 + 1;
        int count = RootActivityImpl.newsStore.getNewsList().size();
        if (RootActivityImpl.memberType2.isTabEnabled() && tabBar.selectedTab == 2) count = RootActivityImpl.newsStore.getFavoriteNewsList().size();
        // indexStart + 8 is the one-based first item of the next page, so paging only happens when
        // that item exists: with 8 items on page 0, 9 > 8 stops here; with 9 items it moves to
        // page 1, which shows item 9 alone.
        if (indexStart + 8 > count) return;

        if (indexStart < count) {
            pageIndex++;
            // 現在のページ番号を保存
            AppPreferences.getInstance(activity.getApplicationContext()).setPageId(activity.appId, pageIndex);
        }

        reloadRows();
        updatePageControls();
    }

    /**
     * 行用のレイアウトパラメータを作成する。<br>
     * 引数に関わらず、幅・高さともMATCH_PARENTとなる。
     */
    private TableLayout.LayoutParams createRowParams(int width, int height) {
        return new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * ページ状態を制御する。<br>
     * 戻る／進むの状態とページテキストの更新を行う。
     */
    private void updatePageControls() {

        // One-based first and last items of the page, clipped to the list size: 11 items on
        // pageIndex 1 give 9 to 11, and an empty list gives 0 to 0 because firstItem is pulled
        // down to lastItem.
        int firstItem = (pageIndex * 8) + 1;
        int lastItem = (pageIndex * 8) + 8;
        int size = RootActivityImpl.newsStore.getNewsList().size();
        if (RootActivityImpl.memberType2.isTabEnabled() && tabBar.selectedTab == 2) size = RootActivityImpl.newsStore.getFavoriteNewsList().size();

        if (lastItem > size) lastItem = size;
        if (firstItem > lastItem) firstItem = lastItem;

        String strBef = resources.getString(R.string.table_unit_before);
        String strAft = resources.getString(R.string.table_unit_after);

        // ページ数表示
        String str = "";
        // The two branches differ only in a space between the "before" text and the total; default
        // locales whose string contains "ja" or "th", or equals "zh_TW" or "yo", get no space. The
        // label uses a full-width tilde and full-width parentheses in both cases.
        if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().equals("yo")) {
            str = String.valueOf(firstItem) + "\uff5e" + String.valueOf(lastItem) + "\uff08" + strBef + String.valueOf(size) + strAft + "\uff09";    // 明細数
        } else {
            str = String.valueOf(firstItem) + "\uff5e" + String.valueOf(lastItem) + "\uff08" + strBef + " " + String.valueOf(size) + strAft + "\uff09";    // 明細数
        }
        pageInfo.setText(str);

        // 前へ（戻る）ボタン
        Bitmap bmp;
        String path;
        // On the first page the back button gets its disabled image and is disabled, so it takes
        // no taps.
        if (pageIndex == 0) {
            path = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "menu/menu_controll_back_disabled.png";
            backButton.setEnabled(false);
        } else {
            path = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "menu/menu_controll_back.png";
            backButton.setEnabled(true);
        }
        bmp = AssetBitmapLoader.loadBitmap(new File(path).getAbsolutePath());
        // Images are scaled by getTouchScaleZ() in both dimensions only when that factor is not 1;
        // an 80x60 image with a factor of 1.5 becomes 120x90.
        if (activity.getTouchScaleZ() != 1) {
            bmp = BitmapScaler.scaleBitmap(bmp, bmp.getWidth() * activity.getTouchScaleZ(), bmp.getHeight() * activity.getTouchScaleZ());
        }
        backButton.setImageBitmap(bmp);

        // 次へ（進む）ボタン
        if (lastItem == size) {
            // Reached when the page ends on the last item, including an empty list where both
            // values are 0, so the next button shows its disabled image and takes no taps.
            path = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "menu/menu_controll_next_disabled.png";
            nextButton.setEnabled(false);
        } else {
            path = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "menu/menu_controll_next.png";
            nextButton.setEnabled(true);
        }
        bmp = AssetBitmapLoader.loadBitmap(path);
        if (activity.getTouchScaleZ() != 1) {
            bmp = BitmapScaler.scaleBitmap(bmp, bmp.getWidth() * activity.getTouchScaleZ(), bmp.getHeight() * activity.getTouchScaleZ());
        }
        nextButton.setImageBitmap(bmp);
    }

    /**
     * 行分のビューを再構築し、TableLayoutを更新する。<br>
     * 初回に更新されるほか、ページコントローラ操作により
     * 指定インデックス分の行を作成して再描画する。<br>
     * 現在の行インデックスは、1ページ内位置とページ位置から求める。
     */
    private void reloadRows() {
        // Every rebuild drops the old rows and creates new NewsRow objects; a dropped row detaches
        // its download listener and recycles its bitmap only in NewsRow.finalize, and System.gc()
        // below only requests a collection.
        table.removeAllViews(); // 各viewを削除
        System.gc();

        // インデックスを計算
        int indexStart = pageIndex * 8 + 1;
        // The same eight-item window as updatePageControls, built from the list the current tab
        // selects.
        int indexEnd = pageIndex * 8 + 8;
        int count = RootActivityImpl.newsStore.getNewsList().size();
        if (RootActivityImpl.memberType2.isTabEnabled() && tabBar.selectedTab == 2) count = RootActivityImpl.newsStore.getFavoriteNewsList().size();

        if (indexEnd > count) indexEnd = count;
        if (indexStart > indexEnd) indexStart = indexEnd;
        // count becomes the exclusive end index of the loop below. Trace with 11 items on
        // pageIndex 1: indexStart 9, indexEnd 11, count 2, plus 1 gives 3, plus the offset 8 gives
        // 11, so the loop covers indices 8, 9 and 10. With one item on page 0 both ends are 1 and
        // count becomes 1, covering index 0.
        count = (indexEnd - indexStart);
        if (indexEnd == indexStart && indexStart != 0) count = 1;
        else if (indexStart != 0) count += 1;
        count += (pageIndex * 8);   // オフセット追加

        // ページ位置分のオフセットをそろえておく。
        for (int i = indexStart - 1; i < count; i++) {
            // An empty list leaves indexStart and count at 0 on page 0, so the loop starts at -1;
            // this guard skips that index and no row is added.
            if (i >= 0) {
                // Each row owns its own image downloader, and bindRow fills it with the item at
                // absolute index i in the selected list.
                NewsRow row = new NewsRow(getActivity());

                // 行データをバインド
                TableRow tablerow = row.bindRow(i);

                // 1行追加
                table.addView(tablerow, createRowParams(-1, -1));
            }
        }
        // Forces the table to redraw with the new rows.
        table.invalidate();
    }

    /**
     * ニュース一覧画面のビューを構築する。<br>
     * タブ、リスト、フッター、ページコントローラーを配置する。
     */
    private void setUpViews() {

        // Looks up views of the inflated fragment_news layout, so this must run on the main thread
        // after onCreateView has set rootLayout.
        scrollView = rootLayout.findViewById(R.id.scrollView1);
        newsFrame = scrollView.findViewById(R.id.news_frame);
        float zoomLevel = activity.getZoomLevel();                              // デバイス毎の表示倍率
        // scaleZoomLevel combines the device zoom with getTouchScaleZ() and scales the fixed pixel
        // margins below, e.g. 100 becomes 150 when the product is 1.5.
        float scaleZoomLevel = zoomLevel * activity.getTouchScaleZ();           // 表示倍率、画面倍率を掛け合わせる

        // テーブル情報を設定
        table = new TableLayout(getActivity());
        // Stays 0 when tabs are disabled, so the table then starts at the top of its frame.
        float tabHeight = 0;


        // ---------- ニュース新着／お気に入り タブ「ここから」----------
        if (RootActivityImpl.memberType2.isTabEnabled()) {
            // The tab bar exists only when tabs are enabled; otherwise tabBar stays null, and
            // every later read of tabBar.selectedTab sits behind an isTabEnabled() check that
            // short-circuits first.
            tabBar = new NewsTabBar(getActivity());
            tabBar.setUpTabs();
            rootLayout.addView(tabBar);
            RelativeLayout.LayoutParams lpTab = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            lpTab.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Taken from setUpTabs, which must already have loaded the tab image.
            tabHeight = tabBar.tabHeight;
        }
        // ---------- ニュース新着／お気に入り タブ「ここまで」----------


        // ---------- フッター「ここから」----------
        String footerPath = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "news/news_footer_bg.png";
        // The footer bitmap is loaded before the table's layout because its height becomes the
        // table's bottom margin.
        Bitmap footerBitmap = AssetBitmapLoader.loadBitmap(new File(footerPath).getAbsolutePath());
        if (activity.getTouchScaleZ() != 1) {
            footerBitmap = BitmapScaler.scaleBitmap(footerBitmap, footerBitmap.getWidth() * activity.getTouchScaleZ(), footerBitmap.getHeight() * activity.getTouchScaleZ());
        }

        // レイアウトを設定
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) activity.getTouchScaleX(),
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        lp.topMargin = (int) tabHeight;
        // The table is pushed down by the tab height and up by the footer height so no row hides
        // behind the fixed bars; with tabHeight 87.6 and an 150-pixel footer the margins are 87
        // and 150.
        lp.bottomMargin = footerBitmap.getHeight();
        table.setLayoutParams(lp);
        // The table lives in newsFrame inside the scroll view, so rows scroll while the footer,
        // tabs and controls, which are added straight to rootLayout, stay fixed.
        newsFrame.addView(table);

        // 下部に固定したイメージビューを追加
        ImageView footerView = new ImageView(getActivity());
        footerView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // ビットマップを設定
        footerView.setImageBitmap(footerBitmap);
        // レイアウトを設定
        RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lpImageView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerView.setLayoutParams(lpImageView);
        // rootLayout draws its children in the order they were added, so the buttons and label
        // added below appear on top of this footer.
        rootLayout.addView(footerView);
        // ---------- フッター「ここまで」----------


        // ---------- コントローラー設定「ここから」----------
        // 前へ（戻る）ボタン設定
        String backUrl = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "menu/menu_controll_back.png";
        Bitmap back = AssetBitmapLoader.loadBitmap(new File(backUrl).getAbsolutePath());       // 背景ビットマップ取得
        if (activity.getTouchScaleZ() != 1) {
            back = BitmapScaler.scaleBitmap(back, back.getWidth() * activity.getTouchScaleZ(), back.getHeight() * activity.getTouchScaleZ());
        }

        backButton = new ImageButton(getActivity());    // ボタン用イメージを初期化

        // setBackground exists from JELLY_BEAN on, so older devices use setBackgroundDrawable;
        // both remove the default button background so only the bitmap shows.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
            backButton.setBackgroundDrawable(null);         // 背景を クリア
        else
            backButton.setBackground(null);

        backButton.setImageBitmap(back);                // ビットマップを設定

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousPage();
            }
        });


        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Offsets the back button from the left edge by 100 scaled pixels; the next button uses
        // the same offset from the right.
        backButtonParams.setMargins((int) (100 * scaleZoomLevel), 0, 0, 0);
        backButton.setLayoutParams(backButtonParams);        // レイアウトを設定
        // 前へ（戻る）ボタンここまで


        rootLayout.addView(backButton);            // ボタンを追加

        // "OO ～ NN (全 MM)" 表示テキストの設定
        pageInfo = new TextView(getActivity());                // テキストを初期化
        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
            pageInfo.setBackgroundDrawable(null);            // 背景を クリア
        else
            pageInfo.setBackground(null);
        pageInfo.setTextColor(Color.BLACK);        // テキストの色を設定
        pageInfo.setTextSize((int) (15 * activity.getTouchScaleZ()));                // テキストのサイズを設定
        pageInfo.setGravity(Gravity.CENTER);                // テキストの配置を中央に設定
        // Placeholder text; updatePageControls at the end of this method writes the real range.
        pageInfo.setText("text");                // テキストを設定

        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Lifts the range label 37 scaled pixels above the bottom edge, between the two page
        // buttons.
        infoParams.setMargins(0, 0, 0, (int) (37 * scaleZoomLevel));
        pageInfo.setLayoutParams(infoParams);            // レイアウトを設定
        rootLayout.addView(pageInfo);                    // テキストを追加
        // pageInfo テキストの設定ここまで

        // 次へ（進む）ボタン設定
        String nextUrl = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "menu/menu_controll_next_disabled.png";
        Bitmap next = AssetBitmapLoader.loadBitmap(new File(nextUrl).getAbsolutePath());    // 背景ビットマップ取得
        if (activity.getTouchScaleZ() != 1) {
            next = BitmapScaler.scaleBitmap(next, next.getWidth() * activity.getTouchScaleZ(), next.getHeight() * activity.getTouchScaleZ());
        }

        nextButton = new ImageButton(getActivity());    // ボタン用イメージを初期化
        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
            nextButton.setBackgroundDrawable(null);        // 背景を クリア
        else
            nextButton.setBackground(null);
        nextButton.setImageBitmap(next);                // ビットマップを設定
        // ボタンが押下された際の処理を指定
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPage();
            }
        });

        RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButtonParams.setMargins(0, 0, (int) (100 * scaleZoomLevel), 0);
        nextButton.setLayoutParams(nextButtonParams);        // レイアウトを設定
        rootLayout.addView(nextButton);                // ボタンを追加
        // 次へ（進む）ボタン設定ここまで


        // すべて読むボタン
        String readAllUrl = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "news/news_btn_read.png";
        Bitmap readAllBitmap = AssetBitmapLoader.loadBitmap(new File(readAllUrl).getAbsolutePath());    // 背景ビットマップ取得
        if (activity.getTouchScaleZ() != 1) {
            readAllBitmap = BitmapScaler.scaleBitmap(readAllBitmap, readAllBitmap.getWidth() * activity.getTouchScaleZ(), readAllBitmap.getHeight() * activity.getTouchScaleZ());
        }

        readAllButton = new ImageButton(getActivity());                // ボタン用イメージを初期化
        if (sdk < Build.VERSION_CODES.JELLY_BEAN)
            readAllButton.setBackgroundDrawable(null);            // 背景を クリア
        else
            readAllButton.setBackground(null);
        readAllButton.setImageBitmap(readAllBitmap);                    // ビットマップを設定
        // 未読ニュースがない場合は押下不可能な状態にする
        if (RootActivityImpl.memberInfo.unreadNews.size() <= 0) {
            readAllButton.setEnabled(false);
        } else {
            readAllButton.setEnabled(true);
        }
        // ボタンが押下された際の処理を指定
        readAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // カスタムダイアログを生成
                final Dialog dialog = new Dialog(NewsFragment.this.getContext());
                LayoutInflater inflater1 = NewsFragment.this.getActivity().getLayoutInflater();
                final View viewContent = inflater1.inflate(R.layout.custom_dialog_read_all_news, null);
                dialog.setContentView(viewContent);

                // The cast to int applies to the doubled width before the integer division, so a
                // getTouchScaleX() of 1080 gives 2160 / 3 = 720 and 1000 gives 2000 / 3 = 666.
                final int widthDialog = (int) (activity.getTouchScaleX() * 2) / 3;
                dialog.getWindow().setLayout(widthDialog, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The window background is transparent, so only the inflated layout draws the
                // dialog's frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // With cancelable off, the back key and outside touches do not close the dialog;
                // only its two buttons do.
                dialog.setCancelable(false);


                // カスタムToastを生成
                LayoutInflater inflater2 = NewsFragment.this.getActivity().getLayoutInflater();
                // One toast view per dialog, filled in by whichever button is pressed.
                final View customToastView = inflater2.inflate(R.layout.custom_toast_read_all_news, null);

                // 「はい」押下時の処理を記述
                Button btn_dialog_yes = viewContent.findViewById(R.id.btn_dialog_yes);
                btn_dialog_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ダイアログを非表示状態に
                        dialog.dismiss();

                        // 未読状態をクリア
                        RootActivityImpl.memberInfo.unreadNews.clear();

                        // リストを更新
                        reloadRows();

                        // サイドメニューの表示を更新
                        activity.sideMenu.clearSelection(0);
                        activity.sendTrueFlag("news");

                        // すべて読むボタンを押下不可能な状態に変更
                        readAllButton.setEnabled(false);

                        // トースト更新
                        TextView tv_title = customToastView.findViewById(R.id.tv_title_toast);
                        tv_title.setText(getResources().getString(R.string.title_button_yes));
                        TextView tv_message = customToastView.findViewById(R.id.tv_message_toast);
                        tv_message.setText(getResources().getString(R.string.message_button_yes));

                        // トーストを表示
                        Toast toast = new Toast(NewsFragment.this.getContext());
                        toast.setView(customToastView);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setDuration(Toast.LENGTH_SHORT);      // トースト表示時間
                        toast.show();

                    }
                });

                // 「いいえ」押下時の処理を記述
                Button btn_dialog_no = viewContent.findViewById(R.id.btn_dialog_no);
                btn_dialog_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ダイアログを非表示状態に
                        dialog.dismiss();

                        // トーストメッセージを変更
                        TextView tv_title = customToastView.findViewById(R.id.tv_title_toast);
                        tv_title.setText(getResources().getString(R.string.title_button_no));
                        TextView tv_message = customToastView.findViewById(R.id.tv_message_toast);
                        tv_message.setText(getResources().getString(R.string.message_button_no));

                        // トーストを表示
                        Toast toast = new Toast(NewsFragment.this.getContext());
                        toast.setView(customToastView);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setDuration(Toast.LENGTH_SHORT);       // トースト表示時間
                        toast.show();

                    }
                });

                // カスタムダイアログを表示
                dialog.show();

            }
        });

        RelativeLayout.LayoutParams readAllButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        readAllButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        readAllButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        readAllButton.setLayoutParams(readAllButtonParams);    // レイアウトを設定
        // The read-all button sits in the bottom-right corner with no margin, while the next
        // button is held 100 scaled pixels in from the same edge.
        rootLayout.addView(readAllButton);        // ボタンを追加

        // コントローラー設定ここまで


        updatePageControls();                    // ページ状態のビュー制御ここまで
    }


    /*
     *	ニュース一覧の1行。サムネイル画像の読み込み完了を受け取る。
     */
    private class NewsRow extends TableRow implements
            ImageDownloader.BitmapLoadListener,
            Runnable
    {

        /**
         * Each row has its own downloader with caching on and the row as its listener, so results
         * arrive in this row's onBitmapLoaded.
         */
        ImageDownloader loader;
        ImageView thumbnail;
        /**
         * Holds the downloaded bitmap, then its scaled copy; it is written on the main thread,
         * replaced on the worker thread and read again in the posted main-thread task.
         */
        Bitmap bmp;

        //コンストラクタ
        public NewsRow(Context context) {
            super(context);
            loader = new ImageDownloader(NewsFragment.this.getActivity());
            loader.useCache = true;
            loader.setListener(this);
        }

        /**
         * Fills this row with the item at absolute index indexTr of the list the current tab
         * selects and returns the row itself; a null item returns the row empty.
         */
        private TableRow bindRow(int indexTr) {

            android.widget.LinearLayout.LayoutParams params, p1;
            NewsData.NewsItem item;
            // Row margin is 2% of getTouchScaleX(), e.g. 21 for 1080.
            int margin = (int) (activity.getTouchScaleX() * 0.02);

            // The list choice must match the one reloadRows used for its count, or the index could
            // fall outside the list.
            if (RootActivityImpl.memberType2.isTabEnabled() && NewsFragment.this.tabBar.selectedTab == 2) {
                item = RootActivityImpl.newsStore.getFavoriteNewsList().get(indexTr);
            } else {
                item = RootActivityImpl.newsStore.getNewsList().get(indexTr);
            }

            if (item == null) return this;

            // アイテム１のロード
            thumbnail = new ImageView(NewsFragment.this.getActivity());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Square thumbnail side, 28.1% of getTouchScaleX(): 1080 gives 303.
            int imgSize = (int) (activity.getTouchScaleX() * 0.281);

            String imageId = "";
            // The first image id above 0, checked in order first to fourth, is requested with the
            // query "id=" plus the id and the id as the key; the bitmap arrives later in
            // onBitmapLoaded.
            if (item.getFirstImageId() > 0) {
                // サムネイル画像を読み込む
                imageId = String.valueOf(item.getFirstImageId());
                loader.load(NewsFragment.this.getActivity(), "id=" + imageId, imageId, activity);
            } else {
                if (item.getSecondImageId() > 0) {
                    // サムネイル画像を読み込む
                    imageId = String.valueOf(item.getSecondImageId());
                    loader.load(NewsFragment.this.getActivity(), "id=" + imageId, imageId, activity);
                } else {
                    if (item.getThirdImageId() > 0) {
                        // サムネイル画像を読み込む
                        imageId = String.valueOf(item.getThirdImageId());
                        loader.load(NewsFragment.this.getActivity(), "id=" + imageId, imageId, activity);

                    } else {
                        // When none of the four ids is positive the row shows the shared no-image
                        // asset, scaled to the square thumbnail size only when getTouchScaleZ() is
                        // not 1.
                        if (item.getFourthImageId() <= 0) {
                            //【画像未設定】
                            String strImagePath2 = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "news/news_list_no_img.png";
                            Bitmap bmpNoImgRes2 = AssetBitmapLoader.loadBitmap(new File(strImagePath2).getAbsolutePath());
                            if (activity.getTouchScaleZ() != 1) {
                                bmpNoImgRes2 = BitmapScaler.scaleBitmap(bmpNoImgRes2, imgSize, imgSize);
                            }
                            thumbnail.setImageBitmap(null);                // 画像を クリア
                            thumbnail.setImageBitmap(bmpNoImgRes2);        // 画像なしビットマップを設定
                        } else {
                            // サムネイル画像を読み込む
                            imageId = String.valueOf(item.getFourthImageId());
                            loader.load(NewsFragment.this.getActivity(), "id=" + imageId, imageId, activity);
                        }
                    }
                }
            }

            // The info column is built from the same index and list as this row's item.
            android.widget.LinearLayout infoColumn = buildInfoColumn(indexTr);

            // The thumbnail goes first with a half margin on its right; with a margin of 21 that
            // is 21, 21, 10 and 21 pixels.
            params = new TableRow.LayoutParams(imgSize, imgSize);
            params.setMargins(margin, margin, margin / 2, margin);
            addView(thumbnail, params);
            // The info column takes 67% of getTouchScaleX() and the row's full height.
            p1 = new TableRow.LayoutParams((int) (activity.getTouchScaleX() * 0.67), LayoutParams.MATCH_PARENT);
            p1.setMargins(margin / 2, margin / 2, margin, margin / 2);
            addView(infoColumn, p1);


            // 未読は背景をピンク、既読は白とグレーを交互に表示
            if (!RootActivityImpl.memberInfo.isUnread(item.getId())) {
                if (indexTr % 2 == 0) {
                    String strImagePath = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "news/news_list_bg_white.png";
                    Bitmap bmpRes = AssetBitmapLoader.loadBitmap(new File(strImagePath).getAbsolutePath());
                    BitmapDrawable draw = new BitmapDrawable(resources, bmpRes);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        NewsRow.this.setBackgroundDrawable(draw);
                    else
                        NewsRow.this.setBackground(draw);
                } else {
                    String strImagePath = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "news/news_list_bg_gray.png";
                    Bitmap bmpRes = AssetBitmapLoader.loadBitmap(new File(strImagePath).getAbsolutePath());
                    BitmapDrawable draw = new BitmapDrawable(resources, bmpRes);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        NewsRow.this.setBackgroundDrawable(draw);
                    else
                        NewsRow.this.setBackground(draw);
                }
            } else {
                String strImagePath = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "news/news_list_bg_pink.png";
                Bitmap bmpRes = AssetBitmapLoader.loadBitmap(new File(strImagePath).getAbsolutePath());
                BitmapDrawable draw = new BitmapDrawable(resources, bmpRes);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    NewsRow.this.setBackgroundDrawable(draw);
                else
                    NewsRow.this.setBackground(draw);
            }

            // The date passed to the detail screen is always year/month/day, whatever the
            // locale-dependent format shown in the row.
            final String date = item.getYear() + "/" + item.getMonth() + "/" + item.getDay();
            final int newsId = item.getId();
            NewsRow.this.setOnClickListener(new View.OnClickListener() {
                //行クリック
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("NEWS_DATE", date);
                    bundle.putInt("NEWS_ID", newsId);
                    if (RootActivityImpl.memberType2.isTabEnabled()) {
                        // The category is 1 for the new tab and 2 for favorites, and is added only
                        // when tabs are enabled.
                        bundle.putInt("NEWS_CATEGORY", tabBar.selectedTab);
                    }

                    // Navigation is delegated to the fragment listener under the name set in
                    // onCreate.
                    fragmentListener.onMove(fragmentName, "move_news_detail", bundle);
                }
            });


            return this;
        }


        /**
         * Builds a vertical column of title, body and a bottom frame holding the date and an
         * arrow, for the item at the same absolute index bindRow used.
         */
        private android.widget.LinearLayout buildInfoColumn(int index) {
            android.widget.LinearLayout column;

            // 10 dp converted to pixels for the current screen density; the arrow uses half of it
            // as its bottom margin.
            int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());

            android.widget.LinearLayout.LayoutParams params, p1;
            NewsData.NewsItem data;
            if (RootActivityImpl.memberType2.isTabEnabled() && tabBar.selectedTab == 2) {
                data = RootActivityImpl.newsStore.getFavoriteNewsList().get(index);
            } else {
                data = RootActivityImpl.newsStore.getNewsList().get(index);
            }
            if (data == null) return this;

            float scaleZoomLevel = activity.getZoomLevel() * activity.getTouchScaleZ();      // 倍率

            /*------------ タイトル「ここから」--------------*/
            column = new android.widget.LinearLayout(getActivity());
            column.setOrientation(android.widget.LinearLayout.VERTICAL);
            // タイトルテキストの設定
            final TextView titleView = new TextView(getActivity());
            // setTextSize takes scaled pixels here, and the size is truncated to an int: 12 with a
            // factor of 1.5 gives 18.
            titleView.setTextSize((int) (12 * activity.getTouchScaleZ()));
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTextColor(Color.BLACK);

            // The listener removes itself on its first call, so the three-line limit is applied
            // once, after the first layout when the text has been measured.
            titleView.getViewTreeObserver().

                    addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            BitmapScaler.limitLines(titleView, 3, TextUtils.TruncateAt.END);
                        }
                    });

            titleView.setText(data.getTitle());
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The body below reuses this top margin of 10 scaled pixels.
            params.topMargin = (int) (10 * scaleZoomLevel);
            titleView.setLayoutParams(params);

            column.addView(titleView);
            titleView.invalidate();

            /*------------ 本文 「ここから」---------*/
            // 本文テキストの設定
            final TextView bodyView = new TextView(getActivity());
            bodyView.setTextSize((int) (10 * activity.getTouchScaleZ()));
            bodyView.setSingleLine(false);
            // maxLines caps the body at two lines, and limitLines trims it again once after the
            // first layout.
            bodyView.setMaxLines(2);
            bodyView.setEllipsize(TextUtils.TruncateAt.END);
            bodyView.setTextColor(Color.rgb(170, 170, 170));
            bodyView.setText(data.getBody());
            bodyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    bodyView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    BitmapScaler.limitLines(bodyView, 2, TextUtils.TruncateAt.END);
                }
            });

            p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p1.topMargin = params.topMargin;
            bodyView.setLayoutParams(p1);
            column.addView(bodyView);
            bodyView.invalidate();

            // 日付
            FrameLayout layout = new FrameLayout(getActivity());

            LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams frameParamTv = new LinearLayout.LayoutParams(
                    (int) (activity.getTouchScaleX() * 0.67), LinearLayout.LayoutParams.MATCH_PARENT);
            // The frame uses the same 67% width as the info column so the date and arrow can sit
            // in its bottom-right corner.
            layout.setLayoutParams(frameParamTv);
            // 配信日時テキストの設定
            final TextView dateView = new TextView(getActivity());
            dateView.setTextColor(Color.BLACK);
            dateView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

            String date = "";
            // Default locales containing "ja", or equal to "zh_TW" or "yo", show year/month/day;
            // those containing "th" or "vi" show day/month/year; all others show month/day/year.
            if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo"))
                date = data.getYear() + "/" + data.getMonth() + "/" + data.getDay();
            else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi"))
                date = data.getDay() + "/" + data.getMonth() + "/" + data.getYear();
            else
                date = data.getMonth() + "/" + data.getDay() + "/" + data.getYear();

            dateView.setText(date);
            dateView.setTextSize((int) (10 * activity.getTouchScaleZ()));

            FrameLayout.LayoutParams dateParam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dateParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            dateParam.bottomMargin = (int) (activity.getTouchScaleX() * 0.011);
            // The right margin leaves room for the arrow in the same corner: with scaleZoomLevel
            // 1.5 and 1080, 30 + 10.8 truncates to 40.
            dateParam.rightMargin = (int) (scaleZoomLevel * 20 + activity.getTouchScaleX() * 0.01);
            dateView.setLayoutParams(dateParam);
            layout.addView(dateView);
            column.addView(layout);


            //******右の画像 「ここから」*******
            String urlS = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "news/news_list_arrow.png";
            Bitmap image = AssetBitmapLoader.loadBitmap(new File(urlS).getAbsolutePath());
            if (activity.getTouchScaleZ() != 1) {
                image = BitmapScaler.scaleBitmap(image, image.getWidth() * activity.getTouchScaleZ(), image.getHeight() * activity.getTouchScaleZ());
            }

            ImageView img_next = new ImageView(getActivity());
            img_next.setImageBitmap(image);        // ビットマップを設定

            // The arrow view takes its bitmap's size and sits in the bottom-right corner, 1% of
            // getTouchScaleX() from the edge.
            FrameLayout.LayoutParams nextParam = new FrameLayout.LayoutParams(image.getWidth(), image.getHeight());
            nextParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            nextParam.bottomMargin = dp10 / 2;
            nextParam.rightMargin = (int) (activity.getTouchScaleX() * 0.01);
            img_next.setLayoutParams(nextParam);        // レイアウトを設定
            layout.addView(img_next); //imageスペースを追加
            //******右の画像　「ここまで」*******

            return column;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, String key) {
            // The key "maintenance" is forwarded to the fragment listener as an action and sets no
            // image.
            if (key.equals("maintenance")) {
                fragmentListener.onAction(fragmentName, "maintenance", null);
                return;
            }

            if (bitmap == null) return;

            // Bitmaps that arrive while the fragment is paused are dropped, so the row keeps
            // whatever it showed before.
            if (paused) return;

            bmp = bitmap;
            // Scaling runs on a new thread for each delivered bitmap; run() posts the result back
            // to the main thread.
            new Thread(this).start();
        }


        @Override
        protected void finalize() throws Throwable {
            try {
                super.finalize();
            } finally {
                // Runs when the row is collected: the downloader stops calling this row, and the
                // thumbnail and bitmap are released.
                loader.setListener(null);

                if (thumbnail != null) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                        thumbnail.setBackgroundDrawable(null);                // 背景を クリア
                    else
                        thumbnail.setBackground(null);
                    thumbnail.setImageBitmap(null);
                    thumbnail = null;
                }
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
            }
        }

        @Override
        public void run() {
            try {
                // ---bitmap チェンジング --Start----------
                float thumbnailSize = (int) (activity.getTouchScaleX() * 0.281);
                float scaleXFirst = thumbnailSize / bmp.getWidth();
                float scaleYFirst = thumbnailSize / bmp.getHeight();

                float widthScreen = activity.getTouchScaleX();
                float upscale;

                // Smaller values of getTouchScaleX() get a larger multiplier: up to 540 gives 3,
                // up to 800 gives 2, and anything above gives 1.5.
                if (widthScreen <= 540) {
                    upscale = 3.0f;
                } else if (widthScreen <= 800 && widthScreen > 540) {
                    upscale = 2.0f;
                } else {
                    upscale = 1.5f;
                }

                // The smaller of the two ratios fits the bitmap inside the square, which the
                // multiplier then enlarges. Trace with 1080 and a 600x400 bitmap: side 303, ratios
                // 0.505 and 0.7575, ratio 0.505, multiplier 1.5, so the result is 454x303 and
                // CENTER_INSIDE shrinks it to fit the 303-pixel view.
                float ratio = Math.min(scaleXFirst, scaleYFirst);
                if (ratio != 0) {
                    this.bmp = BitmapScaler.scaleBitmap(this.bmp, this.bmp.getWidth() * ratio * upscale, this.bmp.getHeight() * ratio * upscale);
                }
                // ---bitmap チェンジング --END----------

                Handler handler = new Handler(Looper.getMainLooper());
                // Views may only be changed on the main thread, so the scaled bitmap is set
                // through a Handler on the main looper; any exception before this point leaves the
                // thumbnail unchanged.
                handler.post(new Runnable() {
                    public void run() {
                        if (thumbnail != null) {
                            thumbnail.setImageBitmap(null);                // 画像を クリア
                            thumbnail.setImageBitmap(bmp);                    // 縮小したビットマップを設定
                        }
                    }
                });
            } catch (Exception e) {

            }
        }

    }

    // ニュース新着／お気に入り タブバー
    private class NewsTabBar extends LinearLayout {

        /**
         * Two tab buttons; the one that is disabled is the selected tab.
         */
        ImageButton newTab, favoriteTab;
        float tabHeight = 0;

        /**
         * 1 means the new tab and 2 means favorites; every list choice in this fragment reads this
         * value.
         */
        int selectedTab = 1;

        public NewsTabBar(Context context) {

            super(context);
        }

        /**
         * Builds both tabs, sizes them from their bitmaps, pins the bar to the top of its parent
         * and returns the bar itself; setUpViews calls it once before adding the bar.
         */
        public LinearLayout setUpTabs() {

            Bitmap bmp;
            BitmapDrawable draw;
            StateListDrawable states;
            int sdk;

            // 0. 画像取得。これは「新着」画面表示時なのでenabledをfalseにする。

            bmp = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "news/message_tab_new_selected.png").getAbsolutePath());
            if (activity.getTouchScaleZ() != 1)
                bmp = BitmapScaler.scaleBitmap(bmp, bmp.getWidth() * activity.getTouchScaleZ(), bmp.getHeight() * activity.getTouchScaleZ());
            // The table's top margin is the tab bitmap height minus 3% of getTouchScaleX(), e.g.
            // 120 - 32.4 = 87.6 at 1080, so the first row slightly overlaps the bar's lower edge.
            tabHeight = (float) (bmp.getHeight() - (activity.getTouchScaleX() / 2) * 0.06);


            // 1. 新着タブ（ボタン）設定
            final NewsFragment outerThis = this.outerFragment();
            // Tab images come from getUrlCommon(), not the getUrlCommonCommon() base the other
            // images use.
            newTab = new ImageButton(NewsFragment.this.getActivity());    // ボタン用イメージを初期化

            File file1 = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "news/message_tab_new_selected.png");
            File file2 = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "news/message_tab_new.png");

            Bitmap bitmap1 = AssetBitmapLoader.loadBitmap(file1.getAbsolutePath());
            BitmapDrawable drawable1 = new BitmapDrawable(resources, bitmap1);
            Bitmap bitmap2 = AssetBitmapLoader.loadBitmap(file2.getAbsolutePath());
            BitmapDrawable drawable2 = new BitmapDrawable(resources, bitmap2);
            states = new StateListDrawable();

            // A StateListDrawable uses the first state that matches, so an enabled tab shows the
            // plain image and a disabled one shows the selected image.
            states.addState(new int[]{android.R.attr.state_enabled}, drawable2);
            states.addState(new int[]{-android.R.attr.state_enabled}, drawable1);

            sdk = Build.VERSION.SDK_INT;
            if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                newTab.setBackgroundDrawable(states);        // 背景ビットマップを設定
            else
                newTab.setBackground(states);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    bmp.getWidth(),
                    bmp.getHeight());
            newTab.setLayoutParams(p);        // レイアウトを設定
            // The new tab starts selected, matching the initial selectedTab of 1.
            newTab.setEnabled(false);

            // 押下時処理
            newTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    favoriteTab.setEnabled(true);
                    newTab.setEnabled(false);


                    // selectedTab has to change before reloadRows and updatePageControls, because
                    // both read it to pick the list; the page is reset to 0 in the field and the
                    // stored value.
                    selectedTab = 1;

                    //　ページ番号
                    outerThis.pageIndex = 0;
                    AppPreferences.getInstance(activity.getApplicationContext()).setPageId(activity.appId, 0);
                    outerThis.reloadRows();
                    updatePageControls();

                }
            });

            addView(newTab);        // ボタンを追加


            // 2. お気に入りタブ（ボタン）設定
            bmp = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "news/message_tab_favo.png").getAbsolutePath());
            // The favorites tab takes its size from the unselected favorites image.
            if (activity.getTouchScaleZ() != 1)
                bmp = BitmapScaler.scaleBitmap(bmp, bmp.getWidth() * activity.getTouchScaleZ(), bmp.getHeight() * activity.getTouchScaleZ());

            favoriteTab = new ImageButton(NewsFragment.this.getActivity());    // ボタン用イメージを初期化

            File file3 = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "news/message_tab_favo_selectes.png");
            File file4 = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "news/message_tab_favo.png");

            Bitmap bitmap3 = AssetBitmapLoader.loadBitmap(file3.getAbsolutePath());
            BitmapDrawable drawable3 = new BitmapDrawable(resources, bitmap3);
            Bitmap bitmap4 = AssetBitmapLoader.loadBitmap(file4.getAbsolutePath());
            BitmapDrawable drawable4 = new BitmapDrawable(resources, bitmap4);
            states = new StateListDrawable();

            states.addState(new int[]{android.R.attr.state_enabled}, drawable4);
            states.addState(new int[]{-android.R.attr.state_enabled}, drawable3);

            sdk = Build.VERSION.SDK_INT;
            if (sdk < Build.VERSION_CODES.JELLY_BEAN)
                favoriteTab.setBackgroundDrawable(states);        // 背景ビットマップを設定
            else
                favoriteTab.setBackground(states);


            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                    bmp.getWidth(),
                    bmp.getHeight());
            favoriteTab.setLayoutParams(p2);        // レイアウトを設定

            // 押下時処理
            favoriteTab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Mirrors the new tab: favorites becomes the disabled, selected tab, and the
                    // list restarts on page 0.
                    favoriteTab.setEnabled(false);
                    newTab.setEnabled(true);

                    selectedTab = 2;

                    //　ページ番号
                    outerThis.pageIndex = 0;
                    AppPreferences.getInstance(activity.getApplicationContext()).setPageId(activity.appId, 0);
                    outerThis.reloadRows();
                    updatePageControls();
                }
            });

            addView(favoriteTab);        // ボタンを追加

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Pinned to the top of rootLayout; the table's top margin keeps the first rows clear
            // of it.
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            setLayoutParams(lp);

            return this;
        }

        final NewsFragment outerFragment() {
            return NewsFragment.this;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This name identifies the fragment in every listener call it makes.
        fragmentName = "NewsFragment";

        // The host must be a RootActivityImpl, or this cast throws ClassCastException.
        activity = (RootActivityImpl) getActivity();
        resources = getActivity().getResources();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so a reused root is detached from its old container
        // before it is returned.
        if (rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null)
                parent.removeView(rootLayout);        // 親Viewから削除
            return rootLayout;
        }

        rootLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_news, null);
        rootLayout.setBackgroundColor(Color.WHITE);    // 背景を白に

        // A fresh start with no saved state resets the stored page to the first; onResume reads
        // this stored value back.
        if (null == savedInstanceState) {
            // 保存するページ番号を1ページ目に戻す
            AppPreferences.getInstance(activity.getApplicationContext()).setPageId(activity.appId, 0);
        }

        // The view build is deferred to run(), so the fragment shows its empty root first.
        Thread thread = new Thread(this);
        thread.start();

        return rootLayout;
    }


    @Override
    public void onDestroy() {

        // Clearing rootLayout makes the next onCreateView inflate a fresh layout and makes a build
        // still waiting in run() only hide the loading dialog.
        if (null != rootLayout) {
            rootLayout.removeAllViews();

            rootLayout = null;
        }

        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an activity, none of the resume work below can run.
        if (activity == null) return;

        activity.clearPendingFlag();
        activity.requestMemberData();

        if (activity.sideMenu != null) {
            // A non-negative primary index selects and highlights that item at level 0; otherwise
            // the level-0 selection and highlight are cleared. The secondary index does the same
            // at level 1.
            if (primaryMenuIndex >= 0) {
                activity.sideMenu.selectItem(primaryMenuIndex, 0);
                activity.sideMenu.highlightItem(primaryMenuIndex, 0);
            } else {
                activity.sideMenu.clearSelection(0);
                activity.sideMenu.clearHighlight(0);
            }
            if (secondaryMenuIndex >= 0) {
                activity.sideMenu.selectItem(secondaryMenuIndex, 1);
                activity.sideMenu.highlightItem(secondaryMenuIndex, 1);
            } else {
                activity.sideMenu.clearSubSelection(2);
                activity.sideMenu.clearSubHighlight(2);
            }
        }

        if(activity.detailFragment != null) activity.setFragmentVisible(false);

        // Restores the stored page; rows are rebuilt only once the delayed build has filled the
        // table, which the first resume usually comes before.
        this.pageIndex = AppPreferences.getInstance(activity.getApplicationContext()).getPageId(activity.appId);      // 保存済みのページ番号を復元
        if (this.table != null && this.table.getChildCount() != 0)
            reloadRows();

        // アナリティクストラッキング
        AnalyticsTracker.trackScreen(activity.getAnalytics(), getString(R.string.ga_news), getClass().getName());
    }


    @Override
    public void onStart() {
        super.onStart();

        // Thumbnails delivered from here on are shown again.
        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void run() {

        try {
            // Waits 400 ms on this worker thread, then does all view work on the main thread
            // through a Handler; if the sleep is interrupted nothing is posted.
            Thread.sleep(400);                // 400ms待機時間
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    // The order matters. setUpViews creates the table, tab bar and page controls,
                    // and reloadRows needs all of them. The loading dialog is hidden only after
                    // both have run. A screen left before the build only hides the dialog.
                    if (rootLayout == null) {
                        activity.showLoadingDialog(false);
                        return;
                    }
                    setUpViews();
                    reloadRows();
                    activity.showLoadingDialog(false);


                    // Background data loading starts only after the views are built, and only when
                    // the side menu exists.
                    if (activity != null && activity.sideMenu != null) {
                        activity.loadDataInBackground(true);
                    }

                    List<String> paraPushCode = Arrays.asList("4");
                    handlePushCodes(getActivity(), paraPushCode);

                }
            });
        } catch (Exception e) {

        }
    }
}
