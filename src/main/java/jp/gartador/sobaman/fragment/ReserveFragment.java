/*
 * Builds and runs the screen for adding or editing one reservation on a given day: a text field
 * for the content, two time rows that open time pickers, a confirm button and, for existing
 * entries, a delete button. onCreate reads the day and id from the arguments and looks the entry
 * up in the activity's shared data store. onCreateView builds the view tree once through
 * buildLayout, which also seeds the start and end times through initStartTime and updateEndTime.
 * The picker callbacks keep startDate, endDate and their millisecond copies current, and the
 * confirm button checks them before passing a Bundle to callback.sendEvent. Dates go through a
 * locale-dependent year-first, day-first or month-first pattern for display and parsing.
 */
package jp.gartador.sobaman.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import model.ReserveInfo;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.common.method.BitmapScaler;

public class ReserveFragment extends AbstractCommonFragment {

    /**
     * Set only in onCreateView; onResume skips all its work while this is still null.
     */
    RootActivityImpl activity;
    RelativeLayout layoutRoot;

    /**
     * -1 marks a new reservation; any other value is looked up in the data store in onCreate.
     */
    int reserveId;
    String reserveDate;
    /**
     * Guards the confirm button against a second submission; it is cleared on each validation
     * failure and by closing the error dialog, but stays set after a successful send.
     */
    boolean submitting = false;
    /**
     * Stays null for a new reservation or when no stored item has the requested id.
     */
    ReserveInfo.Item reserve = null;
    Resources resources;

    EditText contentInput;
    TextView startTimeView, endTimeView;
    /**
     * A value of 0 for endMillis means no end time was loaded or picked, and the confirm button
     * then skips the start-before-end check.
     */
    long startMillis, endMillis;
    Date startDate = null, endDate = null;
    /**
     * Default time for the end picker, read from the preference the start button writes.
     */
    String timeText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tag = "ReserveFragment";
        submitting = false;

        // The arguments must be present and carry RESERVE_DATE in yyyy/MM/dd form, since every
        // later parse of reserveDate uses the pattern yyyy/MM/dd HH:mm:ss.
        Bundle bundle = getArguments();
        reserveDate = bundle.getString("RESERVE_DATE");
        reserveId = bundle.getInt("RESERVE_ID");
        // Linear search of the shared list; the loop stops at the first matching id.
        if(reserveId != -1) {
            for(ReserveInfo.Item item : RootActivityImpl.dataStore.getReserveItems()) {
                if(item.getId() == reserveId){
                    this.reserve = item;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built on a first creation or whenever this instance has no root yet.
        // activity and resources are assigned only here.
        if (savedInstanceState == null || layoutRoot == null) {
            // Inflated with a null parent, so the fragment returns it as the root and the system
            // attaches it.
            layoutRoot = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_reserve, null);
            activity = (RootActivityImpl) getActivity();
            resources = getActivity().getResources();

            // The wood background is read from a file under the common-common directory from
            // preferences and wrapped as a drawable for the root.
            File file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "common/bg_wood.png");
            Bitmap image = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
            BitmapDrawable background= new BitmapDrawable(getResources(), image);
            layoutRoot.setBackground(background);

            buildLayout();
        }
        return layoutRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        // activity is null until onCreateView has run, so nothing here touches the activity before
        // the views exist.
        if (this.activity != null) {
            activity.clearPendingFlag();
            if (this.activity.navigationFragment != null) {
                // Mode numbers are passed straight to the navigation fragment; their meaning is
                // defined there.
                this.activity.navigationFragment.setTopBarMode(2);
                this.activity.navigationFragment.setBottomBarMode(2);
                this.activity.navigationFragment.setHeaderMode(4);
                this.activity.navigationFragment.setFooterMode(4);
            }
            // A detail fragment on the activity is refreshed and the fragment area hidden each
            // time this screen returns to the front.
            if (this.activity.detailFragment != null) {
                this.activity.detailFragment.refresh();
                this.activity.setFragmentVisible(false);
            }
            AnalyticsTracker.track(this.activity.getAnalytics(),
                    getString(R.string.ga_reserve),
                    getClass().getName());
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the root lets the next onCreateView on this instance build a fresh tree,
        // because it only inflates when layoutRoot is null or there is no saved state.
        if(layoutRoot != null) {
            layoutRoot.removeAllViews();
            layoutRoot = null;
        }
        super.onDestroy();
    }

    /**
     * Places every view in one FrameLayout inside the scroll view by absolute top margins in
     * design units times scale. initStartTime and updateEndTime must run after their text views
     * exist, since both write into them.
     */
    private void buildLayout() {
        ScrollView scrollView = layoutRoot.findViewById(R.id.scrollView1);
        FrameLayout frame = scrollView.findViewById(R.id.reserve_frame);

        File file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "history/" + "add_event_pic.png");
        Bitmap image = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
        // Bitmaps are resized by the touch scale only, while margins use the zoom level times the
        // touch scale.
        if(activity.getTouchScaleZ() != 1.0f) {
            image = BitmapScaler.scaleBitmap(image, activity.getTouchScaleZ()* image.getWidth(), activity.getTouchScaleZ()* image.getHeight());
        }
        // With a zoom level of 1.5 and a touch scale of 1, the 455 margin below becomes (int)
        // 682.5 = 682 px.
        float scale = activity.getZoomLevel()* activity.getTouchScaleZ();
        ImageView eventImageView = new ImageView(getActivity());
        eventImageView.setImageBitmap(image);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(image.getWidth(), image.getHeight());
        imageParams.gravity = Gravity.TOP;
        eventImageView.setLayoutParams(imageParams);
        frame.addView(eventImageView);

        file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "history/" + "reserve_event_add.png");
        image = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
        if(activity.getTouchScaleZ() != 1.0f) {
            image = BitmapScaler.scaleBitmap(image, activity.getTouchScaleZ()* image.getWidth(), activity.getTouchScaleZ()* image.getHeight());
        }
        scale = activity.getZoomLevel()* activity.getTouchScaleZ();
        ImageView view = new ImageView(getActivity());
        view.setImageBitmap(image);
        imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, image.getHeight());
        imageParams.gravity = Gravity.TOP;
        imageParams.topMargin = (int)(455 * scale);
        view.setLayoutParams(imageParams);
        frame.addView(view);

        contentInput = new EditText(getActivity());
        contentInput.setBackground(null);
        contentInput.setInputType(InputType.TYPE_CLASS_TEXT);
        contentInput.setTextColor(Color.BLACK);
        contentInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        String hint = resources.getString(R.string.reserve_edit_title);
        contentInput.setHint(hint);

        if (reserve != null) {
            // A content of a single space is treated as a placeholder and leaves the field empty
            // so the hint shows.
            if(!reserve.getContent().equals("") && !reserve.getContent().equals(" ")) {
                contentInput.setText(reserve.getContent());
            }
        }

        // The same row height of 86 design units is used for the content field, both time rows and
        // both time buttons.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(86 * scale));
        contentParams.gravity = Gravity.TOP;
        contentParams.topMargin = (int)(530.0 * scale);
        contentParams.leftMargin = (int)(0.0 * scale);
        contentInput.setLayoutParams(contentParams);
        frame.addView(contentInput);

        startTimeView = new TextView(getActivity());
        startTimeView.setTextSize(16 * activity.getTouchScaleZ());
        startTimeView.setTextColor(Color.BLACK);
        startTimeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams startTimeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(86 * scale));
        startTimeParams.gravity = Gravity.TOP;
        startTimeParams.topMargin = (int)(723.0 * scale);
        startTimeParams.rightMargin = (int)(20.0 * scale);
        startTimeView.setLayoutParams(startTimeParams);
        frame.addView(startTimeView);

        // Seeds startDate and the start text before the start button can be pressed.
        initStartTime();
        Button startTimeButton = new Button(getActivity());
        startTimeButton.setBackground(null);
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current hour and minute unless an end time already
                // exists.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String text = simpleDateFormat.format(new Date());
                String time[] = text.split(":");
                int hour = Integer.valueOf(time[0]);
                int minute = Integer.valueOf(time[1]);
                if(endDate != null) {
                    hour = endDate.getHours();
                    minute = endDate.getMinutes();
                }
                // The current time text is stored in preferences so the end button can use it as
                // its default.
                AppPreferences.getInstance(getContext()).setTimeZone(text);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_TRADITIONAL, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Prefer the values typed into the picker's text fields, if any
                        String hourText = getHourText(view);
                        if (!TextUtils.isEmpty(hourText)) {
                            hourOfDay = Integer.parseInt(hourText);
                        }
                        String minuteText = getMinuteText(view);
                        if (!TextUtils.isEmpty(minuteText)) {
                            minute = Integer.parseInt(minuteText);
                        }
                        // The chosen time is padded to two digits and joined to the day; picking 9
                        // and 5 gives the suffix 09:05:00.
                        String hourString = String.format("%1$02d", hourOfDay);
                        String minuteString = String.format("%1$02d", minute);
                        // This string is in yyyy/MM/dd HH:mm:ss order whatever the locale, so it
                        // is parsed with that fixed pattern first.
                        String date = reserveDate + " " + hourString + ":" + minuteString + ":00";
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date strDate = null;
                        try {
                            strDate = simpleDate.parse(date);
                        } catch (ParseException ex) {
                        }

                        String changedDate = null;
                        // Locale strings such as ja_JP match the year-first branch by contains,
                        // while zh_TW and yo must match exactly. th and vi give day-first, and
                        // every other locale gives month-first.
                        if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            changedDate = simpleDateFormat.format(strDate);
                        } else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            changedDate = simpleDateFormat.format(strDate);
                        } else {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            changedDate = simpleDateFormat.format(strDate);
                        }

                        // The text is read back with the same pattern it was just written in,
                        // giving startDate at whole seconds; the display then drops the seconds.
                        if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
                            startDate = BitmapScaler.parseDate(changedDate, "yyyy/MM/dd HH:mm:ss");
                            simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        } else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                            startDate = BitmapScaler.parseDate(changedDate, "dd/MM/yyyy HH:mm:ss");
                            simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        } else {
                            startDate = BitmapScaler.parseDate(changedDate, "MM/dd/yyyy HH:mm:ss");
                            simpleDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                        }
                        String startText = simpleDate.format(startDate);
                        startTimeView.setText(startText);
                        // startMillis mirrors startDate so the confirm button can compare plain
                        // numbers.
                        startMillis = startDate.getTime();
                    }
                }, hour, minute, true);
                timePickerDialog.show();
            }
        });

        FrameLayout.LayoutParams startTimeButtonParams  = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(86 * scale));
        startTimeButtonParams.gravity = Gravity.TOP;
        startTimeButtonParams.topMargin = (int)(750.0 * scale);
        startTimeButton.setLayoutParams(startTimeButtonParams);
        frame.addView(startTimeButton);

        endTimeView = new TextView(getActivity());
        endTimeView.setTextSize(16 * activity.getTouchScaleZ());
        endTimeView.setTextColor(Color.BLACK);
        endTimeView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams endTimeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(86 * scale));
        endTimeParams.gravity = Gravity.TOP;
        endTimeParams.topMargin = (int)(808.0 * scale);
        endTimeParams.rightMargin = (int)(20.0 * scale);
        endTimeView.setLayoutParams(endTimeParams);
        frame.addView(endTimeView);

        // Fills endDate and endMillis only for a stored reservation that has an end time;
        // otherwise the end row starts blank.
        updateEndTime();
        Button endTimeButton = new Button(getActivity());
        endTimeButton.setBackground(null);
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty preference falls back to the current device time in HH:mm:ss form.
                timeText = AppPreferences.getInstance(getContext()).getTimeZone();
                if(timeText.equals("") || timeText == null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    timeText = simpleDateFormat.format(new Date());
                }
                // Only the hour and minute parts of the HH:mm:ss text are used as the picker's
                // starting values.
                String time[] = timeText.split(":");
                int hour = Integer.valueOf(time[0]);
                int minute = Integer.valueOf(time[1]);
                // An end time already chosen or loaded takes priority as the picker's starting
                // time.
                if(endDate != null) {
                    hour = endDate.getHours();
                    minute = endDate.getMinutes();
                }
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_TRADITIONAL, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Prefer the values typed into the picker's text fields, if any
                        String hourText = getHourText(view);
                        if (!TextUtils.isEmpty(hourText)) {
                            hourOfDay = Integer.parseInt(hourText);
                        }
                        String minuteText = getMinuteText(view);
                        if (!TextUtils.isEmpty(minuteText)) {
                            minute = Integer.parseInt(minuteText);
                        }
                        String hourString = String.format("%1$02d", hourOfDay);
                        String minuteString = String.format("%1$02d", minute);
                        String date = reserveDate + " " + hourString + ":" + minuteString + ":00";
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date strDate = null;
                        try {
                            strDate = simpleDate.parse(date);
                        } catch (ParseException ex) {
                        }

                        String changedDate = null;
                        if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            changedDate = simpleDateFormat.format(strDate);
                        } else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            changedDate = simpleDateFormat.format(strDate);
                        } else {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            changedDate = simpleDateFormat.format(strDate);
                        }

                        if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
                            endDate = BitmapScaler.parseDate(changedDate, "yyyy/MM/dd HH:mm:ss");
                            simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        } else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                            endDate = BitmapScaler.parseDate(changedDate, "dd/MM/yyyy HH:mm:ss");
                            simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                        } else {
                            endDate = BitmapScaler.parseDate(changedDate, "MM/dd/yyyy HH:mm:ss");
                            simpleDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                        }
                        String endText = simpleDate.format(endDate);
                        endTimeView.setText(endText);
                        // endMillis becomes non-zero here, which switches on the start-before-end
                        // check in the confirm button.
                        endMillis = endDate.getTime();
                    }
                }, hour, minute, true);
                timePickerDialog.show();
            }
        });
        FrameLayout.LayoutParams  endTimeButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(86 * scale));
        endTimeButtonParams.gravity = Gravity.TOP;
        endTimeButtonParams.topMargin = (int)(830.0 * scale);
        endTimeButton.setLayoutParams(endTimeButtonParams);
        frame.addView(endTimeButton);

        file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "history/" + "reserve_event_add_cell.png");
        image = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
        if(activity.getTouchScaleZ() != 1.0f) {
            image = BitmapScaler.scaleBitmap(image, activity.getTouchScaleZ()* image.getWidth(), activity.getTouchScaleZ()* image.getHeight());
        }
        ImageButton forward = new ImageButton(getActivity());
        forward.setImageBitmap(image);
        forward.setBackground(null);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag first stops a second tap from sending the same event while this
                // one is handled.
                if(!submitting) {
                    submitting = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESERVE_ID", reserveId);
                    // Blank content, including only whitespace, ends the submit silently and
                    // clears the flag.
                    String contentVal = contentInput.getText().toString().trim();
                    if(contentVal.isEmpty() || contentVal.length() == 0) {
                        submitting = false;
                        return;
                    }
                    bundle.putString("RESERVE_CONTENT", contentVal);
                    // startDate is normally set by initStartTime; the check still returns early
                    // without sending if it is null.
                    if (startDate == null) {
                        submitting = false;
                        return;
                    }
                    bundle.putString("RESERVE_DATE", reserveDate);
                    SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm");
                    String startTime = simpleDate.format(startDate);
                    bundle.putString("RESERVE_START", startTime);
                    // RESERVE_END is omitted entirely when no end time exists, so the receiver
                    // must treat it as optional.
                    if(endDate != null){
                        simpleDate = new SimpleDateFormat("HH:mm");
                        String endTime = simpleDate.format(endDate);
                        bundle.putString("RESERVE_END", endTime);
                    }
                    // With no end time picked or loaded, the entry is sent as is, with no ordering
                    // check.
                    if(endMillis == 0) {
                        callback.sendEvent(tag, "reserve_add", bundle);
                        return;
                    }
                    // The end time has to be later than the start time
                    int diff = startDate.compareTo(endDate);
                    // A start equal to or later than the end opens the error dialog, and that
                    // dialog's button is what clears submitting again.
                    if(diff == 1 || diff == 0) {
                        showErrorDialog();
                        return;
                    }
                    // A second check on the millisecond copies; endMillis equal to startMillis is
                    // also refused.
                    if(endMillis <= startMillis) {
                        showErrorDialog();
                        return;
                    }
                    // Both checks passed, so the event is sent and submitting stays true.
                    callback.sendEvent(tag, "reserve_add", bundle);
                }
            }
        });
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(image.getWidth(), image.getHeight());
        buttonParams.gravity = Gravity.TOP;
        buttonParams.topMargin = (int)(952.0 * scale);
        buttonParams.rightMargin = (int)(20.0 * scale);
        forward.setLayoutParams(buttonParams);
        frame.addView(forward);

        // New entries and placeholder entries with content of a single space get only the confirm
        // button, with a bottom margin so the scroll area ends below it.
        if(reserveId == -1 || (reserve != null && reserve.getContent().equals(" "))){
            FrameLayout.LayoutParams lastParams = new FrameLayout.LayoutParams(image.getWidth(), image.getHeight());
            lastParams.gravity = Gravity.TOP;
            lastParams.topMargin = buttonParams.topMargin;
            lastParams.bottomMargin = (int)(50 * scale);
            forward.setLayoutParams(lastParams);
        } else {
            file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "history/" + "reserve_event_remove.png");
            image = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());
            if(activity.getTouchScaleZ() != 1.0f) {
                image = BitmapScaler.scaleBitmap(image, activity.getTouchScaleZ()* image.getWidth(), activity.getTouchScaleZ()* image.getHeight());
            }
            ImageButton delete = new ImageButton(getActivity());
            delete.setImageBitmap(image);
            delete.setBackground(null);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty content and start time removes the reservation
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESERVE_ID", reserveId);
                    bundle.putString("RESERVE_CONTENT", "");
                    bundle.putString("RESERVE_DATE", reserveDate);
                    bundle.putString("RESERVE_START", "");
                    callback.sendEvent(tag, "reserve_add", bundle);
                }
            });

            // With a touch scale of 1.5 the overlap is (int) 3.0 = 3 px.
            int gap = (int)(2 * activity.getTouchScaleZ());
            FrameLayout.LayoutParams buttonParams2 = new FrameLayout.LayoutParams(image.getWidth(), image.getHeight());
            buttonParams2.gravity = Gravity.TOP;
            // The delete button sits directly under the forward button and overlaps it by gap
            // pixels. With scale 1, a 100 px image and a touch scale of 1, the top margin is
            // 952 + 100 - 2 = 1050.
            buttonParams2.topMargin = (int)(952.0 * scale + image.getHeight() - gap);
            buttonParams2.bottomMargin = (int)(50 * scale);
            delete.setLayoutParams(buttonParams2);
            frame.addView(delete);
        }
    }

    // Reads the hour typed into the picker's text field through a hidden method
    private String getHourText(TimePicker timePicker) {
        String hourText = "";
        Method method = null;
        try {
            // The method is looked up by name on TimePicker and opened with setAccessible; if it
            // does not exist, the stack trace is printed and an empty string is returned, so the
            // caller keeps the picker's own hour.
            method = TimePicker.class.getDeclaredMethod("getHourView");
            method.setAccessible(true);
            // A null or non-EditText result also leaves the text empty.
            View hourView = (View)method.invoke(timePicker);
            if ( hourView instanceof  EditText) hourText = ((EditText)hourView).getText().toString();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return hourText;
    }

    // Reads the minute typed into the picker's text field through a hidden method
    private String getMinuteText(TimePicker timePicker) {
        String minuteText = "";
        Method method = null;
        try {
            // Same lookup as getHourText but for the minute view; an empty result leaves the
            // callback's minute unchanged.
            method = TimePicker.class.getDeclaredMethod("getMinuteView");
            method.setAccessible(true);
            View minuteView = (View)method.invoke(timePicker);
            if ( minuteView instanceof  EditText) minuteText = ((EditText)minuteView).getText().toString();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return minuteText;
    }

    /**
     * For a stored reservation, shows its start and sets startDate and startMillis; otherwise
     * shows midnight of reserveDate and sets startDate only, so startMillis keeps its earlier
     * value.
     */
    private void initStartTime() {
        if(reserveId != -1 && reserve != null) {
            SimpleDateFormat simpleDate;
            if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
                simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            } else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            } else {
                simpleDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            }
            // The stored start is shown without seconds in the locale pattern.
            String startTime = simpleDate.format(reserve.getStartTime());
            startTimeView.setText(startTime);
            // Appending :00 lets the shown text be parsed back with the seconds pattern, so
            // startDate is cut to the whole minute.
            startTime += ":00";
            if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
                startDate = BitmapScaler.parseDate(startTime, "yyyy/MM/dd HH:mm:ss");
            } else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                startDate = BitmapScaler.parseDate(startTime, "dd/MM/yyyy HH:mm:ss");
            } else {
                startDate = BitmapScaler.parseDate(startTime, "MM/dd/yyyy HH:mm:ss");
            }
            startMillis = startDate.getTime();
        } else {
            // A new reservation starts at 00:00:00 on the requested day, shown as that day at
            // 00:00.
            String date = reserveDate + " 00:00:00";
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date strDate = null;
            try {
                strDate = simpleDate.parse(date);
            } catch (ParseException ex) {
            }

            String changedDate = null;
            if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                changedDate = simpleDateFormat.format(strDate);
            } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                changedDate = simpleDateFormat.format(strDate);
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                changedDate = simpleDateFormat.format(strDate);
            }

            if (Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
                startDate = BitmapScaler.parseDate(changedDate, "yyyy/MM/dd HH:mm:ss");
                simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            } else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
                startDate = BitmapScaler.parseDate(changedDate, "dd/MM/yyyy HH:mm:ss");
                simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            } else {
                startDate = BitmapScaler.parseDate(changedDate, "MM/dd/yyyy HH:mm:ss");
                simpleDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            }
            String startText = simpleDate.format(startDate);
            startTimeView.setText(startText);
        }
    }

    /**
     * Either loads the stored end time into endDate and endMillis or leaves the end row empty;
     * endMillis stays 0 in the second case.
     */
    private void updateEndTime() {
        if(reserveId != -1 && reserve != null) {
            // A stored reservation without an end time is shown with an empty end row.
            if(reserve.getEndTime() != null){
                SimpleDateFormat simpleDate;
                if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
                    simpleDate = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                } else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi") || Locale.getDefault().toString().equals("yo")){
                    simpleDate = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                } else {
                    simpleDate = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                }
                String endTime = simpleDate.format(reserve.getEndTime());
                endTimeView.setText(endTime);

                endTime += ":00";
                if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW") || Locale.getDefault().toString().equals("yo")) {
                    endDate = BitmapScaler.parseDate(endTime, "yyyy/MM/dd HH:mm:ss");
                } else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                    endDate = BitmapScaler.parseDate(endTime, "dd/MM/yyyy HH:mm:ss");
                } else {
                    endDate = BitmapScaler.parseDate(endTime, "MM/dd/yyyy HH:mm:ss");
                }
                endMillis = endDate.getTime();
            } else {
                endTimeView.setText("");
            }
        } else {
            endTimeView.setText("");
        }
    }

    /**
     * Shows the notice used when the end time is not after the start time.
     */
    protected void showErrorDialog() {
        String title = resources.getString(R.string.dialog_notification_title);
        String okLabel = resources.getString(R.string.dialog_button_close);
        String message = resources.getString(R.string.dialog_add_event_error);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okLabel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                submitting = false;
                            }
                        }).show();
        // Because the dialog cannot be dismissed by back or outside taps, its button is the only
        // way to close it, and that button is what clears submitting.
        dialog.setCancelable(false);
    }
}
