/*
 * Builds the point-card screen in code: a login card with mail and name fields, a member barcode,
 * and buttons that open web pages. onCreate shows the loading dialog and reads the barcode type.
 * onCreateView inflates the root layout once and starts this object as a thread; its run method
 * waits 400 ms, then posts buildLayout to the main thread and hides the dialog. The root view is
 * kept across onCreateView calls and nulled in onDestroy, and that null check is how a pending
 * build learns the screen is gone. Taps send a request or a move to the host activity, or open a
 * PointSystemDialog.
 */
package jp.gartador.sobaman.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentTransaction;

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
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.common.method.BitmapScaler;
import image.ImageDownloader;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

public class PointFragment
        extends AbstractCommonFragment
        implements Runnable, ImageDownloader.BitmapLoadListener {

    /**
     * Host activity, cast once in onCreate; every build step and listener reads scale factors,
     * URLs, member data and dialogs from it.
     */
    RootActivityImpl activity;

    RelativeLayout rootView;

    Resources resources;

    LinearLayout pointFrame;

    FrameLayout loginContainer;

    EditText mailInput;

    EditText nameInput;

    ImageView loginCardImage;

    ImageView loginButton;

    PointSystemDialog pointSystemDialog;

    ImageView newUserButton;

    ImageView aboutButton;

    String memberCode = "";

    /**
     * Guards the barcode tap so only one PointSystemDialog is opened; nothing in this class sets
     * it back to false, so later taps do nothing until other code clears it.
     */
    public boolean dialogShown = false;

    /**
     * Barcode kind from the web config, read in onCreate: "0" CODE_128, "1" EAN_13, "2" CODABAR,
     * "3" CODE_39, any other value CODE_128; ignored when the activity's useEan13Barcode flag is
     * set.
     */
    String barcodeType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.fragmentName = "PointFragment";

        this.activity = (RootActivityImpl) getActivity();

        this.resources = getActivity().getResources();
        // The loading dialog opened here is closed by the build posted from run, including when
        // the view was destroyed before the build ran.
        this.activity.showLoadingDialog(true);
        barcodeType = RootActivityImpl.webConfig.getBarcodeType();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // A second call after the view was built reuses the same tree instead of inflating and
        // building again, so the thread below starts only on the first call.
        if (this.rootView != null) {

            ViewGroup parent = (ViewGroup) this.rootView.getParent();

            if (parent != null) {

                // A view can have only one parent, so it is detached from its old container before
                // the fragment manager attaches it again.
                parent.removeView(this.rootView);
            }

            return this.rootView;
        }

        if (this.rootView == null) {

            this.rootView =
                    (RelativeLayout) getActivity().getLayoutInflater()
                            .inflate(R.layout.fragment_point, null);

            this.rootView.setBackgroundColor(Color.parseColor("#f2f0eb"));

            // Runs this object's run method, which delays the build and hands it back to the main
            // thread; views must not be created or touched on this worker thread.
            new Thread(this).start();
        }

        return this.rootView;
    }

    /**
     * Must run on the main thread. Adds rows to pointFrame in this order: login card, separator,
     * barcode, separator, new-user button, then the about and history buttons; pointFrame stacks
     * them in the order they are added.
     */
    private void buildLayout() {
        // Used only for the bottom margins of the two lower buttons; with zoom 1.0 and touch scale
        // 2.0 it gives 2.0, so each margin is 150 * 2.0 = 300 px.
        float layoutScale = activity.getZoomLevel() * activity.getTouchScaleZ();

        // Frame
        ScrollView scrollView = rootView.findViewById(R.id.scrollView1);

        pointFrame = scrollView.findViewById(R.id.point_frame);

        // FrameLayout作成
        loginContainer = new FrameLayout(getActivity());
        // Background drawbleの取得、設定
        File loginCard = new File(
                AppPreferences.getInstance(this.activity.getApplicationContext()).getUrlCommon()
                        +
                        "point/point_login_card.png");

        // Each image is read from the common asset path plus a file name under point/; the scaling
        // below and the layout size both read the decoded bitmap's width and height.
        Bitmap loginCardBitmap = AssetBitmapLoader.loadBitmap(loginCard.getAbsolutePath());
        // A touch scale of exactly 1.0 keeps the decoded bitmap; any other value resizes both
        // sides, so a 600x400 card at 1.5 becomes 900x600.
        if (activity.getTouchScaleZ() != 1.0f) {
            loginCardBitmap = BitmapScaler.scale(loginCardBitmap, (loginCardBitmap.getWidth() * activity.getTouchScaleZ()), (loginCardBitmap.getHeight() * activity.getTouchScaleZ()));
        }
        loginCardImage = new ImageView(getActivity());
        loginCardImage.setImageBitmap(loginCardBitmap);

        // The view is sized to the final bitmap, so the card fills it at its scaled pixel size and
        // sets the container's height.
        FrameLayout.LayoutParams loginCardImageParams = new FrameLayout.LayoutParams(
                loginCardBitmap.getWidth(),
                loginCardBitmap.getHeight()
        );
        loginCardImage.setLayoutParams(loginCardImageParams);
        loginContainer.addView(loginCardImage);

        /**
         * mail address input
         */
        mailInput = new EditText(getActivity());
        mailInput.bringToFront();
        mailInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        mailInput.setTextSize((int) (22 * activity.getTouchScaleZ()));
        mailInput.setMaxLines(1);
        mailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mailInput.setTextColor(Color.parseColor("#000000"));

        mailInput.setBackground(null);

        // The scale is cut to an int before multiplying; with getTouchScaleX() at 1080.0 the field
        // is (int)(1080 * 0.55) = 594 wide and (int)(1080 * 0.15) = 162 high.
        FrameLayout.LayoutParams mailParams = new FrameLayout.LayoutParams(
                (int) ((int) activity.getTouchScaleX() * 0.55),
                (int) (activity.getTouchScaleX() * 0.15)
        );

        mailParams.gravity = (Gravity.TOP | Gravity.RIGHT);
        // Both fields hang from the container's top-right corner, so only these top margins keep
        // them apart: at 1080 the mail field starts at 202 and the name field at 375, over the
        // card image.
        mailParams.topMargin = (int) (activity.getTouchScaleX() * 0.1875);
        mailParams.rightMargin = (int) (activity.getScreenDensity() * 0.08);

        mailInput.setLayoutParams(mailParams);
        loginContainer.addView(mailInput);

        /**
         * name input
         */
        nameInput = new EditText(getActivity());
        nameInput.bringToFront();
        nameInput.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        nameInput.setMaxLines(1);
        nameInput.setTextSize((int) (22 * activity.getTouchScaleZ()));
        nameInput.setTextColor(Color.parseColor("#000000"));
        nameInput.setBackground(null);

        FrameLayout.LayoutParams nameParams = new FrameLayout.LayoutParams(
                (int) ((int) activity.getTouchScaleX() * 0.55),
                (int) (activity.getTouchScaleX() * 0.15)
        );

        nameParams.gravity = (Gravity.TOP | Gravity.RIGHT);
        nameParams.topMargin = (int) (activity.getTouchScaleX() * 0.34791666);
        nameParams.rightMargin = (int) (activity.getScreenDensity() * 0.08);

        nameInput.setLayoutParams(nameParams);
        loginContainer.addView(nameInput);

        File loginButtonFile = new File(
                AppPreferences.getInstance(this.activity.getApplicationContext()).getUrlCommon()
                        +
                        "point/point_login_btn.png");

        Bitmap loginButtonBitmap = AssetBitmapLoader.loadBitmap(loginButtonFile.getAbsolutePath());
        if (activity.getTouchScaleZ() != 1.0f) {
            loginButtonBitmap = BitmapScaler.scale(loginButtonBitmap, (loginButtonBitmap.getWidth() * activity.getTouchScaleZ()), (loginButtonBitmap.getHeight() * activity.getTouchScaleZ()));
        }

        loginButton = new ImageView(getActivity());
        loginButton.setImageBitmap(loginButtonBitmap);

        FrameLayout.LayoutParams loginButtonParams = new FrameLayout.LayoutParams(
                loginButtonBitmap.getWidth(),
                loginButtonBitmap.getHeight()
        );

        loginButtonParams.gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The login button is centred across the container and starts at 1080 * 0.53 = 572 px with
        // a touch scale of 1080, below both fields.
        loginButtonParams.topMargin = (int) (activity.getTouchScaleX() * 0.53);

        loginButton.setLayoutParams(loginButtonParams);
        loginContainer.addView(loginButton);

        // The login container goes in first, making it the top row of the scroll content.
        pointFrame.addView(loginContainer);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();

                // Checks run in a fixed order and only the first failure shows: both empty, mail
                // empty, name empty, then mail format; so an empty name with a malformed mail
                // reports the empty name.
                String mail = String.valueOf(mailInput.getText());
                String nameKana = String.valueOf(nameInput.getText());

                // If mail & name are empty
                if (
                        mail.equals("") && nameKana.equals("")
                ) {
                    String title = getString(R.string.dialog_error_title);
                    String message = getString(R.string.point_mail_name_null);
                    String btnLabel = getString(R.string.dialog_button_close);

                    activity.showAlertDialog(title, message, btnLabel);

                } else if ( // If mail is empty
                             mail.equals("")
                ) {
                    String title = getString(R.string.dialog_error_title);
                    String message = getString(R.string.point_mail_null);
                    String btnLabel = getString(R.string.dialog_button_close);

                    activity.showAlertDialog(title, message, btnLabel);

                } else if ( // If name is empty
                             nameKana.equals("")
                ) {
                    String title = getString(R.string.dialog_error_title);
                    String message = getString(R.string.point_name_null);
                    String btnLabel = getString(R.string.dialog_button_close);

                    activity.showAlertDialog(title, message, btnLabel);
                } else if (!activity.isValidEmail(mail)) {
                    String title = getString(R.string.dialog_error_title);
                    String message = getString(R.string.point_chek_format_mail);
                    String btnLabel = getString(R.string.dialog_button_close);

                    activity.showAlertDialog(title, message, btnLabel);
                } else {
                    // Both fields are sent as typed, with no trimming; the loading dialog stays
                    // open until the activity's handling of this request closes it.
                    params.putString("mail_address", mail);
                    params.putString("name_kana", nameKana);

                    activity.showLoadingDialog(true);
                    activity.handleRequest("GET_POINT_REQUEST_START", null, params);
                }
            }
        });

        // Horizontol line
        FrameLayout separator = new FrameLayout(getActivity());

        // A full-width line one pixel high between the login card and the barcode.
        FrameLayout.LayoutParams separatorParams = new FrameLayout.LayoutParams(
                (int) activity.getTouchScaleX(),
                1
        );

        separator.setBackgroundColor(Color.parseColor("#c8c7cc"));

        separator.setLayoutParams(separatorParams);

        pointFrame.addView(separator);


        //barcode
        FrameLayout barcodeFrame = new FrameLayout(getActivity());

        // The white barcode row is a quarter of the touch-scale width high, so the barcode image
        // (0.15 of that width) is centred with space above and below.
        FrameLayout.LayoutParams barcodeFrameParams = new FrameLayout.LayoutParams(
                (int) activity.getTouchScaleX(),
                (int) (activity.getTouchScaleX() * 0.25)
        );

        barcodeFrame.setLayoutParams(barcodeFrameParams);
        barcodeFrame.setBackgroundColor(Color.WHITE);

        // Barcode content is the member-type prefix with all spaces removed, followed by the
        // member ID; for prefix "AB 1" and ID 234 it is "AB1234".
        String text = RootActivityImpl.memberType2.getPrefix().replaceAll(" ", "");

        text += RootActivityImpl.memberInfo.getMemberId();

        ImageView imgView = new ImageView(getActivity());

        // キャラセット指定バーコード
        Bitmap bmp;
        try {

            BarcodeFormat type;

            // The activity's EAN-13 flag wins over the configured type; otherwise the config value
            // picks the format.
            if (!activity.useEan13Barcode) {

                switch (barcodeType) {
                    case "0":
                        type = BarcodeFormat.CODE_128;
                        break;
                    case "1":
                        type = BarcodeFormat.EAN_13;
                        break;
                    case "2":
                        type = BarcodeFormat.CODABAR;
                        // Only CODABAR content is changed here; the other formats encode the text
                        // as built above.
                        text = fixBarcodeValue(text);
                        break;
                    case "3":
                        type = BarcodeFormat.CODE_39;
                        break;
                    default:
                        type = BarcodeFormat.CODE_128;
                        break;
                }
            } else {
                type = BarcodeFormat.EAN_13;
            }
            // A null bitmap means the writer rejected the content for the chosen format, for
            // example letters in EAN-13, so the same text is tried again as CODE_128.
            bmp = createBarcodeBitmap(text, type, 1450, 250);
            if (bmp == null) {
                bmp = createBarcodeBitmap(text, BarcodeFormat.CODE_128, 1450, 250);
            }
            imgView.setImageBitmap(bmp);
        } catch (WriterException writerException) {

        }

        // The bitmap is rendered at 1450x250 and then shown in a view of touch-scale width by 0.15
        // of it, so the ImageView rescales it to fit.
        FrameLayout.LayoutParams barcodeImageParams = new FrameLayout.LayoutParams(
                (int) activity.getTouchScaleX(),
                (int) ((activity.getTouchScaleX() * 0.15))
        );

        barcodeImageParams.gravity = (Gravity.CENTER);

        imgView.setLayoutParams(barcodeImageParams);

        barcodeFrame.addView(imgView);

        barcodeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this flag every tap would stack another dialog on top of the first.
                if (!dialogShown) {
                    // ダイアログフラグメントの表示
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                    pointSystemDialog = PointSystemDialog.newInstance();

                    Bundle args = new Bundle();
                    args.putString("TYPE", "POINT_SYSTEM");
                    pointSystemDialog.setArguments(args);

                    pointSystemDialog.show(ft, "Tag");

                    dialogShown = true;
                }
            }
        });

        pointFrame.addView(barcodeFrame);

        //Horizontol line
        FrameLayout secondSeparator = new FrameLayout(getActivity());

        FrameLayout.LayoutParams secondSeparatorParams = new FrameLayout.LayoutParams(
                (int) activity.getTouchScaleX(),
                1
        );

        secondSeparator.setBackgroundColor(Color.parseColor("#c8c7cc"));

        secondSeparator.setLayoutParams(secondSeparatorParams);

        pointFrame.addView(secondSeparator);

        // New registration button Frame
        FrameLayout newUserFrame = new FrameLayout(getActivity());

        // inScaled false tells BitmapFactory not to scale the image for screen density, so only
        // the touch-scale step below changes its size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;

        String newUserPath = AppPreferences.getInstance(this.activity.getApplicationContext()).getUrlCommon()
                +
                "point/point_btn_new-user.png";

        Bitmap newUserBitmap = AssetBitmapLoader.loadBitmapWithOptions(newUserPath, opts);
        if (activity.getTouchScaleZ() != 1.0f) {
            newUserBitmap = BitmapScaler.scale(newUserBitmap, (newUserBitmap.getWidth() * activity.getTouchScaleZ()), (newUserBitmap.getHeight() * activity.getTouchScaleZ()));
        }

        newUserButton = new ImageView(getActivity());
        newUserButton.setImageBitmap(newUserBitmap);

        FrameLayout.LayoutParams newUserParams = new FrameLayout.LayoutParams(
                newUserBitmap.getWidth(),
                newUserBitmap.getHeight()
        );

        newUserParams.gravity = (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The new-user button gets its own full-width row, centred, with a small top gap of 0.05
        // of the touch-scale width.
        newUserParams.topMargin = (int) (activity.getTouchScaleX() * 0.05);

        newUserButton.setLayoutParams(newUserParams);
        newUserFrame.addView(newUserButton);
        pointFrame.addView(newUserFrame);

        newUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();

                // The MOVE_URL comes from the activity's newUserUrl and is opened through the
                // fragment listener's "move_web" move; ACCESS "1" is passed along with it.
                params.putString("MOVE_URL", activity.newUserUrl);
                params.putString("ACCESS", "1");

                fragmentListener.onMoveRequest(fragmentName, "move_web", params);
            }
        });

        // About button: ポイント詳細
        FrameLayout aboutFrame = new FrameLayout(getActivity());

        File aboutFile = new File(AppPreferences.getInstance(this.activity.getApplicationContext()).getUrlCommon()
                +
                "point/point_btn_about.png");

        Bitmap aboutBitmap = AssetBitmapLoader.loadBitmap(aboutFile.getAbsolutePath());
        if (activity.getTouchScaleZ() != 1.0f) {
            aboutBitmap = BitmapScaler.scale(aboutBitmap, (aboutBitmap.getWidth() * activity.getTouchScaleZ()), (aboutBitmap.getHeight() * activity.getTouchScaleZ()));
        }

        aboutButton = new ImageView(getActivity());
        aboutButton.setImageBitmap(aboutBitmap);

        FrameLayout.LayoutParams aboutParams = new FrameLayout.LayoutParams(
                aboutBitmap.getWidth(),
                aboutBitmap.getHeight()
        );

        // The about button sits top-right and the history button later sits top-left of the same
        // frame, so both share one row.
        aboutParams.gravity = (Gravity.TOP | Gravity.RIGHT);
        aboutParams.topMargin = (int) (activity.getTouchScaleX() * 0.03);
        aboutParams.rightMargin = (int) (activity.getTouchScaleX() * 0.045);
        // layoutScale here includes the zoom level, so the space under the buttons grows with
        // zoom.
        aboutParams.bottomMargin = (int) (150f * layoutScale);

        aboutButton.setLayoutParams(aboutParams);
        aboutFrame.addView(aboutButton);
        pointFrame.addView(aboutFrame);

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();

                params.putString("MOVE_URL", activity.cardExpiry);
                params.putString("ACCESS", "1");

                fragmentListener.onMoveRequest(fragmentName, "move_web", params);
            }
        });

        File historyFile = new File(AppPreferences.getInstance(this.activity.getApplicationContext()).getUrlCommon()
                +
                "point/point_btn_history.png");

        Bitmap historyBitmap = AssetBitmapLoader.loadBitmap(historyFile.getAbsolutePath());
        if (activity.getTouchScaleZ() != 1.0f) {
            historyBitmap = BitmapScaler.scale(historyBitmap, (historyBitmap.getWidth() * activity.getTouchScaleZ()), (historyBitmap.getHeight() * activity.getTouchScaleZ()));
        }

        // The aboutButton field is pointed at the new history view, so after the build it refers
        // to the history button and no longer to the about button.
        aboutButton = new ImageView(getActivity());
        aboutButton.setImageBitmap(historyBitmap);

        FrameLayout.LayoutParams historyParams = new FrameLayout.LayoutParams(
                historyBitmap.getWidth(),
                historyBitmap.getHeight()
        );

        // The same top and bottom margins as the about button keep the two buttons level and give
        // the row the same height.
        historyParams.gravity = (Gravity.LEFT | Gravity.TOP);
        historyParams.topMargin = (int) (activity.getTouchScaleX() * 0.03);
        historyParams.leftMargin = (int) (activity.getTouchScaleX() * 0.045);
        historyParams.bottomMargin = (int) (150f * layoutScale);

        aboutButton.setLayoutParams(historyParams);
        aboutFrame.addView(aboutButton);

        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();

                // Unlike the other two web buttons, this move sends only MOVE_URL (the activity's
                // cardNumber) and no ACCESS value.
                params.putString("MOVE_URL", activity.cardNumber);

                fragmentListener.onMoveRequest(fragmentName, "move_web", params);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Nulling rootView makes a later onCreateView build a new tree, and makes a build still
        // posted from run skip buildLayout and only hide the dialog.
        if (this.rootView != null) {
            this.rootView.removeAllViews();

            this.rootView = null;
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
        if(activity!=null){
            activity.clearPendingFlag();
            // Each time the screen comes back the activity's pending flag is cleared and its retry
            // count is set to 2.
            activity.callRetryCount = 2;
            if (activity.headerBar != null) {
                // A non-negative index shows that configured header button; a negative one falls
                // back to default 0 on the left and default 2 on the right.
                if (leftButtonIndex >= 0) {
                    this.activity.headerBar.setButton(leftButtonIndex, NavigationFragment.LEFT);
                    this.activity.headerBar.setButtonListener(leftButtonIndex, NavigationFragment.LEFT);
                } else {
                    this.activity.headerBar.setLeftButtonDefault(0);
                    this.activity.headerBar.setLeftButtonListenerDefault(0);
                }
                if (rightButtonIndex >= 0) {
                    this.activity.headerBar.setButton(rightButtonIndex, NavigationFragment.RIGHT);
                    this.activity.headerBar.setButtonListener(rightButtonIndex, NavigationFragment.RIGHT);
                } else {
                    this.activity.headerBar.setRightButtonDefault(2);
                    this.activity.headerBar.setRightButtonListenerDefault(2);
                }
            }
            // The footer and visibility are updated only while the activity holds a detail
            // fragment.
            if (activity.detailFragment != null)  {
                this.activity.showNavigationFooter("POINT,", null);
                this.activity.setFragmentVisible(true);
            }

            //GAロガー
            AnalyticsTracker.track(activity.getAnalytics(), getString(R.string.ga_point), this.getClass().getName());
            //GAロガー終わり
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void run() {
        try {
            // Runs on the worker thread; the 400 ms wait gives the loading dialog time to appear
            // before the heavy build occupies the main thread.
            Thread.sleep(400);

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A screen left before the build only hides the loading dialog.
                    if (rootView == null) {
                        activity.showLoadingDialog(false);
                        return;
                    }
                    buildLayout();

                    activity.showLoadingDialog(false);

                    // The background data load starts only after the layout exists and only when
                    // the header bar is present.
                    if (activity != null && activity.headerBar != null) {
                        activity.loadDataInBackground(true);
                    }
                }
            });
        } catch (Exception e) {
            // nothing
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String filePath) {
    }

    /**
     * Renders content into a bitmap of black and white pixels; returns null for null content or
     * when the writer throws IllegalArgumentException, and lets WriterException reach the caller,
     * which shows no barcode.
     */
    private Bitmap createBarcodeBitmap(String content, BarcodeFormat format, int width, int height) throws WriterException {

        if (content == null) {
            return null;
        }
        // The hint map stays null for pure Latin-1 text, so the writer uses its default charset;
        // it is filled only when charsetFor returns UTF-8.
        Map<EncodeHintType, Object> hint = null;
        String encoding = charsetFor(content);
        if (encoding != null) {
            hint = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hint.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();

        BitMatrix result;
        try {
            // The width and height are requested sizes; the returned matrix sets the real bitmap
            // size, read just below.
            result = writer.encode(content, format, width, height, hint);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int matrixWidth = result.getWidth();
        int matrixHeight = result.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];

        for (int y = 0; y < matrixHeight; y++) {
            // Pixels are stored row by row: pixel (x, y) sits at y * matrixWidth + x.
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        // ARGB_8888 keeps the exact black and white values written into the array, one int per
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as one character is above 0xFF and null otherwise; "AB1234" returns
     * null, and an empty input returns null too.
     */
    private static String charsetFor(CharSequence input) {
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c > 0xFF) {
                // Non-ISO-Latin-1 characters present, need UTF-8 charset.
                return "UTF-8";
            }
        }
        return null;
    }

    // CODABAR needs a start and stop character in A-D
    private String fixBarcodeValue(String text) {

        // Needs a non-empty string: substring on an empty one throws. Each end is checked on its
        // own, and "A" is added only to the end that lacks a letter from A to D.
        String fixText = text;

        // The end is fixed first: "12345" becomes "12345A", then the start check makes it
        // "A12345A".
        if (!fixText.substring(fixText.length() - 1).matches("^[A-D]$")) {
            fixText = fixText + "A";
        }

        // A value already starting with a letter A to D keeps its start: "B123" becomes "B123A"
        // and gets no leading "A".
        if (!fixText.substring(0,1).matches("^[A-D]$")) {
            fixText = "A" + fixText;
        }

        return fixText;
    }
}
