/*
 * Builds the point card screen from data held in static fields on RootActivityImpl (pointInfo,
 * memberSession, memberInfo). onCreate shows the loading dialog, and onCreateView inflates the
 * root layout once and starts this class's run() on a new thread. run() waits, then on the main
 * thread reads pointInfo.resultCode: "100" calls buildPointCard, and any other code shows an error
 * dialog that leads back to the point screen. buildPointCard stacks the card, barcode strip,
 * dividers and two buttons in one FrameLayout. Their positions are set only by top margins
 * computed from the card bitmap height and the screen width. Pull-to-refresh requests fresh data,
 * polls for a result code, then runs run() again to rebuild the card.
 */
package jp.gartador.sobaman.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.BitmapScaler;
import image.ImageDownloader;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

/**
 * ポイント詳細画面
 */

public class PointDetailFragment extends AbstractCommonFragment
        implements Runnable,
        ImageDownloader.BitmapLoadListener {

    /**
     * Host activity, cast in onCreate; run(), buildPointCard and every click listener read its
     * scale, screen width and navigation state through it.
     */
    RootActivityImpl activity;
    // 本画面の親となるViewGroup
    RelativeLayout rootLayout;
    /**
     * Set in buildPointCard; its refresh listener is what triggers a reload and a rebuild of the
     * card.
     */
    SwipeRefreshLayout refreshLayout;
    Resources resources;
    /**
     * Member number as text; buildPointCard pads a six-digit number to seven digits before the
     * barcode prefix is added.
     */
    String memberCode;

    // ポイントシステムダイアログ
    PointSystemDialog pointDialog;

    // 年・月・日の文字列
    String year, month, day;
    /**
     * Year, month and day with their unit strings joined; built only when all three parts are
     * non-null.
     */
    String dateText;

    // レイアウト参照設定
    ScrollView scrollView;
    /**
     * Looked up in buildPointCard; it holds every view the card screen adds, each one placed by
     * its top margin.
     */
    FrameLayout contentFrame;
    FrameLayout cardFrame;
    ImageView cardImage;
    ImageView buttonView;

    /**
     * Read once in onCreate; buildPointCard maps "0"–"3" to a format and treats any other value as
     * CODE-128, unless activity.forceEan13 is set.
     */
    String barcodeType;
    /**
     * Starts empty and is set only when the rank equals one of the four names checked in
     * buildPointCard.
     */
    String rankLabel = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed as the source tag in every fragmentListener.onMove call made by this screen.
        fragmentTag = "PointDetailFragment";

        // The host must be a RootActivityImpl, or this cast throws ClassCastException; the loading
        // dialog shown below is hidden on the main-thread paths in run().
        activity = (RootActivityImpl) getActivity();
        resources = this.getActivity().getResources();
        // ローディング表示
        activity.showLoadingDialog(true);

        /**
         * 0 => CODE-128
         * 1 => JAN-13(EAN-13)
         * 2 => NW-7(CODABAR)
         * 3 => CODE-39
         * その他 => CODE-128
         */
        barcodeType = RootActivityImpl.appSettings.getBarcodeType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 既に親階層のViewGroupが設定されている場合は処理しない
        if (rootLayout != null) {
            // A view can have only one parent, so a kept rootLayout is detached from its old
            // container before the framework adds it again.
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null) {
                parent.removeView(rootLayout);
            }
            return rootLayout;
        }

        // 親階層のViewGroupをlayoutファイルから復元します
        rootLayout = (RelativeLayout) this.getActivity().getLayoutInflater().inflate(R.layout.fragment_point_detail, null);
        rootLayout.setBackgroundColor(Color.parseColor("#f2f0eb"));

        // run() only sleeps and then posts to the main thread, so the UI thread is never blocked
        // by the wait.
        new Thread(this).start();

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // このフラグメントで設定した親階層のViewGroup(rootLayout)を削除
        // リソース解放
        if (rootLayout != null) {
            // Clearing the reference makes the next onCreateView inflate fresh, and it makes a
            // task still pending from run() only hide the loading dialog.
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activity != null) {
            activity.clearPendingFlag();
            // Sets the activity's retry counter to 2 each time this screen resumes.
            activity.callRetryCount = 2;

            if (activity.tabMenuFragment != null) {
                // 前のタブの選択状態を戻す
                if (previousTabIndex >= 0) {
                    activity.tabMenuFragment.setTabIcon(previousTabIndex, NavigationFragment.LEFT);
                    activity.tabMenuFragment.setTabLabel(previousTabIndex, NavigationFragment.LEFT);
                } else {
                    activity.tabMenuFragment.resetNaviIcon(0);
                    activity.tabMenuFragment.resetNaviLabel(0);
                }

                // 現在のタブを選択状態にする
                if (currentTabIndex >= 0) {
                    activity.tabMenuFragment.setTabIcon(currentTabIndex, NavigationFragment.RIGHT);
                    activity.tabMenuFragment.setTabLabel(currentTabIndex, NavigationFragment.RIGHT);
                } else {
                    activity.tabMenuFragment.selectNaviIcon(2);
                    activity.tabMenuFragment.selectNaviLabel(2);
                }
            }

            // Closes any detail fragment left open over this screen and makes the fragment area
            // visible again.
            if (activity.detailFragment != null) {
                activity.detailFragment.close();
                activity.setFragmentVisible(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void run() {
        // Any exception from the sleep or the post is swallowed, so in that case no result
        // handling happens.
        try {
            // 少し待ってから結果を確認します
            Thread.sleep(400);

            // Views and dialogs may only be touched on the main thread, so the result is handled
            // in a task posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A screen left before the result is handled only hides the loading dialog.
                    if (rootLayout == null || getContext() == null) {
                        activity.showLoadingDialog(false);
                        return;
                    }

                    // Every failure shares this title and close label; only the message differs by
                    // result code.
                    String title = resources.getString(R.string.dialog_error_title);
                    String buttonStr = resources.getString(R.string.dialog_button_close);
                    String message = "";

                    // 結果コードの判定
                    if (RootActivityImpl.pointInfo.resultCode.equals("100")) {

                        // 成功時
                        buildPointCard();
                        // On success the loading dialog is hidden and the method returns before
                        // reaching the error dialog.
                        activity.showLoadingDialog(false);
                        return;

                    } else if (
                            RootActivityImpl.pointInfo.resultCode.equals("111")
                                    || RootActivityImpl.pointInfo.resultCode.equals("131")
                    ) {
                        // Codes "111" and "131" share this message; a code not listed below gets
                        // an empty message under the same error title.
                        message = "認証エラー";

                    } else if (RootActivityImpl.pointInfo.resultCode.equals("112")) {
                        message = "認証パラメータエラー";

                    } else if (RootActivityImpl.pointInfo.resultCode.equals("999")) {
                        message = "エラー";

                    } else if (RootActivityImpl.pointInfo.resultCode.equals("1111")) {
                        message = "サーバ疎通エラー";

                    } else {
                        // その他エラーの場合
                        message = "";
                    }
                    // setCancelable(false) is applied to the dialog that show() returns, so the
                    // button is the only way out, and it moves to the point screen.
                    new AlertDialog.Builder(getContext())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(buttonStr, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ポイント画面へ
                                    fragmentListener.onMove(fragmentTag, "move_point", null);
                                }
                            })
                            .show().setCancelable(false);
                }
            });
        } catch (Exception e1) {
        }
    }

    /**
     * Required by ImageDownloader.BitmapLoadListener; this screen does nothing with loaded
     * bitmaps.
     */
    @Override
    public void onBitmapLoaded(Bitmap result, String uri) {
    }

    /**
     * Example with screen width W=1080 and card height H=600: divider at y=600, barcode strip from
     * y=601 with height 270, second divider at y=871, buttons at 0.03·1080+600+2+270 = 904.4, so
     * y=904.
     */
    private void buildPointCard() {
        Bitmap cardBitmap;
        Bitmap buttonBitmap;
        FrameLayout contents;
        int buttonBottomMargin = 0;
        // Used only for the buttons' bottom margin; for example, density 3 and scale 0.5 give
        // 150·1.5 = 225 px.
        float factor = activity.getDensityScale() * activity.getScale();

        refreshLayout = rootLayout.findViewById(R.id.refresh_point);
        scrollView = refreshLayout.findViewById(R.id.scrollView1);
        contentFrame = scrollView.findViewById(R.id.point_frame);
        cardFrame = new FrameLayout(getActivity());
        // A null rank selects the plain background and any non-null rank selects the rank-up one;
        // the rank label further down uses the same null test.
        if(RootActivityImpl.pointInfo.getRank() == null){
            File bgPointFile = new File(AppPreferences.getInstance(activity.getApplicationContext()).getResourceDir() + "point/point_card_bg.png");
            cardBitmap = AssetBitmapLoader.load(bgPointFile.getAbsolutePath());
        } else {
            File bgPointFile = new File(AppPreferences.getInstance(activity.getApplicationContext()).getResourceDir() + "point/point_card_rankup.png");
            cardBitmap = AssetBitmapLoader.load(bgPointFile.getAbsolutePath());
        }

        // Both sides are multiplied by the scale; for example, 1000×600 at 0.9 asks BitmapScaler
        // for 900×540.
        if(activity.getScale()!=1){
            float sx = cardBitmap.getWidth() * activity.getScale();
            float sy = cardBitmap.getHeight() * activity.getScale();
            cardBitmap = BitmapScaler.resize(cardBitmap, sx, sy);
        }

        cardImage = new ImageView(getActivity());
        cardImage.setImageBitmap(cardBitmap);
        // The ImageView gets the bitmap's exact pixel size, so the margins below, which use
        // cardBitmap.getHeight(), line up with the drawn card.
        FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(cardBitmap.getWidth(),cardBitmap.getHeight());
        cardImage.setLayoutParams(photoParams);
        cardFrame.addView(cardImage);

        // カードの表示文字列
        TextView text = new TextView(getActivity());
        text.setText(RootActivityImpl.pointInfo.getCardText());
        // Text size is the scale times 80 in setTextSize's default sp unit; the top margin is 24%
        // of screen width, so 259 px when W=1080.
        text.setTextSize(activity.getScale() * 80);
        text.setTextColor(Color.parseColor("#000000"));
        text.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf"));
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textParams.topMargin = (int)(activity.getScreenWidth() * 0.240);
        text.setLayoutParams(textParams);
        cardFrame.addView(text);

        // 日付を表示
        text = new TextView(getActivity());
        // When any date part is null, the TextView is still added but stays empty.
        if(RootActivityImpl.pointInfo.getYear() != null && RootActivityImpl.pointInfo.getMonth() != null && RootActivityImpl.pointInfo.getDay()  != null){
            year = RootActivityImpl.pointInfo.getYear() + resources.getString(R.string.date_year);
            month = RootActivityImpl.pointInfo.getMonth() + resources.getString(R.string.date_month);
            day = RootActivityImpl.pointInfo.getDay() + resources.getString(R.string.date_day);
            dateText = year + month + day;
            text.setText(dateText);
        }
        text.setTypeface(Typeface.SANS_SERIF);
        text.setTextSize(activity.getScale() * 10);
        text.setTextColor(Color.parseColor("#FFFFFF"));
        textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Right-aligned; the margins are 20% and 56.8% of screen width, so 216 and 613 px when
        // W=1080.
        textParams.gravity = Gravity.RIGHT;
        textParams.rightMargin = (int)(activity.getScreenWidth() * 0.200);
        textParams.topMargin = (int)(activity.getScreenWidth() * 0.568);
        text.setLayoutParams(textParams);
        cardFrame.addView(text);

        // A rank outside the four names leaves rankLabel unchanged, and the TextView is still
        // added with that text.
        if(RootActivityImpl.pointInfo.getRank() != null){
            // ランクを表示
            if(RootActivityImpl.pointInfo.getRank().equals("regular")){
                rankLabel = resources.getString(R.string.regular_rankup);
            } else if (RootActivityImpl.pointInfo.getRank().equals("silver")){
                rankLabel = resources.getString(R.string.silver_rankup);
            } else if (RootActivityImpl.pointInfo.getRank().equals("gold")){
                rankLabel = resources.getString(R.string.gold_rankup);
            } else if (RootActivityImpl.pointInfo.getRank().equals("premium")){
                rankLabel = resources.getString(R.string.premium_rankup);
            }

            text = new TextView(getActivity());
            text.setText(rankLabel);
            text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            text.setTextSize(activity.getScale() * 14);
            text.setTextColor(Color.rgb(255,255,255));
            textParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.RIGHT;
            textParams.rightMargin = (int)(activity.getScreenWidth() * 0.225);
            textParams.topMargin = (int)(activity.getScreenWidth() * 0.638);
            text.setLayoutParams(textParams);
            cardFrame.addView(text);
        }

        // Refresh calls buildPointCard again, so clearing first keeps a second copy of the card
        // from stacking on the first.
        contentFrame.removeAllViews();
        contentFrame.addView(cardFrame);


        /////////////////////////////// 区切り線表示
        contents = new FrameLayout(getActivity());
        // A one-pixel-high full-width line placed at the card's bottom edge.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)activity.getScreenWidth(),1);
        contents.setBackgroundColor(Color.parseColor("#c8c7cc"));
        layoutParams.topMargin = cardBitmap.getHeight();
        contents.setLayoutParams(layoutParams);
        contentFrame.addView(contents);
        ////////////////////////////



        contents = new FrameLayout(getActivity());
        // The strip is a quarter of the screen width high and starts one pixel below the divider.
        FrameLayout.LayoutParams barcodeParams = new FrameLayout.LayoutParams((int)activity.getScreenWidth(),(int)(activity.getScreenWidth()*0.25));
        barcodeParams.topMargin = cardBitmap.getHeight() + 1;
        contents.setLayoutParams(barcodeParams);
        contents.setBackgroundColor(Color.WHITE);

        // A six-digit number gets a leading zero, so 123456 becomes "0123456"; numbers of any
        // other length are used as they are.
        memberCode = String.valueOf(RootActivityImpl.memberSession.getMemberNo());
        if (memberCode.length() == 6) {
            memberCode = "0" + RootActivityImpl.memberSession.getMemberNo();
        }

        // All spaces are removed from the prefix before the member code is appended; for example,
        // "12 3" plus "0123456" gives "1230123456".
        String barcodeText = RootActivityImpl.memberInfo.getBarcodePrefix().replaceAll(" ", "") + memberCode;
        ImageView imgView = new ImageView(getActivity());

        try {
            Bitmap bmp;
            BarcodeFormat barcodeFormat = null;
            // forceEan13 overrides the configured barcode type.
            if (activity.forceEan13) {
                barcodeFormat = BarcodeFormat.EAN_13;
            } else {
                switch (barcodeType) {
                    case "0":
                        barcodeFormat = BarcodeFormat.CODE_128;
                        break;
                    case "1":
                        barcodeFormat = BarcodeFormat.EAN_13;
                        break;
                    case "2":
                        // NW-7(CODABAR) を利用する場合は、文字列の最初と最後に、アルファベット文字を追加する必要があります
                        barcodeFormat = BarcodeFormat.CODABAR;
                        barcodeText = padBarcodeText(barcodeText);
                        break;
                    case "3":
                        barcodeFormat = BarcodeFormat.CODE_39;
                        break;
                    default:
                        barcodeFormat = BarcodeFormat.CODE_128;
                        break;
                }
            }
            // createBarcodeBitmap returns null when the format rejects the text; the code then
            // tries CODE-128 with the same text.
            bmp = createBarcodeBitmap(barcodeText, barcodeFormat, 1450, 250);
            if (bmp == null) {
                bmp = createBarcodeBitmap(barcodeText, BarcodeFormat.CODE_128, 1450, 250);
            }
            // If both attempts return null, the ImageView gets null and stays blank; a
            // WriterException also leaves it blank, because the catch below ignores it.
            imgView.setImageBitmap(bmp);
        } catch (WriterException e2) {
        }
        // The image is 15% of screen width high and centred in the 25% strip, so the 1450×250
        // bitmap is scaled down by the ImageView.
        FrameLayout.LayoutParams barcodeImageParams = new FrameLayout.LayoutParams((int)activity.getScreenWidth(),(int)(activity.getScreenWidth()*0.15));
        barcodeImageParams.gravity = Gravity.CENTER;
        imgView.setLayoutParams(barcodeImageParams);
        contents.addView(imgView);

        // タップした時ポイントシステムのダイアログを表示
        contents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new PointSystemDialog is created on each tap, with TYPE set to "POINT_SYSTEM".
                Bundle args = new Bundle();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                pointDialog = PointSystemDialog.newInstance();
                args.putString("TYPE", "POINT_SYSTEM");
                pointDialog.setArguments(args);
                pointDialog.show(transaction, "Tag");
            }
        });

        contentFrame.addView(contents);
        //////////////////////////////

        contents = new FrameLayout(getActivity());
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int)activity.getScreenWidth(),1);
        // The second divider sits under the strip at H + 1 + 0.25·W.
        layoutParams2.topMargin = (int)(cardBitmap.getHeight() + 1 + activity.getScreenWidth()*0.25);
        contents.setBackgroundColor(Color.parseColor("#c8c7cc"));
        contents.setLayoutParams(layoutParams2);
        contentFrame.addView(contents);


        // One container holds both buttons; the left and right gravity keeps them side by side on
        // the same row.
        contents = new FrameLayout(getActivity());

        // 「ポイントカードについて」ボタン
        File buttonAboutFile = new File(AppPreferences.getInstance(activity.getApplicationContext()).getResourceDir() + "point/point_btn_about.png");
        buttonBitmap = AssetBitmapLoader.load(buttonAboutFile.getAbsolutePath());
        if(activity.getScale()!=1){
            float sx = buttonBitmap.getWidth() * activity.getScale();
            float sy = buttonBitmap.getHeight() * activity.getScale();
            buttonBitmap = BitmapScaler.resize(buttonBitmap, sx, sy);
        }
        buttonView = new ImageView(getActivity());
        buttonView.setImageBitmap(buttonBitmap);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonBitmap.getWidth(), buttonBitmap.getHeight());
        buttonParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // Three percent of screen width below the second divider, whose position is H + 2 +
        // 0.25·W.
        buttonParams.topMargin = (int)(activity.getScreenWidth() * 0.030 + (cardBitmap.getHeight() + 2 + activity.getScreenWidth()*0.25));
        buttonParams.rightMargin = (int)(activity.getScreenWidth() * 0.045 );
        // The chained assignment stores the bottom margin so the history button gets the same
        // spacing below it.
        buttonParams.bottomMargin = buttonBottomMargin = (int)(factor*150);
        buttonView.setLayoutParams(buttonParams);
        contents.addView(buttonView);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Sends activity.cardExpiry as MOVE_URL with ACCESS "1" to the web screen through
                // fragmentListener.
                args.putString("MOVE_URL", activity.cardExpiry);
                args.putString("ACCESS", "1");
                fragmentListener.onMove(fragmentTag, "move_web", args);
            }
        });
        //////////////////////////////

        // 「ポイント履歴を確認」ボタン
        File buttonHistoryFile = new File(AppPreferences.getInstance(activity.getApplicationContext()).getResourceDir() + "point/point_btn_history.png");
        buttonBitmap = AssetBitmapLoader.load(buttonHistoryFile.getAbsolutePath());
        if(activity.getScale()!=1) {
            float sx = buttonBitmap.getWidth() * activity.getScale();
            float sy = buttonBitmap.getHeight() * activity.getScale();
            buttonBitmap = BitmapScaler.resize(buttonBitmap, sx, sy);
        }
        buttonView = new ImageView(getActivity());
        buttonView.setImageBitmap(buttonBitmap);
        buttonParams = new FrameLayout.LayoutParams(buttonBitmap.getWidth(), buttonBitmap.getHeight());
        buttonParams.gravity = Gravity.LEFT | Gravity.TOP;
        buttonParams.topMargin = (int)(activity.getScreenWidth() * 0.030 + (cardBitmap.getHeight() + 2 + activity.getScreenWidth()*0.25));
        buttonParams.leftMargin = (int)(activity.getScreenWidth() * 0.045);
        buttonParams.bottomMargin = buttonBottomMargin;
        buttonView.setLayoutParams(buttonParams);
        contents.addView(buttonView);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Same web move as the other button, but with activity.cardNumber as MOVE_URL.
                args.putString("MOVE_URL", activity.cardNumber);
                args.putString("ACCESS", "1");
                fragmentListener.onMove(fragmentTag, "move_web", args);
            }
        });
        //////////////////////////////
        contentFrame.addView(contents);
        //////////////////////////////


        // 引っ張って更新リスナー設定
        refreshLayout.setRefreshing(false);
        // The refresh indicator is cleared before the listener is set, so a rebuild after a
        // refresh also stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request is sent 2000 ms after the pull, and the spinner is stopped as soon
                // as the request call returns.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 最新ポイント情報をサーバから取得します
                        activity.apiClient.request("GET_POINT", activity, null, null);
                        refreshLayout.setRefreshing(false);

                        // The first check is 800 ms after the request, then every 200 ms until
                        // pointInfo.resultCode is non-null.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Only non-null is tested; the specific code is judged later by
                                // run(), which also rebuilds the card on success.
                                if (RootActivityImpl.pointInfo.resultCode != null) {
                                    // 取得できたら非同期処理終了
                                    handler.removeCallbacks(this);
                                    // run() is started again on a new thread, so it repeats the
                                    // 400 ms wait and the result-code handling.
                                    new Thread(PointDetailFragment.this).start();

                                } else {
                                    // 取得できていない為、200ms後に再度実行
                                    handler.postDelayed(this, 200);
                                }
                            }
                        }, 800);

                    }
                }, 2000);
            }
        });
    }

    /**
     * WriterException from the encoder is passed to the caller; a null input or a format that
     * rejects the text returns null instead.
     */
    private Bitmap createBarcodeBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        if (contents == null) {
            return null;
        }
        String contentsToEncode = contents;

        // Bitmapに変換
        Map<EncodeHintType, Object> hints = null;
        // Hints are passed only when a character set is needed; otherwise null lets ZXing use its
        // default.
        String encoding = charsetFor(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // MultiFormatWriter throws IllegalArgumentException when the text does not suit the
            // chosen format, for example letters given to EAN-13.
            result = writer.encode(contentsToEncode, format, width, height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // Pixels are filled row by row: in a 3-wide matrix, module (2,1) goes to index 1·3+2 = 5.
        // Set modules become black and clear ones white.
        int matrixWidth = result.getWidth();
        int matrixHeight = result.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // ARGB_8888 keeps full colour depth for the black and white pixel array.
        Bitmap resultBmp = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        resultBmp.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

        return resultBmp;
    }

    /**
     * Returns "UTF-8" as soon as a character above 0xFF is found; "A123" gives null.
     */
    private static String charsetFor(CharSequence s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null; // = client decides
    }

    /**
     *
     * NW-7 を利用する場合は、文字列の最初と最後に、アルファベット文字を追加する必要があります
     *
     */
    private String padBarcodeText(final String barcodeText) {

        // Both checks read the original text, so the end test and the start test do not affect
        // each other. The text must have at least one character, or substring throws.
        String resultText = barcodeText;

        // 末尾のチェック
        String end = barcodeText.substring(barcodeText.length() - 1);
        // A last character outside A–D gets an "A" appended: "B123" becomes "B123A".
        if (!end.matches("^[A-D]$")) {
            resultText += "A";
        }

        // 先頭のチェック
        String start = barcodeText.substring(0, 1);
        // A first character outside A–D gets an "A" prepended: "1230123456" becomes
        // "A1230123456A".
        if (!start.matches("^[A-D]$")) {
            resultText = "A" + resultText;
        }

        return resultText;
    }

}
