/*
 * Builds and shows the detail screen for one news item. onCreate reads the id and category from
 * the arguments and finds the matching item in the news manager's list; on a first creation it
 * also sends notices and starts a background retention report. onCreateView inflates the layout,
 * sets the wood background, sends the read-state action and calls buildDetailView, which assembles
 * a vertical card: title, date, line images, an image ViewPager with an optional page indicator,
 * body text and link text. A single tap on the pager moves the images into a full-screen frame,
 * and a double tap moves them back into the card. Link taps in the body or link text are forwarded
 * as a "move_web" action.
 */
package jp.gartador.sobaman.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.api.RetentionApi;
import app.model.NewsData;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.custom_layout.ZoomLinearLayout;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.common.method.ImagePagerAdapter;
import jp.gartador.sobaman.common.method.LinkMovementHandler;
import jp.gartador.sobaman.common.method.NewsViewPager;
import jp.gartador.sobaman.common.method.PageControl2;
import jp.gartador.sobaman.common.method.Utils;

/**
 * Implements the link-click callback from LinkMovementHandler and the page-guide callback from
 * PageControl2. Both are registered in buildDetailView and answered by onUrlClicked and goToPage.
 */
public class NewsDetailFragment extends AbstractCommonFragment implements LinkMovementHandler.LinkClickListener, PageControl2.PageControlGuidListener {
    RelativeLayout contentLayout;

    /**
     * Read from the "NEWS_ID" argument; -1 skips the item lookup, so newsItem stays null and
     * buildDetailView returns without building the card.
     */
    int newsId;
    /**
     * Defaults to 1 when the argument is absent; only the value 2 switches the lookup to the flash
     * news list.
     */
    int newsCategory;
    /**
     * First set from the "NEWS_DATE" argument, then replaced in buildDetailView by the date
     * assembled from the item in locale order.
     */
    String newsDate;
    ImageView backgroundView;
    /**
     * Created anew in buildDetailView. The pager and indicator sit in it at child indexes 3 and 4,
     * and the gesture handlers move them out and back at those positions.
     */
    LinearLayout detailLayout;
    /**
     * The full-screen overlay. Its visibility is the mode flag the gestures test: VISIBLE means
     * full screen is showing, INVISIBLE means the images are in the card.
     */
    FrameLayout imageFrame;

    DisplayMetrics displayMetrics;
    Resources resources;
    RootActivityImpl activity;

    /**
     * Null until buildDetailView runs, and it stays null when no news item was found, which is why
     * onStart and onStop check it.
     */
    private ImagePagerAdapter adapter;

    //=========================================================================
    //インスタンスフィールド
    //=========================================================================
    NewsViewPager viewPager = null; //表示用ViewPaer
    PageControl2 pageControl = null;   //インジケーター用
    NewsData.NewsItem newsItem = null; //表示するニュース
    /**
     * Set in buildDetailView from 200 dp after scaling; onDoubleTap reuses it to give the pager
     * its card height again.
     */
    int imageHeight = 0;               //写真の表示エリアの縦幅
    //=========================================================================
    /**
     * ページ変更ハンドラ
     *    新しいページがフリックされた際に各ページに対しての処理を行う
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Tells the adapter which page is now showing, then moves the indicator highlight to the
        // pager's zero-based current item.
        @Override
        public void onPageSelected(int position) {
            ImagePagerAdapter adapter = (ImagePagerAdapter)viewPager.getAdapter();
            adapter.onPageChanged();   //現在表示されているPageにさせる
            //現在page番号をセット
            pageControl.setSelectedControl(viewPager.getCurrentItem());
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    //========================================================================
//ドキュメントタップ
    //=========================================================================
    private GestureDetector.SimpleOnGestureListener gestureListener =
        new GestureDetector.SimpleOnGestureListener(){
            // Leaves full screen. An INVISIBLE frame means the images are already in the card, so
            // the tap falls through to the default handling and nothing changes.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //拡大表示中か確認
                if (imageFrame.getVisibility() == View.INVISIBLE) {
                    return super.onDoubleTap(e);
                }
                ImagePagerAdapter adapter = (ImagePagerAdapter)viewPager.getAdapter();
                adapter.exitFullScreen();
                adapter.setFullScreenMode(false);
                // At density 2.0, 15 dp gives 30 px.
                int plusInterval = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getActivity().getResources().getDisplayMetrics());

                // The width is 86% of the screen, truncated: a 1080 px screen gives 928 px, since
                // 928.8 is cast to int. The height is the stored imageHeight.
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int)(activity.getScreenWidth() * 0.86), imageHeight);
                layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParam.setMargins(plusInterval, plusInterval, plusInterval, plusInterval);
                // Restores the gray that buildDetailView gave the pager; the single tap had made
                // it transparent.
                viewPager.setBackgroundColor(Color.rgb(220, 217, 212));

                // In once-popup mode the frame holds the inflated zoom layout rather than the
                // pager, so all of its children are cleared. Otherwise only the pager itself is
                // taken back out of the frame.
                if (RootActivityImpl.appSettings.isOncePopup()) {
                    imageFrame.removeAllViews();
                } else {
                    imageFrame.removeView(viewPager);
                }

                // Index 3 is the pager's original slot, after the title (0), the date (1) and the
                // top line (2). This puts it back between the top line and the indicator.
                detailLayout.addView(viewPager, 3, layoutParam);

                // pageControl exists only when the item has two or more images.
                if (pageControl != null) {
                    LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParam1.gravity = Gravity.CENTER_HORIZONTAL;
                    // Integer division: with a 30 px interval the top margin is 3 px and the
                    // bottom margin is 7 px.
                    layoutParam1.setMargins(plusInterval, plusInterval / 10, plusInterval, plusInterval / 4);
                    pageControl.setLayoutParams(layoutParam1);
                    pageControl.setPageControlSelectedColor(Color.DKGRAY);

                    // Detaches the indicator from the frame, if it is there, so that addView does
                    // not throw for a view that already has a parent. Index 4 puts it right after
                    // the pager.
                    imageFrame.removeView(pageControl) ;
                    detailLayout.addView(pageControl, 4, layoutParam1);
                }

                // Hiding the frame records that the card mode is back, so the next single tap
                // enters full screen again.
                imageFrame.setVisibility(View.INVISIBLE);
                return super.onDoubleTap(e);
            }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        // 連続したsingle tapもしくはdouble tap (DOWN)
                        return super.onDoubleTapEvent(e);
                    }

                    // Enters full screen. A VISIBLE frame means full screen is already showing, so
                    // the tap is ignored. Otherwise the adapter switches to full screen with its
                    // zoom scale reset.
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                    //拡大表示中か確認
                    if (imageFrame.getVisibility() == View.VISIBLE) {
                        return super.onSingleTapConfirmed(e);
                    }
                    ImagePagerAdapter adapter = (ImagePagerAdapter)viewPager.getAdapter();
                    adapter.enterFullScreen();
                    adapter.resetScale();
                    adapter.setFullScreenMode(true);

                    // In once-popup mode the pager and indicator are only removed from the card,
                    // not re-parented. Instead the zoom layout is inflated into the frame, and
                    // inflate with a root attaches to that root and returns it, so zoomView is
                    // imageFrame itself.
                    if (RootActivityImpl.appSettings.isOncePopup()) {
                        viewPager.setBackgroundColor(Color.TRANSPARENT);

                        detailLayout.removeView(viewPager);
                        if (pageControl != null) {
                            detailLayout.removeView(pageControl);
                        }

                        imageFrame.setVisibility(View.VISIBLE);

                        View zoomView = getLayoutInflater().inflate(R.layout.news_zoom_layout, imageFrame);
                        final ZoomLinearLayout zoomLinearLayout = zoomView.findViewById(R.id.zoom_linear_layout);
                        if (zoomLinearLayout != null) {
                            // The zoom layout gets the same gesture listener, so a double tap
                            // inside the zoom view also runs onDoubleTap and returns to the card.
                            zoomLinearLayout.setGestureListener(getActivity(), gestureListener);
                            zoomLinearLayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    zoomLinearLayout.handleTouch(activity);
                                    return true;
                                }
                            });
                        }
                        ImageView zoomImageView = zoomView.findViewById(R.id.zoom_imageView);
                        if (zoomImageView != null) {
                            // Shows the drawable of the page that is current now. Other pages are
                            // not carried into the zoom view.
                            zoomImageView.setImageDrawable(adapter.getImageView(viewPager.getCurrentItem()).getDrawable());
                        }
                    } else {
                        // Without once-popup, the pager itself moves into the frame and fills it
                        // with MATCH_PARENT params. The 15 dp value becomes the indicator's bottom
                        // margin.
                        int plusInterval = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getActivity().getResources().getDisplayMetrics());
                        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        viewPager.setLayoutParams(layoutParam);
                        viewPager.setBackgroundColor(Color.TRANSPARENT);

                        detailLayout.removeView(viewPager);
                        imageFrame.addView(viewPager);

                        if (pageControl != null) {
                            FrameLayout.LayoutParams layoutParam2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // The indicator sits at the bottom centre of the frame, with its
                            // selected dot switched to white; onDoubleTap switches it back to dark
                            // gray.
                            layoutParam2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            layoutParam2.bottomMargin = plusInterval;
                            pageControl.setLayoutParams(layoutParam2);
                            pageControl.setPageControlSelectedColor(Color.WHITE);

                            detailLayout.removeView(pageControl) ;
                            imageFrame.addView(pageControl);
                        }

                        imageFrame.setVisibility(View.VISIBLE);
                        // bringToFront raises the frame above its siblings in contentLayout so
                        // that it covers the card.
                        imageFrame.bringToFront();
                    }
                    return super.onSingleTapConfirmed(e);
                }
            };

    /**
     *  既読更新イベントを通知する。
     */
    public void markNewsUnread() {

        // Sends "news_unread_update" with the item id through actionListener. onCreateView calls
        // it each time the view is created.
        Bundle newsBundle = new Bundle();
        newsBundle.putInt("NEWS_ID", this.newsId);
        actionListener.sendAction(tag,"news_unread_update", newsBundle);
    }

    @Override
    /**新しいPageに移動*/
    public void goToPage(int page) {
        // Treats page as one-based: a page-guide tap with page 2 selects pager item 1.
        viewPager.setCurrentItem(page-1);   //移動
    }

    //=========================================================================
    /**.<br>Viewの設定を詳細表示用に変更*/
    private void buildDetailView()
    {
        // Without a matching item nothing is built, so detailLayout and viewPager stay null and no
        // gestures are attached.
        if (newsItem == null) return;
        //=====================================================================
        ScrollView scrollView = contentLayout.findViewById(R.id.scrollView1);
        FrameLayout frameLayout = scrollView.findViewById(R.id.news_detail_frame);
        // Looked up in contentLayout, so this method must run after onCreateView has inflated it.
        imageFrame = contentLayout.findViewById(R.id.news_image_frame);

        //dpスケール生成
        float dpScale = activity.getDensity() * activity.getScaleRate();
        //---------------------------------------------------------------------
        //新しいLinearLayout生成(部品収容用)
        detailLayout = new LinearLayout(getActivity());
        //背景色
        detailLayout.setBackgroundColor(Color.WHITE);
        detailLayout.setBackgroundResource(R.drawable.frame_border);
        //垂直方向
        detailLayout.setOrientation(LinearLayout.VERTICAL);

        //ページマージン
        float pageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
        // The 5 dp size in pixels is divided by activity.scale and multiplied by the scale rate.
        // For example, with scale 2.0 and rate 1.5, 10 px becomes 7.5, which is cast to 7. The
        // next two sizes use the same scaling.
        pageMargin = (pageMargin/activity.scale) * activity.getScaleRate();
        int intMargin = (int)pageMargin;
        //写真エリアの縦幅をセット
        float imageHeight2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, displayMetrics);
        imageHeight2 = (imageHeight2/activity.scale) * activity.getScaleRate();
        // Also stored in the field so that onDoubleTap can restore the pager's height.
        imageHeight = (int)imageHeight2;

        //間のマージン
        float margin2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);
        margin2 = (margin2/activity.scale) * activity.getScaleRate();
        int intMargin2 = (int)margin2;

        //フォントサイズ
        int titleFontSize = (int)(17 * activity.getScaleRate());   //ニュースタイトルのサイズ
        int dateFontSize = (int)(12 * activity.getScaleRate());   //日付のサイズ
        int bodyTextSize = (int)(12 * activity.getScaleRate());   //本文のサイズ

        //=====================================================================
        TextView titleText = new TextView(getActivity());
        TextView bodyText = new TextView(getActivity());
        TextView urlText = new TextView(getActivity());
        //---------------------------------------------------------------------
        //ニュースタイトルセット
        //---------------------------------------------------------------------
        //フォントサイズ
        titleText.setTextSize(titleFontSize);
        //ボールド
        titleText.setTypeface(null, Typeface.BOLD);
        //フォント色
        titleText.setTextColor(Color.rgb(68, 68, 68));
        //タイトル設定
        titleText.setText(newsItem.getTitle());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(intMargin2, intMargin2, intMargin2, 0);
        titleText.setLayoutParams(titleParams);
        detailLayout.addView(titleText);
        //---------------------------------------------------------------------
        //日付セット
        //---------------------------------------------------------------------
        TextView dateText = new TextView(getActivity());
        //フォントサイズ
        dateText.setTextSize(dateFontSize);
        //ボールド
        dateText.setTypeface(null, Typeface.BOLD);
        //改行なし
        dateText.setEllipsize(TextUtils.TruncateAt.END);
        dateText.setTextColor(Color.rgb(152, 149, 134));

        //言語に応じた日付の並び
        if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
            newsDate = newsItem.getYear() + "/" + newsItem.getMonth() + "/" + newsItem.getDay();
        } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
            newsDate = newsItem.getDay() + "/" + newsItem.getMonth() + "/" + newsItem.getYear();
        } else {
            newsDate = newsItem.getMonth() + "/" + newsItem.getDay() + "/" + newsItem.getYear();
        }
        dateText.setText(newsDate);
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dateParams.setMargins(intMargin2, intMargin2/3, intMargin2, 0);
        dateText.setLayoutParams(dateParams);
        detailLayout.addView(dateText);
        //---------------------------------------------------------------------
        //ライン画像の生成
        //---------------------------------------------------------------------
        String imagePath = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "common/common_line.png";
        File image = new File(imagePath);
        String absolutePath = image.getAbsolutePath();
        Bitmap bitmapLine = AssetBitmapLoader.loadBitmap(absolutePath);

        //拡大
        if (activity.getScaleRate() != 1.0f)
        {
            // When the rate is not 1, the bitmap is stretched to the screen width and its height
            // is multiplied by the rate.
            bitmapLine = Utils.resizeBitmap(bitmapLine, activity.getScreenWidth(), bitmapLine.getHeight() * activity.getScaleRate());
        }

        // dotLineImage is created here but only filled and added after the pager section.
        ImageView dotLineImage = new ImageView(getActivity());
        ImageView topBarImage= new ImageView(getActivity());
        topBarImage.setImageBitmap(null);
        // Only a bitmap that is not recycled is shown; the view is still added as a 1 px high line
        // either way.
        if (!bitmapLine.isRecycled())
        {
            topBarImage.setImageBitmap(bitmapLine);
            topBarImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // dpScale is density times rate, so a density of 2 with a rate of 1 gives a 20 px top
        // margin.
        lineParams.topMargin = (int)(10*dpScale);
        topBarImage.setLayoutParams(lineParams);
        detailLayout.addView(topBarImage);

        //---------------------------------------------------------------------
        //写真セット
        //---------------------------------------------------------------------
        adapter = new ImagePagerAdapter(getActivity(), ImagePagerAdapter.ViewMode.DETAIL);

        viewPager = new NewsViewPager(getActivity());
        viewPager.setBackgroundColor(Color.rgb(220, 217, 212));
        // ViewPager keeps this many pages alive on each side of the current one. With at most four
        // images, every page stays created.
        viewPager.setOffscreenPageLimit(4);
        // The count must be set before the ids are added. Ids are added in field order, and any
        // that are not positive are skipped: ids 7, 0, 9, 0 give a count of 2 and the list [7, 9].
        int imageCnt = 0;
        if (newsItem.getImageId1() > 0) imageCnt ++;
        if (newsItem.getImageId2() > 0) imageCnt ++;
        if (newsItem.getImageId3() > 0) imageCnt ++;
        if (newsItem.getImageId4() > 0) imageCnt ++;
        adapter.setImageCount(imageCnt);
        if (newsItem.getImageId1() > 0) adapter.addImageId(newsItem.getImageId1());
        if (newsItem.getImageId2() > 0) adapter.addImageId(newsItem.getImageId2());
        if (newsItem.getImageId3() > 0) adapter.addImageId(newsItem.getImageId3());
        if (newsItem.getImageId4() > 0) adapter.addImageId(newsItem.getImageId4());
        // Images are loaded only when there is at least one id.
        if (imageCnt > 0) adapter.loadImages();
        viewPager.setAdapter(adapter);

        //ページ変更ハンドラ設定
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Added as the fourth child, at index 3, which is the slot onDoubleTap restores.
        detailLayout.addView(viewPager);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((int)(activity.getScreenWidth() * 0.86), imageHeight);
        layoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParam.setMargins(intMargin2, intMargin2, intMargin2, intMargin2/2);
        viewPager.setLayoutParams(layoutParam);

        //ゲストチャー設定
        if (imageCnt > 0) {
            viewPager.setGestureListener(getActivity(), gestureListener);
        }

        //---------------------------------------------------------------------
        //ページインジケーターの生成（セット）
        //---------------------------------------------------------------------
        if (imageCnt > 1) {
            pageControl = new PageControl2(getActivity());
            pageControl.setOnPageControlGuidListener(this);      //リスナー登録
            //各ボタンの設定
            pageControl.setPageControlColor(Color.LTGRAY);      //背景色
            pageControl.setPageControlSelectedColor(Color.DKGRAY);       //選択中色
            //ページ数設定
            for (int n = 0; n < imageCnt; ++n) {
                pageControl.addPage();
            }

            LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParam2.gravity = Gravity.CENTER_HORIZONTAL;
            // The same margin split as in onDoubleTap, but based on the scaled intMargin2.
            layoutParam2.setMargins(intMargin2, intMargin2/10, intMargin2, intMargin2/4);
            pageControl.setLayoutParams(layoutParam2);

            detailLayout.addView(pageControl);
        }

        //---------------------------------------------------------------------
        //ライン画像の生成
        //---------------------------------------------------------------------
        String imagePath2 = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "common/common_dot_line.png";
        File image2 = new File(imagePath2);
        String absolutePath2 = image2.getAbsolutePath();
        Bitmap bitmapLine2 = AssetBitmapLoader.loadBitmap(absolutePath2);

        //拡大
        if (activity.getScaleRate() != 1.0f)
        {
            bitmapLine2 = Utils.resizeBitmap(bitmapLine2, activity.getScreenWidth(), bitmapLine2.getHeight() * activity.getScaleRate());
        }

        dotLineImage.setImageBitmap(null);
        if (!bitmapLine2.isRecycled())
        {
            dotLineImage.setImageBitmap(bitmapLine2);
        }

        // The dot line's height is the bitmap's height after any resize.
        dotLineImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bitmapLine2.getHeight()));
        detailLayout.addView(dotLineImage);

        //---------------------------------------------------------------------
        //本文セット
        //---------------------------------------------------------------------

        int bodyFontSize = bodyTextSize;

        bodyText.setTextSize(bodyFontSize);
        bodyText.setMaxLines(Integer.MAX_VALUE);
        bodyText.setEllipsize(null);
        bodyText.setLineSpacing(1.3f, 1.3f);
        bodyText.setTextColor(Color.rgb(91, 91, 91));

        // Any body containing "http" (which includes "https") is passed through
        // activity.createLinkText; other bodies are set as plain text.
        if(newsItem.getBody().contains("https")||newsItem.getBody().contains("http")){
            bodyText.setText(activity.createLinkText(newsItem.getBody()));
        } else {
            bodyText.setText(newsItem.getBody());
        }
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bodyParams.setMargins(intMargin2, intMargin2, intMargin2, 0);
        bodyText.setLayoutParams(bodyParams);
        bodyText.setLinksClickable(true);
        detailLayout.addView(bodyText);
        // The link handler calls back into this fragment, so a tapped link in the body runs
        // onUrlClicked.
        LinkMovementHandler bodyLinkHandler = (LinkMovementHandler)LinkMovementHandler.getInstance();
        bodyLinkHandler.setLinkClickListener(this);
        bodyText.setMovementMethod(bodyLinkHandler);

        //---------------------------------------------------------------------
        //URLのセット
        //---------------------------------------------------------------------

        urlText.setTextSize(bodyFontSize);
        urlText.setMaxLines(Integer.MAX_VALUE);
        urlText.setEllipsize(null);
        urlText.setTextColor(Color.rgb(91, 91, 91));

        // With link text "More" and a URL U, the result is "More<br><a href="U">U</a>", parsed by
        // Html.fromHtml into a clickable span. Any newlines inside the link text also become <br>.
        String baseStr = "";
        CharSequence spannableUrl = "";
        if (!newsItem.getUrlText().equals("")) {
            baseStr = newsItem.getUrlText() + "\n";
        }
        if (!newsItem.getUrl().equals("")) {
            baseStr = baseStr.replace("\n", "<br>");
            String urlStr = "<a href=\"" + newsItem.getUrl() + "\">" + newsItem.getUrl() + "</a>";
            baseStr += urlStr;
            spannableUrl = Html.fromHtml(baseStr);
        }
        // With link text but no URL, the plain text is shown with web-URL autolinking. With
        // neither, the view is not added to the card.
        if (!baseStr.equals("")) {
            if(spannableUrl.length() != 0) {
                urlText.setText(spannableUrl);
            } else {
                urlText.setAutoLinkMask(Linkify.WEB_URLS);
                urlText.setText(baseStr);
            }
            LinearLayout.LayoutParams urlParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            urlParams.setMargins(intMargin2, intMargin2*2, intMargin2, intMargin2 * 2);
            urlText.setLayoutParams(urlParams);
            detailLayout.addView(urlText);
        }

        // The movement method is set even when urlText was not added to the card.
        LinkMovementHandler urlLinkHandler = (LinkMovementHandler)LinkMovementHandler.getInstance();
        urlLinkHandler.setLinkClickListener(this);
        urlText.setMovementMethod(urlLinkHandler);

        //=====================================================================
        //一番下の隙間確保
        int bottomHeight = Utils.dpToPx(getActivity(), 60);
        detailLayout.setPadding(0, 0, 0, bottomHeight);
        //---------------------------------------------------------------------
        //レイアウトパラメータの設定(表示位置、サイズ等)
        //---------------------------------------------------------------------
        FrameLayout.LayoutParams detailParams =
                new FrameLayout.LayoutParams((int) (activity.getScreenWidth() * 0.95),
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        // The card is 95% of the screen width, centred at the top, with equal top and bottom
        // margins of 23 × dpScale.
        detailParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        detailParams.topMargin = (int)(23*dpScale);
        detailParams.leftMargin = intMargin;
        detailParams.rightMargin = intMargin;
        detailParams.bottomMargin = detailParams.topMargin;
        detailLayout.setLayoutParams(detailParams);
        //=====================================================================
        //揃えられたレイアウトを配置
        frameLayout.addView(detailLayout);

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag names this fragment in sent actions and in the retention log message.
        tag = "NewsDetailFragment";

        // The arguments are read on every creation; the notices and reports below are sent only
        // on a first creation.
        Bundle args = getArguments();
        // Arguments are required: "NEWS_DATE" and "NEWS_ID" are read without a null check on the
        // bundle.
        newsDate = args.getString("NEWS_DATE");
        newsId = args.getInt("NEWS_ID");
        newsCategory = 1;
        if (args.containsKey("NEWS_CATEGORY")) {
            newsCategory = args.getInt("NEWS_CATEGORY");
        }

        // The host activity must be a RootActivityImpl; the display metrics are kept for
        // buildDetailView.
        activity = (RootActivityImpl) getActivity();
        resources = getActivity().getResources();
        displayMetrics = resources.getDisplayMetrics();

        //ニュースIDをリセット
        AppPreferences appPreferences = AppPreferences.getInstance(getContext());
        // Clears the stored news id for this app, but only on a first creation.
        if (savedInstanceState == null) appPreferences.setNewsId(activity.appId, null);

        // "open_news" is sent only when the member info marks this id as unread, and it carries
        // the whole arguments bundle.
        if (savedInstanceState == null && RootActivityImpl.memberInfo.isUnread(newsId)){
            actionListener.sendAction(tag,"open_news", args);
        }

        if (newsId != -1) {
            // Posts the id under "news" through the activity on a first creation only.
            if (savedInstanceState == null) activity.postNestedJson("news", String.valueOf(newsId));
            //ニュースID
            ArrayList<NewsData.NewsItem> newsList = RootActivityImpl.newsManager.getNewsList();
            // Category 2 searches the flash news list instead of the main list. The first item
            // with a matching id is used; no match leaves newsItem null.
            if (newsCategory == 2) {    //新着情報
                newsList = RootActivityImpl.newsManager.getFlashNewsList();
            }
            for (NewsData.NewsItem item : newsList) {
                if (item.getNewsId() == newsId) {
                    newsItem = item;
                    break;
                }
            }

            //リテンション通知
            // Off the main thread: the call waits for the server, and fails (only logged) for a
            // user without a numeric id or without a reachable server.
            final String externalMemberId = AppPreferences.getInstance(getContext()).getUserId(activity.appId);
            final android.content.Context context = getContext().getApplicationContext();
            final String appId = activity.appId;
            if (savedInstanceState == null) new Thread(() -> {
                try {
                    RetentionApi.INSTANCE.reportNewsRetention(context, appId, externalMemberId, String.valueOf(newsId));
                } catch (Exception e) {
                    android.util.Log.w(tag, "news retention not reported", e);
                }
            }).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        // Inflated without a parent; the fragment framework attaches the returned root.
        contentLayout = (RelativeLayout)mInflater.inflate(R.layout.fragment_news_detail, null);

        //背景
        String tmpImagePath = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "/common/" + "bg_wood.png";
        File tmpImage = new File(tmpImagePath);
        String imagePath = tmpImage.getAbsolutePath();
        final Bitmap bitmapSubBG = AssetBitmapLoader.loadBitmap(imagePath);
        BitmapDrawable drawableSubBG = new BitmapDrawable(resources, bitmapSubBG);
        //背景画像登録
        contentLayout.setBackground(drawableSubBG);

        //既読をつける
        markNewsUnread();
        //詳細表示のViewを生成
        buildDetailView();

        String[] checkIdArray = {"5"};
        List<String> listCheckId = Arrays.asList(checkIdArray);

        // checkIds is passed the host activity and a one-element list holding "5".
        checkIds(getActivity(), listCheckId);

        return contentLayout;
    }

    @Override
    public void onDestroy() {
        if (backgroundView != null) {
            // setBackground only exists from Jelly Bean on, so older versions use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                backgroundView.setBackgroundDrawable(null);
            } else {
                backgroundView.setBackground(null);
            }
            backgroundView = null;
        }
        if (contentLayout != null) {
            // Removes all child views and drops the reference before gc is requested.
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        System.gc();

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
            // On each resume the activity's retry count is set to 5 and its pending flag is
            // cleared before the navigation buttons get this screen's states.
            activity.callRetryCount = 5;
            activity.clearPendingFlag();
            //ナビゲーションの状態設定
            if(activity.navigationController != null){
                activity.navigationController.setFriendsTabStatus(1);
                activity.navigationController.setMenuButtonStatus(8);
                activity.navigationController.setMemberButtonStatus(2);
                activity.navigationController.setNewsButtonStatus(2);
            }
            // When the activity has a detail fragment, it is set to not visible.
            if(activity.detailFragment != null) {
                activity.setFragmentVisible(false);
            }

            //アナリティクストラッキング
            AnalyticsTracker.sendScreenView(activity.getAnalytics(), getString(R.string.ga_news_detail), getClass().getName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter != null) {
            // Only clears the stopped flag; no image reload is called from here.
            adapter.stopped = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            // Releases the adapter's images and marks it stopped whenever the fragment leaves the
            // screen.
            adapter.releaseImages();
            adapter.stopped = true;
        }
    }

    @Override
    public void onUrlClicked(TextView view, Uri url) {
        Bundle paramsBundle = new Bundle();
        // The clicked URL goes into "MOVE_URL", and "ACCESS" set to "1" records the route, before
        // "move_web" is sent through actionListener.
        paramsBundle.putString("MOVE_URL", url.toString());
        //遷移経路
        paramsBundle.putString("ACCESS", "1");
        actionListener.sendMoveAction(tag, "move_web", paramsBundle);

    }
}
