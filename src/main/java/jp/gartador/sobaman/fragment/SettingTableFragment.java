/*
 * Builds a settings screen that shows either a frequently-asked-questions list or a how-to list,
 * chosen by the SETTING_ID argument read in onCreate. onCreate also opens the host activity's
 * loading dialog. onCreateView inflates the root layout once and starts a thread on this fragment,
 * whose run posts the build to the main looper. The build adds a header image first, because its
 * scaled height becomes the top margin of the cell list. It then fills a RelativeLayout with
 * ExpandableCell rows stacked by id, where tapping a question row shows or hides the row tagged
 * one id higher, and it closes the loading dialog once the rows are added.
 */
package jp.gartador.sobaman.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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

import java.io.File;

import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.BitmapScaler;

/**
 * The fragment is its own Runnable: onCreateView hands it to a new Thread. Its run only posts work
 * to the main looper, so every view below is created on the UI thread.
 */
public class SettingTableFragment extends AbstractCommonFragment implements Runnable {
    //画面のルートレイアウト
    RelativeLayout rootLayout = null;
    //RootActivityImpl 保持
    RootActivityImpl activity;
    //リソース
    Resources resources;
    /**
     * 0 selects the FAQ list in run. Any other value selects the how-to list.
     * ExpandableCell.buildCell also reads this field to pick text widths and whether to draw the
     * answer mark, so it must be set before any cell is built.
     */
    int settingId = 0;
    /**
     * Written by addHeaderImage and read by both list builders as the cell container's top margin,
     * so it stays 0 unless the header is added first.
     */
    int headerHeight = 0;
    boolean isLoaded = false;
    boolean isPaused = false;

    //ヘッダー画像を張る
    private void addHeaderImage(){
        // The image path is the preference's common base path plus a fixed relative file name,
        // turned into an absolute path before AssetBitmapLoader reads it.
        Bitmap bmp = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() +"setting/setting_table_header_img.png").getAbsolutePath());
        // Scales both sides by the touch scale only, not the zoom level. For a 320 x 100 image and
        // touch scale 2, the bitmap becomes 640 x 200; with touch scale exactly 1 the bitmap is
        // kept as loaded.
        if (activity.getTouchScaleZ() != 1) bmp = BitmapScaler.scaleBitmap(bmp, bmp.getWidth() * activity.getTouchScaleZ(),bmp.getHeight() * activity.getTouchScaleZ());
        ImageView headerImg = new ImageView(getActivity());
        headerImg.setImageBitmap(bmp);
        rootLayout.addView(headerImg);
        // Measured after scaling, so in the example above headerHeight is 200 and the cell list
        // starts 200 px down inside the scroll frame.
        headerHeight = bmp.getHeight();
    }

    //よくある質問を組み立てる
    private void buildFaq(){
        // The inflated fragment_setting_table layout must contain scrollView1 with
        // setting_table_frame inside it. The cells go into that frame, while the title below goes
        // straight onto the root layout.
        ScrollView scrollview = rootLayout.findViewById(R.id.scrollView1);
        FrameLayout frameLayout = scrollview.findViewById(R.id.setting_table_frame);
        // Margins scale by zoom times touch scale, while text sizes use only the touch scale. For
        // zoom 1.5 and touch scale 2, scale is 3 and a 25 margin becomes 75 px.
        float scale = activity.getZoomLevel() * activity.getTouchScaleZ();

        String headerTitle = resources.getString(R.string.setting_table_faq);
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setTextColor(Color.parseColor("#41413f"));
        // setTextSize(float) is in sp, so only the touch scale enlarges the title; with touch
        // scale 2 it is 30 sp.
        tvTitle.setTextSize(15 * activity.getTouchScaleZ());
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setText(headerTitle);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int)(25 * scale);
        titleParams.leftMargin = (int)(22 * scale);
        tvTitle.setLayoutParams(titleParams);
        // With no layout rules it sits at the root layout's top-left, offset by the scaled
        // margins, in the same area as the header image added before it, and is drawn after it.
        rootLayout.addView(tvTitle);

        // Final because the click listeners created in the loop look up sibling rows through this
        // container.
        final RelativeLayout cellContainer = new RelativeLayout(getActivity());
        // Rows come in question/answer pairs, so 2 keeps only the first pair for the premium app,
        // while 18 gives nine pairs.
        int faqCount = (activity.isPremiumApp) ? 2 : 18;
        for (int idx = 0; idx < faqCount; idx++){
            // Ids start at 1, and the same number is both the view id used by the BELOW rule and
            // the tag used by findViewWithTag in the click handler.
            int id = idx + 1;
            final ExpandableCell faq = new ExpandableCell(getActivity());
            faq.setId(id);
            faq.setTag(id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The previous cell's id is idx, so each row stacks under the one before. For idx 3
            // (id 4), the rule places it below id 3; the first row gets no rule and sits at the
            // top.
            if(idx > 0) params.addRule(RelativeLayout.BELOW, idx);
            faq.setLayoutParams(params);
            // Each case reads a string resource when resources is set and otherwise falls back to
            // the Japanese literal beside it. Even cases are questions and odd cases the matching
            // answers.
            String text = "";
            switch (idx) {
                case 0:{
                    //Q1 推奨環境とは？
                    if(resources != null) text = resources.getString(R.string.faq_spec_title);
                    else text = "推奨環境を教えて下さい。";
                }
                break;
                case 1:{
                    //A1 本文
                    if(resources != null) text = resources.getString(R.string.faq_spec_text);
                    else text = "推奨環境は以下になります。\n・iOS6以上\n・Android OS 2.3以上";
                }
                break;
                case 2:{
                    //Q2 クーポンの種類
                    if(resources != null) text = resources.getString(R.string.faq_coupon_kind_title);
                    else text = "クーポンの種類を教えて下さい。";
                }
                break;
                case 3:{
                    //A2 本文
                    if(resources != null) text = resources.getString(R.string.faq_coupon_kind_text);
                    else text = "お店から発行されるクーポンと、スタンプが満了した際に発行されるクーポン、お誕生日の月に発行されるクーポンがあります。";
                }
                break;
                case 4:{
                    //Q3 クーポンの使い方
                    if(resources != null) text = resources.getString(R.string.faq_coupon_used_title);
                    else text = "クーポンの使い方を教えて下さい。";
                }
                break;
                case 5:{
                    //A3 本文
                    if(resources != null) text = resources.getString(R.string.faq_coupon_used_text);
                    else text = "有効期限内にお店の係員までご提示下さい。有効期限付きクーポンは、期限が過ぎますとリストから削除されます。";
                }
                break;
                case 6:{
                    //Q4 クーポンの再発行
                    if(resources != null) text = resources.getString(R.string.faq_coupon_reversion_title);
                    else text = "誤ってクーポンを利用するにしてしまいましたが、再発行をすることはできますか？";
                }
                break;
                case 7:{
                    //A4 本文
                    if(resources != null) text = resources.getString(R.string.faq_coupon_reversion_text);
                    else text = "ご自身で「利用する」にしますと、使用済みとなりクーポンは削除されます。その後の再発行はできませんでの、ご注意ください。";

                }
                break;
                case 8:{
                    //Q5 スタンプ
                    if(resources != null) text = resources.getString(R.string.faq_stamp_get_title);
                    else text = "スタンプはどうやってもらえるのですか？";
                }
                break;
                case 9:{
                    //A5 本文
                    if(resources != null) text = resources.getString(R.string.faq_stamp_get_text);
                    else text = "お会計時にスタンプは付与されますが、詳しくはお店係員までお尋ね下さい。\nその他、アプリのインストール時にスタンプをプレゼント致しました。また、お友達にご紹介しアプリをインストールして頂けますと、スタンプをプレゼント致します。";
                }
                break;
                case 10:{
                    //Q6 スタンプが貯まるとどうなるのですか？
                    if(resources != null) text = resources.getString(R.string.faq_stamp_complete_title);
                    else text = "スタンプが貯まるとどうなるのですか？";
                }
                break;
                case 11:{
                    //A6 本文
                    if(resources != null) text = resources.getString(R.string.faq_stamp_complete_text);
                    else text = "お得なクーポンをプレゼント致します。";
                }
                break;
                case 12:{
                    //Q7 来店履歴
                    if(resources != null) text = resources.getString(R.string.faq_history_title);
                    else text = "来店履歴のタイムラインからお店にお問合せは出来るのですか？";
                }
                break;
                case 13:{
                    //A7 本文
                    if(resources != null) text = resources.getString(R.string.faq_history_text);
                    else text = "来店履歴は、来店時のサービス内容を記録する事ができます。\nお店からのお礼やお知らせなどのメッセージが届きますが、お店へのメッセージを送信する機能はございません。";
                }
                break;
                case 14:{
                    //Q8 次回来店予定
                    if(resources != null) text = resources.getString(R.string.faq_reserve_title);
                    else text = "次回来店予定を登録するとどうなるのですか？";
                }
                break;
                case 15:{
                    //A8 本文
                    if(resources != null) text = resources.getString(R.string.faq_reserve_text);
                    else text = "予約日の前日に、プッシュ通知にてお知らせ致します。";
                }
                break;
                case 16:{
                    //Q9 お友達に紹介
                    if(resources != null) text = resources.getString(R.string.faq_introduce_title);
                    else text = "お友達にどうやって紹介するのですか？";
                }
                break;
                case 17:{
                    //A9 本文
                    if(resources != null) text = resources.getString(R.string.faq_introduce_text);
                    else text = "「お友達に紹介」ボタンをタップすると、LINE、Tiwitter、Facebookで紹介することができる画面が表示されます。";
                }
                break;
                default: break;
            }
            // buildCell returns the ExpandableCell itself, so the view added here is faq, and the
            // visibility and listener set below act on the added row.
            FrameLayout rowCell = faq.buildCell(idx, text);
            cellContainer.addView(rowCell);

            // Odd indexes are answers and start hidden. Even indexes are questions and get a
            // toggle for the answer right after them.
            if (idx % 2 != 0) {
                faq.setVisibility(View.GONE);
            }else {
                faq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExpandableCell parent = (ExpandableCell)v;
                        // Tags are boxed Integers and findViewWithTag compares with equals, so id
                        // + 1 matches the answer. Tapping the question with id 3 toggles the row
                        // tagged 4.
                        ExpandableCell sibling = (ExpandableCell)cellContainer.findViewWithTag(id + 1);
                        // Returns without change when no row carries the next tag.
                        if(sibling == null) return;
                        // The icon follows the new state: showing the answer calls
                        // updateIcon(false) for the down arrow, and hiding it calls
                        // updateIcon(true) for the up arrow.
                        if(sibling.getVisibility() == View.GONE){
                            parent.updateIcon(false);
                            sibling.setVisibility(View.VISIBLE);
                        } else {
                            parent.updateIcon(true);
                            sibling.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
        FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // Pushes the first row down by the header image's scaled height so the list starts below
        // the header.
        cellParams.topMargin = headerHeight;
        // Leaves room at the bottom of the scroll content; with scale 2 this is 300 px.
        cellParams.bottomMargin = (int)(scale * 150);
        cellContainer.setLayoutParams(cellParams);
        cellContainer.setBackgroundColor(Color.BLACK);
        frameLayout.addView(cellContainer);
    }

    //使い方を組み立てる
    private void buildHowto(){
        ScrollView scrollview = rootLayout.findViewById(R.id.scrollView1);
        FrameLayout frameLayout = scrollview.findViewById(R.id.setting_table_frame);
        // Same product as in buildFaq, zoom level times touch scale, used for every margin in this
        // list.
        float scale = activity.getZoomLevel() * activity.getTouchScaleZ();

        String headerTitle = resources.getString(R.string.setting_table_howto);
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setTextColor(Color.parseColor("#41413f"));
        tvTitle.setTextSize(15 * activity.getTouchScaleZ());
        tvTitle.setTypeface(null, Typeface.BOLD);
        tvTitle.setText(headerTitle);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int)(25 * scale);
        titleParams.leftMargin = (int)(22 * scale);
        tvTitle.setLayoutParams(titleParams);
        rootLayout.addView(tvTitle);

        final RelativeLayout cellContainer = new RelativeLayout(getActivity());
        // The premium app has five title/answer pairs in indexes 0 to 9. The free app walks
        // indexes 0 to 16, some of which are skipped for guests.
        int faqCount = activity.isPremiumApp ? 10 : 17;
        // Kept apart from idx and advanced only at the end of the loop body, so a case that
        // continues uses no id. Ids of added rows therefore stay consecutive even when rows are
        // skipped.
        int id = 1;
        for (int idx = 0; idx < faqCount; idx++){
            final ExpandableCell faq = new ExpandableCell(getActivity());
            faq.setId(id);
            faq.setTag(id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Because ids stay consecutive, id - 1 is always the row added just before. For a
            // guest, idx 13 gets id 7 and is placed below id 6, the idx 5 answer.
            if (idx > 0) params.addRule(RelativeLayout.BELOW, id - 1);
            faq.setLayoutParams(params);
            String text = "";
            boolean isAnswer = false; //回答行（初期は非表示）
            boolean isLink = false; //詳細画面へ遷移する行
            //有料版
            if(activity.isPremiumApp){
                switch (idx) {
                    case 0: {
                        if (resources != null) {
                            text = resources.getString(R.string.howto_add_member_title);
                        } else {
                            text = "クーポン";
                        }
                    }
                    break;
                    case 1: {
                        //本文
                        isAnswer = true;
                        if (resources != null) {
                            text = resources.getString(R.string.howto_add_member_text);
                        } else {
                            text = "お店で使えるお得なクーポンが配信されます。";
                        }
                    }
                    break;
                    case 2: {
                        if (resources != null) {
                            text = resources.getString(R.string.howto_news_title);
                        } else {
                            text = "ニュース";
                        }
                    }
                    break;
                    case 3: {
                        //本文
                        isAnswer = true;
                        if (resources != null) {
                            text = resources.getString(R.string.howto_news_text_zuttoride);
                        } else {
                            text = "お店からのお知らせが配信されます。セールなどのタイムリーな情報など、確認出来ます。";
                        }
                    }
                    break;
                    case 4: {
                        if (resources != null) {
                            text = resources.getString(R.string.howto_request_load_service_title_zuttoride);
                        } else {
                            text = "メニュー";
                        }
                    }
                    break;
                    case 5: {
                        //本文
                        isAnswer = true;
                        if (resources != null) {
                            text = resources.getString(R.string.howto_request_load_service_text_zuttoride);
                        } else {
                            text = "お店の商品やサービスなどを確認出来ます。";
                        }
                    }
                    break;
                    case 6: {
                        //スタンプ
                        if (resources != null) {
                            text = resources.getString(R.string.howto_stamp_title);
                        } else {
                            isAnswer = false;
                            text = "";
                        }
                    }
                    break;
                    case 7: {
                        //本文
                        isAnswer = true;
                        if (resources != null) {
                            text = resources.getString(R.string.howto_stamp_text_zuttoride);
                        } else {
                            text = "";
                        }
                    }
                    break;
                    case 8: {
                        //設定
                        if (resources != null) {
                            text = resources.getString(R.string.howto_setting_title);
                        } else {
                            isAnswer = false;
                            text = "";
                        }
                    }
                    break;
                    case 9: {
                        //本文
                        isAnswer = true;
                        if (resources != null) {
                            text = resources.getString(R.string.howto_setting_text_zuttoride);
                        } else {
                            text = "";
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
            //無料版
            else{
                // In the free app, guests skip cases 6 to 12 and 15 to 16 through continue. They
                // are left with the coupon, news, menu and setting pairs: eight rows with ids 1 to
                // 8.
                switch (idx) {
                    case 0: {
                        //クーポン
                        if(resources != null) text = resources.getString(R.string.howto_coupon_title);
                        else text = "クーポン";
                    }
                    break;
                    case 1: {
                        //本文
                        isAnswer = true;
                        if(resources != null) text = resources.getString(R.string.howto_coupon_text);
                        else text = "お店で使えるお得なクーポンが配信されます。";
                    }
                    break;
                    case 2: {
                        //ニュース
                        if(resources != null) text = resources.getString(R.string.howto_news_title);
                        else text = "ニュース";
                    }
                    break;
                    case 3: {
                        //本文
                        isAnswer = true;
                        if(resources != null) text = resources.getString(R.string.howto_news_text);
                        else text = "お店からのお知らせが配信されます。セールなどのタイムリーな情報など、確認出来ます。";
                    }
                    break;
                    case 4: {
                        //メニュー
                        if(resources != null) text = resources.getString(R.string.howto_menu_title);
                        else text = "メニュー";
                    }
                    break;
                    case 5: {
                        //本文
                        isAnswer = true;
                        if(resources != null) text = resources.getString(R.string.howto_menu_text);
                        else text = "お店の商品やサービスなどを確認出来ます。";
                    }
                    break;
                    case 6: {
                        //来店履歴
                        if(!activity.isGuestUser){
                            if(resources != null) text = resources.getString(R.string.howto_history_title);
                            else text = "来店履歴";
                        } else {
                            continue;
                        }
                    }
                    break;
                    case 7: {
                        //本文
                        if(!activity.isGuestUser){
                            // Reserve and timeline rows are both answers and links. They start
                            // hidden and open a detail screen instead of toggling.
                            isAnswer = true;
                            isLink = true;
                            if(resources != null) text = resources.getString(R.string.howto_history_reserve_text);
                            else text = "次回来店予定とは";
                        } else {
                            continue;
                        }
                    }
                    break;
                    case 8: {
                        //タイムライン
                        if(!activity.isGuestUser){
                            isAnswer = true;
                            isLink = true;
                            if(resources != null) text = resources.getString(R.string.howto_history_timeline_text);
                            else text = "タイムラインとは";
                        } else {
                            continue;
                        }
                    }
                    break;
                    case 9: {
                        //お友達紹介
                        if(!activity.isGuestUser){
                            if(resources != null) text = resources.getString(R.string.howto_introduce_title);
                            else text = "お友達に紹介";
                        } else {
                            continue;
                        }
                    }
                    break;
                    case 10: {
                        //本文
                        if(!activity.isGuestUser){
                            isAnswer = true;
                            if(resources != null) text = resources.getString(R.string.howto_introduce_text);
                            else text = "お友達にご紹介してスタンプをGET!\nお友達がこのアプリをインストールして、あなたの紹介番号を入力した時点でスタンプをプレゼント！\n※スタンププレゼントは、お一人10人までとなります。";
                        } else {
                            continue;
                        }
                    }
                    break;
                    case 11: {
                        //スタンプ
                        if(!activity.isGuestUser){
                            if(resources != null) text = resources.getString(R.string.howto_stamp_title);
                            else text = "スタンプ";
                        } else {
                            continue;
                        }
                    }
                    break;
                    case 12: {
                        //本文
                        if(!activity.isGuestUser){
                            isAnswer = true;
                            if(resources != null) text = resources.getString(R.string.howto_stamp_text);
                            else text = "スタンプを貯めてお得なクーポンをGETしよう!クーポンは、来店時に係員までご提示下さい。";
                        } else {
                            continue;
                        }
                    }
                    break;
                    case 13: {
                        //設定
                        if(resources != null) text = resources.getString(R.string.howto_setting_title);
                        else text = "設定";
                    }
                    break;
                    case 14: {
                        //本文
                        isAnswer = true;
                        if(resources != null) text = resources.getString(R.string.howto_setting_text);
                        else text = "誕生日を登録することで、誕生日の月に素敵なクーポンをプレゼント!\nその他、通知設定やよくある質 問、アプリの使い方などがご確認頂けます。";
                    }
                    break;
                    case 15: {
                        //アクセス
                        if(!activity.isGuestUser){
                            if(resources != null) text = resources.getString(R.string.howto_access_title);
                            else text = "アクセス";
                        } else {
                            continue;
                        }
                    }
                    break;
                    case 16: {
                        //本文
                        if(!activity.isGuestUser){
                            isAnswer = true;
                            if(resources != null) text = resources.getString(R.string.howto_access_text);
                            else text = "店舗の住所や電話番号などの店舗情報を確認出来ます。";
                        } else {
                            continue;
                        }
                    }
                    break;
                    default:
                        text = null;
                        break;
                }
            }
            // isLink is checked first in buildRow, so link rows get the help styling even
            // though isAnswer is also true for them.
            final FrameLayout rowCell = faq.buildRow(isAnswer, text, isLink);
            cellContainer.addView(rowCell);

            //isAnswerは回答行、isLinkは詳細画面へ遷移する行
            if (isAnswer) {
                faq.setVisibility(View.GONE);
            } else if(!isLink){
                // Copies the current id into a final local, since id keeps changing after the
                // listener is created.
                final int rowId = id;
                faq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExpandableCell parent = (ExpandableCell) v;
                        // Same lookup as in the FAQ list: the question with rowId 3 toggles the
                        // answer tagged 4.
                        ExpandableCell sibling = (ExpandableCell) cellContainer.findViewWithTag(rowId + 1);
                        if (sibling == null) return;
                        if (sibling.getVisibility() == View.GONE) {
                            parent.updateIcon(false);
                            sibling.setVisibility(View.VISIBLE);
                        } else {
                            parent.updateIcon(true);
                            sibling.setVisibility(View.GONE);
                        }
                        //来店履歴の行はタイムラインの行も開閉する
                        if(rowId == 7 && !activity.isGuestUser && !activity.isPremiumApp){
                            // Tag 9 exists whenever this branch runs, since non-guests in the free
                            // app add every index, making ids equal idx + 1.
                            ExpandableCell sibling2 = (ExpandableCell) cellContainer.findViewWithTag(rowId + 2);
                            // This row is flipped rather than set to the first row's state. It
                            // stays in step with tag 8 because both start hidden and only this
                            // handler changes them.
                            if(sibling2.getVisibility() == View.GONE){
                                sibling2.setVisibility(View.VISIBLE);
                            }else{
                                sibling2.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
            // Link rows are also answer rows, so they stay hidden until the visit history title
            // opens them. They navigate instead of toggling. Guests never reach here with
            // isLink set, because those cases continue.
            if(isLink && !activity.isGuestUser) {
                final int rowId = id;
                faq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //詳細画面に遷移
                        Bundle b = new Bundle();
                        // Among free-app non-guest rows, id 8 is the reserve link and sends
                        // SETTING_ID 0, and id 9 is the timeline link and sends 1.
                        int settingId =  (rowId == 8)? 0 : 1;
                        b.putInt("SETTING_ID", settingId);
                        // Hands the action name and bundle to the fragment's listener together
                        // with this fragment's tag.
                        listener.onAction(tag, "move_setting_detail", b);
                    }
                });
            }
            // Reached only by rows that were added; skipped cases leave through continue before
            // this.
            id++;
        }
        FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // Same header offset as in the FAQ list, so addHeaderImage must have run first.
        cellParams.topMargin = headerHeight;
        cellParams.bottomMargin = (int)(scale * 150);
        cellContainer.setLayoutParams(cellParams);
        cellContainer.setBackgroundColor(Color.BLACK);
        frameLayout.addView(cellContainer);
    }

    /**
     * Inner class, so each cell reads the fragment's activity and settingId. A cell is filled by
     * buildCell, and its arrow is later swapped by updateIcon.
     */
    private class ExpandableCell extends FrameLayout{

        /**
         * Assigned in every buildCell call, answer rows included, and replaced through updateIcon
         * when a question row toggles.
         */
        ImageView arrowIcon;

        public ExpandableCell(Context context) {
            super(context);
        }

        /**
         * index odd builds an answer row, index == 21 a link row, and any other even value a
         * question row with an arrow. Always returns this.
         */
        private FrameLayout buildCell(int index, String text){
            // Zoom level times touch scale; with zoom 1 and touch scale 2 every margin below
            // doubles.
            float scale = activity.getZoomLevel() * activity.getTouchScaleZ();

            //Q/A マークを表示
            if(settingId == 0 && index%2 != 0 ){
                Bitmap bMask = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "setting/" + "setting_faq_icon_a.png").getAbsolutePath());
                if (activity.getTouchScaleZ() != 1) bMask = BitmapScaler.scaleBitmap(bMask, bMask.getWidth() * activity.getTouchScaleZ(),bMask.getHeight() * activity.getTouchScaleZ());
                ImageView markIcon = new ImageView(getActivity());
                markIcon.setScaleType(ImageView.ScaleType.CENTER);
                markIcon.setImageBitmap(bMask);
                // The mark is sized to its scaled bitmap and offset by 20 * scale down and 35 *
                // scale right; at scale 2 that is 40 and 70 px.
                LayoutParams maskParams = new LayoutParams(bMask.getWidth(), bMask.getHeight());
                maskParams.topMargin = (int) (20 * scale);
                maskParams.leftMargin = (int) (35 * scale);
                markIcon.setLayoutParams(maskParams);
                addView(markIcon);
            }

            TextView tvQuestion = new TextView(getActivity());
            tvQuestion.setTextSize(14 * activity.getTouchScaleZ());
            tvQuestion.setTypeface(null, Typeface.BOLD);
            // The first argument adds pixels and the second multiplies line height, so lines are
            // 1.2 times tall plus 1.2 px.
            tvQuestion.setLineSpacing(1.2f, 1.2f);
            tvQuestion.setTextColor(Color.parseColor("#5b5b5a"));
            tvQuestion.setText(text);
            LayoutParams layoutParams;
            if (settingId == 0 && index%2 != 0 ) {//Q/Aの奇数(答えの場合)
                // Text width is a fraction of getTouchScaleX(). If that returns 1080, this gives
                // 788, with 90 * scale left margin to clear the mark.
                layoutParams = new LayoutParams((int)(activity.getTouchScaleX() * 0.73), FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = (int)(90 * scale);
            }else if (settingId == 1 && index%2 != 0) {
                LayoutParams resize = new LayoutParams((int)(activity.getTouchScaleX() * 0.73), FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams = new LayoutParams((int)(activity.getTouchScaleX() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = (int)(50 * scale);
            }else {
                layoutParams = new LayoutParams((int)(activity.getTouchScaleX() * 0.83), FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = (int)(30 * scale);
            }
            // Vertical padding of the row comes from these margins: at scale 3, 60 px above and 60
            // px below the text.
            layoutParams.topMargin = (int)(20 * scale);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.bottomMargin = (int)(20 * scale);

            addView(tvQuestion, layoutParams);

            //角矢印を表示
            Bitmap bUp = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "setting/" + "setting_faq_icon_up.png").getAbsolutePath());
            if (activity.getTouchScaleZ() != 1) bUp = BitmapScaler.scaleBitmap(bUp, bUp.getWidth() * activity.getTouchScaleZ(),bUp.getHeight() * activity.getTouchScaleZ());
            arrowIcon = new ImageView(getActivity());
            arrowIcon.setScaleType(ImageView.ScaleType.CENTER);
            arrowIcon.setImageBitmap(bUp);
            LayoutParams imgParams;
            //ヘルプの場合
            if(index == 21){
                Bitmap bCell = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "setting/" + "setting_table_history_cell.png").getAbsolutePath());
                setBackground(new BitmapDrawable(getResources(), bCell));

                Bitmap bArrow = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_howto_arrow.png").getAbsolutePath());
                if (activity.getTouchScaleZ() != 1) bArrow = BitmapScaler.scaleBitmap(bArrow, bArrow.getWidth() * activity.getTouchScaleZ(),bArrow.getHeight() * activity.getTouchScaleZ());
                arrowIcon.setImageBitmap(bArrow);

                imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imgParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }
            else if (index%2 != 0) { //2行ある場合の回答の部分
                setBackgroundColor(Color.WHITE);
                tvQuestion.setTextColor(Color.parseColor("#c86b67"));
                return this;
            }
            else{
                // Question rows get the question-cell bitmap as background and the up arrow
                // centred on the right edge.
                Bitmap bMask = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "setting/" + "setting_table_question_cell.png").getAbsolutePath());
                setBackground(new BitmapDrawable(getResources(), bMask));
                imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imgParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            }

            // Keeps the arrow 25 * scale from the right edge.
            imgParams.rightMargin = (int)(25 * scale);
            addView(arrowIcon, imgParams);
            return this;
        }


        /**
         * isLink maps to 21, isAnswer to the odd index 1, and otherwise 0 (question).
         */
        private FrameLayout buildRow(boolean isAnswer, String text , boolean isLink){
            int index;
            if(isLink){
                index = 21;  //ヘルプ用
            }else if(isAnswer){
                return buildCell(1, text); //答えだけを組み立てて出して帰る
            }else{
                index = 0; //質問標準
            }
            return buildCell(index, text);
        }

        /**
         * 開閉に合わせて矢印アイコンを切り替える
         *
         */
        private void updateIcon(boolean expend){
            Bitmap bUp;
            if(expend){
                bUp = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "setting/" + "setting_faq_icon_up.png").getAbsolutePath());
            } else {
                bUp = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "setting/" + "setting_faq_icon_down.png").getAbsolutePath());
            }
            if (activity.getTouchScaleZ() != 1) bUp = BitmapScaler.scaleBitmap(bUp, bUp.getWidth() * activity.getTouchScaleZ(),bUp.getHeight() * activity.getTouchScaleZ());
            arrowIcon.setImageBitmap(bUp);
            // Requests a redraw so the swapped bitmap shows at once.
            arrowIcon.invalidate();
        }

    }

    //テーブルを組み立てる
    @Override
    public void run() {
        try{
            // Runs on the thread started in onCreateView. Posting moves the build onto the main
            // thread, which owns the views, and this thread ends right after posting.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // The header comes first because both list builders read headerHeight for the
                    // list's top margin. The loading dialog opened in onCreate is closed only
                    // after the chosen list is built.
                    addHeaderImage();
                    if(settingId == 0){
                        //「よくある質問」
                        buildFaq();
                    } else {
                        //「アプリの使い方」
                        buildHowto();
                    }
                    // loading off
                    activity.showLoadingDialog(false);
                }
            });
        } catch (Exception e) {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the shared state the build depends on before onCreateView starts the worker
        // thread.
        super.onCreate(savedInstanceState);
        //タグ名を設定
        tag = "SettingTableFragment";
        // getArguments must carry a bundle. A missing SETTING_ID key makes getInt return 0, which
        // selects the FAQ list.
        Bundle bundle = getArguments();
        settingId = bundle.getInt("SETTING_ID"); //0:よくある質問 1:アプリの使い方
        //親Activityを取得
        activity = ((RootActivityImpl)getActivity());
        resources = getActivity().getResources();
        // Stays open until the posted build finishes and calls showLoadingDialog(false).
        activity.showLoadingDialog(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the fragment's view is recreated, the already built layout is reused instead of
        // being built again.
        if (rootLayout != null) {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null) {
                // A view can have only one parent, so it is detached from its old container first;
                // adding it while still attached would throw IllegalStateException.
                parent.removeView(rootLayout);
            }
            return rootLayout;
        }
        // The table is built only when no layout is kept, so the build thread starts at most once
        // per layout.
        if (rootLayout == null) {
            // Inflated with no root, so the fragment container attaches it later.
            rootLayout = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_setting_table, null);
            rootLayout.setBackgroundColor(Color.parseColor("#f3f0ea"));
            // The lists are built only after this point, once rootLayout is set, since run and
            // both builders add views to it.
            new Thread(this).start();
        }
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // Empties and drops the kept layout, so a later onCreateView would inflate and build it
        // again.
        if(rootLayout != null){
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Each time the fragment comes back to the foreground, the host's pending flag is cleared
        // and the shared header is reconfigured.
        super.onResume();
        // activity is set in onCreate, so it is already assigned here.
        if (activity != null) {
            activity.clearPendingFlag();
            if (activity.headerFragment != null) {
                // The header modes are applied only when the host has a header fragment.
                activity.headerFragment.setSelectMode(1);
                activity.headerFragment.setButtonType(1);
                activity.headerFragment.setLeftButtonMode(2);
                activity.headerFragment.setRightButtonMode(2);
            }
            // When a detail fragment exists, the host is told to hide it with
            // setFragmentVisible(false) while this table is on screen.
            if(activity.detailFragment != null){
                activity.setFragmentVisible(false);
            }
        }
    }

}
