/*
 * A full-screen dialog with a transparent window that composes an invitation message for one of
 * three social networks, chosen by the PAGE_DIALOG argument. onCreate builds the Dialog and calls
 * buildContent at once, so every view exists before onCreateDialog returns that same dialog.
 * buildContent layers onto one frame layout a background image, a title, an editable message
 * prefilled with the app name, app URL and member id, a hidden share text block, and cancel and
 * send buttons. Offsets are fixed values times zoom level times touch scale, while bitmaps and
 * text sizes use the touch scale alone. The buttons call the LoginCallback with no null check, so
 * it must be set before they can be tapped, and getMessage returns the edited text.
 */
package jp.gartador.sobaman.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.Locale;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.method.BitmapScaler;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

public class SnsLoginFragment extends DialogFragment {
    private RootActivityImpl activity;

    private int pageType;
    private String tag = "SNSDialogFragment";

    private FrameLayout frameLayout;
    private ImageView imageView;
    private TextView titleText;
    private EditText messageEdit;

    Resources resources;
    ScrollView scrollView;
    ImageButton cancelButton;
    ImageButton sendButton;
    TextView shareText;
    TextView footerText;

    private Dialog dialog;

    /**
     * Each method is called from its button's click handler just before the dialog dismisses
     * itself.
     */
    public interface LoginCallback {
        void cancel();
        void send();
    }

    private LoginCallback loginCallback = null;

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Valid only after onCreate has run buildContent, which creates messageEdit; it returns the
     * text as the user last edited it.
     */
    public String getMessage() {
       return messageEdit.getText().toString();
    }

    public void buildContent() {
        // Example: zoom level 2 and touch scale 1.5 give 3, so the title's top margin of 19
        // becomes 57 pixels.
        float scale = activity.getZoomLevel() * activity.getTouchScaleZ();
        frameLayout = dialog.findViewById(R.id.sns_dialog_frame);

        File file;
        Bitmap bmp;

        // The background frame image sets the dialog's size; edit box and scroll view sizes below
        // are fractions of its scaled width and height.
        file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "/introduce/sns_dialog_frame.png");
        bmp = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());

        if(activity.getTouchScaleZ() != 1.0f) {
            bmp = BitmapScaler.scale(bmp,
                    bmp.getWidth() * activity.getTouchScaleZ(),
                    bmp.getHeight() * activity.getTouchScaleZ());
        }

        imageView = new ImageView(getActivity());
        imageView.setImageBitmap(bmp);
        // The image view takes exactly the scaled bitmap size and is centred in the frame.
        FrameLayout.LayoutParams frameParams
                = new FrameLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());
        frameParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(frameParams);
        frameLayout.addView(imageView);

        titleText = new TextView(getActivity());
        titleText.setTextColor(Color.WHITE);
        // The cast drops fractions, e.g. 17 × 1.5 = 25.5 becomes a text size of 25.
        titleText.setTextSize((int) (17.0f * activity.getTouchScaleZ()));
        titleText.setTypeface(null, Typeface.BOLD);

        // 0, 1 and 2 pick the LINE, Twitter and Facebook titles; any other value leaves the title
        // empty.
        switch (pageType) {
            case 0:
                titleText.setText(resources.getString(R.string.dialog_introduce_line));
                break;
            case 1:
                titleText.setText(resources.getString(R.string.dialog_introduce_twitter));
                break;
            case 2:
                titleText.setText(resources.getString(R.string.dialog_introduce_facebook));
                break;
        }

        FrameLayout.LayoutParams titleTextParam;
        titleTextParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextParam.topMargin = (int) (19.0 * scale);
        titleTextParam.leftMargin = (int) (30.0 * scale);
        titleText.setLayoutParams(titleTextParam);
        frameLayout.addView(titleText);

        messageEdit = new EditText(getActivity());
        messageEdit.setTextSize((int) (14.0f * activity.getTouchScaleZ()));
        messageEdit.setTextColor(Color.BLACK);
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable; both
        // remove the default edit field background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            messageEdit.setBackgroundDrawable(null);
        } else {
            messageEdit.setBackground(null);
        }
        String txt;
        String introTxt = resources.getString(R.string.dialog_introduce_top);
        String link = resources.getString(R.string.dialog_introduce_center);
        String join = resources.getString(R.string.dialog_introduce_last);

        // For locales whose name contains "ja" or equals "yo", the intro text follows the app name
        // directly; otherwise dialog_introduce_top_en takes the app name as a format argument. The
        // URL, link text, member id and closing text follow in both cases.
        if (Locale.getDefault().toString().contains("ja")
                || Locale.getDefault().toString().equals("yo")) {
            txt = activity.memberType2.getAppName()
                    + introTxt
                    + activity.memberType2.getAppUrl()
                    + link
                    + activity.memberInfo.getMemberId()
                    + join;
        } else {
            txt = resources.getString(R.string.dialog_introduce_top_en, activity.memberType2.getAppName())
                    + activity.memberType2.getAppUrl()
                    + link
                    + activity.memberInfo.getMemberId()
                    + join;
        }

        messageEdit.setText(txt);

        messageEdit.setPadding(10, 10, 10, 10);
        messageEdit.setGravity(Gravity.TOP | Gravity.LEFT);
        FrameLayout.LayoutParams editParam = new FrameLayout.LayoutParams(
                (int) (bmp.getWidth() * 0.89), (int) (bmp.getHeight() * 0.50));
        editParam.topMargin = (int) (200.0 * scale);
        editParam.leftMargin = (int) (35.0 * scale);
        messageEdit.setLayoutParams(editParam);
        frameLayout.addView(messageEdit);


        scrollView = new ScrollView(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        shareText = new TextView(getActivity());
        shareText.setTextColor(Color.BLACK);
        shareText.setTextSize((int) (15.0f * activity.getTouchScaleZ()));
        shareText.setGravity(Gravity.TOP);
        // Disabled so the text cannot be interacted with; it is display only.
        shareText.setEnabled(false);

        String introTxt1 = resources.getString(R.string.dialog_introduce_txt);
        if (Locale.getDefault().toString().contains("ja")
                || Locale.getDefault().toString().equals("yo")) {
            // The member id is followed by a full-width closing parenthesis, matching the resource
            // text before it.
            shareText.setText(introTxt1 + activity.memberInfo.getMemberId() + "）");
        } else {
            // The literal "(0000000)" in the resource string is replaced by the member id in
            // parentheses.
            String shareMes = resources.getString(R.string.facebook_share_mes).replace("(0000000)",
                    "(" + activity.memberInfo.getMemberId() + "）");
            shareText.setText(shareMes);
        }

        LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams1.setMargins((int) (13.0f * activity.getTouchScaleZ()), (int) (65.0f * scale), 0, 0);
        shareText.setLayoutParams(linearLayoutParams1);
        linearLayout.addView(shareText);


        footerText = new TextView(getActivity());
        footerText.setTextColor(Color.parseColor("#858585"));
        footerText.setTextSize((int) (12.0f * activity.getTouchScaleZ()));
        footerText.setText(activity.memberType2.getAppUrl());
        footerText.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams2.setMargins((int) (10.0f * activity.getTouchScaleZ()), (int) (10.0f * activity.getTouchScaleZ()), (int) (10.0f * activity.getTouchScaleZ()), 0);
        footerText.setLayoutParams(linearLayoutParams2);
        scrollView.addView(linearLayout);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setScrollBarStyle(3);

        FrameLayout.LayoutParams scrollViewParam = new FrameLayout.LayoutParams(
                (int) (bmp.getWidth() * 0.89), (int) (bmp.getWidth() * 0.335));
        scrollViewParam.topMargin = (int) (396.0 * scale);
        scrollViewParam.leftMargin = (int) (30.0 * scale);
        scrollView.setLayoutParams(scrollViewParam);
        // Returning true consumes every touch, so the scroll view cannot be scrolled by the user.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Invisible rather than gone, so the view still takes its place in the layout but is not
        // drawn.
        scrollView.setVisibility(View.INVISIBLE);
        frameLayout.addView(scrollView);

        // Button bitmaps are reassigned to bmp after the frame bitmap's size has already been used
        // above.
        file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "/introduce/btn_share_cancel.png");
        bmp = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());

        if(activity.getTouchScaleZ() != 1.0f) {
            bmp = BitmapScaler.scale(bmp,
                    bmp.getWidth() * activity.getTouchScaleZ(),
                    bmp.getHeight() * activity.getTouchScaleZ());
        }

        cancelButton = new ImageButton(getActivity());
        cancelButton.setImageBitmap(bmp);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            cancelButton.setBackgroundDrawable(null);
        } else {
            cancelButton.setBackground(null);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, while the dialog and messageEdit are still
                // showing, so send can still read getMessage.
                loginCallback.cancel();
                dismiss();
            }
        });

        FrameLayout.LayoutParams cancelButtonParam = new FrameLayout.LayoutParams(
                bmp.getWidth(), bmp.getHeight());

        // Both buttons share the same top offset and sit side by side, with left offsets 30 and
        // 307 times scale.
        cancelButtonParam.topMargin = (int) (556.0 * scale);
        cancelButtonParam.leftMargin = (int) (30.0 * scale);
        cancelButton.setLayoutParams(cancelButtonParam);
        frameLayout.addView(cancelButton);

        file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "/introduce/btn_share_send.png");
        bmp = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());

        if(activity.getTouchScaleZ() != 1.0f) {
            bmp = BitmapScaler.scale(bmp,
                    bmp.getWidth() * activity.getTouchScaleZ(),
                    bmp.getHeight() * activity.getTouchScaleZ());
        }

        sendButton = new ImageButton(getActivity());
        sendButton.setImageBitmap(bmp);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            sendButton.setBackgroundDrawable(null);
        } else {
            sendButton.setBackground(null);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginCallback.send();
                dismiss();
            }
        });

        FrameLayout.LayoutParams sendButtonParam = new FrameLayout.LayoutParams(
                bmp.getWidth(), bmp.getHeight());

        sendButtonParam.topMargin = (int) (556.0 * scale);
        sendButtonParam.leftMargin = (int) (307.0 * scale);
        sendButton.setLayoutParams(sendButtonParam);
        frameLayout.addView(sendButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (RootActivityImpl) getActivity();
        resources = this.getActivity().getResources();
        pageType = getArguments().getInt("PAGE_DIALOG");
        // Built here rather than in onCreateDialog, so buildContent can fill it during onCreate
        // and getMessage works soon after creation.
        dialog = new Dialog(getActivity());
        // requestFeature must be called before setContentView or the window throws; this order
        // must be kept.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets the frame image's own shape show at the dialog's
        // edges.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_sns_dialog);
        // Needs the content view set above, because buildContent looks up sns_dialog_frame inside
        // the dialog.
        buildContent();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the dialog already built in onCreate instead of making a new one.
        return dialog;
    }
}
