/*
 * Builds a screen that lists six maintenance items for one car. Each row shows either a
 * placeholder icon or a stored date, and a tap on either opens a date dialog. onCreate reads the
 * car id and shows a loading dialog. onCreateView inflates an empty root and starts a thread whose
 * run method waits, then posts buildLayout to the main thread. buildLayout creates every view in
 * code and reads each date from AppPreferences under a key made of an item prefix plus the car id.
 * A tap sets isDialogOpen and shows DateDialogFragment with that key; refreshDate rereads a key,
 * switches the row between icon and date, and clears the flag.
 */
package app.maintenance;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;

import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.BitmapScaler;
import jp.gartador.sobaman.fragment.NavigationFragment;

/**
 * The fragment is also its own Runnable: onCreateView hands this object to a new Thread, and run()
 * posts the layout work back to the main looper. The fields below are shared by buildLayout,
 * refreshDate and the click listeners that buildLayout creates, so they are only meaningful after
 * buildLayout has run on the current root.
 */
public class MyCarMaintenanceHistoryFragment extends AbstractCommonFragment implements Runnable {
    /**
     * Car id taken from the CAR_ID argument, or the empty string when that argument is absent. It
     * is appended to every preference key, so each car reads and writes its own entries: with car
     * id 7 the washer row uses DATE_WASHER_MYCAR_7, while an empty id gives DATE_WASHER_MYCAR_
     * with nothing after the underscore.
     */
    String carId;
    Resources resources;
    /**
     * Host activity, cast in onCreate. Every scale factor, the loading dialog, the back action and
     * the navigation calls go through it, so the fragment has to be hosted by a RootActivityImpl
     * or that cast throws a ClassCastException.
     */
    RootActivityImpl rootActivity;
    /**
     * Display metrics of the host's resources; buildLayout uses them to turn dip values into
     * pixels, both for unit and for the body text's line spacing.
     */
    DisplayMetrics displayMetrics;

    /*******************************************
     * Layout
     *******************************************/
    RelativeLayout rootLayout;
    /**
     * Placeholder image for each row, shown while no date is stored for that item. buildLayout
     * assigns these fields and refreshDate toggles their visibility, so refreshDate depends on
     * buildLayout having run first on the current view.
     */
    ImageView washerIcon;
    ImageView wiperIcon;
    ImageView engineOilIcon;
    ImageView oilFilterIcon;
    ImageView batteryIcon;
    ImageView airFilterIcon;

    /**
     * Text view for each row that holds the stored date. It is paired with the icon of the same
     * item so that exactly one of the two is visible after each build or refresh, and its current
     * text is what a tap on it passes to the dialog as MAINTENANCE_DAY.
     */
    TextView washerDateView;
    TextView wiperDateView;
    TextView engineOilDateView;
    TextView oilFilterDateView;
    TextView batteryDateView;
    TextView airFilterDateView;

    /**
     * Pixel height of every item row, set once in onCreate from getTouchScaleX() and reused by all
     * six rows so they stay the same height.
     */
    int rowHeight;
    /**
     * Set by any row tap before the date dialog is shown, and checked at the top of every tap
     * handler. A second tap on the same row or on another one therefore opens nothing until
     * refreshDate sets the flag back to false.
     */
    public boolean isDialogOpen = false;

    /**
     * Kept public with no arguments because the fragment framework recreates fragments through
     * such a constructor; the car id and position arrive through getArguments() in onCreate
     * instead.
     */
    public MyCarMaintenanceHistoryFragment() {
    }

    /**
     * Creates the whole screen in code and appends it, top to bottom, to the LinearLayout inside
     * scrollView1: a header, the body text, the history button, a divider, then six rows with
     * their dividers. It must run on the main thread after rootLayout is inflated, which run()
     * arranges. Each call creates new views and reassigns the icon and date fields, so the fields
     * always point at the views from the most recent call.
     */
    public void buildLayout() {
        // All later addView calls append to this list, so the order of the blocks in this method
        // is the order on screen; moving a block here moves it on screen.
        LinearLayout linearLayout = ((ScrollView) rootLayout.findViewById(R.id.scrollView1)).findViewById(R.id.mycar_maintenance_history_frame);
        // one dip scaled by the activity's display factors
        int unit = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics) * rootActivity.getTouchScaleZ() / rootActivity.scale);

        // header
        FrameLayout v0_frame = new FrameLayout(getActivity());
        // Header height is 18% of getTouchScaleX(), truncated; for example 1080 gives 194.4, cast
        // to 194 px.
        LinearLayout.LayoutParams p0_layout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)(rootActivity.getTouchScaleX() * 0.18));
        v0_frame.setLayoutParams(p0_layout);

        // title label
        TextView lblTitle = new TextView(getActivity());
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the title both ways inside the header frame, independently of the close button
        // that sits at the end.
        p.gravity = Gravity.CENTER;
        lblTitle.setLayoutParams(p);
        // setTextSize(float) takes scaled pixels, so the 14 is multiplied by getTouchScaleZ()
        // before the platform applies the user's font scale; a factor of 1.5 gives 21 sp.
        lblTitle.setTextSize(14 * rootActivity.getTouchScaleZ());
        lblTitle.setTextColor(Color.rgb(0x22,0x22,0x22));
        lblTitle.setTypeface(Typeface.DEFAULT_BOLD);
        lblTitle.setText(getResources().getString(R.string.title_mycar_maintenance_history));
        v0_frame.addView(lblTitle);

        // close button
        File file = new File(AppPreferences.getInstance(getContext()).getUrlCommon() + "omiseapp/nav_icon_close.png");
        // The path is the getUrlCommon() prefix plus a fixed relative name; the loader receives
        // its absolute form.
        String path = file.getAbsolutePath();
        Bitmap closeBtnbitmap = AssetBitmapLoader.loadBitmap(path);
        // Scales only when the factor differs from 1.0, so the common case keeps the loaded bitmap
        // untouched. With a factor of 1.5, a 40 x 40 bitmap is scaled to 60 x 60. The same check
        // and scaling pattern is applied to every bitmap loaded in this method.
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            closeBtnbitmap = BitmapScaler.scaleBitmap(
                    closeBtnbitmap,
                    closeBtnbitmap.getWidth() * rootActivity.getTouchScaleZ(),
                    closeBtnbitmap.getHeight() * rootActivity.getTouchScaleZ()
            );
        }
        ImageView btnClose = new ImageView(getActivity());
        FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The close button sits at the end of the header, vertically centered, 9 units from the
        // edge, while the title stays centered in the same frame.
        p1.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        p1.rightMargin = unit * 9;
        btnClose.setLayoutParams(p1);
        btnClose.setImageBitmap(closeBtnbitmap);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the page_back action to the activity with no payload, tagged with
                // fragmentTag, which onCreate sets before this listener can fire.
                rootActivity.handleFragmentAction(fragmentTag, "page_back", null);
            }
        });
        v0_frame.addView(btnClose);

        //underline
        ImageView imageView0 = new ImageView(getActivity());
        FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        // A one-unit line pinned to the bottom of the header frame, drawn over the frame's lower
        // edge rather than added below it.
        p2.gravity = Gravity.BOTTOM;
        imageView0.setLayoutParams(p2);
        imageView0.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        v0_frame.addView(imageView0);

        // The header goes in first, so it is the topmost entry of the scrolling list.
        linearLayout.addView(v0_frame);

        //body text
        TextView lblBody = new TextView(getActivity());
        LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        p3.gravity = Gravity.CENTER_HORIZONTAL;
        // Full width, 24 units below the header, with 20 units of padding on each side so the text
        // wraps inside that inset.
        p3.topMargin = unit * 24;
        lblBody.setLayoutParams(p3);
        lblBody.setTextSize(14 * rootActivity.getTouchScaleZ());
        lblBody.setTextColor(Color.rgb(0x22,0x22,0x22));
        lblBody.setPadding(unit * 20,0,unit * 20,0);
        lblBody.setTypeface(Typeface.DEFAULT);
        // Uses the plain 6 dip without the touch factors in unit, so this spacing follows display
        // density only.
        lblBody.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, displayMetrics), 1);
        lblBody.setText(getResources().getString(R.string.text_body_mycar_maintenance_history));
        linearLayout.addView(lblBody);

        // history button
        File histButton = new File(AppPreferences.getInstance(getContext()).getUrlCommon() + "gnote/history_button.png");
        String histButtonPath = histButton.getAbsolutePath();
        // The history button image comes from the same getUrlCommon() prefix as the close button.
        Bitmap histButtonBitmap = AssetBitmapLoader.loadBitmap(histButtonPath);
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            histButtonBitmap = BitmapScaler.scaleBitmap(
                    histButtonBitmap,
                    histButtonBitmap.getWidth() * rootActivity.getTouchScaleZ(),
                    histButtonBitmap.getHeight() * rootActivity.getTouchScaleZ()
            );
        }

        // Read after scaling, so it matches what is drawn. Each row's status frame uses this
        // number as its exact width; for example a 120 px bitmap at factor 1.5 becomes 180 px, and
        // so does every status column.
        int histButtonWidth = histButtonBitmap.getWidth();
        ImageView btnHist = new ImageView(getActivity());
        LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // RIGHT and END are combined, so the button is placed at the right edge of the list.
        p4.gravity = Gravity.RIGHT|Gravity.END;
        // Right-aligned with the same 10 * unit margin as each row's status column. Since both share
        // this width, the button sits directly above those columns.
        p4.rightMargin = unit * 10;
        // 32 units of space separate the body text from the history button.
        p4.topMargin = unit * 32;
        btnHist.setLayoutParams(p4);
        btnHist.setImageBitmap(histButtonBitmap);
        btnHist.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        linearLayout.addView(btnHist);

        //underline
        ImageView imageView1 = new ImageView(getActivity());
        LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        // Divider 5 units below the history button, opening the first row.
        p5.topMargin = unit * 5;
        imageView1.setLayoutParams(p5);
        imageView1.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView1);


        // sub row
        // 1. Washer
        FrameLayout frameLayout0 = new FrameLayout(getActivity());
        // Every row frame has the fixed height rowHeight and a white background, which stands out
        // against the light grey root background set in onCreateView.
        LinearLayout.LayoutParams p7 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight);
        frameLayout0.setLayoutParams(p7);
        frameLayout0.setBackgroundColor(Color.rgb(0xFF,0xFF,0xFF));

        // Row icons come from the getUrlCommonCommon() prefix, while the close button, history
        // button and placeholder images use getUrlCommon().
        File folderFile1 = new File(AppPreferences.getInstance(getContext()).getUrlCommonCommon() + "gnote/icon-washer.png");
        String icFolderPath1 = folderFile1.getAbsolutePath();
        Bitmap icWasherBitmap = AssetBitmapLoader.loadBitmap(icFolderPath1);
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            icWasherBitmap = BitmapScaler.scaleBitmap(
                    icWasherBitmap,
                    icWasherBitmap.getWidth() * rootActivity.getTouchScaleZ(),
                    icWasherBitmap.getHeight() * rootActivity.getTouchScaleZ()
            );
        }
        ImageView imageView2 = new ImageView(getActivity());
        FrameLayout.LayoutParams p8 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The icon starts 10 units from the left and is vertically centered; the label's left
        // margin below is computed from this margin and the icon's scaled width.
        p8.leftMargin = unit * 10;
        p8.gravity = Gravity.CENTER_VERTICAL;
        imageView2.setLayoutParams(p8);
        imageView2.setImageBitmap(icWasherBitmap);
        frameLayout0.addView(imageView2);

        TextView textView0 = new TextView(getActivity());
        FrameLayout.LayoutParams p9 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the label past the icon: the icon's margin, the icon's width, then a 5 * unit gap.
        // For example, unit = 3 and a 60 px icon give 30 + 60 + 15 = 105 px.
        p9.leftMargin = unit * 10 + icWasherBitmap.getWidth() + unit * 5;
        p9.gravity = Gravity.CENTER_VERTICAL;
        textView0.setLayoutParams(p9);
        textView0.setTextSize(12 * rootActivity.getTouchScaleZ());
        textView0.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        textView0.setTypeface(Typeface.DEFAULT_BOLD);
        textView0.setText(getResources().getString(R.string.text_washer_service_mycar));
        frameLayout0.addView(textView0);


        FrameLayout frameLayout2 = new FrameLayout(getActivity());
        // The status column is exactly histButtonWidth wide, 10 units from the right edge and
        // vertically centered. The placeholder icon and the date text both sit centered inside it,
        // and only one of them is visible at a time.
        FrameLayout.LayoutParams p11 = new FrameLayout.LayoutParams
                (histButtonWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        p11.rightMargin = unit * 10;
        p11.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        frameLayout2.setLayoutParams(p11);


        // Shared by all six rows: each row loads and scales its own copy of the placeholder bitmap
        // from this path.
        File unregisteredIconFile = new File(AppPreferences.getInstance(getContext()).getUrlCommon() + "gnote/history_unregistered.png");
        washerIcon = new ImageView(getActivity());
        FrameLayout.LayoutParams p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        washerIcon.setLayoutParams(p10);
        // The placeholder is scaled by the same factor as every other image, so its size tracks
        // the icons in the rows.
        Bitmap bm = AssetBitmapLoader.loadBitmap(unregisteredIconFile.getAbsolutePath());
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            bm = BitmapScaler.scaleBitmap(
                    bm,
                    bm.getWidth() * rootActivity.getTouchScaleZ(),
                    bm.getHeight() * rootActivity.getTouchScaleZ());
        }
        washerIcon.setImageBitmap(bm);
        washerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second dialog: the flag stays true until refreshDate runs, so
                // any tap that arrives in between is ignored.
                if (isDialogOpen) return;
                isDialogOpen = true;

                // The activity is fetched at tap time, and the dialog is added through the
                // activity's support fragment manager rather than this fragment's child manager.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                // The key is the same string this row reads from AppPreferences below, so the
                // dialog and refreshDate work on the same entry. A tap on the placeholder sends no
                // MAINTENANCE_DAY, which is the one difference from the date text's tap handler.
                args.putString("KEY_VALUE", "DATE_WASHER_MYCAR_" + carId);
                dlg.setArguments(args);
                // show(transaction, tag) adds the dialog under the tag Tag and commits the given
                // transaction; every row in this method uses that same tag.
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout2.addView(washerIcon);

        washerDateView = new TextView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        washerDateView.setLayoutParams(p10);
        washerDateView.setTextSize(13 * rootActivity.getTouchScaleZ());
        washerDateView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        washerDateView.setTypeface(Typeface.DEFAULT_BOLD);
        washerDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                args.putString("KEY_VALUE", "DATE_WASHER_MYCAR_" + carId);
                // Passes the text now shown, which is the stored date written into this view by
                // buildLayout or refreshDate.
                args.putString("MAINTENANCE_DAY", washerDateView.getText().toString());
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        // Both children are added to the same centered frame, so whichever one is visible occupies
        // the same spot.
        frameLayout2.addView(washerDateView);

        frameLayout0.addView(frameLayout2);

        // Reads the washer date with getDataFor, the same getter refreshDate uses for the
        // DATE_WASHER_MYCAR prefix, so the two have to change together. An empty result means
        // nothing is stored: the placeholder shows and the date view is GONE, so it takes no space
        // in the column.
        String washerDate = AppPreferences.getInstance(getContext()).getDataFor("DATE_WASHER_MYCAR_" + carId);
        if(washerDate.equals("")) {
            washerIcon.setVisibility(View.VISIBLE);
            washerDateView.setVisibility(View.GONE);
        } else {
            washerIcon.setVisibility(View.GONE);
            washerDateView.setText(washerDate);
            washerDateView.setVisibility(View.VISIBLE);
        }

        // The row is added after its visibility has been set, so it first appears already showing
        // its placeholder or its date.
        linearLayout.addView(frameLayout0);

        //underline
        ImageView imageView3 = new ImageView(getActivity());
        // Each row is closed by a divider flush under it. A second divider 5 * unit lower opens the
        // next row, leaving a gap between the two lines.
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        imageView3.setLayoutParams(p5);
        imageView3.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView3);

        //underline
        ImageView imageView4 = new ImageView(getActivity());
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        p5.topMargin = unit * 5;
        imageView4.setLayoutParams(p5);
        imageView4.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView4);

        // 2. Replacing the wiper
        FrameLayout frameLayout1 = new FrameLayout(getActivity());
        // Second row, built the same way as the first: fixed rowHeight, white background, then
        // icon, label and status column.
        p7 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight);
        frameLayout1.setLayoutParams(p7);
        frameLayout1.setBackgroundColor(Color.rgb(0xFF,0xFF,0xFF));

        File folderFile2 = new File(AppPreferences.getInstance(getContext()).getUrlCommonCommon() + "gnote/icon-wiper.png");
        String icFolderPath2 = folderFile2.getAbsolutePath();
        Bitmap icWiperBitmap = AssetBitmapLoader.loadBitmap(icFolderPath2);
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            icWiperBitmap = BitmapScaler.scaleBitmap(
                    icWiperBitmap,
                    icWiperBitmap.getWidth() * rootActivity.getTouchScaleZ(),
                    icWiperBitmap.getHeight() * rootActivity.getTouchScaleZ()
        );
        }

        imageView2 = new ImageView(getActivity());
        p8 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p8.leftMargin = unit * 10;
        p8.gravity = Gravity.CENTER_VERTICAL;
        imageView2.setLayoutParams(p8);
        imageView2.setImageBitmap(icWiperBitmap);
        frameLayout1.addView(imageView2);

        textView0 = new TextView(getActivity());
        p9 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same label offset as the first row, computed from this row's own icon width, so labels
        // line up only when the icons have the same width.
        p9.leftMargin = unit * 10 + icWiperBitmap.getWidth() + unit * 5;
        p9.gravity = Gravity.CENTER_VERTICAL;
        textView0.setLayoutParams(p9);
        textView0.setTextSize(12 * rootActivity.getTouchScaleZ());
        textView0.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        textView0.setTypeface(Typeface.DEFAULT_BOLD);
        textView0.setText(getResources().getString(R.string.text_wiper_service_mycar));
        frameLayout1.addView(textView0);


        FrameLayout frameLayout3 = new FrameLayout(getActivity());
        // Same width and margin as the other status columns, which keeps all six columns aligned
        // under the history button.
        p11 = new FrameLayout.LayoutParams
                (histButtonWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        p11.rightMargin = unit * 10;
        p11.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        frameLayout3.setLayoutParams(p11);

        wiperIcon = new ImageView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        wiperIcon.setLayoutParams(p10);
        bm = AssetBitmapLoader.loadBitmap(unregisteredIconFile.getAbsolutePath());
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            bm = BitmapScaler.scaleBitmap(
                    bm,
                    bm.getWidth() * rootActivity.getTouchScaleZ(),
                    bm.getHeight() * rootActivity.getTouchScaleZ());
        }
        wiperIcon.setImageBitmap(bm);
        wiperIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                // Wiper key, DATE_WIPER_MYCAR_ plus the car id; it matches the DATE_WIPER_MYCAR
                // branch of refreshDate.
                args.putString("KEY_VALUE", "DATE_WIPER_MYCAR_" + carId);
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout3.addView(wiperIcon);

        wiperDateView = new TextView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        wiperDateView.setLayoutParams(p10);
        wiperDateView.setTextSize(13 * rootActivity.getTouchScaleZ());
        wiperDateView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        wiperDateView.setTypeface(Typeface.DEFAULT_BOLD);
        wiperDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                args.putString("KEY_VALUE", "DATE_WIPER_MYCAR_" + carId);
                // Passes the currently shown wiper date to the dialog.
                args.putString("MAINTENANCE_DAY", wiperDateView.getText().toString());
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout3.addView(wiperDateView);

        frameLayout1.addView(frameLayout3);

        // The wiper date is read with getDataValue, and refreshDate uses the same getter for this
        // prefix; changing one without the other would let the initial state and the refreshed
        // state come from different reads.
        String wiperDate = AppPreferences.getInstance(getContext()).getDataValue("DATE_WIPER_MYCAR_" + carId);
        if(wiperDate.equals("")) {
            wiperIcon.setVisibility(View.VISIBLE);
            wiperDateView.setVisibility(View.GONE);
        } else {
            wiperIcon.setVisibility(View.GONE);
            wiperDateView.setText(wiperDate);
            wiperDateView.setVisibility(View.VISIBLE);
        }

        linearLayout.addView(frameLayout1);

        //underline
        ImageView imageView5 = new ImageView(getActivity());
        // Closing divider of the wiper row, flush under it with no top margin.
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        imageView5.setLayoutParams(p5);
        imageView5.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView5);

        //underline
        ImageView imageView6 = new ImageView(getActivity());
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        // Opening divider of the next row, 5 units below the closing one.
        p5.topMargin = unit * 5;
        imageView6.setLayoutParams(p5);
        imageView6.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView6);

        // 3-1. Change engine oil
        FrameLayout frameLayout4 = new FrameLayout(getActivity());
        // Third row, for engine oil, with the same structure and sizes as the rows above.
        p7 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight);
        frameLayout4.setLayoutParams(p7);
        frameLayout4.setBackgroundColor(Color.rgb(0xFF,0xFF,0xFF));

        File folderFile3 = new File(AppPreferences.getInstance(getContext()).getUrlCommonCommon() + "gnote/icon-engineoil.png");
        String icFolderPath3 = folderFile3.getAbsolutePath();
        Bitmap icEngineOilBitmap = AssetBitmapLoader.loadBitmap(icFolderPath3);
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            icEngineOilBitmap = BitmapScaler.scaleBitmap(
                    icEngineOilBitmap,
                    icEngineOilBitmap.getWidth() * rootActivity.getTouchScaleZ(),
                    icEngineOilBitmap.getHeight() * rootActivity.getTouchScaleZ()
            );
        }

        imageView2 = new ImageView(getActivity());
        p8 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p8.leftMargin = unit * 10;
        p8.gravity = Gravity.CENTER_VERTICAL;
        imageView2.setLayoutParams(p8);
        imageView2.setImageBitmap(icEngineOilBitmap);
        frameLayout4.addView(imageView2);

        textView0 = new TextView(getActivity());
        p9 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p9.leftMargin = unit * 10 + icEngineOilBitmap.getWidth() + unit * 5;
        p9.gravity = Gravity.CENTER_VERTICAL;
        textView0.setLayoutParams(p9);
        textView0.setTextSize(12 * rootActivity.getTouchScaleZ());
        textView0.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        textView0.setTypeface(Typeface.DEFAULT_BOLD);
        textView0.setText(getResources().getString(R.string.text_engineoil_service_mycar));
        frameLayout4.addView(textView0);


        FrameLayout frameLayout5 = new FrameLayout(getActivity());
        p11 = new FrameLayout.LayoutParams
                (histButtonWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        p11.rightMargin = unit * 10;
        p11.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        frameLayout5.setLayoutParams(p11);

        engineOilIcon = new ImageView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        engineOilIcon.setLayoutParams(p10);
        bm = AssetBitmapLoader.loadBitmap(unregisteredIconFile.getAbsolutePath());
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            bm = BitmapScaler.scaleBitmap(
                    bm,
                    bm.getWidth() * rootActivity.getTouchScaleZ(),
                    bm.getHeight() * rootActivity.getTouchScaleZ());
        }
        engineOilIcon.setImageBitmap(bm);
        engineOilIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                // Engine oil key, DATE_ENGINE_OIL_MYCAR_ plus the car id.
                args.putString("KEY_VALUE", "DATE_ENGINE_OIL_MYCAR_" + carId);
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout5.addView(engineOilIcon);

        engineOilDateView = new TextView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        engineOilDateView.setLayoutParams(p10);
        engineOilDateView.setTextSize(13 * rootActivity.getTouchScaleZ());
        engineOilDateView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        engineOilDateView.setTypeface(Typeface.DEFAULT_BOLD);
        engineOilDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                args.putString("KEY_VALUE", "DATE_ENGINE_OIL_MYCAR_" + carId);
                args.putString("MAINTENANCE_DAY", engineOilDateView.getText().toString());
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout5.addView(engineOilDateView);

        frameLayout4.addView(frameLayout5);

        // The engine oil date is read with getValueFor, the same getter as in refreshDate's engine
        // oil branch.
        String engineOilDate= AppPreferences.getInstance(getContext()).getValueFor("DATE_ENGINE_OIL_MYCAR_" + carId);
        if(engineOilDate.equals("")) {
            engineOilIcon.setVisibility(View.VISIBLE);
            engineOilDateView.setVisibility(View.GONE);
        } else {
            engineOilIcon.setVisibility(View.GONE);
            engineOilDateView.setText(engineOilDate);
            engineOilDateView.setVisibility(View.VISIBLE);
        }

        linearLayout.addView(frameLayout4);

        //underline
        ImageView imageView7 = new ImageView(getActivity());
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        imageView7.setLayoutParams(p5);
        imageView7.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView7);

        //underline
        ImageView imageView8 = new ImageView(getActivity());
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        p5.topMargin = unit * 5;
        imageView8.setLayoutParams(p5);
        imageView8.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView8);

        // 3-2. Change oil filters
        FrameLayout frameLayout6 = new FrameLayout(getActivity());
        // Fourth row, for the oil filter.
        p7 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight);
        frameLayout6.setLayoutParams(p7);
        frameLayout6.setBackgroundColor(Color.rgb(0xFF,0xFF,0xFF));

        File folderFile4 = new File(AppPreferences.getInstance(getContext()).getUrlCommonCommon() + "gnote/icon-oilfilter.png");
        String icFolderPath4 = folderFile4.getAbsolutePath();
        Bitmap icOilFilterBitmap = AssetBitmapLoader.loadBitmap(icFolderPath4);
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            icOilFilterBitmap = BitmapScaler.scaleBitmap(
                    icOilFilterBitmap,
                    icOilFilterBitmap.getWidth() * rootActivity.getTouchScaleZ(),
                    icOilFilterBitmap.getHeight() * rootActivity.getTouchScaleZ()
            );
        }

        imageView2 = new ImageView(getActivity());
        p8 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p8.leftMargin = unit * 10;
        p8.gravity = Gravity.CENTER_VERTICAL;
        imageView2.setLayoutParams(p8);
        imageView2.setImageBitmap(icOilFilterBitmap);
        frameLayout6.addView(imageView2);

        textView0 = new TextView(getActivity());
        p9 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p9.leftMargin = unit * 10 + icOilFilterBitmap.getWidth() + unit * 5;
        p9.gravity = Gravity.CENTER_VERTICAL;
        textView0.setLayoutParams(p9);
        textView0.setTextSize(12 * rootActivity.getTouchScaleZ());
        textView0.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        textView0.setTypeface(Typeface.DEFAULT_BOLD);
        textView0.setText(getResources().getString(R.string.text_oilfilter_service_mycar));
        frameLayout6.addView(textView0);


        FrameLayout frameLayout7 = new FrameLayout(getActivity());
        p11 = new FrameLayout.LayoutParams
                (histButtonWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        p11.rightMargin = unit * 10;
        p11.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        frameLayout7.setLayoutParams(p11);

        oilFilterIcon = new ImageView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        oilFilterIcon.setLayoutParams(p10);
        bm = AssetBitmapLoader.loadBitmap(unregisteredIconFile.getAbsolutePath());
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            bm = BitmapScaler.scaleBitmap(
                    bm,
                    bm.getWidth() * rootActivity.getTouchScaleZ(),
                    bm.getHeight() * rootActivity.getTouchScaleZ());
        }
        oilFilterIcon.setImageBitmap(bm);
        oilFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                // Oil filter key, DATE_OIL_FILTER_MYCAR_ plus the car id; its prefix does not
                // overlap with the engine oil prefix, so refreshDate can tell them apart.
                args.putString("KEY_VALUE", "DATE_OIL_FILTER_MYCAR_" + carId);
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout7.addView(oilFilterIcon);

        oilFilterDateView = new TextView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        oilFilterDateView.setLayoutParams(p10);
        oilFilterDateView.setTextSize(13 * rootActivity.getTouchScaleZ());
        oilFilterDateView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        oilFilterDateView.setTypeface(Typeface.DEFAULT_BOLD);
        oilFilterDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                args.putString("KEY_VALUE", "DATE_OIL_FILTER_MYCAR_" + carId);
                args.putString("MAINTENANCE_DAY", oilFilterDateView.getText().toString());
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout7.addView(oilFilterDateView);

        frameLayout6.addView(frameLayout7);

        // The oil filter date is read with getDataAt, the same getter as in refreshDate's oil
        // filter branch.
        String oilFilterDate= AppPreferences.getInstance(getContext()).getDataAt("DATE_OIL_FILTER_MYCAR_" + carId);
        if(oilFilterDate.equals("")) {
            oilFilterIcon.setVisibility(View.VISIBLE);
            oilFilterDateView.setVisibility(View.GONE);
        } else {
            oilFilterIcon.setVisibility(View.GONE);
            oilFilterDateView.setText(oilFilterDate);
            oilFilterDateView.setVisibility(View.VISIBLE);
        }

        linearLayout.addView(frameLayout6);

        //underline
        ImageView imageView9 = new ImageView(getActivity());
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        imageView9.setLayoutParams(p5);
        imageView9.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView9);

        //underline
        ImageView imageView10 = new ImageView(getActivity());
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        p5.topMargin = unit * 5;
        imageView10.setLayoutParams(p5);
        imageView10.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView10);

        // 3-3. Replace the battery
        FrameLayout frameLayout8 = new FrameLayout(getActivity());
        // Fifth row, for the battery.
        p7 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight);
        frameLayout8.setLayoutParams(p7);
        frameLayout8.setBackgroundColor(Color.rgb(0xFF,0xFF,0xFF));

        File folderFile5 = new File(AppPreferences.getInstance(getContext()).getUrlCommonCommon() + "gnote/icon-battery.png");
        String icFolderPath5 = folderFile5.getAbsolutePath();
        Bitmap icBatteryBitmap = AssetBitmapLoader.loadBitmap(icFolderPath5);
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            icBatteryBitmap = BitmapScaler.scaleBitmap(
                    icBatteryBitmap,
                    icBatteryBitmap.getWidth() * rootActivity.getTouchScaleZ(),
                    icBatteryBitmap.getHeight() * rootActivity.getTouchScaleZ()
            );
        }

        imageView2 = new ImageView(getActivity());
        p8 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p8.leftMargin = unit * 10;
        p8.gravity = Gravity.CENTER_VERTICAL;
        imageView2.setLayoutParams(p8);
        imageView2.setImageBitmap(icBatteryBitmap);
        frameLayout8.addView(imageView2);

        textView0 = new TextView(getActivity());
        p9 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p9.leftMargin = unit * 10 + icBatteryBitmap.getWidth() + unit * 5;
        p9.gravity = Gravity.CENTER_VERTICAL;
        textView0.setLayoutParams(p9);
        textView0.setTextSize(12 * rootActivity.getTouchScaleZ());
        textView0.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        textView0.setTypeface(Typeface.DEFAULT_BOLD);
        textView0.setText(getResources().getString(R.string.text_battery_service_mycar));
        frameLayout8.addView(textView0);


        FrameLayout frameLayout9 = new FrameLayout(getActivity());
        p11 = new FrameLayout.LayoutParams
                (histButtonWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        p11.rightMargin = unit * 10;
        p11.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        frameLayout9.setLayoutParams(p11);

        batteryIcon = new ImageView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        batteryIcon.setLayoutParams(p10);
        bm = AssetBitmapLoader.loadBitmap(unregisteredIconFile.getAbsolutePath());
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            bm = BitmapScaler.scaleBitmap(
                    bm,
                    bm.getWidth() * rootActivity.getTouchScaleZ(),
                    bm.getHeight() * rootActivity.getTouchScaleZ());
        }
        batteryIcon.setImageBitmap(bm);
        batteryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                // Battery key, DATE_BATTERY_MYCAR_ plus the car id.
                args.putString("KEY_VALUE", "DATE_BATTERY_MYCAR_" + carId);
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout9.addView(batteryIcon);

        batteryDateView = new TextView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        batteryDateView.setLayoutParams(p10);
        batteryDateView.setTextSize(13 * rootActivity.getTouchScaleZ());
        batteryDateView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        batteryDateView.setTypeface(Typeface.DEFAULT_BOLD);
        batteryDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                args.putString("KEY_VALUE", "DATE_BATTERY_MYCAR_" + carId);
                args.putString("MAINTENANCE_DAY", batteryDateView.getText().toString());
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout9.addView(batteryDateView);

        frameLayout8.addView(frameLayout9);

        // The battery date is read with getTextValue, the same getter as in refreshDate's battery
        // branch.
        String batteryDate= AppPreferences.getInstance(getContext()).getTextValue("DATE_BATTERY_MYCAR_" + carId);
        if(batteryDate.equals("")) {
            batteryIcon.setVisibility(View.VISIBLE);
            batteryDateView.setVisibility(View.GONE);
        } else {
            batteryIcon.setVisibility(View.GONE);
            batteryDateView.setText(batteryDate);
            batteryDateView.setVisibility(View.VISIBLE);
        }

        linearLayout.addView(frameLayout8);

        //underline
        ImageView imageView11 = new ImageView(getActivity());
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        imageView11.setLayoutParams(p5);
        imageView11.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView11);

        //underline
        ImageView imageView12 = new ImageView(getActivity());
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        p5.topMargin = unit * 5;
        imageView12.setLayoutParams(p5);
        imageView12.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView12);

        // 3-4. Replacing Air Filters
        FrameLayout frameLayout10 = new FrameLayout(getActivity());
        // Sixth and last row, for the air filter.
        p7 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight);
        frameLayout10.setLayoutParams(p7);
        frameLayout10.setBackgroundColor(Color.rgb(0xFF,0xFF,0xFF));

        File folderFile6 = new File(AppPreferences.getInstance(getContext()).getUrlCommonCommon() + "gnote/icon-airfilter.png");
        String icFolderPath6 = folderFile6.getAbsolutePath();
        Bitmap icAirFilterBitmap = AssetBitmapLoader.loadBitmap(icFolderPath6);
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            icAirFilterBitmap = BitmapScaler.scaleBitmap(
                    icAirFilterBitmap,
                    icAirFilterBitmap.getWidth() * rootActivity.getTouchScaleZ(),
                    icAirFilterBitmap.getHeight() * rootActivity.getTouchScaleZ()
            );
        }

        imageView2 = new ImageView(getActivity());
        p8 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p8.leftMargin = unit * 10;
        p8.gravity = Gravity.CENTER_VERTICAL;
        imageView2.setLayoutParams(p8);
        imageView2.setImageBitmap(icAirFilterBitmap);
        frameLayout10.addView(imageView2);

        textView0 = new TextView(getActivity());
        p9 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p9.leftMargin = unit * 10 + icAirFilterBitmap.getWidth() + unit * 5;
        p9.gravity = Gravity.CENTER_VERTICAL;
        textView0.setLayoutParams(p9);
        textView0.setTextSize(12 * rootActivity.getTouchScaleZ());
        textView0.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        textView0.setTypeface(Typeface.DEFAULT_BOLD);
        textView0.setText(getResources().getString(R.string.text_airfilter_service_mycar));
        frameLayout10.addView(textView0);


        FrameLayout frameLayout11 = new FrameLayout(getActivity());
        p11 = new FrameLayout.LayoutParams
                (histButtonWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        p11.rightMargin = unit * 10;
        p11.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        frameLayout11.setLayoutParams(p11);

        airFilterIcon = new ImageView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        airFilterIcon.setLayoutParams(p10);
        bm = AssetBitmapLoader.loadBitmap(unregisteredIconFile.getAbsolutePath());
        if(rootActivity.getTouchScaleZ() != 1.0f) {
            bm = BitmapScaler.scaleBitmap(
                    bm,
                    bm.getWidth() * rootActivity.getTouchScaleZ(),
                    bm.getHeight() * rootActivity.getTouchScaleZ());
        }
        airFilterIcon.setImageBitmap(bm);
        airFilterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                // Air filter key, DATE_AIR_FILTER_MYCAR_ plus the car id.
                args.putString("KEY_VALUE", "DATE_AIR_FILTER_MYCAR_" + carId);
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout11.addView(airFilterIcon);

        airFilterDateView = new TextView(getActivity());
        p10 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        p10.gravity = Gravity.CENTER;
        airFilterDateView.setLayoutParams(p10);
        airFilterDateView.setTextSize(13 * rootActivity.getTouchScaleZ());
        airFilterDateView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        airFilterDateView.setTypeface(Typeface.DEFAULT_BOLD);
        airFilterDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDialogOpen) return;
                isDialogOpen = true;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DateDialogFragment dlg = DateDialogFragment.newInstance();
                Bundle args = new Bundle();
                args.putString("KEY_VALUE", "DATE_AIR_FILTER_MYCAR_" + carId);
                args.putString("MAINTENANCE_DAY", airFilterDateView.getText().toString());
                dlg.setArguments(args);
                dlg.show(fragmentTransaction, "Tag");
            }
        });
        frameLayout11.addView(airFilterDateView);

        frameLayout10.addView(frameLayout11);

        // The air filter date is read with getValueAt, the same getter as in refreshDate's air
        // filter branch. Here visibility is set before the text, which ends in the same state as
        // the other rows.
        String airFilterDate= AppPreferences.getInstance(getContext()).getValueAt("DATE_AIR_FILTER_MYCAR_" + carId);
        if(airFilterDate.equals("")) {
            airFilterIcon.setVisibility(View.VISIBLE);
            airFilterDateView.setVisibility(View.GONE);
        } else {
            airFilterIcon.setVisibility(View.GONE);
            airFilterDateView.setVisibility(View.VISIBLE);
            airFilterDateView.setText(airFilterDate);
        }

        linearLayout.addView(frameLayout10);

        //underline
        ImageView imageView13 = new ImageView(getActivity());
        // The last row gets only a closing divider, with no second line after it, so the list ends
        // on a single line.
        p5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                unit * 1);
        imageView13.setLayoutParams(p5);
        imageView13.setBackgroundColor(Color.rgb(0xE0,0xE0,0xE0));
        linearLayout.addView(imageView13);
    }

    /**
     * Rereads one stored date and switches its row between placeholder and date, then clears
     * isDialogOpen so taps work again. The key is matched by prefix without the trailing
     * underscore, so DATE_BATTERY_MYCAR_7 goes to the battery branch. None of the six prefixes
     * begins another, so branch order does not matter. Each branch reads the full key passed in,
     * not one rebuilt from carId, and uses the same getter buildLayout used for that row.
     */
    public void refreshDate(String key) {
        String data;
        // Touches washerIcon and washerDateView, which are only assigned in buildLayout, so a call
        // before the first build would find them null.
        if(key.startsWith("DATE_WASHER_MYCAR")) {
            data = AppPreferences.getInstance(getContext()).getDataFor(key);
            // The empty string is the only value treated as no date; any other text, whatever its
            // format, is shown as is.
            if(data.equals("")) {
                washerIcon.setVisibility(View.VISIBLE);
                washerDateView.setVisibility(View.GONE);
            } else {
                washerIcon.setVisibility(View.GONE);
                washerDateView.setText(data);
                washerDateView.setVisibility(View.VISIBLE);
            }
        } else if(key.startsWith("DATE_WIPER_MYCAR")) {
            data = AppPreferences.getInstance(getContext()).getDataValue(key);
            if(data.equals("")) {
                wiperIcon.setVisibility(View.VISIBLE);
                wiperDateView.setVisibility(View.GONE);
            } else {
                wiperIcon.setVisibility(View.GONE);
                wiperDateView.setText(data);
                wiperDateView.setVisibility(View.VISIBLE);
            }
        } else if(key.startsWith("DATE_ENGINE_OIL_MYCAR")) {
            data = AppPreferences.getInstance(getContext()).getValueFor(key);
            if(data.equals("")) {
                engineOilIcon.setVisibility(View.VISIBLE);
                engineOilDateView.setVisibility(View.GONE);
            } else {
                engineOilIcon.setVisibility(View.GONE);
                engineOilDateView.setText(data);
                engineOilDateView.setVisibility(View.VISIBLE);
            }
        } else if(key.startsWith("DATE_OIL_FILTER_MYCAR")) {
            data = AppPreferences.getInstance(getContext()).getDataAt(key);
            if(data.equals("")) {
                oilFilterIcon.setVisibility(View.VISIBLE);
                oilFilterDateView.setVisibility(View.GONE);
            } else {
                oilFilterIcon.setVisibility(View.GONE);
                oilFilterDateView.setText(data);
                oilFilterDateView.setVisibility(View.VISIBLE);
            }
        } else if(key.startsWith("DATE_BATTERY_MYCAR")) {
            data = AppPreferences.getInstance(getContext()).getTextValue(key);
            if(data.equals("")) {
                batteryIcon.setVisibility(View.VISIBLE);
                batteryDateView.setVisibility(View.GONE);
            } else {
                batteryIcon.setVisibility(View.GONE);
                batteryDateView.setText(data);
                batteryDateView.setVisibility(View.VISIBLE);
            }
        } else if(key.startsWith("DATE_AIR_FILTER_MYCAR")) {
            data = AppPreferences.getInstance(getContext()).getValueAt(key);
            if(data.equals("")) {
                airFilterIcon.setVisibility(View.VISIBLE);
                airFilterDateView.setVisibility(View.GONE);
            } else {
                airFilterIcon.setVisibility(View.GONE);
                airFilterDateView.setVisibility(View.VISIBLE);
                airFilterDateView.setText(data);
            }
        }
        // Runs after whichever branch matched, including none, so every call re-enables the tap
        // handlers even when the key matches no row.
        isDialogOpen = false;
    }

    /*******************************************
     * System event
     *******************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any listener exists; the close button passes it to handleFragmentAction.
        fragmentTag = "MyCarMaintenanceHistoryFragment";
        // Cached once; later code reads this field rather than calling getActivity() again, except
        // where a fresh activity is needed at tap time.
        rootActivity = (RootActivityImpl) getActivity();
        resources = getActivity().getResources();
        displayMetrics = getActivity().getResources().getDisplayMetrics();

        // Row height is 13% of getTouchScaleX(), truncated; for example 1080 gives 140.4, cast to
        // 140 px.
        rowHeight = (int)(rootActivity.getTouchScaleX() * 0.13);

        Bundle bundle = getArguments();
        // The empty default keeps carId non-null, so the key concatenations in buildLayout never
        // produce the text null.
        carId = bundle.getString("CAR_ID", "");
        // POSITION is copied onto the activity's listRetryCount; Bundle.getInt gives 0 when the
        // key is absent.
        rootActivity.listRetryCount = bundle.getInt("POSITION");

        // The loading dialog opened here is closed by the task that run() posts, on both of its
        // paths.
        rootActivity.showLoadingDialog(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds whenever no layout is held, including after recreation with saved state.
        if (rootLayout == null) {
            // Inflated without a parent, so the fragment framework attaches the returned view
            // itself.
            rootLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_mycar_maintenance_history, null);
            // Light grey root background, against which the white rows and grey dividers stand
            // out.
            rootLayout.setBackgroundColor(Color.rgb(0xF2,0xF2,0xF2));
            // Starts the delayed build on a new thread running this fragment's run(); the thread
            // holds a reference to the fragment until run returns.
            new Thread(this).start();
        }

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        if (rootLayout != null) {
            // Clearing and nulling the root means the next onCreateView inflates and builds from
            // scratch, and a build still pending from run() sees null and skips buildLayout.
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootActivity != null) {
            // Called on every resume, before the navigation buttons are set.
            rootActivity.clearPendingFlag();

            NavigationFragment navigationFragment = rootActivity.navigationFragment;
            if (navigationFragment != null) {
                // The left button gets type and action 3 and the right button gets type and action
                // 4, reapplied on each resume so they hold whenever this screen is in front.
                navigationFragment.setLeftButtonType(3);
                rootActivity.navigationFragment.setLeftButtonAction(3);
                rootActivity.navigationFragment.setRightButtonType(4);
                rootActivity.navigationFragment.setRightButtonAction(4);
            }

            // When the activity holds a detail fragment, this screen calls
            // setFragmentVisible(false) on the activity each time it resumes.
            if (rootActivity.detailFragment != null) {
                rootActivity.setFragmentVisible(false);
            }
        }
    }

    /*******************************************
     * Runnable
     *******************************************/
    @Override
    public void run() {
        try {
            // Waits 700 ms on this background thread before posting, so the build cannot start
            // sooner than that after onCreateView.
            Thread.sleep(700);

            // Views may only be changed on the main thread, so the build is posted to the main
            // looper rather than run on this thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Only the loading dialog is hidden when the view or the activity is already
                    // gone.
                    if (rootLayout == null || getActivity() == null) {
                        rootActivity.showLoadingDialog(false);
                        return;
                    }
                    // The rows are built before the loading dialog is hidden, so the dialog covers
                    // the screen while the views are created.
                    buildLayout();
                    rootActivity.showLoadingDialog(false);

                    if (rootActivity != null) {
                        if (rootActivity.navigationFragment != null) {
                            // The activity's background load starts only after the rows exist, and
                            // only when the activity has a navigation fragment.
                            rootActivity.loadDataInBackground(false);
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            // An interrupt during the sleep ends up here and is printed; in that case the build
            // task is never posted.
            e.printStackTrace();
        }
    }
}
