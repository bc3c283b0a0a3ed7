/*
 * Builds the member settings screen of the app and wires its controls to the host. onCreate copies
 * flags from RootActivityImpl's static member settings and web config into fields and shows the
 * loading dialog. onCreateView inflates or reuses the root layout and starts a thread (run) that
 * sleeps 400 ms and then, on the main looper, calls buildContent, hides the dialog and asks the
 * activity to load data. buildContent fills the scroll view with header, account, attribute,
 * favorite, link and menu sections built from asset bitmaps. Edits are written to
 * RootActivityImpl.memberInfo and sent as named requests through callback.sendRequest, navigation
 * goes through onMoveRequest, and downloads come back through onImageLoaded.
 */
package jp.gartador.sobaman.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentTransaction;

import app.drawer.GuideCallbacks;
import app.drawer.MenuSpinner;
import image.ImageDownloader;
import app.model.ShopCategoryParser;
import app.model.ShopInfoParser;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.common.method.BitmapScaler;

/**
 * Each interface has one entry point here: BitmapLoadListener is how imageLoader delivers
 * downloads to onImageLoaded, Runnable is the body of the delayed build thread started from
 * onCreateView, and GuideListener receives onFavoriteChange from the GuideCallbacks view that
 * buildContent may add.
 */
public class SettingFragment extends AbstractCommonFragment implements ImageDownloader.BitmapLoadListener, Runnable, GuideCallbacks.GuideListener {

    /**
     * Inflated from R.layout.fragment_setting and kept between onCreateView calls so an existing
     * screen can be returned again; it is null before the first inflation and after onDestroy,
     * which the posted build in run checks before touching it.
     */
    RelativeLayout rootView;
    int screenWidth;
    /**
     * Height in pixels of each favorite shop row. buildContent sets it from the multi_setting.png
     * bitmap after scaleBitmap, multiplied by getTouchScaleZ, before any CategoryRow is built, and
     * CategoryRow reads it both as the text height and as the top margin of its divider line.
     */
    int rowHeight;
    Resources resources;

    /**
     * Host activity cast in onCreate. onDestroy sets it to null, and the posted build in run
     * returns early in that case, so a build never starts after the fragment is gone.
     */
    RootActivityImpl mainActivity;
    //選択されたイメージ
    Uri imageUri;
    //選択されたイメージ種別
    int imageType;
    /**
     * Released and set to null in onDestroy when it is non-null.
     */
    ShopInfoParser presenter;
    private DisplayMetrics displayMetrics;

    /**
     * Table of favorite shop rows, created in buildContent only when favorites are visible;
     * onDestroy empties it.
     */
    TableLayout itemTable;
    /**
     * Inner image of the profile icon frame. onImageSelected writes to it without a null check, so
     * it needs buildContent to have run through the profile icon branch first; onImageLoaded
     * checks it for null inside its posted runnable.
     */
    ImageView profileImage;
    ImageView secondaryImage;

    //カスタマイズ項目（画像）
    String imageId;
    //カスタマイズ項目（画像）
    ImageView settingImage;
    private TextView genderText;
    private TextView workText;
    private TextView ageText;
    private TextView attr1Text;
    private TextView attr2Text;

    /**
     * These spinners are created in buildContent, set INVISIBLE and opened by performClick from a
     * tap on the matching TextView. Only some of them exist on a given build (work and age are
     * exclusive), and onDestroy dismisses and clears whichever are non-null.
     */
    MenuSpinner genderSelector;
    MenuSpinner workSelector;
    MenuSpinner ageSelector;
    MenuSpinner attr1Selector;
    MenuSpinner attr2Selector;

    /**
     * Created in onCreateView with this fragment as listener; buildContent queues the setting
     * image and profile picture downloads through it, and onDestroy cancels it.
     */
    ImageDownloader imageLoader;
    private final int emptyId = -1;
    private final int emptyIndex = -1;
    /**
     * Copied from memberSettings in onCreate; when true the guide entry (MenuRow index 2) is added
     * to the menu table.
     */
    boolean showGuideItem = false;

    private TextView birthdayText;
    private ImageView arrowIcon;
    int pendingValue = 0;
    /**
     * Language code stored for the current appId, read in onCreate. With
     * mainActivity.localeRestricted it decides whether the header image and the how-to row appear
     * and whether the second attribute row asks for work or for age.
     */
    String language = "";
    /**
     * Set by buildContent when the member had no birthday and the birthday cell was made tappable.
     */
    boolean birthdayUnset = false;
    /**
     * The five Pending flags gate the spinner callbacks: a tap on the matching text view raises
     * the flag, and the next selection callback clears it and saves the choice. Any callback that
     * arrives while the flag is down returns at once, so only selections the user started through
     * the tap are stored and sent.
     */
    boolean genderPending = false;
    boolean agePending = false;
    boolean workPending = false;
    boolean attr1Pending = false;
    boolean attr2Pending = false;
    /**
     * Member-level attribute switch read in onCreate; the attribute section also needs
     * attributeEnabled and attributeInputEnabled on the activity and a non-guest user.
     */
    boolean attributesEnabled = false;
    /**
     * Used only when favorites are enabled but favoriteVisible is false; then buildContent adds a
     * GuideCallbacks view instead of the shop list.
     */
    boolean favoriteListEnabled = false;
    /**
     * Starts true and is cleared in onCreate when webConfig reports transcode as disabled; when
     * true, buildSettingsLinks adds two arrow cells that navigate to the transcode setting and
     * transfer screens.
     */
    boolean transcodeEnabled = true;
    boolean promoFlagA = false;
    boolean promoFlagB = false;
    /**
     * Read from memberSettings in onCreate. When true, onCreateView discards and rebuilds a reused
     * root view, and buildContent shows the favorite shop table rather than the GuideCallbacks
     * view.
     */
    boolean favoriteVisible;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all setup
     * lives in onCreate instead.
     */
    public SettingFragment() {
    }

    /**
     * Gives each favorite shop row in itemTable fresh TableLayout parameters that fill the table
     * width and height.
     */
    private TableLayout.LayoutParams matchParentRowParams(int cellWidth, int cellSpan) {
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
            TableLayout.LayoutParams.MATCH_PARENT,
            TableLayout.LayoutParams.MATCH_PARENT
        );
        return params;
    }

    /**
     * Builds the register note shown after the member number when noteEnabled. Text size is 11
     * times getTouchScaleZ, color a mid grey, and the margins are 10 dp top, 15 dp both sides and
     * 30 dp bottom converted to pixels with the cached display metrics.
     */
    private TextView createNoteView() {
        TextView noteView = new TextView(getActivity());
        float noteSize = 11.0F * mainActivity.getTouchScaleZ();
        noteView.setTextSize(noteSize);
        noteView.setTextColor(Color.rgb(95, 95, 95));
        noteView.setText(getResources().getString(R.string.register_note));
        // The extra line spacing equals the text size in pixels and the multiplier is 0.4, so with
        // a 30 px text each line is about 0.4 of the font height plus 30 px.
        noteView.setLineSpacing(noteView.getTextSize(), 0.4F);

        // applyDimension converts dp to pixels with the screen density and the int cast truncates;
        // for example 10 dp at density 2.625 is 26.25, stored as 26 px.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, this.displayMetrics);
        int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, this.displayMetrics);
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0F, this.displayMetrics);

        FrameLayout.LayoutParams noteParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        );
        noteParams.topMargin = topMargin;
        noteParams.leftMargin = sideMargin;
        noteParams.rightMargin = sideMargin;
        noteParams.bottomMargin = bottomMargin;
        noteView.setLayoutParams(noteParams);
        return noteView;
    }

    /**
     * Builds the notification block: a bold title, the publish switch cell and, only when
     * transcodeEnabled, two arrow cells for transcode settings and transfer. The same container is
     * returned on both paths, with or without the transcode cells.
     */
    private LinearLayout buildSettingsLinks() {
        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        // Cell height is 50 dp times getTouchScaleZ; at density 3 and a touch scale of 1.2 that is
        // (int)(150 times 1.2) = 180 px. This local shadows the rowHeight field, so the favorite
        // rows are not affected.
        int rowHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, this.displayMetrics) *
            mainActivity.getTouchScaleZ());
        String notificationLabel = getResources().getString(R.string.setting_notif_tag);

        TextView notificationTitle = new TextView(getContext());
        notificationTitle.setTypeface(null, Typeface.BOLD);
        notificationTitle.setTextColor(Color.rgb(63, 63, 63));
        notificationTitle.setTextSize(mainActivity.getTouchScaleZ() * 17.0F);
        notificationTitle.setText(notificationLabel);

        int titleLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, this.displayMetrics);
        int titleBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, this.displayMetrics);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.leftMargin = titleLeft;
        titleParams.bottomMargin = titleBottom;
        notificationTitle.setLayoutParams(titleParams);
        container.addView(notificationTitle);

        String notificationMessage = getResources().getString(R.string.setting_notif_placeholder);
        SwitchCell notificationSwitchCell = new SwitchCell(getActivity());
        // Type 1 makes SwitchCell build the SeekBar publish switch; the label is recolored
        // afterwards, which needs setup to have created it.
        notificationSwitchCell.setup(notificationMessage, 1);
        notificationSwitchCell.label.setTextColor(Color.rgb(187, 187, 187));

        // Guests get a 20 dp gap under the switch instead of 40 dp.
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0F, this.displayMetrics);
        if (mainActivity.isGuestUser) {
            bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, this.displayMetrics);
        }
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            rowHeight
        );
        switchParams.bottomMargin = bottomMargin;
        notificationSwitchCell.setLayoutParams(switchParams);
        container.addView(notificationSwitchCell);

        if (transcodeEnabled) {
            String transcodeSettingLabel = getResources().getString(R.string.setting_transcode_change_tag);
            SwitchCell transcodeSettingCell = new SwitchCell(getActivity());
            transcodeSettingCell.setup(transcodeSettingLabel, 0);
            transcodeSettingCell.label.setTextColor(Color.rgb(62, 62, 62));
            // The whole cell is clickable; a tap is forwarded as move_settingtrans with this
            // fragment's tag and no bundle, and the receiver of callback chooses the screen.
            transcodeSettingCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onMoveRequest(tag, "move_settingtrans", null);
                }
            });
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight
            );
            transcodeSettingCell.setLayoutParams(params2);
            container.addView(transcodeSettingCell);

            String transferLabel = getResources().getString(R.string.setting_transcode_tag);
            SwitchCell transferCell = new SwitchCell(getActivity());
            transferCell.setup(transferLabel, 0);
            transferCell.label.setTextColor(Color.rgb(62, 62, 62));
            // A tap on the transfer cell is forwarded the same way as move_transfer.
            transferCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onMoveRequest(tag, "move_transfer", null);
                }
            });
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight
            );
            transferCell.setLayoutParams(params3);
            container.addView(transferCell);
            return container;
        }
        return container;
    }

    /**
     * One entry of the bottom menu table. Each instance is filled once by buildRow and added to
     * the table by buildContent, which creates a new MenuRow for every entry.
     */
    private class MenuRow extends TableRow {
        public MenuRow(Context context) {
            super(context);
        }

        /**
         * Picks label, icon path and background by index (0 FAQ, 1 how-to, 2 guide, 3 license, 4
         * rules, 5 privacy, 6 contact, 7 account deletion), then adds the icon and the label and
         * installs a click handler that routes by the same index. Index 0 gets the top cell
         * background, 7 the bottom one and the others the center one. Returns this row so the
         * caller can add it directly.
         */
        private TableRow buildRow(final int index) {
            Bitmap buttonBg;
            Bitmap buttonBg3;
            Bitmap buttonBg2;
            BitmapDrawable topCellDrawable;
            BitmapDrawable centerCellDrawable;
            BitmapDrawable bottomCellDrawable;
            float scale;
            String imageFilePath;
            String labelText;
            int iconPadding;

            int n;
            // Layout scale combining the activity's zoom level and touch scale; for example zoom
            // 1.5 and touch scale 1.0 give 1.5.
            scale = mainActivity.getZoomLevel() * mainActivity.getTouchScaleZ();
            // All three cell backgrounds are loaded from the common-common asset path on each
            // call; the switch below assigns one of them as this row's background.
            buttonBg2 = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/stting_cell_bg_top.png").getAbsolutePath());
            topCellDrawable = new BitmapDrawable(getResources(), buttonBg2);
            buttonBg3 = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/stting_cell_bg_center.png").getAbsolutePath());
            centerCellDrawable = new BitmapDrawable(getResources(), buttonBg3);
            buttonBg = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/stting_cell_bg_bottom.png").getAbsolutePath());
            bottomCellDrawable = new BitmapDrawable(getResources(), buttonBg);
            labelText = "";
            imageFilePath = "";
            n = index;
        // Only indexes 0 to 7 are handled, and buildContent passes only those.
        switch (n) {
            case 0://FAQ
                String faqLabelText = resources.getString(R.string.setting_table_faq);
                File faqIconFile = new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_icon_faq.png");
                setBackground(topCellDrawable);
                labelText = faqLabelText;
                imageFilePath = faqIconFile.getAbsolutePath();
                break;
            case 1://使い方

                String howtoLabel = resources.getString(R.string.setting_howto_app);
                File file = new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_icon_howto.png");
                setBackground(centerCellDrawable);
                labelText = howtoLabel;
                imageFilePath = file.getAbsolutePath();
                break;
            case 2:
                String guideLabel = resources.getString(R.string.app_guide);
                File guideImage = new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_icon_guide.png");
                setBackground(centerCellDrawable);
                labelText = guideLabel;
                imageFilePath = guideImage.getAbsolutePath();
                break;
            case 3://ライセンス
                String licenseLabel = resources.getString(R.string.app_license);
                File licenseImage = new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_icon_license.png");
                labelText = licenseLabel;
                imageFilePath = licenseImage.getAbsolutePath();
                setBackground(centerCellDrawable);
                break;
            case 4:
                String rulesLabel = resources.getString(R.string.setting_rule);
                File rulesIcon = new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_icon_rules.png");
                labelText = rulesLabel;
                imageFilePath = rulesIcon.getAbsolutePath();
                setBackground(centerCellDrawable);
                break;
            case 5:
                String privacyLabel = resources.getString(R.string.setting_privacy);
                File privacyIcon = new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_icon_privacy.png");
                imageFilePath = privacyIcon.getAbsolutePath();
                setBackground(centerCellDrawable);
                labelText = privacyLabel;
                break;
            case 6:
                String contactLabel = resources.getString(R.string.app_contact);
                File contactIcon = new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_icon_contact.png");
                labelText = contactLabel;
                imageFilePath = contactIcon.getAbsolutePath();
                setBackground(centerCellDrawable);
                break;
            case 7:
                String cancelLabel = resources.getString(R.string.setting_app_cancel_account);
                File cancelIcon = new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_icon_exit.png");
                labelText = cancelLabel;
                imageFilePath = cancelIcon.getAbsolutePath();

                setBackground(bottomCellDrawable);
                break;
        }

            // Icon padding on every side is 20 times scale, so 30 px at a scale of 1.5.
            iconPadding = (int) (20.0F * scale);

        ImageView imageView1 = new ImageView(getActivity());
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap imageBitmap1 = AssetBitmapLoader.loadBitmap(new File(imageFilePath).getAbsolutePath());
        // The icon is resized only when the touch scale differs from exactly 1; a 60 by 60 icon at
        // 1.5 becomes 90 by 90.
        if (mainActivity.getTouchScaleZ() != 1.0f) {
            imageBitmap1 = BitmapScaler.resize(imageBitmap1, imageBitmap1.getWidth() * mainActivity.getTouchScaleZ(), imageBitmap1.getHeight() * mainActivity.getTouchScaleZ());
        }
        imageView1.setImageBitmap(imageBitmap1);
        imageView1.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

        // n is reused as the label text size: 15 times getTouchScaleZ truncated to int, so 1.3
        // gives 19.5 and then 19.
        n = (int) (mainActivity.getTouchScaleZ() * 15.0F);
        TextView itemTextView = new TextView(getActivity());
        itemTextView.setTextSize(n);
        itemTextView.setTypeface(null, Typeface.BOLD);
        itemTextView.setGravity(Gravity.CENTER_VERTICAL);
        itemTextView.setTextColor(Color.parseColor("#5b5b5a"));
        itemTextView.setMaxLines(1);
        itemTextView.setText(labelText);

        TableRow.LayoutParams leftRowParam = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT);
        leftRowParam.gravity = Gravity.CENTER_VERTICAL;
        addView(imageView1, leftRowParam);

        TableRow.LayoutParams leftRowParam2 = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT);
        // The label starts 30 times scale pixels to the right of the icon, 45 px at a scale of
        // 1.5.
        leftRowParam2.leftMargin = (int) (30.0F * scale);
        addView(itemTextView, leftRowParam2);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moveEventName = "";
                Bundle bundle;
                // FAQ: guests open the activity's feedUrl in the web screen with ACCESS=1. Members
                // open appSettings.faqUrl in the web screen with ACCESS and SETTING set to 1 when
                // that URL is non-empty, and otherwise the in-app FAQ screen through move_faq.
                if (index == 0) {
                    if (mainActivity.isGuestUser) {
                        bundle = new Bundle();
                        bundle.putString("MOVE_URL", mainActivity.feedUrl);
                        bundle.putString("ACCESS", "1");
                        callback.onMoveRequest(tag, "move_web", bundle);
                    } else {
                        if (
                            RootActivityImpl.appSettings.faqUrl == null
                                || RootActivityImpl.appSettings.faqUrl.length() <= 0
                        ) {
                            moveEventName = "move_faq";
                            callback.onMoveRequest(tag, moveEventName, null);
                        } else {
                            bundle = new Bundle();
                            bundle.putString("MOVE_URL", RootActivityImpl.appSettings.faqUrl);
                            bundle.putString("ACCESS", "1");
                            bundle.putString("SETTING", "1");
                            callback.onMoveRequest(tag, "move_web", bundle);
                        }
                    }
                } else if (index != 1) {
                    if (index == 2) {
                        callback.onMoveRequest(tag, "move_guide", null);
                    } else if (index == 4) {
                        callback.onMoveRequest(tag, "move_rule", null);
                    } else if (index == 5) {
                        callback.onMoveRequest(tag, "move_privacy", null);
                    } else if (index == 3) {
                        callback.onMoveRequest(tag, "move_license", null);
                    } else if (index == 7) {
                        callback.onMoveRequest(tag, "move_user_account_delete", null);
                    } else if (RootActivityImpl.webConfig.gnoteEnabled && RootActivityImpl.webConfig.omiseSearchEnabled) {
                        bundle = new Bundle();
                        bundle.putBoolean("IS_APP_OMISE_SEARCH", true);
                        mainActivity.onMoveRequest(tag, "move_contact_gnote", bundle);
                    } else {
                        callback.onMoveRequest(tag, "move_contact", null);
                    }
                } else {
                    // How-to follows the FAQ member rule with appSettings.howtoUrl: an empty or
                    // null URL opens the in-app screen through move_howto, any other value opens
                    // the web screen with ACCESS and SETTING set to 1.
                    if (RootActivityImpl.appSettings.howtoUrl == null || RootActivityImpl.appSettings.howtoUrl.length() <= 0) {
                        moveEventName = "move_howto";
                        callback.onMoveRequest(tag, moveEventName, null);
                    } else {
                        bundle = new Bundle();
                        bundle.putString("MOVE_URL", RootActivityImpl.appSettings.howtoUrl);
                        bundle.putString("ACCESS", "1");
                        bundle.putString("SETTING", "1");
                        callback.onMoveRequest(tag, "move_web", bundle);
                    }
                }
            }
        });
        return this;
    }
}

    /**
     * A table row showing one favorite shop name above a thin divider line.
     */
    private class CategoryRow extends TableRow {
        /**
         * Divider bitmap, reloaded from common/common_line.png on each buildRow.
         */
        Bitmap lineBitmap;
        public CategoryRow(Context context) {
            super(context);
        }

        /**
         * rowIndex is a position in RootActivityImpl.shopListStore.getShopList(), not a table
         * position; buildContent passes the position of the matching shop. rowHeight must be set
         * before this runs because both the text height and the divider offset use it.
         */
        private TableRow buildRow(int rowIndex) {
            ImageView lineView;
            float scale = mainActivity.getZoomLevel() * mainActivity.getTouchScaleZ();
            FrameLayout frameLayout = new FrameLayout(getActivity());
            //店舗名用TextViewを作成
            TextView tv = new TextView(getActivity());
            // getTouchScaleX is used throughout this class as a pixel width, here the full row
            // width; the height is rowHeight.
            FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams((int) mainActivity.getTouchScaleX(), rowHeight);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setLayoutParams(params);
            tv.setSingleLine();
            tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // Left padding is 4.5% of that width, for example 48 px for 1080; top, right and
            // bottom use 10, 15 and 10 times scale.
            tv.setPadding((int) (mainActivity.getTouchScaleX() * 0.045), (int) (10.0F * scale), (int) (15.0F * scale), (int) (10.0F * scale));
            tv.setTextColor(Color.rgb(187, 187, 187));
            tv.setTextSize(mainActivity.getTouchScaleZ() * 14.0F);
            //店舗名の設定
            tv.setText(RootActivityImpl.shopListStore.getShopList().get(rowIndex).getName());
            frameLayout.addView(tv);
            //区切り線のセット
            lineBitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "common/common_line.png").getAbsolutePath());
            // The divider is stretched to the full width and its height scaled by getTouchScaleZ,
            // but only when the touch scale is not exactly 1.
            if (mainActivity.getTouchScaleZ() != 1.0) {
                lineBitmap = BitmapScaler.resize(lineBitmap, mainActivity.getTouchScaleX(), lineBitmap.getHeight() * mainActivity.getTouchScaleZ());
            }
            lineView = new ImageView(getActivity());
            lineView.setImageBitmap(lineBitmap);
            lineView.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams params2 =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (2.0F * scale));
            params2.gravity = Gravity.TOP | Gravity.LEFT;
            params2.topMargin = rowHeight;
            lineView.setLayoutParams(params2);
            frameLayout.addView(lineView);
            this.addView(frameLayout);
            return  this;

        }
    }
    /**
     * A settings cell with a bold label and, by type, either a right arrow (type 0) or a SeekBar
     * used as a two-state switch for the member's publish setting (any other type). The label
     * field is read from buildSettingsLinks to recolor it, so setup must run first.
     */
    public class SwitchCell extends FrameLayout {
        private SeekBar toggle;
        private TextView label;
        private Drawable onDrawable;
        private Drawable offDrawable;
        public SwitchCell(Context context) {
            super(context);
        }

        /**
         * Builds the cell contents; call once per instance, because each call adds a new label and
         * a new arrow or switch.
         */
        public void setup(String title, int type) {
            float scale = mainActivity.getZoomLevel() * mainActivity.getTouchScaleZ();
            setBackgroundResource(R.drawable.favorite_table_bg);
            label = new TextView(getContext());
            label.setTypeface(null, Typeface.BOLD);
            label.setTextColor(Color.rgb(239, 59, 50));
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            label.setTextSize(mainActivity.getTouchScaleZ() * 14.0F);
            label.setText(title);

            FrameLayout.LayoutParams params1 =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The label is indented 3.9% of the width, 42 px for 1080.
            params1.leftMargin =  (int) (mainActivity.getTouchScaleX() * 0.039);
            label.setLayoutParams(params1);
            addView(label);
            // Type 0: an arrow icon vertically centered at the right edge, 25 times scale pixels
            // from it; the click action is set by the caller.
            if (type == 0) {
                Bitmap bitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "shop/infoIcon_arrow.png").getAbsolutePath());
                ImageView arrowImage = new ImageView(getActivity());
                arrowImage.setImageBitmap(bitmap);
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, displayMetrics);
                FrameLayout.LayoutParams arrowParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                arrowParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;

                arrowParams.rightMargin = (int) (25.0F * scale);
                arrowImage.setLayoutParams(arrowParams);

                addView(arrowImage);
            } else {
                Bitmap bitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_switch_bg.png").getAbsolutePath());
                if (mainActivity.getTouchScaleZ() != 1.0) {
                    bitmap = BitmapScaler.resize(bitmap, bitmap.getWidth() * mainActivity.getTouchScaleZ(), bitmap.getHeight() * mainActivity.getTouchScaleZ());
                }
                // Background shown while the switch is on; offDrawable below is shown while it is
                // off.
                onDrawable = new BitmapDrawable(getResources(), bitmap);

                // The SeekBar acts as a switch: the progress drawable is removed, so only the
                // thumb and the on or off background show, and the listener below snaps progress
                // to 0 or max.
                toggle = new SeekBar(getActivity());
                // Thumb is a square 11.5% of the width, so 124 px for 1080.
                int thumbSize = (int) (mainActivity.getTouchScaleX() * 0.115);
                Bitmap bitmap2 = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_switch_thumb.png").getAbsolutePath());
                bitmap2 = BitmapScaler.resize(bitmap2, thumbSize, thumbSize);
                BitmapDrawable thumbDrawable = new BitmapDrawable(getResources(), bitmap2);
                toggle.setThumb(thumbDrawable);
                toggle.setBackground(onDrawable);
                toggle.setProgressDrawable(null);
                toggle.setPadding(5, 2, 5, 6);
                toggle.setThumbOffset(10);
                Bitmap bitmap3 = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_switch_bg_off.png").getAbsolutePath());
                offDrawable = new BitmapDrawable(getResources(), bitmap3);
                // Initial position follows memberInfo: max with the on background when publishing
                // is on, 0 with the off background otherwise.
                if (RootActivityImpl.memberInfo.isPublishOn()) {
                    toggle.setProgress(toggle.getMax());
                    toggle.setBackground(onDrawable);
                } else {
                    toggle.setProgress(0);
                    toggle.setBackground(offDrawable);
                }
                toggle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        Bundle bundle = new Bundle();
                        if (toggle.getProgress() < toggle.getMax() / 2.0) {
                            RootActivityImpl.memberInfo.setPublish(false);
                            toggle.setProgress(0);
                            bundle.putInt("NEWS_PUBLISH", 0);
                            toggle.setBackground(offDrawable);
                        } else {
                            RootActivityImpl.memberInfo.setPublish(true);
                            toggle.setProgress(toggle.getMax());
                            bundle.putInt("NEWS_PUBLISH", 1);
                            toggle.setBackground(onDrawable);
                        }
                        callback.sendRequest(tag, "PUBLISH_UPDATE", bundle);
                    }
                });
                // The switch view takes the size of the scaled background bitmap and sits
                // right-aligned, vertically centered, 25 times scale pixels from the right edge.
                FrameLayout.LayoutParams params2 =
                    new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                params2.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
                params2.leftMargin = (int) (450.0F * scale);
                params2.rightMargin = (int) (25.0F * scale);
                toggle.setLayoutParams(params2);
                addView(toggle);
            }
        }
    }

    /**
     * Caches the activity, resources and display metrics and copies the member settings and web
     * config switches into fields, which buildContent reads later. It also shows the loading
     * dialog, which stays up until the posted build in run hides it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "SettingFragment";
        mainActivity = (RootActivityImpl) getActivity();
        resources = getActivity().getResources();
        this.displayMetrics = getActivity().getResources().getDisplayMetrics();

        attributesEnabled = RootActivityImpl.memberSettings.hasAttributes();
        favoriteListEnabled = RootActivityImpl.memberSettings.hasFavoriteList();
        favoriteVisible = RootActivityImpl.memberSettings.hasFavoriteVisible();

        showGuideItem = RootActivityImpl.memberSettings.hasGuideItem();
        // Transcode cells are dropped only when webConfig reports transcode as disabled; otherwise
        // the field keeps its initial true.
        if (RootActivityImpl.webConfig.isTranscodeEnabled() == false) {
            transcodeEnabled = false;
        }
        if (RootActivityImpl.webConfig.promoEnabledA) {
            promoFlagA = true;
        }
        if (RootActivityImpl.webConfig.promoEnabledB) {
            promoFlagB = true;
        }

        // Shown here and hidden only after buildContent finishes in run.
        mainActivity.showLoadingDialog(true);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        language = AppPreferences.getInstance(mainActivity).getLanguage(mainActivity.appId);
    }

    /**
     * First creation inflates fragment_setting, sets up imageLoader and starts the delayed build
     * thread. When rootView survives from before, it is detached from its old parent; only when
     * favoriteVisible is it thrown away and rebuilt, so the favorite list shows current data.
     * Otherwise the earlier content, with its listeners, is returned unchanged and no new build is
     * started.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view can have only one parent, and the container would throw if asked to add a
            // view that is still attached to the old one.
            if (parent != null) {
                parent.removeView(rootView);
            }
            if (favoriteVisible) {
                rootView.removeAllViews();
                rootView = null;
                // Inflated against the container for its layout parameters but not attached; the
                // fragment manager attaches the returned view itself.
                rootView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_setting, container, false);
                rootView.setBackgroundColor(Color.parseColor("#f3f0ea"));
                // The build thread sleeps 400 ms before posting buildContent, so imageLoader, set
                // just below, exists by the time buildContent queues downloads through it.
                new Thread(this).start();

                imageLoader = new ImageDownloader(getActivity());
                imageLoader.setListener(this);
            }
        } else {
            // With no cached rootView, it is inflated here, also on a restore.
            rootView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_setting, null);
            rootView.setBackgroundColor(Color.parseColor("#f3f0ea"));

            imageLoader = new ImageDownloader(getActivity());
            imageLoader.setListener(this);

            // Same delayed build as on the rebuild path; the loading dialog shown in onCreate
            // stays up until it finishes.
            new Thread(this).start();
        }
        return rootView;
    }

    /**
     * Clears backgrounds, drawables, listeners and child views held in fields, cancels imageLoader
     * and dismisses the spinners, setting each field to null. mainActivity and rootView become
     * null here, which makes a build still waiting in run return without building. super.onDestroy
     * runs last, after the cleanup.
     */
    @Override
    public void onDestroy() {
        if (rootView != null) {
            rootView.setBackground(null);
            rootView.removeAllViews();
            rootView = null;
        }
        displayMetrics = null;
        mainActivity = null;
        resources = null;
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (itemTable != null) {
            itemTable.setBackground(null);
            itemTable.removeAllViews();
            itemTable = null;
        }
        if (profileImage != null) {
            profileImage.setImageDrawable(null);
            profileImage.setBackground(null);
            profileImage = null;
        }
        imageUri = null;
        if (secondaryImage != null) {
            secondaryImage.setImageDrawable(null);
            secondaryImage.setBackground(null);
            secondaryImage = null;
        }
        if (imageLoader != null) {
            // Cancelled before being dropped, so no further onImageLoaded calls are expected from
            // it.
            imageLoader.cancel();
            imageLoader = null;
        }
        if (genderSelector != null) {
            genderSelector.dismiss();
            genderSelector = null;
        }
        if (ageSelector != null) {
            ageSelector.dismiss();
            ageSelector = null;
        }
        if (workSelector != null) {
            workSelector.dismiss();
            workSelector = null;
        }
        if (attr1Selector != null) {
            attr1Selector.dismiss();
            attr1Selector = null;
        }
        if (attr2Selector != null) {
            attr2Selector.dismiss();
            attr2Selector = null;
        }
        if (settingImage != null) {
            settingImage.setImageDrawable(null);
            settingImage.setBackground(null);
            settingImage = null;
        }
        if (genderText != null) {
            genderText.setBackground(null);
            genderText.setOnClickListener(null);
            genderText = null;
        }
        if (workText != null) {
            workText.setBackground(null);
            workText.setOnClickListener(null);
            workText = null;
        }
        if (ageText != null) {
            ageText.setBackground(null);
            ageText.setOnClickListener(null);
            ageText = null;
        }
        if (attr1Text != null) {
            attr1Text.setBackground(null);
            attr1Text.setOnClickListener(null);
            attr1Text = null;
        }
        if (attr2Text != null) {
            attr2Text.setBackground(null);
            attr2Text.setOnClickListener(null);
            attr2Text = null;
        }
        if (birthdayText != null) {
            birthdayText.setBackground(null);
            birthdayText.setOnClickListener(null);
            birthdayText = null;
        }
        if (arrowIcon != null) {
            arrowIcon.setImageDrawable(null);
            arrowIcon.setBackground(null);
            arrowIcon = null;
        }
        super.onDestroy();
    }

    /**
     * Restores the host navigation menu for this screen: firstIndex and secondIndex select and
     * show an item on the LEFT and RIGHT sides, and a negative value clears that side instead.
     * Also resets the activity's retry count to 10, shows the SETTING footer when a detailFragment
     * exists and logs the screen view. Does nothing after onDestroy, when mainActivity is null.
     */
    @Override
    public void onResume() {
        super.onResume();

        //ナヴィゲーションメニュー設定
        if (mainActivity != null) {
            mainActivity.clearPendingFlag();
            mainActivity.callRetryCount = 10;
            if (
                mainActivity.navigationMenu != null
            ) {
                if (firstIndex >= 0) {
                    mainActivity.navigationMenu.setItemSelected(firstIndex, NavigationFragment.LEFT);
                    mainActivity.navigationMenu.setItemVisible(firstIndex, NavigationFragment.LEFT);
                } else {
                    mainActivity.navigationMenu.clearFirstItem(0);
                    mainActivity.navigationMenu.clearFirstItemVisible(0);
                }
                if (secondIndex >= 0) {
                    mainActivity.navigationMenu.setItemSelected(secondIndex, NavigationFragment.RIGHT);
                    mainActivity.navigationMenu.setItemVisible(secondIndex, NavigationFragment.RIGHT);
                } else {
                    mainActivity.navigationMenu.clearSecondItem(2);
                    mainActivity.navigationMenu.clearSecondItemVisible(2);
                }
            }

            if (
                mainActivity.detailFragment != null
            ) {
                // The footer key is passed exactly as written, including the trailing comma.
                mainActivity.showNavigationFooter("SETTING,", null);
                mainActivity.setFragmentVisible(true);
            }
            AnalyticsTracker.trackScreen(mainActivity.getAnalytics(), getString(R.string.ga_setting), getClass().getName());
        }
    }

    /**
     * Assembles the screen top to bottom into one vertical LinearLayout and adds it to
     * setting_frame in scrollView1: header, account rows, attribute spinners, favorites,
     * notification links, version text and the menu table. Runs on the main thread from run and
     * needs mainActivity, rootView and imageLoader set. Each call adds another copy to the frame,
     * so onCreateView rebuilds from a fresh rootView.
     */
    void buildContent() {
        // Layout scale used for pixel offsets below: zoom level times touch scale, so 345 times
        // density with a density of 2 puts the profile icon 690 px down.
        float density = mainActivity.getZoomLevel() * mainActivity.getTouchScaleZ();
        Bitmap bitmap;

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
        FrameLayout frameLayout = (FrameLayout) scrollView.findViewById(R.id.setting_frame);
        LinearLayout linearLayout1 = new LinearLayout(getActivity());
        linearLayout1.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        /*プレミアムアプリの場合*/
        if (mainActivity.isPremiumApp) {
            // Premium apps show only the member number over list_app_number_zr.png; the header
            // image, birthday and account rows belong to the other branch.
            bitmap = scaleBitmap(AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(getContext()).getUrlCommon() + "setting/list_app_number_zr.png").getAbsolutePath()));
            final FrameLayout memberNumberFrame = new FrameLayout(getActivity());
            final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top margin is 5% of the width, 54 px for 1080.
            layoutParams2.topMargin = (int)(mainActivity.getTouchScaleX() * 0.05);
            memberNumberFrame.setLayoutParams(layoutParams2);
            memberNumberFrame.setBackground(new BitmapDrawable(this.getResources(), bitmap));
            final TextView memberNumberView = new TextView(this.getActivity());
            memberNumberView.setInputType(InputType.TYPE_CLASS_TEXT);
            // The DIN font is loaded from the asset file fonts/OSP-DIN.ttf each time a member
            // number is built.
            memberNumberView.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/OSP-DIN.ttf"));
            memberNumberView.setTextSize(36.0f * this.mainActivity.getTouchScaleZ());
            memberNumberView.setTextColor(Color.BLACK);
            memberNumberView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            // The member number is zero-padded to seven digits. For example, 123 becomes 0000123.
            memberNumberView.setText(String.format("%1$07d", RootActivityImpl.memberInfo.getMemberNo()));
            final FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams3.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            layoutParams3.rightMargin = (int)(mainActivity.getTouchScaleX() * 0.04);
            memberNumberView.setLayoutParams(layoutParams3);
            memberNumberFrame.addView(memberNumberView);
            linearLayout1.addView(memberNumberFrame);
        } else {
            //無料アプリの場合
            if ((!mainActivity.localeRestricted || !language.equals("ja")) && mainActivity.settingHeaderEnabled) {
                // The header frame appears when no locale restriction applies (localeRestricted is
                // false or the language is not ja) and settingHeaderEnabled is true.
                FrameLayout imageFrame = new FrameLayout(getActivity());
                LinearLayout.LayoutParams imageFrameParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                imageFrame.setLayoutParams(imageFrameParams);
                settingImage = new ImageView(getActivity());
                settingImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // A non-empty imageId is parsed with Integer.valueOf, so a non-numeric id throws
                // NumberFormatException. A positive id is downloaded with the query id=<imageId>
                // and imageId as the key that onImageLoaded compares to route the bitmap into
                // settingImage. Zero, a negative id or an empty or null id falls back to the
                // bundled setting_pic.png.
                int imageIndex = 0;
                imageId = RootActivityImpl.memberSettings.getSettingImageId();
                if (imageId != null && !imageId.equals("")) {
                    imageIndex = Integer.valueOf(imageId);
                }
                if (imageIndex > 0) {
                    imageLoader.loadImage(mainActivity, "id=" + imageId, imageId);
                } else {
                    Bitmap defaultImage = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommon() + "setting/setting_pic.png").getAbsolutePath());
                    if (mainActivity.getTouchScaleZ() != 1.0f) {
                        defaultImage = BitmapScaler.resize(defaultImage,
                            defaultImage.getWidth() *
                                mainActivity.getTouchScaleZ(),
                            defaultImage.getHeight() *
                                mainActivity.getTouchScaleZ());
                    }
                    settingImage = new ImageView(getActivity());
                    settingImage.setImageBitmap(defaultImage);
                }
                // The header image is full width and 56.8% of the width high, 613 px for 1080;
                // FIT_XY stretches the bitmap to that box.
                FrameLayout.LayoutParams settingImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (mainActivity.getTouchScaleX() * 0.568));
                settingImage.setLayoutParams(settingImageParams);
                imageFrame.addView(settingImage);

                // The profile icon, the birthday explanation and the birthday cell exist only in
                // this branch, and setBirthday and onImageSelected rely on the views created here.
                if (mainActivity.profileIconEnabled) {
                    Bitmap profileBitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_profile_icon.png").getAbsolutePath());
                    profileBitmap = scaleBitmap(profileBitmap);
                    FrameLayout profileFrame = new FrameLayout(getActivity());
                    profileFrame.setBackground(new BitmapDrawable(getResources(), profileBitmap));
                    // A tap asks for a new profile image through the setting_img_get request;
                    // onImageSelected then shows a picked image and sends setting_img_regist.
                    profileFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.sendRequest(tag, "setting_img_get", null);
                        }
                    });
                    FrameLayout.LayoutParams profileParams =
                        new FrameLayout.LayoutParams(profileBitmap.getWidth(), profileBitmap.getHeight());
                    profileParams.gravity = Gravity.BOTTOM;
                    // The icon frame is placed 345 times density down and 17 times density in from
                    // the left over the header image.
                    profileParams.topMargin = (int) (345.0F * density);
                    profileParams.leftMargin = (int) (17.0F * density);
                    profileFrame.setLayoutParams(profileParams);
                    profileImage = new ImageView(getActivity());
                    int pad = (int) (2.0F * density);
                    profileImage.setPadding(pad, pad, pad, pad);
                    profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Downloads the member picture only when the member id is a positive decimal,
                    // with leading zeros allowed: 0042 matches, while 0 and -5 do not. The id is
                    // both query and key, and since it is not imageId, onImageLoaded treats the
                    // result as the profile picture.
                    if (String.valueOf(RootActivityImpl.memberInfo.getMemberId()).matches("0*[1-9][0-9]*")) {
                        String profileId = String.valueOf(RootActivityImpl.memberInfo.getMemberId());
                        imageLoader.loadImage(getActivity(), "id=" + profileId, profileId);
                    }
                    FrameLayout.LayoutParams profileInnerParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    profileImage.setLayoutParams(profileInnerParams);
                    profileFrame.addView(profileImage);
                    imageFrame.addView(profileFrame);
                    // The text size is truncated to int, so a touch scale of 1.25 gives 12.5 and
                    // then 12.
                    int textSize = (int) (10.0F * mainActivity.getTouchScaleZ());
                    String birthdayInfo = resources.getString(R.string.birthday_explain);
                    TextView birthdayInfoView = new TextView(getActivity());
                    birthdayInfoView.setTextSize(textSize);
                    // Adds 1.2 px and multiplies the line height by 1.2.
                    birthdayInfoView.setLineSpacing(1.2F, 1.2F);
                    birthdayInfoView.setTextColor(Color.parseColor("#767573"));
                    birthdayInfoView.setTypeface(null, Typeface.BOLD);
                    int horizontalPadding = (int) (25.0F * density);
                    int topPadding = (int) (10.0F * density);
                    birthdayInfoView.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);
                    birthdayInfoView.setText(birthdayInfo);
                    // The explanation box is 70% of the width and placed 424 by 226 times density
                    // into the header, to the right of the profile icon.
                    FrameLayout.LayoutParams birthdayInfoParams =
                        new FrameLayout.LayoutParams((int) (mainActivity.getTouchScaleX() * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
                    birthdayInfoParams.gravity = Gravity.TOP;
                    birthdayInfoParams.topMargin = (int) (424.0F * density);
                    birthdayInfoParams.leftMargin = (int) (226.0F * density);
                    birthdayInfoView.setLayoutParams(birthdayInfoParams);
                    imageFrame.addView(birthdayInfoView);
                    linearLayout1.addView(imageFrame);
                    FrameLayout container = new FrameLayout(getActivity());
                    LinearLayout.LayoutParams containerParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    containerParams.gravity = Gravity.CENTER_HORIZONTAL;
                    containerParams.topMargin = (int) (mainActivity.getTouchScaleX() * 0.03);
                    container.setLayoutParams(containerParams);
                    Bitmap backgroundBitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(getContext()).getUrlCommon() + "setting/section_1_birthday.png").getAbsolutePath());
                    backgroundBitmap = scaleBitmap(backgroundBitmap);
                    ImageView backgroundImage = new ImageView(getActivity());
                    FrameLayout.LayoutParams bgParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bgParams.gravity = Gravity.CENTER;
                    backgroundImage.setLayoutParams(bgParams);
                    backgroundImage.setImageBitmap(backgroundBitmap);
                    container.addView(backgroundImage);
                    Bitmap arrowBitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_icon_arrow.png").getAbsolutePath());
                    arrowBitmap = scaleBitmap(arrowBitmap);
                    arrowIcon = new ImageView(getActivity());
                    arrowIcon.setImageBitmap(arrowBitmap);
                    FrameLayout.LayoutParams arrowParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    arrowParams.rightMargin = (int) (mainActivity.getTouchScaleX() * 0.05);
                    arrowParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                    arrowIcon.setLayoutParams(arrowParams);
                    arrowIcon.setVisibility(View.VISIBLE);
                    container.addView(arrowIcon);

                    String hint = resources.getString(R.string.birthday_hint);
                    birthdayText = new TextView(getActivity());
                    FrameLayout.LayoutParams birthdayTextParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    birthdayTextParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                    // Right padding is 9% of the width, which keeps the text clear of the arrow
                    // icon placed at 5%.
                    int rightPadding = (int) (mainActivity.getTouchScaleX() * 0.09);
                    birthdayText.setLayoutParams(birthdayTextParams);
                    birthdayText.setLines(1);
                    birthdayText.setMaxLines(1);
                    birthdayText.setHint(hint);
                    birthdayText.setBackground(null);
                    birthdayText.setPadding(0, 0, rightPadding, 0);
                    birthdayText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                    birthdayText.setTextColor(Color.rgb(0, 0, 0));
                    birthdayText.setTextSize(mainActivity.getTouchScaleZ() * 12.0F);
                    // The stored birthday is split on slashes and read as year, month and day.
                    // Locales whose name contains ja, or that equal zh_TW or yo, show it
                    // unchanged; names containing th or vi give day/month/year; all others give
                    // month/day/year. For example 1990/04/15 shows as 04/15/1990 in en_US and as
                    // 15/04/1990 in th_TH. A stored value with fewer than three parts throws
                    // ArrayIndexOutOfBoundsException when it is formatted.
                    String currentBirthday = RootActivityImpl.memberInfo.getBirthday();
                    if (currentBirthday != null && !currentBirthday.equals("")) {
                        if (!Locale.getDefault().toString().contains("ja") && !Locale.getDefault().toString().equals("zh_TW") && !Locale.getDefault().toString().equals("yo")) {
                            if (!Locale.getDefault().toString().contains("th") && !Locale.getDefault().toString().contains("vi")) {
                                String[] birthdayParts = RootActivityImpl.memberInfo.getBirthday().split("/");
                                birthdayText.setText(birthdayParts[1] + "/" + birthdayParts[2] + "/" + birthdayParts[0]);
                            } else {
                                String[] birthdayParts = RootActivityImpl.memberInfo.getBirthday().split("/");
                                birthdayText.setText(birthdayParts[2] + "/" + birthdayParts[1] + "/" + birthdayParts[0]);
                            }
                        } else {
                            birthdayText.setText(RootActivityImpl.memberInfo.getBirthday());
                        }
                        // A known birthday is shown large and bold, the cell is disabled and the
                        // arrow is removed with GONE, so it cannot be changed from here.
                        birthdayText.setTypeface(null, Typeface.BOLD);
                        birthdayText.setTextSize(mainActivity.getTouchScaleZ() * 30.0F);
                        birthdayText.setEnabled(false);
                        arrowIcon.setVisibility(View.GONE);
                    } else {
                        // With no birthday, the section background becomes the tap target that
                        // opens the date picker.
                        birthdayUnset = true;
                        backgroundImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The check is repeated at tap time: the picker opens only while
                                // the stored birthday is an empty string, so once a birthday has
                                // been stored, further taps open nothing.
                                if (RootActivityImpl.memberInfo.getBirthday() != null && RootActivityImpl.memberInfo.getBirthday().equals("")) {
                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                    DatePickerFragment.newInstance().show(ft, "Tag");
                                }
                            }
                        });
                    }
                    container.addView(birthdayText);
                    linearLayout1.addView(container);
                } else {
                    linearLayout1.addView(imageFrame);
                }
            }

            LinearLayout spanColumn = new LinearLayout(getActivity());
            LinearLayout.LayoutParams spanColumnParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            spanColumnParams.topMargin = (int) (mainActivity.getTouchScaleX() * 0.03);
            spanColumn.setLayoutParams(spanColumnParams);
            spanColumn.setOrientation(LinearLayout.VERTICAL);

            // Right padding for the account inputs: 4% of the width, 43 px for 1080.
            int containerMargin = (int) (mainActivity.getTouchScaleX() * 0.04);
            //会員種別によって、仕様を変える
            if (RootActivityImpl.appSettings.accountInfoEnabled) {
                // accountInfoEnabled selects the full account layout: an editable name (non-guests
                // only) on section_1_name.png, the mail address, the member number and, with
                // noteEnabled, the register note.
                Bitmap nameBitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommon() + "setting/section_1_name.png").getAbsolutePath());
                nameBitmap = scaleBitmap(nameBitmap);
                FrameLayout nameContainer = new FrameLayout(getActivity());
                nameContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                nameContainer.setBackground(new BitmapDrawable(getResources(), nameBitmap));
                // Guests get the name background without an input field.
                if (!mainActivity.isGuestUser) {
                    String nameHint = resources.getString(R.string.username_not_selected);
                    EditText nameInput = new EditText(getActivity());
                    nameInput.setBackground(null);
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    nameInput.setTextSize(mainActivity.getTouchScaleZ() * 16.0F);
                    nameInput.setHint(nameHint);
                    nameInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                    nameInput.setLines(1);
                    nameInput.setPadding(0, 0, containerMargin, 0);
                    String currentName = RootActivityImpl.memberInfo.getName();
                    if (currentName != null && !currentName.equals("")) {
                        nameInput.setText(RootActivityImpl.memberInfo.getName());
                    }
                    FrameLayout.LayoutParams nameInputParams =
                        new FrameLayout.LayoutParams((int) (mainActivity.getTouchScaleX() * 0.7), nameBitmap.getHeight());
                    nameInputParams.gravity = Gravity.END;
                    nameInput.setLayoutParams(nameInputParams);
                    // Enter on key down hides the keyboard, stores the text in memberInfo and
                    // sends update_name with the NAME key. Returning true consumes the Enter so it
                    // goes no further; all other keys return false and reach the EditText
                    // normally.
                    nameInput.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                String inputValue = nameInput.getText().toString();
                                nameInput.setText(inputValue);
                                RootActivityImpl.memberInfo.setName(inputValue);
                                Bundle bundle = new Bundle();
                                bundle.putString("NAME", inputValue);
                                callback.sendRequest(tag, "update_name", bundle);
                                return true;
                            }
                            return false;
                        }
                    });
                    nameContainer.addView(nameInput);
                }
                // The name row is added only when noteEnabled, while spanColumn is added in every
                // case, empty or not.
                if (mainActivity.noteEnabled) {
                    spanColumn.addView(nameContainer);
                }
                linearLayout1.addView(spanColumn);
                LinearLayout mailColumn = new LinearLayout(getActivity());
                mailColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mailColumn.setOrientation(LinearLayout.VERTICAL);
                Bitmap mailBitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommon() + "setting/section_1_mail_address.png").getAbsolutePath());
                mailBitmap = scaleBitmap(mailBitmap);
                FrameLayout mailContainer = new FrameLayout(getActivity());
                mailContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mailContainer.setBackground(new BitmapDrawable(getResources(), mailBitmap));
                TextView mailLabel = new TextView(getActivity());
                // This size is divided by mainActivity.scale, unlike the input fields; a touch
                // scale of 1.2 and a scale of 2 give 9.6.
                mailLabel.setTextSize(mainActivity.getTouchScaleZ() * 16.0F / mainActivity.scale);
                mailLabel.setTextColor(Color.rgb(187, 187, 187));
                mailLabel.setTypeface(Typeface.DEFAULT_BOLD);
                // The left label shows the address from appSettings, while the editable field on
                // the right holds the member's own address from memberInfo.
                mailLabel.setText(RootActivityImpl.appSettings.getMailAddress());
                mailLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                FrameLayout.LayoutParams mailLabelParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mailBitmap.getHeight());
                mailLabelParams.leftMargin = (int) (mainActivity.getTouchScaleX() * 0.04);
                mailLabelParams.gravity = Gravity.START;
                mailLabel.setLayoutParams(mailLabelParams);
                mailContainer.addView(mailLabel);
                String mailHint = resources.getString(R.string.username_not_selected);
                EditText mailInput = new EditText(getActivity());
                mailInput.setBackground(null);
                mailInput.setInputType(InputType.TYPE_CLASS_TEXT);
                mailInput.setTextSize(mainActivity.getTouchScaleZ() * 16.0F);
                mailInput.setHint(mailHint);
                mailInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                mailInput.setLines(1);
                mailInput.setPadding(0, 0, containerMargin, 0);
                String currentMail = RootActivityImpl.memberInfo.getMailAddress();
                if (currentMail != null && !currentMail.equals("")) {
                    mailInput.setText(currentMail);
                }
                FrameLayout.LayoutParams mailInputParams =
                    new FrameLayout.LayoutParams((int) (mainActivity.getTouchScaleX() * 0.7), mailBitmap.getHeight());
                mailInputParams.gravity = Gravity.END;
                mailInput.setLayoutParams(mailInputParams);
                // Same Enter handling as the name field: the text is stored with setMailAddress
                // and sent as update_mail_address.
                mailInput.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            String inputValue = mailInput.getText().toString();
                            mailInput.setText(inputValue);
                            RootActivityImpl.memberInfo.setMailAddress(inputValue);
                            Bundle bundle = new Bundle();
                            bundle.putString("NAME", inputValue);
                            callback.sendRequest(tag, "update_mail_address", bundle);
                            return true;
                        }
                        return false;
                    }
                });
                mailContainer.addView(mailInput);
                mailColumn.addView(mailContainer);
                linearLayout1.addView(mailColumn);
                bitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommon() + "setting/section_1_member.png").getAbsolutePath());
                bitmap = scaleBitmap(bitmap);
                FrameLayout memberContainer = new FrameLayout(getActivity());
                memberContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                memberContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
                TextView memberNoText = new TextView(getActivity());
                memberNoText.setInputType(InputType.TYPE_CLASS_TEXT);
                memberNoText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf"));
                memberNoText.setTextSize(mainActivity.getTouchScaleZ() * 36.0F / mainActivity.scale);
                memberNoText.setTextColor(Color.BLACK);
                memberNoText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                memberNoText.setPadding(0, 0, containerMargin, 0);
                memberNoText.setText(String.format("%1$07d", RootActivityImpl.memberInfo.getMemberNo()));
                FrameLayout.LayoutParams memberNoParams =
                    new FrameLayout.LayoutParams((int) (mainActivity.getTouchScaleX() * 0.7), bitmap.getHeight());
                memberNoParams.gravity = Gravity.END;
                memberNoText.setLayoutParams(memberNoParams);
                memberContainer.addView(memberNoText);
                // The member number row is shown only when the display_member_no string resource
                // is exactly "1"; otherwise it stays in the layout as GONE.
                if (resources.getString(R.string.display_member_no).equals("1")) {
                    memberContainer.setVisibility(View.VISIBLE);
                } else {
                    memberContainer.setVisibility(View.GONE);
                }
                linearLayout1.addView(memberContainer);
                if (mainActivity.noteEnabled) {
                    TextView noteText = createNoteView();
                    linearLayout1.addView(noteText);
                }
            } else if (!mainActivity.profileIconEnabled) {
                bitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommon() + "setting/section_1_member.png").getAbsolutePath());
                bitmap = scaleBitmap(bitmap);
                FrameLayout numberContainer = new FrameLayout(getActivity());
                LinearLayout.LayoutParams numberContainerParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                numberContainerParams.bottomMargin = (int) (mainActivity.getTouchScaleX() * 0.05);
                numberContainer.setLayoutParams(numberContainerParams);
                numberContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
                TextView memberNoText = new TextView(getActivity());
                memberNoText.setInputType(InputType.TYPE_CLASS_TEXT);
                memberNoText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf"));
                memberNoText.setTextSize(mainActivity.getTouchScaleZ() * 36.0F / mainActivity.scale);
                memberNoText.setTextColor(Color.BLACK);
                memberNoText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                memberNoText.setPadding(0, 0, containerMargin, 0);
                memberNoText.setText(String.format("%1$07d", RootActivityImpl.memberInfo.getMemberNo()));
                FrameLayout.LayoutParams memberNoParams =
                    new FrameLayout.LayoutParams((int) (mainActivity.getTouchScaleX() * 0.7), bitmap.getHeight());
                memberNoParams.gravity = Gravity.END;
                memberNoText.setLayoutParams(memberNoParams);
                numberContainer.addView(memberNoText);
                if (resources.getString(R.string.display_member_no).equals("1")) {
                    numberContainer.setVisibility(View.VISIBLE);
                } else {
                    numberContainer.setVisibility(View.GONE);
                }
                linearLayout1.addView(numberContainer);
            } else {
                // Profile icon without account info: name row and member number, followed by the
                // note when noteEnabled.
                Bitmap nameBitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommon() + "setting/section_1_name.png").getAbsolutePath());
                nameBitmap = scaleBitmap(nameBitmap);
                FrameLayout nameContainer = new FrameLayout(getActivity());
                nameContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                nameContainer.setBackground(new BitmapDrawable(getResources(), nameBitmap));
                if (!mainActivity.isGuestUser) {
                    String nameHint = resources.getString(R.string.username_not_selected);
                    EditText nameInput = new EditText(getActivity());
                    nameInput.setBackground(null);
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    nameInput.setTextSize(mainActivity.getTouchScaleZ() * 16.0F);
                    nameInput.setHint(nameHint);
                    nameInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                    nameInput.setLines(1);
                    nameInput.setPadding(0, 0, containerMargin, 0);
                    String currentName = RootActivityImpl.memberInfo.getName();
                    if (currentName != null && !currentName.equals("")) {
                        nameInput.setText(RootActivityImpl.memberInfo.getName());
                    }
                    FrameLayout.LayoutParams nameInputParams =
                        new FrameLayout.LayoutParams((int) (mainActivity.getTouchScaleX() * 0.7), nameBitmap.getHeight());
                    nameInputParams.gravity = Gravity.END;
                    nameInput.setLayoutParams(nameInputParams);
                    nameInput.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                String inputValue = nameInput.getText().toString();
                                nameInput.setText(inputValue);
                                RootActivityImpl.memberInfo.setName(inputValue);
                                Bundle bundle = new Bundle();
                                bundle.putString("NAME", inputValue);
                                callback.sendRequest(tag, "update_name", bundle);
                                return true;
                            }
                            return false;
                        }
                    });
                    nameContainer.addView(nameInput);
                }
                if (mainActivity.noteEnabled) {
                    spanColumn.addView(nameContainer);
                }
                linearLayout1.addView(spanColumn);
                bitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommon() + "setting/section_1_member.png").getAbsolutePath());
                bitmap = scaleBitmap(bitmap);
                FrameLayout numberContainer = new FrameLayout(getActivity());
                numberContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                numberContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
                TextView memberNoText = new TextView(getActivity());
                memberNoText.setInputType(InputType.TYPE_CLASS_TEXT);
                memberNoText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OSP-DIN.ttf"));
                memberNoText.setTextSize(mainActivity.getTouchScaleZ() * 36.0F / mainActivity.scale);
                memberNoText.setTextColor(Color.BLACK);
                memberNoText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                memberNoText.setPadding(0, 0, containerMargin, 0);
                memberNoText.setText(String.format("%1$07d", RootActivityImpl.memberInfo.getMemberNo()));
                FrameLayout.LayoutParams memberNoParams =
                    new FrameLayout.LayoutParams((int) (mainActivity.getTouchScaleX() * 0.7), bitmap.getHeight());
                memberNoParams.gravity = Gravity.END;
                memberNoText.setLayoutParams(memberNoParams);
                numberContainer.addView(memberNoText);
                if (resources.getString(R.string.display_member_no).equals("1")) {
                    numberContainer.setVisibility(View.VISIBLE);
                } else {
                    numberContainer.setVisibility(View.GONE);
                }
                linearLayout1.addView(numberContainer);
                if (mainActivity.noteEnabled) {
                    TextView noteText = createNoteView();
                    linearLayout1.addView(noteText);
                }
            }
        }

        /* 属性入力権限有りの場合*/
        if (mainActivity.attributeEnabled && attributesEnabled && mainActivity.attributeInputEnabled && !mainActivity.isGuestUser) {
            // Each attribute row is 22% of the scaled attribute.png height, so a 500 px background
            // gives 110 px rows, and the background stretches behind all four rows.
            bitmap = AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommon() + "setting/attribute.png").getAbsolutePath());
            bitmap = scaleBitmap(bitmap);

            LinearLayout attributeLayout = new LinearLayout(getActivity());
            attributeLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
            LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With the note present the section follows it directly; otherwise it gets a 5% top
            // gap.
            if (!mainActivity.noteEnabled) {
                linearLayoutParams1.topMargin = (int) (mainActivity.getTouchScaleX() * 0.05);
            }
            attributeLayout.setLayoutParams(linearLayoutParams1);
            attributeLayout.setOrientation(LinearLayout.VERTICAL);

            final String hint = resources.getString(R.string.username_not_selected);
            FrameLayout frmLayout2 = new FrameLayout(getActivity());
            LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first row starts 7.2% of the width down, 77 px for 1080.
            linearLayoutParams2.topMargin = (int) (mainActivity.getTouchScaleX() * 0.072);
            frmLayout2.setLayoutParams(linearLayoutParams2);
            frmLayout2.setBackground(null);

            String attributeDialogTitle = resources.getString(R.string.dialog_attribute_title);
            String[] _genderOptions = resources.getStringArray(R.array.array_gender_attr);
            final ArrayList<String> genderOptions = new ArrayList<>(Arrays.asList(_genderOptions));
            // Spinner built by BitmapScaler.createMenuSpinner over the gender strings; the dialog
            // title comes from dialog_attribute_title and the dialog can be cancelled.
            genderSelector = BitmapScaler.createMenuSpinner(getActivity(), genderOptions);
            genderSelector.set_title(attributeDialogTitle);
            genderSelector.set_cancelable(true);
            AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!genderPending) {
                        return;
                    }
                    genderPending = false;
                    // position indexes genderOptions, the same list given to the spinner, so the
                    // chosen string is stored in memberInfo and sent as GENDER with update_gender.
                    String selected = genderOptions.get(position);
                    genderText.setText(selected);
                    RootActivityImpl.memberInfo.setGender(selected);
                    Bundle bundle = new Bundle();
                    bundle.putString("GENDER", selected);
                    callback.sendRequest(tag, "update_gender", bundle);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };
            // The listener is registered both as the normal item listener and through
            // setOnItemSelectedEvenIfUnchangedListener; the genderPending flag makes it act only
            // once per tap either way.
            genderSelector.setOnItemSelectedListener(itemSelectedListener);
            genderSelector.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener);
            genderSelector.setVisibility(View.INVISIBLE);

            genderText = new TextView(getActivity());
            genderText.setTextSize(mainActivity.getTouchScaleZ() * 16.0F);
            genderText.setTextColor(Color.BLACK);
            genderText.setHint(hint);
            genderText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            genderText.setPadding(20, 0, 0, 0);
            String gender = RootActivityImpl.memberInfo.getGender();
            if (gender != null && !gender.equals("")) {
                genderText.setText(gender);
            }
            genderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Raises the flag before opening the spinner, so the selection callback that
                    // follows is accepted.
                    genderPending = true;
                    genderSelector.performClick();
                }
            });

            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams((int)(mainActivity.getTouchScaleX() * 0.547), (int)(bitmap.getHeight() * 0.22));
            layoutParams1.gravity = Gravity.END;
            layoutParams1.rightMargin = (int)(mainActivity.getTouchScaleX() * 0.04);
            genderText.setLayoutParams(layoutParams1);

            frmLayout2.addView(genderText);

            attributeLayout.addView(frmLayout2);

            FrameLayout attrFrame;
            TextView otherText;
            // The restricted ja case asks for work in the second row, all other cases ask for age.
            // Only one of workSelector and ageSelector is created per build, and the other stays
            // null, which onDestroy allows for.
            if (mainActivity.localeRestricted && language.equals("ja")) {
                attrFrame = new FrameLayout(getActivity());
                LinearLayout.LayoutParams linearLayoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                attrFrame.setLayoutParams(linearLayoutParams3);
                attrFrame.setBackground(null);

                String[] _workOptions = resources.getStringArray(R.array.array_work);
                final ArrayList<String> workOptions = new ArrayList<>(Arrays.asList(_workOptions));
                workSelector = BitmapScaler.createMenuSpinner(getActivity(), workOptions);
                workSelector.set_title(attributeDialogTitle);
                workSelector.set_cancelable(true);
                AdapterView.OnItemSelectedListener itemSelectedListener1 = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (!workPending) {
                            return;
                        }
                        workPending = false;
                        // Stores the chosen work string in memberInfo and sends it as WORK with
                        // update_work, once per tap.
                        String selected = workOptions.get(position);
                        workText.setText(selected);
                        RootActivityImpl.memberInfo.setWork(selected);
                        Bundle bundle = new Bundle();
                        bundle.putString("WORK", selected);
                        callback.sendRequest(tag, "update_work", bundle);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                };
                workSelector.setOnItemSelectedListener(itemSelectedListener1);
                workSelector.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener1);
                workSelector.setVisibility(View.INVISIBLE);

                workText = new TextView(getActivity());
                workText.setTextColor(Color.BLACK);
                workText.setTextSize(mainActivity.getTouchScaleZ() * 16.0F);
                workText.setHint(hint);
                workText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                workText.setPadding(20, 0, 0, 0);
                String work = RootActivityImpl.memberInfo.getWork();
                if (work != null && !work.equals("")) {
                    workText.setText(work);
                }
                workText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        workPending = true;
                        workSelector.performClick();
                    }
                });
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int)(mainActivity.getTouchScaleX() * 0.547), (int)(bitmap.getHeight() * 0.22));
                layoutParams2.gravity = Gravity.END;
                layoutParams2.rightMargin = (int) (mainActivity.getTouchScaleX() * 0.04);
                workText.setLayoutParams(layoutParams2);

                // otherText holds whichever of workText or ageText was built, so the row is added
                // the same way below.
                otherText = workText;
            } else {
                attrFrame = new FrameLayout(getActivity());
                LinearLayout.LayoutParams layoutParams3 =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                attrFrame.setLayoutParams(layoutParams3);
                attrFrame.setBackground(null);
                String[] _ageOptions = resources.getStringArray(R.array.array_age_attr);
                final ArrayList<String> ageOptions = new ArrayList<>(Arrays.asList(_ageOptions));
                ageSelector = BitmapScaler.createMenuSpinner(getActivity(), ageOptions);
                ageSelector.set_title(attributeDialogTitle);
                ageSelector.set_cancelable(true);
                AdapterView.OnItemSelectedListener itemSelectedListener2 = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (!agePending) {
                            return;
                        }
                        agePending = false;
                        // Stores the chosen age string in memberInfo and sends it as AGE with
                        // update_age, once per tap.
                        String selected = ageOptions.get(position);
                        ageText.setText(selected);
                        RootActivityImpl.memberInfo.setAge(selected);
                        Bundle bundle = new Bundle();
                        bundle.putString("AGE", selected);
                        callback.sendRequest(tag, "update_age", bundle);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                };
                ageSelector.setOnItemSelectedListener(itemSelectedListener2);
                ageSelector.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener2);
                ageSelector.setVisibility(View.INVISIBLE);

                ageText = new TextView(getActivity());
                ageText.setTextColor(Color.BLACK);
                ageText.setTextSize(mainActivity.getTouchScaleZ() * 16.0F);
                ageText.setHint(hint);
                ageText.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                ageText.setPadding(20, 0, 0, 0);

                String age = RootActivityImpl.memberInfo.getAge();
                if (age != null && !age.equals("")) {
                    ageText.setText(age);
                }
                ageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agePending = true;
                        ageSelector.performClick();
                    }
                });
                FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams((int)(mainActivity.getTouchScaleX() * 0.547), (int)(bitmap.getHeight() * 0.22));
                layoutParams4.gravity = Gravity.END;
                layoutParams4.rightMargin = (int) (mainActivity.getTouchScaleX() * 0.04);
                ageText.setLayoutParams(layoutParams4);

                otherText = ageText;
            }

            attrFrame.addView(otherText);
            attributeLayout.addView(attrFrame);

            FrameLayout attr1Frame = new FrameLayout(getActivity());
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            attr1Frame.setLayoutParams(layoutParams5);
            attr1Frame.setBackground(null);

            TextView label = new TextView(getActivity());
            label.setTextColor(Color.rgb(187, 187, 187));
            label.setTextSize(mainActivity.getTouchScaleZ() * 16.0F);
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setLines(1);
            // Row label text comes from memberSettings; it takes half the width on the left, 3.9%
            // in from the edge.
            label.setText(RootActivityImpl.memberSettings.getAttr1Label());
            FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams((int)(mainActivity.getTouchScaleX() * 0.5), (int)(bitmap.getHeight() * 0.22));
            layoutParams6.gravity = Gravity.START;
            layoutParams6.leftMargin = (int) (mainActivity.getTouchScaleX() * 0.039);
            label.setLayoutParams(layoutParams6);

            attr1Frame.addView(label);

            ArrayList<String> attr1Options;
            // A null option list from memberSettings becomes an empty spinner instead.
            if (RootActivityImpl.memberSettings.getAttr1Options() != null) {
                attr1Options = RootActivityImpl.memberSettings.getAttr1Options();
                attr1Selector = BitmapScaler.createMenuSpinner(getActivity(), attr1Options);
            } else {
                attr1Options = new ArrayList<>();
                attr1Selector = BitmapScaler.createMenuSpinner(getActivity(), attr1Options);
            }

            attr1Selector.set_title(attributeDialogTitle);
            attr1Selector.set_cancelable(true);

            AdapterView.OnItemSelectedListener itemSelectedListener3 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!attr1Pending) {
                        return;
                    }
                    attr1Pending = false;
                    // The chosen string is read from memberSettings' option list at selection
                    // time, the same list handed to the spinner when it was non-null; it is stored
                    // in memberInfo and sent as ATTR1 with update_attr1.
                    String selected = RootActivityImpl.memberSettings.getAttr1Options().get(position);
                    attr1Text.setText(selected);
                    RootActivityImpl.memberInfo.setAttr1(selected);
                    Bundle bundle = new Bundle();
                    bundle.putString("ATTR1", selected);
                    callback.sendRequest(tag, "update_attr1", bundle);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };
            attr1Selector.setOnItemSelectedListener(itemSelectedListener3);
            attr1Selector.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener3);
            attr1Selector.setVisibility(View.INVISIBLE);

            attr1Text = new TextView(getActivity());
            attr1Text.setTextColor(Color.BLACK);
            // The size is truncated to int here, so a touch scale of 1.3 gives 20.8 and then 20
            // rather than 20.8.
            attr1Text.setTextSize((int) (mainActivity.getTouchScaleZ() * 16.0F));
            attr1Text.setHint(hint);
            attr1Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            attr1Text.setPadding(20, 0, 0, 0);

            String attr1 = RootActivityImpl.memberInfo.getAttr1();
            if (attr1 != null && !attr1.equals("")) {
                attr1Text.setText(attr1);
            }
            attr1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // スピナーを開く
                    attr1Pending = true;
                    attr1Selector.performClick();
                }
            });
            FrameLayout.LayoutParams layoutParams7 = new FrameLayout.LayoutParams((int)(mainActivity.getTouchScaleX() * 0.547), (int)(bitmap.getHeight() * 0.22));
            layoutParams7.gravity = Gravity.END;
            layoutParams7.rightMargin = (int) (mainActivity.getTouchScaleX() * 0.04);
            attr1Text.setLayoutParams(layoutParams7);
            
            attr1Frame.addView(attr1Text);
            attributeLayout.addView(attr1Frame);

            FrameLayout attr2Frame = new FrameLayout(getActivity());
            LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            attr2Frame.setLayoutParams(layoutParams9);
            attr2Frame.setBackground(null);

            TextView attr2Label = new TextView(getActivity());
            attr2Label.setTextColor(Color.rgb(187, 187, 187));
            attr2Label.setTextSize((int) (mainActivity.getTouchScaleZ() * 16.0F));
            attr2Label.setGravity(Gravity.CENTER_VERTICAL);
            attr2Label.setLines(1);
            attr2Label.setText(RootActivityImpl.memberSettings.getAttr2Label());
            FrameLayout.LayoutParams layoutParams10 = new FrameLayout.LayoutParams((int)(mainActivity.getTouchScaleX() * 0.5), (int)(bitmap.getHeight() * 0.22));
            layoutParams10.gravity = Gravity.START;
            layoutParams10.leftMargin = (int) (mainActivity.getTouchScaleX() * 0.039);
            attr2Label.setLayoutParams(layoutParams10);

            attr2Frame.addView(attr2Label);
            ArrayList<String> attr2Options;
            if (RootActivityImpl.memberSettings.getAttr2Options() != null) {
                attr2Options = RootActivityImpl.memberSettings.getAttr2Options();
                attr2Selector = BitmapScaler.createMenuSpinner(getActivity(), attr2Options);
            } else {
                attr2Options = new ArrayList<>();
                attr2Selector = BitmapScaler.createMenuSpinner(getActivity(), attr2Options);
            }

            attr2Selector.set_title(attributeDialogTitle);
            attr2Selector.set_cancelable(true);

            AdapterView.OnItemSelectedListener itemSelectedListener4 = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!attr2Pending) {
                        return;
                    }
                    attr2Pending = false;
                    // Same flow as attribute 1, stored with setAttr2 and sent as ATTR2 with
                    // update_attr2.
                    String selected = RootActivityImpl.memberSettings.getAttr2Options().get(position);
                    attr2Text.setText(selected);
                    RootActivityImpl.memberInfo.setAttr2(selected);
                    Bundle bundle = new Bundle();
                    bundle.putString("ATTR2", selected);
                    callback.sendRequest(tag, "update_attr2", bundle);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };
            attr2Selector.setOnItemSelectedListener(itemSelectedListener4);
            attr2Selector.setOnItemSelectedEvenIfUnchangedListener(itemSelectedListener4);
            attr2Selector.setVisibility(View.INVISIBLE);

            attr2Text = new TextView(getActivity());
            attr2Text.setTextSize(mainActivity.getTouchScaleZ() * 16.0F);
            attr2Text.setTextColor(Color.BLACK);
            attr2Text.setHint(hint);
            attr2Text.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            attr2Text.setPadding(20, 0, 0, 0);
            String attr2 = RootActivityImpl.memberInfo.getAttr2();
            if (attr2 != null && !attr2.equals("")) {
                attr2Text.setText(attr2);
            }

            attr2Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attr2Pending = true;
                    attr2Selector.performClick();
                }
            });
            FrameLayout.LayoutParams layoutParams11 = new FrameLayout.LayoutParams((int)(mainActivity.getTouchScaleX() * 0.547), (int)(bitmap.getHeight() * 0.22));
            layoutParams11.gravity = Gravity.END;
            layoutParams11.rightMargin = (int) (mainActivity.getTouchScaleX() * 0.04);
            attr2Text.setLayoutParams(layoutParams11);

            attr2Frame.addView(attr2Text);
            attributeLayout.addView(attr2Frame);
            linearLayout1.addView(attributeLayout);
        }

        //お気に入り機能ありの場合
        if (mainActivity.favoriteEnabled) {
            // Visible favorites show a title image, a multi_setting button that opens the category
            // screen, a table of favorite shops and a closing text image.
            if (favoriteVisible) {
                //お気に入り店舗の表示判定
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageBitmap(scaleBitmap(
                    AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommon() + "setting/setting_attribute_favtitle.png").getAbsolutePath())));
                LinearLayout.LayoutParams layoutParams11 =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams11.gravity = Gravity.START;
                layoutParams11.topMargin = (int) (mainActivity.getTouchScaleX() * 0.1);
                imageView.setLayoutParams(layoutParams11);
                linearLayout1.addView(imageView);
                final ImageView imageView2 = new ImageView(getActivity());
                Bitmap bitmap2 = scaleBitmap(AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity).getUrlCommon() + "multi/multi_setting.png").getAbsolutePath()));
                // Must be set before the CategoryRow loop below, which sizes each row with it; for
                // example a 100 px bitmap at touch scale 1.2 gives 120.
                this.rowHeight = (int) (bitmap2.getHeight() * this.mainActivity.getTouchScaleZ());
                imageView2.setImageBitmap(bitmap2);
                LinearLayout.LayoutParams layoutParams12 =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView2.setLayoutParams(layoutParams12);
                layoutParams12.topMargin = (int) (mainActivity.getTouchScaleX() * 0.02);
                linearLayout1.addView(imageView2);

                // The category screen is requested straight from mainActivity with memberToShop
                // set to false.
                imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("memberToShop", false);
                        mainActivity.onMoveRequest(tag, "move_category", bundle);
                    }
                });

                ArrayList<ShopCategoryParser> shops = RootActivityImpl.shopListStore.getShopList();

                itemTable = new TableLayout(getActivity());
                // Category ids are walked from last to first and each one is compared with every
                // shop, so rows follow the id list in reverse and a shop matching twice gets two
                // rows. For example ids [5, 9] with shop 9 at position 0 and shop 5 at position 3
                // give rows for position 0, then position 3. A null or empty id list leaves the
                // table empty.
                if (RootActivityImpl.adStore.getCategoryIds()!= null && RootActivityImpl.adStore.getCategoryIds().size() != 0 ) {
                    //カテゴリ配下のお気に入り店舗表示
                    for(int i = RootActivityImpl.adStore.getCategoryIds().size() - 1 ; i >= 0 ; i--) {
                        for(int y = 0; y < shops.size(); y++) {
                            if (shops.get(y).getId() == RootActivityImpl.adStore.getCategoryIds().get(i)) {
                                CategoryRow dynamicRow = new CategoryRow(getActivity());
                                itemTable.addView(dynamicRow.buildRow(y), matchParentRowParams(
                                    -1, -1));
                            }
                        }
                    }
                }

                LinearLayout.LayoutParams layoutParams13 =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemTable.setLayoutParams(layoutParams13);
                linearLayout1.addView(itemTable);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                AssetBitmapLoader.loadBitmapWithOptions(new File(AppPreferences.getInstance(mainActivity.getApplicationContext()).getUrlCommonCommon() + "setting/setting_table_history_cell.png").getAbsolutePath(), options);

                ImageView imageView3 = new ImageView(getActivity());
                imageView3.setImageBitmap(scaleBitmap(AssetBitmapLoader.loadBitmap(new File(AppPreferences.getInstance(mainActivity).getUrlCommon() + "setting/setting_attribute_favtxt.png").getAbsolutePath())));
                LinearLayout.LayoutParams layoutParams14 =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams14.topMargin = (int) (mainActivity.getTouchScaleX() * 0.02);
                imageView3.setLayoutParams(layoutParams14);
                linearLayout1.addView(imageView3);
            } else if (favoriteListEnabled) {
                // Favorites list view used when favorites are enabled but not visible; its changes
                // arrive in onFavoriteChange.
                GuideCallbacks guideCallbacks = new GuideCallbacks(getActivity());
                guideCallbacks.setup(mainActivity);
                guideCallbacks.setOnFavoriteChangeFrameCallbackListener(this);
                // Width comes from bitmap, the background last loaded above (member number or
                // attribute section), so this view lines up with that row; the height comes from
                // the view's own itemHeight.
                LinearLayout.LayoutParams layoutParams21 = new LinearLayout.LayoutParams(bitmap.getWidth(), guideCallbacks.itemHeight);
                layoutParams21.topMargin = (int) (mainActivity.getTouchScaleX() * 0.05);
                guideCallbacks.setLayoutParams(layoutParams21);
                linearLayout1.addView(guideCallbacks);
            }
        }
        // The notification and transcode block sits 8% of the width below the sections above.
        LinearLayout linksContainer = buildSettingsLinks();
        LinearLayout.LayoutParams linksParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linksParams.topMargin = (int) (mainActivity.getTouchScaleX() * 0.08);
        linksContainer.setLayoutParams(linksParams);
        linearLayout1.addView(linksContainer);

        TextView versionText = new TextView(getActivity());
        versionText.setTextSize(mainActivity.getTouchScaleZ() * 16.0F);
        versionText.setTextColor(Color.BLACK);
        versionText.setGravity(GravityCompat.END|Gravity.CENTER_VERTICAL);
        versionText.setPadding(0, 20, 40, 20);
        // Version string from BitmapScaler.getVersionText, right-aligned above the menu.
        versionText.setText(BitmapScaler.getVersionText());
        linearLayout1.addView(versionText);
        // Rows are added in the order FAQ, how-to, guide, rules, privacy, license, contact,
        // account deletion; the index passed to buildRow chooses content and action, not position.
        // FAQ, license and account deletion are added in every case, and the others depend on the
        // flags tested.
        TableLayout table = new TableLayout(getActivity());
        final MenuRow menuRow = new MenuRow(getActivity());
        TableRow res = menuRow.buildRow(0);
        table.addView(res);

        // How-to is hidden under the same locale restriction as the header image.
        if (!mainActivity.localeRestricted || !language.equals("ja")) {
            table.addView(new MenuRow(getActivity()).buildRow(1));
        }

        // guide
        if (showGuideItem == true) {
            table.addView(new MenuRow(getActivity()).buildRow(2));
        }

        // rule
        if (mainActivity.ruleEnabled == true) {
            table.addView(new MenuRow(getActivity()).buildRow(4));
        }
        // privacy
        if (mainActivity.commonReady == true) {
            // The privacy row is added only when commonReady is true.
            table.addView(new MenuRow(getActivity()).buildRow(5));
        }

        // license
        table.addView(new MenuRow(getActivity()).buildRow(3));

        // contact
        if (RootActivityImpl.webConfig.gnoteEnabled == true) {
            // The contact row is added only when gnote is enabled.
            table.addView(new MenuRow(getActivity()).buildRow(6));
        }
        // setting delete account
        table.addView(new MenuRow(getActivity()).buildRow(7));

        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves 20% of the width of empty space under the menu at the end of the scroll view.
        menuParams.bottomMargin = (int) (mainActivity.getTouchScaleX() * 0.2);
        table.setLayoutParams(menuParams);
        linearLayout1.addView(table);
        // Attached last, after the whole tree is assembled, so the scroll view receives finished
        // content.
        frameLayout.addView(linearLayout1);
    }

    /**
     * Scales both sides by getTouchScaleZ and returns the input itself when the factor is exactly
     * 1; a 200 by 80 bitmap at 1.25 becomes 250 by 100.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (mainActivity.getTouchScaleZ() != 1.0f) {
            bitmap = BitmapScaler.resize(bitmap,
                bitmap.getWidth() * mainActivity.getTouchScaleZ(),
                bitmap.getHeight() * mainActivity.getTouchScaleZ());
        }
        return bitmap;
    }

    // 誕生日をセットするメソッド
    public void setBirthday(String birthday) {
        // Needs birthdayText and arrowIcon from the profile icon branch of buildContent. Shows the
        // string as given, without the locale reordering used at build time, in bold at 30 times
        // getTouchScaleZ, and disables the cell. The arrow becomes INVISIBLE and keeps its space,
        // unlike the GONE used at build time.
        birthdayText.setText(birthday);
        birthdayText.setTextColor(Color.BLACK);
        birthdayText.setTypeface(null, Typeface.BOLD);
        birthdayText.setTextSize(mainActivity.getTouchScaleZ() * 30.0F);
        birthdayText.setEnabled(false);
        arrowIcon.setVisibility(View.INVISIBLE);
    }


    /**
     * Public entry point that applies a chosen date string through setBirthday.
     */
    public void applyDate(String birthday) {
        setBirthday(birthday);
    }

    /**
     * Fits the picked image within getTouchScaleX wide and getScreenDensity high in two
     * aspect-preserving steps. For example 2160 by 2880 with limits 1080 and 1200: first a factor
     * of 0.5 gives 1080 by 1440, then 1200 divided by 1440 gives 900 by 1200. Shows the result in
     * profileImage, keeps fileUri for getImageUri and sends setting_img_regist.
     */
    public void onImageSelected(Bitmap image, Uri fileUri) {
        if (image.getWidth() > mainActivity.getTouchScaleX()) {
            float scale = (float) mainActivity.getTouchScaleX() / image.getWidth();
            image = BitmapScaler.resize(image, image.getWidth() * scale, image.getHeight() * scale);
        }

        if (image.getHeight() > mainActivity.getScreenDensity()) {
            float scale = (float) mainActivity.getScreenDensity() / image.getHeight();
            image = BitmapScaler.resize(image, image.getWidth() * scale, image.getHeight() * scale);
        }
        profileImage.setImageBitmap(image);
        profileImage.invalidate();
        imageUri = fileUri;
        callback.sendRequest(tag, "setting_img_regist", null);

    }

    /**
     * Keeps the image type both in memberInfo and in this fragment's imageType field.
     */
    public void setImageType(int imgType) {
        RootActivityImpl.memberInfo.setImageType(imgType);
        imageType = imgType;
    }

    /**
     * Returns the Uri saved by the last onImageSelected, or null when none has been saved.
     */
    public Uri getImageUri() {
        if (imageUri != null) {
            return imageUri;
        }
        return null;
    }


    @Override
    public void onImageLoaded(Bitmap bitmap, final String str) {
        if (str.equals("maintenance")) {
            callback.sendRequest(tag, "maintenance", null);
        } else {
            if (imageId == str && settingImage != null) {
                settingImage.setImageBitmap(bitmap);
            } else if (bitmap != null) {
                // A profile image that didn't download leaves the icon as it is.
                // The profile bitmap is scaled by getTouchScaleZ and then applied through the main
                // looper, so the view is touched on the UI thread. profileImage is checked again
                // inside the post because onDestroy may null it before the post runs.
                bitmap = BitmapScaler.resize(bitmap, bitmap.getWidth() * mainActivity.getTouchScaleZ(),
                    bitmap.getHeight() * mainActivity.getTouchScaleZ());
                final Bitmap resizedBitmap = bitmap;
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (profileImage != null) {
                            profileImage.setImageBitmap(resizedBitmap);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFavoriteChange(Bundle data) {
        callback.sendRequest(tag, "FAVORITE_CHANGE", data);
    }

    /**
     * Runs on the thread started in onCreateView. It sleeps 400 ms and then posts the build to the
     * main looper, because views may only be created and changed on the UI thread. The null checks
     * in the posted block cover a fragment destroyed during the wait. An interrupted sleep is
     * caught and nothing is posted.
     */
    @Override
    public void run() {
        try {
            Thread.sleep(400);
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity == null || rootView == null) {
                        return;
                    }
                    buildContent();
                    mainActivity.showLoadingDialog(false);
                    // Background loading is requested only when the activity's navigation menu
                    // exists; in every other case the screen is built and the dialog hidden
                    // without it.
                    if (mainActivity != null &&
                        mainActivity.navigationMenu != null) {
                        mainActivity.loadDataInBackground(true);
                    }
                }
            });
        } catch (Exception e) {

        }
    }


}
