/*
 * Shows a stamp card built from the data RootActivityImpl holds in static fields. The card is a
 * background sheet with one image and one label per collected stamp, plus a stamp count, optional
 * QR and NFC buttons and an explanation. onCreateView inflates the root layout once and starts
 * this Runnable. run waits on a worker thread, then on the main thread rebuilds the card through
 * initStampLayout and adds stamp views through addStampView. Each stamp image comes from a
 * built-in file, from StampImageCache, or from an ImageDownloader request; onStampReceived caches
 * the result and updateStampImage puts it into the view already placed. applyGridLayout must fill
 * columnOffsets, rowOffsets and maxStamps before any stamp is placed, and stamp views are found
 * again by their "STAMP_" and "STAMP_TEXT_" tags.
 */
package jp.gartador.sobaman.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cache.StampImageCache;

import com.stamp12cm.echosdk.EchossManager;

import dialog.DialogHelper;
import image.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.common.method.BitmapScaler;
import jp.gartador.sobaman.fragment.necstamp.NECStampView;

import app.model.AppInfo;
import app.model.StampInfoSource;
import app.model.StampRecordList;

import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

import qrcode.QrCodeUtil;

/**
 * Acts as the Runnable for the delayed rebuild, as the download listener for stamp images, as the
 * listener for the NFC/Echoss stamp view and as the listener for its DialogHelper. Most layout
 * state is kept in package-private fields, so the anonymous listeners and runnables below read and
 * change it directly.
 */
public class StampFragment extends AbstractCommonFragment implements Runnable, ImageDownloader.BitmapLoadListener, NECStampView.NECStampListener, DialogHelper.DialogHelperListener {

    /**
     * Created in onCreate and set to null in onDestroy. The dialog methods check it for null
     * before dismissing, but removeNfcDialog uses it directly.
     */
    private DialogHelper dialogHelper;

    //親Activity
    RootActivityImpl rootActivity;
    //スタンプ関係
    //スタンプレイアウト
    LinearLayout stampContainer = null;
    //スタンプフレーム
    FrameLayout stampFrame = null;
    //スタンプ説明画像
    ImageView explainImage = null;
    //スタンプ説明メッセージ
    TextView explainText = null;
    /**
     * Only released in onDestroy; none of the methods here create it.
     */
    LinearLayout extraLayout = null;
    //QRボタン
    ImageView qrButton = null;
    //NFCボタン
    ImageView nfcButton = null;
    /**
     * Only released in onDestroy; none of the methods here create it.
     */
    TextView labelView;
    //スタンプカウントレイアウト
    LinearLayout countLayout = null;
    //スタンプカウント
    TextView countText = null;

    /**
     * Looked up in initStampLayout. It is enabled only after the stamp views are placed and no
     * final-stamp animation is running, so a swipe cannot start a reload in the middle of a build.
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * Name of the grid chosen by applyGridLayout. An empty or missing name is stored as "5×5"
     * there.
     */
    String gridLayout;
    /**
     * Extra vertical pixels added to every stamp's top margin. It is 0 for the "regular" member
     * code and a fraction of getTouchScaleX() for any other code, which moves stamps below a
     * taller header on those sheets.
     */
    double topOffset = 0;
    /**
     * Only the "3×3" branch of applyGridLayout sets it; nothing here reads it.
     */
    double bonusOffset;

    Resources resources;

    /**
     * Size of a stamp image relative to the default stamp image. It is multiplied with
     * getTouchScaleZ() when stamp bitmaps are rescaled, and each grid sets it, for example 0.5 for
     * five-column grids and 1.05 for three-column ones.
     */
    double scaleFactor;

    /**
     * Member code the current layout was built for. updateStamps compares it with the incoming
     * code to decide whether changeLayoutType must swap the grid and background.
     */
    String stampType = null;

    /**
     * Left offsets in design units, one per column. A stamp at index i uses columnOffsets[i %
     * length], so the array length is the column count.
     */
    double[] columnOffsets;
    /**
     * Top offsets in design units, one per row, indexed by i / columnOffsets.length. Every index
     * below maxStamps must map to a row inside this array.
     */
    double[] rowOffsets;

    /**
     * Number of stamp cells on the card. Indices at or beyond it are never drawn, and index
     * maxStamps - 1 is the cell whose animation ends a stamping round.
     */
    int maxStamps;

    /**
     * Taken from getTouchScaleX() in onCreate.
     */
    int baseWidth;

    //スタンプ画像サイズに対するテキスト位置の比率
    double textOffsetX = 0.0;
    /**
     * The label of a stamp is placed at column offset + bitmap width × textOffsetX and row offset
     * + bitmap height × textOffsetY. Both factors are set per grid by applyGridLayout.
     */
    double textOffsetY = 0.0;

    //画面幅
    private float displayWidth = 0;

    /**
     * Inflated once and kept across onCreateView calls. Every findViewWithTag lookup for stamp
     * views searches from here, so a stamp view is only found while its frame is attached under
     * this layout.
     */
    RelativeLayout rootLayout;

    /**
     * Downloads stamp images by id. Results arrive through onStampReceived because this fragment
     * registers itself as the listener in onCreate.
     */
    ImageDownloader stampSync;
    /**
     * Stamp ids with a download already started, kept as strings. addStampView checks it so each
     * id is requested at most once per fragment instance; nothing here removes entries before
     * onDestroy clears the list.
     */
    ArrayList<String> pendingIds = new ArrayList<>();

    /**
     * Stamp count at the last build. updateStamps starts from this index when it is not asked to
     * animate everything, so only stamps added since then get new views.
     */
    int lastStampCount = 0;

    NECStampView necStampView;
    /**
     * True once the NFC/Echoss reader reports a successful start. onNfcAuthorized answers with an
     * "initializing" dialog while it is false.
     */
    boolean nfcReady = false;
    /**
     * Set by the SDK's OnInit callback. It stops initEchossSdk from starting a second
     * initialization and tells onPause whether the auto-retry loop is still running.
     */
    boolean echossInitialized = false;
    /**
     * Limits the READ_PHONE_STATE request in onResume to once per start of the fragment; onStart
     * resets it.
     */
    boolean permissionRequested = false;
    /**
     * Guards the end-of-animation work so the completion event goes out once per updateStamps
     * round. updateStamps clears it and the last cell's animation listener sets it.
     */
    boolean refreshed = false;
    /**
     * Member number drawn on the stamp sheet. It is kept so initStampLayout can remove the old
     * instance before adding a new one, and so refreshStampFrame can put it back after clearing
     * the frame.
     */
    TextView mobileNumberView;


    /**
     * スタンプタイプからタイトルのスタンプID検索
     */
    private int findStampId(String stampType) {
        // -1 is returned when the type has no dot or when no record has that beacon id. Callers
        // treat any value above 0 as a stamp id they can download.
        int result = -1;

        //スタンプタイプ分割
        if (stampType.indexOf(".") == -1) return result;
        // A type such as "beacon.12" splits into ["beacon", "12"], so the beacon id is 12. If the
        // text after the dot is not a number, Integer.valueOf throws NumberFormatException.
        String[] stampArray = stampType.split("\\.");
        int stampId = Integer.valueOf(stampArray[1]);

        //スタンプ賞検索
        for (StampRecordList.StampRecord record : RootActivityImpl.stampRecordList.getRecords()) {
            // The first record whose beacon id matches wins; records after it are not checked.
            if (record.getBeaconId() == stampId) {
                result = record.getStamp().getStampId();
                break;
            }
        }
        return result;
    }

    /**
     * QRコードIDからスタンプIDを検索
     */
    private int findQrStampId(String stampType, int index) {
        // Returns -1 for a type with no dot, no comma and not equal to "QR", and also when no QR
        // stamp entry has the resolved code id.
        int result = -1;

        //スタンプタイプ分割
        if (stampType.indexOf(".") == -1 && stampType.indexOf(",") == -1 && !stampType.equals("QR")) return result;

        //テキストキーの変換
        int qrCodeId = 0;
        // The plain "QR" type carries no number, so the code id comes from the stamp info at the
        // same index. Other types carry it in the text.
        if (stampType.equals("QR")) {
            StampInfoSource.StampInfo info = RootActivityImpl.stampInfoSource.getStampInfo(index);
            qrCodeId = info.getQrCodeId();
        }else {
            // Commas are turned into dots so "qr,7" and "qr.7" both split into ["qr", "7"] and
            // give code id 7.
            stampType = stampType.replace(",", ".");
            String[] stampArray = stampType.split("\\.");
            qrCodeId = Integer.valueOf(stampArray[1]);
        }

        //スタンプ情報取得
        for (AppInfo.StampEntry entry : RootActivityImpl.appInfo.getQrStampList()) {
            //QRコードの存在チェック
            if (entry.getQrCodeId() == qrCodeId) {
                // The app's QR stamp list maps a QR code id to a stamp id. The first matching
                // entry is used.
                result = entry.getStampId();
                break;
            }
        }

        return result;
    }

    /**
     * EchosSDKの初期化
     */
    private void initEchossSdk() {
        // The guard makes repeated onResume calls harmless once OnInit has fired. Until then each
        // call starts another auto-retry initialization.
        if (!echossInitialized) {
            //自動リトライ付きのSDK初期化実行
            EchossManager.initEchossLibAutoRetry(getActivity(), RootActivityImpl.appInfo.getEchossLicenseKey(), false, false,
                    new EchossManager.OnEchossManagerListener() {
                        @Override
                        public void OnInit(final String libVersion, final String spVersion) {
                            //初期化完了時
                            echossInitialized = true;
                        }

                        @Override
                        public void OnInitError(final String code, final String message) {
                            // An initialization error only shows a short toast. echossInitialized
                            // stays false, so the next onResume tries again.
                            Toast.makeText(getActivity(), "Failed EchosSDK Initialization!\n["+ code + "] " + message, Toast.LENGTH_SHORT).show();
                        }
                    }, 3000);
        }
    }

    /**
     * スタンプ要素を追加
     */
    private boolean addStampView(int index, boolean doAnimation) {

        // Offsets can be missing if a stamp is added before onCreateView has set up the grid;
        // reloading here builds them from the current member code.
        if (columnOffsets == null || rowOffsets == null) {
           reloadGridLayout();
        }

        // Reports whether the final-cell animation was started, so the caller can keep
        // pull-to-refresh disabled until that animation ends.
        boolean doneAnimation = false;
        int numOfColumns = columnOffsets.length;

        //ヘルパーからスタンプ情報を取得
        Bitmap stampBitmap = null;
        // The image is chosen by the stamp type at this index. "install" and "introduce" use fixed
        // files, "beacon…", "StampPlus" and QR types use a cached or downloaded image, and
        // anything else uses the default stamp file.
        if (RootActivityImpl.stampInfoSource.getStampType(index).equals("install")) {
            //インストールスタンプ
            File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_install.png");
            stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
        }else if (RootActivityImpl.stampInfoSource.getStampType(index).equals("introduce")) {
            //紹介後のスタンプ
            File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_friends.png");
            stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
        }else if (RootActivityImpl.stampInfoSource.getStampType(index).startsWith("beacon")) {
            // ビーコンスタンプ
            if (StampImageCache.get(getActivity(), RootActivityImpl.stampInfoSource.getStampType(index)) != null) {
                // Cache keys for beacon stamps are the full type string, such as "beacon.12",
                // which matches the key onStampReceived stores.
                stampBitmap = StampImageCache.get(getActivity(), RootActivityImpl.stampInfoSource.getStampType(index));
                //もしキャッシュがno imageだったら
                if (stampBitmap == null) {
                    //デフォルトイメージ表示
                    File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_nomal.png");
                    stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
                }
            }else {
                // ビーコンIDから指定のIDを検索
                int stampId = findStampId(RootActivityImpl.stampInfoSource.getStampType(index));
                // With a valid stamp id, stampBitmap stays null here and the view is added without
                // an image; onStampReceived fills it in later through updateStampImage.
                if (stampId > 0) {
                    //非同期でスタンプ画像取得
                    if (!pendingIds.contains(String.valueOf(stampId))) {
                        pendingIds.add(String.valueOf(stampId));
                        String[] temp = RootActivityImpl.stampInfoSource.getStampType(index).split("\\.");
                        int stampNo = Integer.valueOf(temp[1]);
                        // The second argument sent to the downloader is the beacon number, such as
                        // "12". It comes back as the stampType of onStampReceived, which prefixes
                        // "beacon." to it for the cache key.
                        stampSync.download(getActivity(), "id=" + String.valueOf(stampId), String.valueOf(stampNo));
                    }
                } else {
                    //デフォルトイメージの設定
                    File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_nomal.png");
                    stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
                }
            }
        }else if (RootActivityImpl.stampInfoSource.getStampType(index).equals("StampPlus")) {
            // スタンプPlus
            if (StampImageCache.get(getActivity(), RootActivityImpl.stampInfoSource.getStampType(index)) != null) {
                stampBitmap = StampImageCache.get(getActivity(), RootActivityImpl.stampInfoSource.getStampType(index));
                //もしキャッシュがno imageだったら
                if (stampBitmap == null) {
                    //デフォルトイメージ表示
                    File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_nomal.png");
                    stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
                }
            }else {
                // スタンプPlusのIDを取得
                int stampId = RootActivityImpl.appInfo.getStampPlusId();
                if (stampId > 0) {
                    //非同期でスタンプ画像取得
                    if (!pendingIds.contains(String.valueOf(stampId))) {
                        pendingIds.add(String.valueOf(stampId));
                        stampSync.download(getActivity(), "id=" + String.valueOf(stampId), "StampPlus");
                    }
                } else {
                    //デフォルトイメージの設定
                    File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_nomal.png");
                    stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
                }
            }
        }else if (RootActivityImpl.stampInfoSource.getStampType(index).startsWith("qr") || RootActivityImpl.stampInfoSource.getStampType(index).equals("QR")) {
            // QRスタンプの場合
            StampInfoSource.StampInfo info = RootActivityImpl.stampInfoSource.getStampInfo(index);
            // The QR stamp id is resolved before the cache check because downloaded QR images are
            // cached as "qr," + stampId, while the plain type string is the other key checked.
            int stampId = findQrStampId(RootActivityImpl.stampInfoSource.getStampType(index), index);
            // キャッシュの確認
            if (StampImageCache.get(getActivity(), RootActivityImpl.stampInfoSource.getStampType(index)) != null || StampImageCache.get(getActivity(), "qr," + String.valueOf(stampId)) != null) {
                // Entries with a positive QR code id read the "qr,<stampId>" key; others read the
                // key named by their own type string.
                if (info.getQrCodeId() > 0) {
                    stampBitmap = StampImageCache.get(getActivity(), "qr," + String.valueOf(stampId));
                }else {
                    stampBitmap = StampImageCache.get(getActivity(), RootActivityImpl.stampInfoSource.getStampType(index));
                }
                //もしキャッシュがno imageだったら
                if (stampBitmap == null) {
                    //デフォルトイメージ表示
                    File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_nomal.png");
                    stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
                }
            }else {
                if (stampId > 0) {
                    //非同期でスタンプ画像取得
                    if (!pendingIds.contains(String.valueOf(stampId))) {
                        pendingIds.add(String.valueOf(stampId));
                        if (!RootActivityImpl.stampInfoSource.getStampType(index).equals("QR")) {
                            RootActivityImpl.stampInfoSource.getStampType(index).split(",");
                        }
                        // The tag "qr,<stampId>", for example "qr,7", becomes both the cache key
                        // in onStampReceived and the value updateStampImage matches against.
                        stampSync.download(getActivity(), "id=" + String.valueOf(stampId), "qr," + String.valueOf(stampId));
                    }
                } else {
                    //デフォルトイメージの設定
                    File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_nomal.png");
                    stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
                }
            }
        }else {
            // 通常スタンプ
            File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_nomal.png");
            stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
        }

        //Bitmapの縮小倍率のセット
        if (stampBitmap != null && (rootActivity.getTouchScaleZ() != 1 || scaleFactor != 1)) {
            //デフォルトのスタンプ画像を取得
            File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_nomal.png");
            Bitmap baseBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
            double width = 1.0f * baseBitmap.getWidth() * rootActivity.getTouchScaleZ() * scaleFactor;
            double height = 1.0f * baseBitmap.getHeight() * rootActivity.getTouchScaleZ() * scaleFactor;
            stampBitmap = BitmapScaler.scaleBitmap(stampBitmap, width, height);
        }

        // Converts design-unit offsets to on-screen pixels. The zoom level and the touch scale
        // together map the design grid onto this display.
        double ratio = rootActivity.getZoomLevel() * rootActivity.getTouchScaleZ();

        //スタンプ画像
        ImageView stampView = new ImageView(getActivity());
        stampView.setBackgroundColor(Color.TRANSPARENT);
        // Tags are how updateStampImage, removeStampViews and run find this view again; "STAMP_7"
        // is the image of the eighth cell.
        stampView.setTag("STAMP_" + String.valueOf(index));
        if (stampBitmap != null) stampView.setImageBitmap(stampBitmap);

        //倍率による変換
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.TOP;
        // Example for the 5×5 grid: index 7 is column 7 % 5 = 2 (offset 310) and row 7 / 5 = 1
        // (offset 237). With ratio 1.5 and topOffset 0 it lands at left 465 and top 355.
        int left = (int) (columnOffsets[(index % numOfColumns)] * ratio);
        int top = (int) (rowOffsets[(index / numOfColumns)] * ratio + topOffset);
        param.leftMargin = left;
        param.topMargin = top;
        stampView.setLayoutParams(param);
        stampFrame.addView(stampView);

        StampInfoSource.StampInfo stampInfo = RootActivityImpl.stampInfoSource.getStampInfo(index);
        TextView stampTextView = new TextView(getActivity());
        stampTextView.setTag("STAMP_TEXT_" + String.valueOf(index));
        // The typeface is loaded from the app's assets each time a stamp label is created.
        stampTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/MrDafoe-Regular.ttf"));
        stampTextView.setTextColor(Color.rgb(63, 63, 63));
        // The label size follows the touch scale and is divided by the activity's font density, so
        // the result is in the unit setTextSize expects; the int cast drops fractions.
        stampTextView.setTextSize((int)(rootActivity.getTouchScaleZ() * 13 / rootActivity.fontDensity));
        stampTextView.setText(stampInfo.getLabel());
        if (stampBitmap != null) {
            FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            param2.gravity = Gravity.TOP;
            // The label sits inside the stamp image at a fraction of the bitmap size, plus 10
            // pixels. For the 5×5 grid, index 0 with a 150-pixel-wide bitmap gives 55 × ratio + 45
            // + 10.
            left = (int) (columnOffsets[(index % numOfColumns)] * ratio + (int)(stampBitmap.getWidth() * textOffsetX) + 10);
            top = (int) (rowOffsets[(index / numOfColumns)] * ratio + (int)(stampBitmap.getHeight() * textOffsetY) + (int) topOffset);
            param2.leftMargin = left;
            param2.topMargin = top;
            stampTextView.setLayoutParams(param2);
        }else {
            // A stamp still waiting for its download has no bitmap size to place the label by, so
            // the label stays invisible until updateStampImage positions and shows it.
            stampTextView.setVisibility(View.INVISIBLE);
        }
        stampFrame.addView(stampTextView);

        // Animation is started only after both views are in the frame, so the listener attached
        // for the last cell works with views already attached.
        if (doAnimation) {
            doneAnimation = startStampAnimation(stampView, index);
        }
        return doneAnimation;
    }

    /**
     * スタンプ要素のアニメーション
     */
    private boolean startStampAnimation(ImageView stampView, int index) {
        boolean doneAnimation = false;
        Animation effect = AnimationUtils.loadAnimation(getActivity(), R.anim.stamp_add_anim);

        //最後のスタンプのみリスナー登録
        if (index == maxStamps - 1) {
            effect.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //最後のスタンプのアニメーション終了時に一度だけ処理する
                    if (!refreshed) {
                        // Set before sending, so a second end callback in the same round cannot
                        // send the event again.
                        refreshed = true;
                        if (rootActivity.usesMemberStampApi) {
                            //会員番号付きのスタンプ更新リクエスト送信
                            Bundle params = new Bundle();
                            // The member number is zero-padded to seven digits; for example 1234
                            // becomes "0001234".
                            params.putString("mobile_number", String.format("%1$07d", RootActivityImpl.memberInfo.getMemberNumber()));
                            sendEvent("", "request_sanaioil_api_user_stamp", params);
                        }else {
                            //スタンプ完了を通知
                            sendNotify(tag, "complete_stamp");
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            stampView.startAnimation(effect);
            // Marks the host as busy during the final-cell animation. Nothing in this class clears
            // the flag.
            rootActivity.isBusy = true;
            doneAnimation = true;
        }else {
            //それ以外のアニメーション
            stampView.startAnimation(effect);
            doneAnimation = false;
        }
        return doneAnimation;
    }

    /**
     * 会員種別からグリッドレイアウトを設定し直す
     */
    private void reloadGridLayout() {
        // Uses the member code currently held by memberInfo. applyGridLayout falls back to 5×5
        // when that code has no named grid.
        applyGridLayout(RootActivityImpl.memberInfo.getMemberCode());
    }

    /**
     * スタンプレイアウトを設定
     */
    private void applyGridLayout(String memberCode) {
        // Each branch sets maxStamps, scaleFactor, both text factors and both offset arrays
        // together, so placement never mixes two grids. A name that matches no branch leaves all
        // of them as they were.
        gridLayout = RootActivityImpl.stampInfoSource.getGridLayoutName(memberCode);
        // Null, empty or "5×5" all choose the 25-cell default, and the name is normalized to
        // "5×5".
        if (gridLayout == null || gridLayout.isEmpty() || gridLayout.equals("") || gridLayout.equals("5×5")) {
            //未指定の場合は5×5
            maxStamps = 25;
            // 比率で設定
            textOffsetX = .3;
            textOffsetY = .75;
            scaleFactor = 0.5;
            gridLayout = "5×5";
            columnOffsets = new double[]{
                    55,
                    180,
                    310,
                    435,
                    560
            };
            rowOffsets = new double[]{
                    133,
                    237,
                    341,
                    445,
                    549
            };
        } else if (gridLayout.equals("3×1")) {
            // Three cells in one row at three column offsets.
            maxStamps = 3;
            scaleFactor = 1.05f;
            textOffsetX = .55;
            textOffsetY = .9;
            columnOffsets = new double[]{50, 260, 470};
            rowOffsets = new double[]{135};
        }else if (gridLayout.equals("3×2")) {
            maxStamps = 6;
            scaleFactor = 1.05f;
            textOffsetX = .55;
            textOffsetY = .9;
            columnOffsets = new double[]{50, 260, 470};
            rowOffsets = new double[]{135, 350};
        }else if (gridLayout.equals("3×3")) {
            maxStamps = 9;
            scaleFactor = .8f;
            bonusOffset = 16;
            textOffsetX = .55;
            textOffsetY = .8;
            columnOffsets = new double[]{
                    70,
                    281,
                    492
            };
            rowOffsets = new double[]{
                    130,
                    285,
                    440
            };
        } else if (gridLayout.equals("4×4")) {
            maxStamps = 16;
            scaleFactor = .65f;
            textOffsetX = .45;
            textOffsetY = .85;
            columnOffsets = new double[]{
                    55,
                    215,
                    375,
                    535
            };
            rowOffsets = new double[]{
                    135,
                    270,
                    410,
                    547
            };
        } else if (gridLayout.equals("3＋2")) {
            // Uses the same two-row, three-column offsets as "3×2" but stops at five cells, so the
            // second row shows only two stamps.
            maxStamps = 5;
            scaleFactor = 1.05f;
            textOffsetX = .55;
            textOffsetY = .9;
            columnOffsets = new double[]{50, 260, 470};
            rowOffsets = new double[]{135, 350};
        }else if (gridLayout.equals("5×2")) {
            // Ten cells over four column offsets give indices 0–3 in row 0, 4–7 in row 1 and 8–9
            // in row 2.
            maxStamps = 10;
            scaleFactor = .75;
            textOffsetX = .45;
            textOffsetY = .85;
            columnOffsets = new double[]{
                    50,
                    205,
                    365,
                    525
            };
            rowOffsets = new double[]{
                    135,
                    295,
                    455
            };
        }else if (gridLayout.equals("5×4")) {
            maxStamps = 20;
            textOffsetX = .3;
            textOffsetY = .75;
            scaleFactor = .5;
            columnOffsets = new double[]{
                    55,
                    180,
                    310,
                    435,
                    560
            };
            rowOffsets = new double[]{
                    133,
                    237,
                    340,
                    443
            };
        }else if (gridLayout.equals("5×8")) {
            // Rows are 104 design units apart, following the 5×5 spacing; the larger five-column
            // grids only add rows.
            maxStamps = 40;
            textOffsetX = .3;
            textOffsetY = .75;
            scaleFactor = .5;
            columnOffsets = new double[]{
                    55,
                    180,
                    310,
                    435,
                    560
            };
            rowOffsets = new double[]{
                    133,
                    237,
                    341,
                    445,
                    549,
                    653,
                    757,
                    861
            };
        }else if (gridLayout.equals("5×6")) {
            maxStamps = 30;
            textOffsetX = .3;
            textOffsetY = .75;
            scaleFactor = .5;
            columnOffsets = new double[]{
                    55,
                    180,
                    310,
                    435,
                    560
            };
            rowOffsets = new double[]{
                    133,
                    237,
                    341,
                    445,
                    549,
                    653
            };
        }else if (gridLayout.equals("5×10")) {
            maxStamps = 50;
            textOffsetX = .3;
            textOffsetY = .75;
            scaleFactor = .5;
            columnOffsets = new double[]{
                    55,
                    180,
                    310,
                    435,
                    560
            };
            rowOffsets = new double[]{
                    133,
                    237,
                    341,
                    445,
                    549,
                    653,
                    757,
                    861,
                    965,
                    1069
            };
        }else if (gridLayout.equals("4×3＋1")) {
            // Thirteen cells on the four-column offsets fill three rows, and index 12 starts a
            // fourth row alone.
            maxStamps = 13;
            scaleFactor = .65f;
            textOffsetX = .45;
            textOffsetY = .85;
            columnOffsets = new double[]{
                    55,
                    215,
                    375,
                    535
            };
            rowOffsets = new double[]{
                    135,
                    270,
                    410,
                    545
            };
        }else if (gridLayout.equals("5×20")) {
            // The largest grid: 100 cells over 20 rows, ending at design offset 2109.
            maxStamps = 100;
            textOffsetX = .3;
            textOffsetY = .75;
            scaleFactor = .5;
            columnOffsets = new double[]{
                    55,
                    180,
                    310,
                    435,
                    560
            };
            rowOffsets = new double[]{
                    133,
                    237,
                    341,
                    445,
                    549,
                    653,
                    757,
                    861,
                    965,
                    1069,
                    1173,
                    1277,
                    1381,
                    1485,
                    1589,
                    1693,
                    1797,
                    1901,
                    2005,
                    2109
            };
        }
    }

    /**
     * Called with a bitmap already scaled for the grid. The work is posted to the main looper so
     * view changes run on the main thread whatever thread calls this.
     */
    private void updateStampImage(final Bitmap bitmap, final String stampType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //新規取得の場合
                double ratio = rootActivity.getZoomLevel() * rootActivity.getTouchScaleZ();

                ImageView stampView;

                int numOfColumns;
                int left;
                int top;
                // Only indices below both the data count and maxStamps are examined, as in
                // addStampView.
                int count = RootActivityImpl.stampInfoSource.getStampCount();
                int beforeCount = RootActivityImpl.memberInfo.getPreviousCount();

                for (int index = 0; index < count && index < maxStamps; index++) {
                    //スタンプのタイプ
                    String stampMatchStr = "beacon." + stampType;
                    String stampTypeStr = RootActivityImpl.stampInfoSource.getStampType(index);

                    //スタンプ情報取得
                    int stampId = (stampTypeStr.startsWith("qr") || stampTypeStr.equals("QR")) ? findQrStampId(stampTypeStr, index) : -1;
                    String stampMatchQrStr = "qr," + String.valueOf(stampId);

                    // A cell is updated only when one of the three forms matches. One download
                    // therefore refreshes every cell that shares that image, for example two cells
                    // with the same QR stamp.
                    if (!stampTypeStr.equals(stampMatchStr) && !stampTypeStr.equals(stampType) && !stampMatchQrStr.equals(stampType)) continue;

                    if (columnOffsets == null || rowOffsets == null) {
                        reloadGridLayout();
                    }

                    numOfColumns = columnOffsets.length;
                    stampView = rootLayout.findViewWithTag("STAMP_" + String.valueOf(index));
                    stampView.setImageBitmap(bitmap);
                    // Cells below the previous count were shown before, so only newly earned cells
                    // animate when their image arrives.
                    if (index >= beforeCount) {
                        startStampAnimation(stampView, index);
                    }
                    StampFragment.this.stampType = RootActivityImpl.memberInfo.getMemberCode();
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    param.gravity = Gravity.TOP;
                    // For the "regular" member code the stamp is moved 4 pixels right and down and
                    // topOffset is not added; other codes use topOffset as addStampView does.
                    if ("regular".equals(StampFragment.this.stampType)) {
                        left = (int) (columnOffsets[(index % numOfColumns)] * ratio + 4);
                        top = (int) (rowOffsets[(index / numOfColumns)] * ratio + 4);
                    }else {
                        left = (int) (columnOffsets[(index % numOfColumns)] * ratio);
                        top = (int) (rowOffsets[(index / numOfColumns)] * ratio + topOffset);
                    }
                    param.leftMargin = left;
                    param.topMargin = top;
                    stampView.setLayoutParams(param);
                    stampView.invalidate();

                    //テキスト
                    TextView stampTextView = rootLayout.findViewWithTag("STAMP_TEXT_" + String.valueOf(index));
                    FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    param2.gravity = Gravity.TOP;
                    if ("regular".equals(StampFragment.this.stampType)) {
                        // Labels use the same text factors as in addStampView, but with an extra 8
                        // pixels right and 4 down for "regular", and no extra for other codes.
                        left = (int) (columnOffsets[(index % numOfColumns)] * ratio + (int)(bitmap.getWidth() * textOffsetX) + 8);
                        top = (int) (rowOffsets[(index / numOfColumns)] * ratio + (int)(bitmap.getHeight() * textOffsetY) + 4);
                    }else {
                        left = (int) (columnOffsets[(index % numOfColumns)] * ratio) + (int)(bitmap.getWidth() * textOffsetX);
                        top = (int) (rowOffsets[(index / numOfColumns)] * ratio + (int)(bitmap.getHeight() * textOffsetY) + topOffset);
                    }
                    param2.leftMargin = left;
                    param2.topMargin = top;
                    stampTextView.setLayoutParams(param2);
                    // The label was left invisible when its image was missing at creation; it
                    // becomes visible now that the bitmap size gives its place.
                    stampTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * スタンプカード説明テキストの更新
     */
    private void updateExplainText() {
        if (explainText != null) {
            // The explanation changes with the member code, so it is read again each time this
            // runs.
            explainText.setText(RootActivityImpl.stampInfoSource.getExplainText(RootActivityImpl.memberInfo.getMemberCode()));
        }
    }

    @Override
    public void onTagRead(String deviceId) {
        Bundle params = new Bundle();
        // The NFC device id is mapped by QrCodeUtil to a QR code id, so the stamp request uses the
        // same key as a scanned QR code.
        params.putString("QRCODE_ID", QrCodeUtil.getQrCodeId(getActivity(), deviceId));
        // The loading dialog is shown before the event is sent; hiding it is left to whoever
        // handles the "nfc_stamp" result.
        rootActivity.showLoadingDialog(true);
        eventHelper.sendEvent("NFCStamp", "nfc_stamp", params);
    }

    /**
     * NFCリーダーの初期化結果
     * @param result true:成功 false:失敗
     */
    @Override
    public void onNfcInitResult(boolean result) {
        // Stored whether or not it succeeded, so onNfcAuthorized can tell "still starting" apart
        // from "ready".
        nfcReady = result;
        if (!result) {
            // 初期化失敗時
            String title = getActivity().getString(R.string.dialog_error_title);
            String message = getActivity().getString(R.string.dialog_necstamp_init_error);
            String button = getActivity().getString(R.string.dialog_button_ok);
            rootActivity.showAlertDialog(title, message, button);
        }
    }

    @Override
    public void onNfcAuthorized(String code, boolean result) {
        String title = getActivity().getString(R.string.dialog_error_title);
        String message = getActivity().getString(R.string.dialog_necstamp_authorize_error);
        String button = getActivity().getString(R.string.dialog_button_ok);
        // Until the reader reports ready, any authorization result is answered with an
        // "initializing" notice and the code is ignored.
        if (!nfcReady) {
            // NFCリーダー初期化中
            title = getActivity().getString(R.string.dialog_confirm_title);
            message = getActivity().getString(R.string.dialog_necstamp_initializing);
            rootActivity.showAlertDialog(title, message, button);
            return;
        }
        if (code.equals("A001")) {
            rootActivity.showAlertDialog(title, message, button);
        } else if (code.equals("A002")) {
            rootActivity.showAlertDialog(title, message, button);
        } else if (code.equals("0000")) {
            // スタンプ受付
            Bundle params = new Bundle();
            params.putBoolean("RESULT", result);
            sendEvent(tag, "nec_stamp_add", params);
        } else {
            // その他のエラー
            rootActivity.showAlertDialog(title, message, button);
        }
    }

    @Override
    public void showNfcUnavailable() {
        // The helper's dialog is closed first so two dialogs never stack.
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
        String title = getResources().getString(R.string.dialog_notify_not_nfc_title);
        String message = getResources().getString(R.string.dialog_notify_not_nfc_message);
        String button = getResources().getString(R.string.dialog_open_setting_button_1);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        // OKボタン
        builder.setPositiveButton(button, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onStampReceived(Bitmap stampIcon, String stampType) {
        // A "maintenance" tag from the downloader stops the image update and hands off to the
        // activity's maintenance handling.
        if (stampType.equals("maintenance")) {
            //メンテナンス中
            rootActivity.sendRequest(tag, "maintenance", null);
            return;
        }

        Bitmap bitmap = stampIcon;
        if (bitmap == null) {
            // A missing icon is replaced by the default stamp for display only; it is not put into
            // the cache.
            File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_nomal.png");
            bitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
        }else {
            // StampPlus and QR tags are already the keys addStampView reads. Beacon tags are bare
            // numbers, so "12" is stored as "beacon.12".
            if (stampType.equals("StampPlus") || stampType.startsWith("qr,") || stampType.startsWith("QR")) {
                StampImageCache.put(getActivity(), stampType, bitmap);
            }else {
                StampImageCache.put(getActivity(), "beacon." + stampType, bitmap);
            }
        }

        //Bitmapの縮小倍率のセット
        if (rootActivity.getTouchScaleZ() != 1 || scaleFactor != 1) {
            //デフォルトのスタンプ画像を取得
            File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "stamp/stamp_nomal.png");
            Bitmap baseBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
            double width = 1.0f * baseBitmap.getWidth() * rootActivity.getTouchScaleZ() * scaleFactor;
            double height = 1.0f * baseBitmap.getHeight() * rootActivity.getTouchScaleZ() * scaleFactor;
            bitmap = BitmapScaler.scaleBitmap(bitmap, width, height);
        }

        updateStampImage(bitmap, stampType);
    }

    /**
     * スタンプタブレイアウトの初期化
     */
    public void initStampLayout() {

        // Views are looked up under rootLayout, so onCreateView must have inflated it first.
        refreshLayout = rootLayout.findViewById(R.id.swipeRefreshLayout);
        ScrollView scrollView = refreshLayout.findViewById(R.id.scrollView1);

        stampContainer = scrollView.findViewById(R.id.stamp_linear);

        stampType = RootActivityImpl.memberInfo.getMemberCode();
        String memberCode = RootActivityImpl.memberInfo.getMemberCode();
        BitmapDrawable stampBackground = null;

        // A missing or empty member code is treated as "regular" when choosing the sheet
        // background and the topOffset below.
        if(memberCode == null){
            memberCode = "regular";
        }else if (memberCode.isEmpty() || memberCode.length() == 0) {
            memberCode = "regular";
        }

        // スタンプシート背景
        String stampImagePath = RootActivityImpl.stampInfoSource.getStampImagePath(memberCode);

        int dpi = getActivity().getResources().getDisplayMetrics().densityDpi;

        Display currentDisplay = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        currentDisplay.getSize(size);
        // Stores the current screen width in pixels.
        displayWidth = (float) size.x;

        // Sheet backgrounds use the common base path, not the common-common one used for stamp
        // images.
        File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommon() + stampImagePath);
        Bitmap stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());

        //Bitmapの縮小倍率のセット
        if (rootActivity.getTouchScaleZ() != 1) {
            double width = 1.0f * stampBitmap.getWidth() * rootActivity.getTouchScaleZ();
            double height = 1.0f * stampBitmap.getHeight() * rootActivity.getTouchScaleZ();
            stampBitmap = BitmapScaler.scaleBitmap(stampBitmap, width, height);
        }

        double height = stampBitmap.getHeight();

        stampBackground = new BitmapDrawable(getResources(), stampBitmap);

        float ratioValue = rootActivity.getZoomLevel() * rootActivity.getTouchScaleZ();

        // The existing frame is reused so stamp views already inside it come back with it;
        // clearStampViews only detaches the frame from the container.
        if (stampFrame == null) {
            stampFrame = new FrameLayout(getActivity());
        }
        stampFrame.setBackground(stampBackground);
        //LayoutParamを指定する必要があるので生成
        LinearLayout.LayoutParams stampParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stampParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Vertical spacing here and below is expressed as fractions of getTouchScaleX(); for
        // example, 0.025 × 1080 gives a 27-pixel top margin.
        stampParams.topMargin = (int)(rootActivity.getTouchScaleX() * 0.025);
        stampFrame.setLayoutParams(stampParams);

        //スタンプシート上の会員番号表示
        if (rootActivity.showMobileNumber) {
            if (mobileNumberView != null) {
                // The previous number view is removed first because the reused frame may still
                // hold it, and a second copy would stack on top.
                stampFrame.removeView(mobileNumberView);
            }
            mobileNumberView = new TextView(getActivity());
            String formatted = String.format("%1$07d", RootActivityImpl.memberInfo.getMemberNumber());
            mobileNumberView.setText(formatted);
            mobileNumberView.setTextColor(Color.BLACK);
            mobileNumberView.setTextSize(rootActivity.getTouchScaleZ() * 16 / rootActivity.fontDensity);
            FrameLayout.LayoutParams param3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            param3.gravity = Gravity.TOP;
            // Placed at design point (530, 27) scaled by zoom × touch scale, so it follows the
            // sheet's scale.
            param3.leftMargin = (int) (ratioValue * 530.0);
            param3.topMargin = (int) (ratioValue * 27f);
            mobileNumberView.setLayoutParams(param3);
            stampFrame.addView(mobileNumberView);
            //非表示設定の場合
            if (rootActivity.hideMobileNumber) {
                mobileNumberView.setVisibility(View.GONE);
            }
        }

        // Children are added in a fixed order: sheet frame, count box, optional QR button,
        // optional NFC button, explanation image, explanation text.
        stampContainer.addView(stampFrame);

        countLayout = new LinearLayout(getActivity());
        countLayout.setOrientation(LinearLayout.HORIZONTAL);
        countLayout.setBackgroundResource(R.drawable.frame_border_stamp_black);
        // The count box height is a tenth of getTouchScaleX() and it aligns to the end edge.
        LinearLayout.LayoutParams countLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (rootActivity.getTouchScaleX() * 0.1 ));
        countLayoutParams.gravity = Gravity.END;
        countLayoutParams.rightMargin = (int) (rootActivity.getTouchScaleX() * 0.025);
        countLayoutParams.topMargin = (int) (10 * rootActivity.getTouchScaleZ());
        countLayout.setLayoutParams(countLayoutParams);


        TextView countLabel = new TextView(getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = (int) (rootActivity.getTouchScaleX() * 0.02);
        textParams.gravity = Gravity.CENTER;
        countLabel.setLayoutParams(textParams);
        countLabel.setTextSize(rootActivity.getTouchScaleZ() * 14 / rootActivity.fontDensity);
        countLabel.setTypeface(Typeface.DEFAULT_BOLD);
        countLabel.setTextColor(Color.rgb(255,255,255));
        countLabel.setText(getResources().getString(R.string.stamp_count_text) + "  ");

        countLayout.addView(countLabel);

        countText = new TextView(getActivity());
        countText.setTextSize(rootActivity.getTouchScaleZ() * 18 / rootActivity.fontDensity);
        countText.setTypeface(Typeface.DEFAULT_BOLD);
        countText.setTextColor(Color.rgb(255,255,255));
        countText.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        countParams.rightMargin = (int) (rootActivity.getTouchScaleX() * 0.02);
        countParams.gravity = Gravity.CENTER;
        countText.setLayoutParams(countParams);

        countLayout.addView(countText);
        stampContainer.addView(countLayout);
        // countText must exist before updateCountText runs; this is the first point where it does.
        updateCountText();

        // QRボタンの表示
        float topGap = 35;
        // The QR button needs both the app's QR setting and the feature flag.
        if (RootActivityImpl.appInfo.isQrEnabled() && RootActivityImpl.featureFlags.isQrReaderVisible()) {
            qrButton = new ImageView(getActivity());
            File qrFile = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommon() + "qr/qrcode_reader_btn.png");
            Bitmap qrBitmap = AssetBitmapLoader.loadBitmap(qrFile.getAbsolutePath());
            if (rootActivity.getTouchScaleZ() != 1) {
                double qrWidth = 1.0f * qrBitmap.getWidth() * rootActivity.getTouchScaleZ();
                double qrHeight = 1.0f * qrBitmap.getHeight() * rootActivity.getTouchScaleZ();
                qrBitmap = BitmapScaler.scaleBitmap(qrBitmap, qrWidth, qrHeight);
            }
            qrButton.setImageBitmap(qrBitmap);
            qrButton.setBackground(null);
            qrButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            qrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only emits an action named "move_qrcode"; what opens next is decided by the
                    // event handler.
                    eventHelper.sendAction(tag, "move_qrcode", null);
                }
            });
            //LayoutParamを指定する必要があるので生成
            LinearLayout.LayoutParams qrParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            qrParam.gravity = Gravity.CENTER_HORIZONTAL;
            qrParam.leftMargin = (int)(30 * rootActivity.getTouchScaleZ());
            qrParam.rightMargin = (int)(30 * rootActivity.getTouchScaleZ());
            qrParam.topMargin = (int)(35 * rootActivity.getTouchScaleZ());
            qrButton.setLayoutParams(qrParam);
            stampContainer.addView(qrButton);
        }

        // NFCボタンの表示
        if (RootActivityImpl.featureFlags.isNfcButtonVisible()) {
            nfcButton = new ImageView(getActivity());
            File file1 = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommon() + "nfc/nfc_stamp_btn.png");
            Bitmap buttonBitmap = AssetBitmapLoader.loadBitmap(file1.getAbsolutePath());
            if (rootActivity.getTouchScaleZ() != 1) {
                double mWidth = 1.0f * buttonBitmap.getWidth() * rootActivity.getTouchScaleZ();
                double mHeight = 1.0f * buttonBitmap.getHeight() * rootActivity.getTouchScaleZ();
                buttonBitmap = BitmapScaler.scaleBitmap(buttonBitmap, mWidth, mHeight);
            }
            nfcButton.setImageBitmap(buttonBitmap);
            nfcButton.setBackground(null);
            nfcButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            nfcButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rootActivity.sendRequest(tag, "open_nfc_dialog", null);
                }
            });
            //LayoutParamを指定する必要があるので生成
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param2.gravity = Gravity.CENTER_HORIZONTAL;
            param2.leftMargin = (int)(30 * rootActivity.getTouchScaleZ());
            param2.rightMargin = (int)(30 * rootActivity.getTouchScaleZ());
            // When the QR button is shown above it, the NFC button's gap shrinks from 35 to 20
            // scaled units.
            if (RootActivityImpl.appInfo.isQrEnabled() && RootActivityImpl.featureFlags.isQrReaderVisible()) {
                topGap = 20;
            }
            param2.topMargin = (int)(topGap * rootActivity.getTouchScaleZ());
            nfcButton.setLayoutParams(param2);
            stampContainer.addView(nfcButton);
        }

        String drawablePath;
        // The explanation image differs when rank-up is enabled in the app info.
        if (RootActivityImpl.appInfo.isRankUp()) {
            drawablePath = "stamp/stamp_explain_rankup.png";
        }else {
            drawablePath = "stamp/stamp_explain.png";
        }

        File file2 = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommon() + drawablePath);
        Bitmap explainBitmap = AssetBitmapLoader.loadBitmap(file2.getAbsolutePath());
        if (rootActivity.getTouchScaleZ() != 1) {
            double eWidth = 1.0f * explainBitmap.getWidth() * rootActivity.getTouchScaleZ();
            double eHeight = 1.0f * explainBitmap.getHeight() * rootActivity.getTouchScaleZ();
            explainBitmap = BitmapScaler.scaleBitmap(explainBitmap, eWidth, eHeight);
        }
        explainImage = new ImageView(getActivity());
        explainImage.setImageBitmap(explainBitmap);
        LinearLayout.LayoutParams explainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        explainParam.topMargin = (int)(30 * rootActivity.getTouchScaleZ());
        explainImage.setLayoutParams(explainParam);
        stampContainer.addView(explainImage);

        int padding = (int)(0.036 * rootActivity.getTouchScaleX());
        if (explainText == null) {
            explainText = new TextView(getActivity());
        }
        explainText.setBackgroundResource(R.drawable.stamp_explain);
        explainText.setText(RootActivityImpl.stampInfoSource.getExplainText(RootActivityImpl.memberInfo.getMemberCode()));
        explainText.setTextColor(Color.RED);

        explainText.setTextSize(16*rootActivity.getTouchScaleZ());
        explainText.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams explainTextParam = new LinearLayout.LayoutParams((int)(rootActivity.getTouchScaleX() * 0.901), LinearLayout.LayoutParams.WRAP_CONTENT);
        explainTextParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        explainTextParam.topMargin = (int)(rootActivity.getTouchScaleX() * 0.07);
        explainTextParam.leftMargin = (int)(30 * rootActivity.getTouchScaleZ());
        explainTextParam.rightMargin = (int)(30 * rootActivity.getTouchScaleZ());
        // The large bottom margin leaves room below the explanation text inside the scroll view.
        explainTextParam.bottomMargin = (int)(230 * rootActivity.getTouchScaleZ());
        explainText.setLayoutParams(explainTextParam);
        stampContainer.addView(explainText);

        //スタンプのタイプが指定されている場合は補正を行う
        if (memberCode.length() == 0) {
            topOffset = 0;
        }else if (memberCode.equals("regular")){
            topOffset = 0;
        }else {
            topOffset = (int)(rootActivity.getTouchScaleX() * 0.092);
        }

        //Refresh Layoutの設定
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 100 ms delay, a refresh clears the card, sends the stamp request and
                // starts this fragment as a Runnable, which rebuilds the card about 800 ms later.
                refreshLayout.postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        //更新フラグ
                        rootActivity.refreshFlag = true;
                        rootActivity.showLoadingDialog(true);
                        clearStampViews();
                        //スタンプ取得
                        rootActivity.apiClient.sendRequest("STAMP_REQUEST",rootActivity, null, null);
                        rootActivity.sendTrueFlag("stamp");
                        //ローディング表示のカバー
                        new Thread(StampFragment.this).start();
                    }
                }, 100);
            }
        });

        // Reaching here means the layout is rebuilt, so the refresh flag is cleared and the
        // loading dialog hidden.
        rootActivity.refreshFlag = false;
        rootActivity.showLoadingDialog(false);
    }

    public void removeNfcDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // The old NFC dialog fragment, if any, is removed in the same transaction the helper
            // uses to show its dialog, so the two never appear together. dialogHelper must still
            // be set.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            Fragment nfcDialog = fragmentManager.findFragmentByTag("NFCDialog");
            if (nfcDialog != null) {
                // ダイアログ削除
                fragmentTransaction.remove(nfcDialog);
            }
            fragmentTransaction.addToBackStack(null);
            // ダイアログの表示
            dialogHelper.showDialog(fragmentTransaction);
        }
    }

    /**
     * スタンプレイアウトのクリア
     */
    public void clearStampViews() {
        if (stampContainer != null) {
            // Removes every child of the container, including the stamp frame. The frame keeps its
            // stamp views, so they reappear when initStampLayout adds the frame back.
            stampContainer.removeAllViews();
        }
    }

    @Override
    public void showNfcSettingsDialog() {
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
        String title = getResources().getString(R.string.dialog_open_setting_title);
        String message = getResources().getString(R.string.dialog_open_setting_message);
        String button1 = getResources().getString(R.string.dialog_open_setting_button_1);
        String button2 = getResources().getString(R.string.dialog_open_setting_button_2);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        // OKボタン
        builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // 「はい」ボタン押下でNFC設定画面へ遷移
                Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                // Request code 4951 is matched in onActivityResult to react when the user returns
                // from NFC settings.
                startActivityForResult(intent, 4951);
            }
        });
        // キャンセルボタン
        builder.setNegativeButton(button2, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * スタンプフレームのリフレッシュ
     */
    public void refreshStampFrame() {
        if (stampFrame != null) {
            // Removes every stamp image and label along with the number view, then adds the number
            // view back.
            stampFrame.removeAllViews();
            if (mobileNumberView != null) {
                stampFrame.addView(mobileNumberView);
            }
        }
    }

    /**
     * スタンプカウントのテキスト更新
     */
    public void updateCountText() {
        // Throws if called before initStampLayout has created countText.
        String text = RootActivityImpl.stampCountInfo.getCountText();
        countText.setText(text);
    }

    public void removeStampViews() {
        ImageView stampView;
        TextView stampTextView;
        // Uses the current maxStamps. Stamp views at indices beyond it, left from a larger grid,
        // are not removed.
        for (int index = 0; index < maxStamps; index++) {
            stampView = rootLayout.findViewWithTag("STAMP_" + String.valueOf(index));
            stampTextView = rootLayout.findViewWithTag("STAMP_TEXT_" + String.valueOf(index));
            //存在するなら削除
            if (stampView != null) {
                stampFrame.removeView(stampView);
                // The label is removed only when its image was found, because both are added as a
                // pair.
                stampFrame.removeView(stampTextView);
            }
        }
    }

    /**
     * NFC有効化ダイアログの表示結果取得
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only results from the NFC settings screen opened by showNfcSettingsDialog are handled
        // here.
        if (requestCode == 4951) {
            // NFC設定画面から遷移した場合の処理
            final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
            // getDefaultAdapter returns null on devices without NFC, which is reported the same
            // way as NFC being turned off.
            if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
                Toast.makeText(getActivity(), "NFC was disabled", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "NFC was enabled", Toast.LENGTH_SHORT).show();
                // NFCダイアログの表示
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootActivity.sendRequest(tag, "open_nfc_dialog", null);
                    }
                }, 500);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag names this fragment in the events and notifications it sends.
        tag = "StampFragment";

        // The host activity must be a RootActivityImpl; any other host fails with
        // ClassCastException here.
        rootActivity = (RootActivityImpl)getActivity();

        resources = this.getActivity().getResources();

        // The downloader must exist before any stamp view is added, because addStampView starts
        // downloads through it.
        stampSync = new ImageDownloader(getActivity());
        stampSync.setListener(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        baseWidth = (int) rootActivity.getTouchScaleX();

        dialogHelper = DialogHelper.newInstance(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The kept layout is detached from its old parent before being returned, since a view with
        // a parent cannot be added to a new container.
        if (rootLayout != null) {
            ViewGroup parentViewGroup = (ViewGroup)rootLayout.getParent();
            if(parentViewGroup != null) {
                parentViewGroup.removeView(rootLayout);
            }
        }else {
            // With no kept layout, it is inflated here, also on a restore.
            rootLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_stamp, null);

            // 背景
            File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommonCommon() + "common/bg_wood.png");
            Bitmap bitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
            BitmapDrawable bgDrawable= new BitmapDrawable(resources, bitmap);
            rootLayout.setBackground(bgDrawable);

            // The grid is set up before any stamp is placed so addStampView and updateStampImage
            // find offsets ready.
            reloadGridLayout();

            // NECスタンプ
            necStampView = rootLayout.findViewById(R.id.necView);
            necStampView.setEchossMode(RootActivityImpl.appInfo.isEchossEnabled());
            if (RootActivityImpl.appInfo.isEchossEnabled()) {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                necStampView.init(metrics);
                necStampView.enableMultiTouch(false);
                necStampView.applyStampingEffect(true);
                necStampView.ignoreMultitouchZoomAction(false);
                // nfcReady takes the reader's start result here and is updated again by
                // onNfcInitResult.
                nfcReady = necStampView.initEchoss(getActivity(), this);
            }
        }

        // Each view creation schedules a delayed rebuild through run, also when the kept layout is
        // reused.
        new Thread(this).start();

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // Views and references are released here. rootActivity and rootLayout become null, which
        // the delayed runnable in run checks before touching anything.
        if (rootLayout != null) {
            rootLayout.setBackground(null);
            rootLayout.removeAllViews();
            rootLayout = null;
        }

        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
            refreshLayout.removeAllViews();
            refreshLayout = null;
        }

        rootActivity = null;

        resources = null;

        if (stampContainer != null) {
            stampContainer.setBackground(null);
            stampContainer.removeAllViews();
            stampContainer = null;
        }

        if (stampSync != null) {
            // The downloader is released so it stops delivering images to this fragment.
            stampSync.release();
            stampSync = null;
        }

        if (stampFrame != null) {
            stampFrame.setBackground(null);
            stampFrame.removeAllViews();
            stampFrame = null;
        }

        if (explainImage != null) {
            explainImage.setImageDrawable(null);
            explainImage.setBackground(null);
            explainImage = null;
        }

        if (explainText != null) {
            explainText.setBackground(null);
            explainText = null;
        }

        if (extraLayout != null) {
            extraLayout.setBackground(null);
            extraLayout.removeAllViews();
            extraLayout = null;
        }

        if (qrButton != null) {
            qrButton.setImageDrawable(null);
            qrButton.setBackground(null);
            qrButton = null;
        }

        if (nfcButton != null) {
            nfcButton.setImageDrawable(null);
            nfcButton.setBackground(null);
            nfcButton = null;
        }

        if (labelView != null) {
            labelView.setBackground(null);
            labelView = null;
        }

        if (countLayout != null) {
            countLayout.setBackground(null);
            countLayout.removeAllViews();
            countLayout = null;
        }

        if(countText != null){
            countText.setBackground(null);
            countText = null;
        }

        if(pendingIds != null) {
            pendingIds.clear();
            pendingIds = null;
        }

        if (necStampView != null) {
            necStampView = null;
        }

        if (dialogHelper != null) {
            dialogHelper = null;
        }

        if(mobileNumberView != null) {
            mobileNumberView.setBackground(null);
            mobileNumberView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The auto-retry started by initEchossSdk is stopped only if initialization has not
        // finished yet.
        if (!echossInitialized) {
            EchossManager.stopEchossLibAutoRetry();
        }

        super.onPause();
        if (rootActivity != null) {
            rootActivity.canRetry = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 親のActivityがNullで無いかチェック
        if (rootActivity != null) {
            // Each resume resets the host's retry state and marks the stamp screen as active.
            rootActivity.clearPendingFlag();
            rootActivity.canRetry = true;
            rootActivity.sendTrueFlag("stamp");
            rootActivity.callRetryCount = 2;

            if (rootActivity.navigationFragment != null) {
                // A tab index of 0 or more is used as given; otherwise fixed tabs 0 and 2 are set.
                if (memberFragment >= 0) {
                    rootActivity.navigationFragment.setTabState(memberFragment, NavigationFragment.LEFT);
                    rootActivity.navigationFragment.setTabIcon(memberFragment, NavigationFragment.LEFT);
                } else {
                    rootActivity.navigationFragment.setFirstTabState(0);
                    rootActivity.navigationFragment.setFirstTabIcon(0);
                }
                if (memberCardFragment >= 0) {
                    rootActivity.navigationFragment.setTabState(memberCardFragment, NavigationFragment.RIGHT);
                    rootActivity.navigationFragment.setTabIcon(memberCardFragment, NavigationFragment.RIGHT);
                } else {
                    rootActivity.navigationFragment.setSecondTabState(2);
                    rootActivity.navigationFragment.setSecondTabIcon(2);
                }
            }

            if( rootActivity.detailFragment != null ) {
                rootActivity.showNavigationFooter("STAMP,", null);
                rootActivity.setFragmentVisible(true);
            }

            if (RootActivityImpl.appInfo.isEchossEnabled()) {
                boolean permission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String[] perm = new String[]{Manifest.permission.READ_PHONE_STATE};
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
                    // Without READ_PHONE_STATE the SDK is not initialized on this resume. When a
                    // rationale should be shown, the permission is asked again on every resume;
                    // otherwise it is asked once until onStart resets the flag.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
                            ActivityCompat.requestPermissions(getActivity(), perm, 1002);
                        } else {
                            // 繰り返し表示されないように一度だけ要求する
                            if (!permissionRequested) {
                                permissionRequested = true;
                                ActivityCompat.requestPermissions(getActivity(), perm, 1002);
                            }
                        }
                        permission = false;
                    }
                }
                // Below Android M, or with the permission granted, the SDK is initialized here.
                if (permission) {
                    // 権限チェック後のEchosSDK初期化
                    initEchossSdk();
                }
            }

            // Analyticsに画面ビューを送信
            AnalyticsTracker.sendScreenView(rootActivity.getAnalytics(),
                    getString(R.string.ga_stamp), this.getClass().getName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Allows one permission request again each time the fragment becomes visible.
        permissionRequested = false;
    }

    /**
     * 会員種別に応じてスタンプカードのレイアウトを切り替える
     */
    public void changeLayoutType(String memberCode) {

        // Offsets, cell count and text factors change here. Stamp views already placed keep their
        // positions until they are rebuilt.
        applyGridLayout(memberCode);

        //スタンプタイプに従って差し替え
        String stampPath = RootActivityImpl.stampInfoSource.getStampImagePath(memberCode);
        File file = new File(AppPreferences.getInstance(rootActivity.getApplicationContext()).getUrlCommon() + stampPath);
        Bitmap stampBitmap = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
        //Bitmapの縮小倍率のセット
        if (rootActivity.getTouchScaleZ() != 1) {
            double esWidth = 1.0f * stampBitmap.getWidth() * rootActivity.getTouchScaleZ();
            double esHeight = 1.0f * stampBitmap.getHeight() * rootActivity.getTouchScaleZ();
            stampBitmap = BitmapScaler.scaleBitmap(stampBitmap, esWidth, esHeight);
        }
        double height = stampBitmap.getHeight();

        BitmapDrawable stampBackground = new BitmapDrawable(getResources(), stampBitmap);
        float ratioValue = rootActivity.getZoomLevel() * rootActivity.getTouchScaleZ();

        // stampFrame and explainText must already exist, so initStampLayout has to have run first.
        stampFrame.setBackground(stampBackground);

        //スタンプの説明文更新
        explainText.setText(RootActivityImpl.stampInfoSource.getExplainText(memberCode));

        //スタンプのタイプが指定されている場合は補正を行う
        if (memberCode != null && memberCode.length() != 0) {
            if (memberCode.equals("regular")) {
                topOffset = 0;
            } else {
                topOffset = (int) (rootActivity.getTouchScaleX() * 0.093);
            }
        }else {
            topOffset = 0;
        }
    }

    @Override
    public void run() {
        final int SLEEP_TIME_FOR_RELEASE_BUSY = 1000;
        try {
            // Sleeps 800 ms on the worker thread, then does all view work in a runnable posted to
            // the main looper.
            Thread.sleep(SLEEP_TIME_FOR_RELEASE_BUSY - 200);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been destroyed during the sleep; its references are
                    // null then and the rebuild is skipped.
                    if (rootActivity == null || rootLayout == null) {
                        return;
                    }
                    if(refreshLayout != null){
                        refreshLayout.setEnabled(false);
                    }

                    rootActivity.showLoadingDialog(false);

                    // Clearing then rebuilding re-adds the reused stamp frame with the stamp views
                    // it still holds, so the loop below can skip cells already drawn.
                    clearStampViews();
                    initStampLayout();

                    if (explainText != null && stampFrame != null) {
                        //スタンプの説明文更新
                        explainText.setText(RootActivityImpl.stampInfoSource.getExplainText(RootActivityImpl.memberInfo.getMemberCode()));
                    }else {
                        initStampLayout();
                        stampType = RootActivityImpl.memberInfo.getMemberCode();
                        changeLayoutType(RootActivityImpl.memberInfo.getMemberCode());
                        removeStampViews();
                    }
                    updateCountText();

                    rootActivity.showLoadingDialog(false);

                    int dataCount = RootActivityImpl.stampInfoSource.getStampCount();
                    lastStampCount = dataCount;
                    int preCount = RootActivityImpl.memberInfo.getPreviousCount();

                    boolean isDone = false;
                    // Example with preCount 3, dataCount 5 and a 5×5 grid: cells 0–2 are added
                    // without animation, 3 and 4 animate. The last cell, index 24, always animates
                    // when added here.
                    for (int i = 0; i < dataCount; i++) {
                        //表示済みの要素は飛ばす
                        ImageView stampView = rootLayout.findViewWithTag("STAMP_" + String.valueOf(i));
                        if (stampView != null) continue;
                        int max = maxStamps;
                        if (i >= max) break;
                        if (i == max - 1) {
                            // isDone keeps only the result of the last cell added. It is true only
                            // when the final cell of the card started its animation, and then
                            // pull-to-refresh stays off.
                            isDone = addStampView(i, true);
                        } else if (i >= preCount) {
                            //新しい要素はアニメーションを反映
                            isDone = addStampView(i, true);
                        } else {
                            //そのほかの要素はアニメーションをスキップする
                            isDone = addStampView(i, false);
                        }
                    }

                    // The unread state is updated whenever the current count differs from the
                    // previous one.
                    if (dataCount != preCount) {
                        //未読スタンプ状況を更新
                        sendNotify(tag, "unread_stamp_update");
                    }

                    //アニメーション中でなければ更新を有効化
                    if (!isDone) {
                        if(refreshLayout != null){
                            refreshLayout.setEnabled(true);
                        }
                    }

                    if (refreshLayout != null && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }

                    //Navigationの表示
                    if(rootActivity != null && rootActivity.navigationFragment != null) {
                        rootActivity.setNavigationVisible(true);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    public void refreshStamps(boolean isDoAnimation){
        // A null or empty member code is passed on as "regular".
        updateStamps(isDoAnimation, (RootActivityImpl.memberInfo.getMemberCode() != null && RootActivityImpl.memberInfo.getMemberCode().length() != 0 ) ? RootActivityImpl.memberInfo.getMemberCode() : "regular");
    }

    public void updateStamps(boolean isDoAnimation, String memberCode){

        //リフレッシュフラグを閉じる
        refreshed = false;

        //ローディング表示の設定
        if(refreshLayout != null){
            refreshLayout.setEnabled(false);
        }

        // A new member code swaps grid, background and explanation; otherwise only the count text
        // is updated.
        if( stampType == null || !stampType.equals(memberCode) ) {//会員種別に変化があったとき
            stampType = memberCode;
            changeLayoutType(memberCode);
        }else {
            updateCountText();
        }

        boolean doneAnimation = false;
        int dataCount = RootActivityImpl.stampInfoSource.getStampCount();
        int preCount = RootActivityImpl.memberInfo.getPreviousCount();

        int index = 0;
        // Example: with lastStampCount 4 and dataCount 6, a call without full animation adds cells
        // 4 and 5 only; a full call starts from 0.
        if (isDoAnimation) {
            //すべての要素を対象にする
            index = 0;
        }else {
            //前回表示した件数以降を対象にする
            index = lastStampCount;
        }

        for (int i = index; i < dataCount; i++) {
            //終了条件を満たせばループを抜ける
            int max = maxStamps;
            if (i >= max) break;
            // Every cell added here animates, and doneAnimation keeps only the last result, which
            // is true when the final cell started.
            doneAnimation = addStampView(i, true);
        }

        if (dataCount != preCount) {
            //未読スタンプ状況を更新
            sendNotify(tag, "unread_stamp_update");
        }

        //表示済み件数を保存
        lastStampCount = dataCount;

        //アニメーション中でなければRefreshLayoutを有効化する
        if (!doneAnimation) {
            if(refreshLayout != null){
                refreshLayout.setEnabled(true);
            }
        }

        //設定に応じて説明テキストを更新
        if (RootActivityImpl.appInfo.isLoggedIn()) {
            updateExplainText();
        }

    }
}
