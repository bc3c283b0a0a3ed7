/*
 * A date picker dialog for choosing a birth date, opened on the stored birthday or on today, with
 * no date after the current moment allowed. The picked date is routed by the "type" argument: for
 * "HAKUJU" it goes straight into the activity's address view, otherwise a yes/no confirmation
 * appears and "yes" stores the birthday, logs an event and passes a locale-ordered date to the
 * crop fragment or the profile. The year, month and day fields are shared by onCreateDialog, the
 * date listener and formatDate, and month stays zero-based as in Calendar.
 */
package jp.gartador.sobaman.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;

public class DatePickerFragment extends DialogFragment {

    private RootActivityImpl activity;
    Resources resources;

    int month, year, day;
    int counter = 0;
    String type = "";
    public String dayString, monthString, dateString;

    DatePickerDialog pickerDialog;
    AlertDialog confirmDialog;

    /**
     * The fragment is created non-cancelable, so back or an outside touch does not close the
     * picker.
     */
    public static DatePickerFragment newInstance() {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Pads day and month to two digits and orders them by locale, setting dayString and
     * monthString as well. Year first for Japanese or zh_TW, day first for Thai or Vietnamese,
     * else month first. Example: year 1990, month 2, day 5 gives "1990/03/05" in Japanese,
     * "05/03/1990" in Thai and "03/05/1990" otherwise.
     */
    public String formatDate() {

        if (day < 10) {
            dayString = "0" + day;
        } else {
            dayString = String.valueOf(day);
        }

        // The test is month < 9 rather than < 10 because month is zero-based: month 8 prints as
        // "09" and month 9 as "10".
        if (month < 9) {
            monthString = "0" + (month + 1);
        } else {
            monthString = String.valueOf(month + 1);
        }

        if (Locale.getDefault().getLanguage().contains("ja")
                || Locale.getDefault().toString().equals("zh_TW")) {
            dateString = year + "/" + monthString + "/" + dayString;
        } else {
            if (Locale.getDefault().getLanguage().contains("th")
                    || Locale.getDefault().getLanguage().contains("vi")) {
                dateString = dayString + "/" + monthString + "/" + year;
            } else {
                dateString = monthString + "/" + dayString + "/" + year;
            }
        }

        return dateString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a RootActivityImpl; its memberInfo, addressView, cropFragment and
        // futurePayUser are all used later.
        activity = (RootActivityImpl) getActivity();
        resources = this.getActivity().getResources();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, type stays "" and the picker takes the confirmation path.
            type = bundle.getString("type");
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Today's date is the starting value, kept when no birthday is stored.
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        if (!TextUtils.isEmpty(activity.memberInfo.getBirthday())) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);

            try {
                // When parsing fails, the exception is only printed and the calendar keeps today's
                // date, so the fields below still get today.
                calendar.setTime(format.parse(activity.memberInfo.getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

        }

        final Calendar calendarMax = Calendar.getInstance();

        // The listener is passed as null here and set separately below, where it can reach the
        // fragment's fields.
        pickerDialog = new DatePickerDialog(activity, android.app.DatePickerDialog.THEME_HOLO_LIGHT, null, year, month, day);
        // The maximum is the current time, so future dates cannot be chosen.
        pickerDialog.getDatePicker().setMaxDate(calendarMax.getTimeInMillis());
        pickerDialog.setTitle("");
        pickerDialog.getDatePicker().setCalendarViewShown(false);

        pickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // The fields are overwritten first so the confirmation button and formatDate see
                // the chosen date.
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;
                if (type.equals("HAKUJU")) {
                    if (activity.addressView != null) {
                        // Example: 1990, month 2, day 5 gives birthday "1990/03/05" and
                        // compactDate "19900305"; nothing is stored when addressView is null.
                        dateString = year + "/" + String.format("%1$02d", (month + 1))
                                + "/"
                                + String.format("%1$02d", day);
                        activity.addressView.setBirthday(dateString);
                        activity.addressView.compactDate = String.valueOf(year)
                                + String.format("%1$02d", (month + 1))
                                + String.format("%1$02d", day);
                    }
                } else {
                    String title = resources.getString(R.string.dialog_confirm_title);
                    String message = resources.getString(R.string.setting_birthday_attention);
                    String positiveBtnTitle = resources.getString(R.string.dialog_button_yes);
                    String negativeBtnTitle = resources.getString(R.string.dialog_button_no);

                    confirmDialog = new AlertDialog.Builder(getContext())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(positiveBtnTitle, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Stored without zero padding, e.g. "1990/3/5"; the same value
                                    // is logged under "Birthday".
                                    dateString = year + "/" + (month + 1) + "/" + day;
                                    activity.memberInfo.setBirthday(dateString);
                                    //Log event
                                    Bundle logParams = new Bundle();
                                    logParams.putString("Birthday", dateString);
                                    activity.logEvent("DatePickerDialog", "setting_regist_birth", logParams);
                                    // dateString is reused for the display form from formatDate,
                                    // replacing the unpadded value stored just above.
                                    dateString = formatDate();
                                    // The crop fragment, when present, takes the date; only
                                    // otherwise is the profile updated.
                                    if (activity.cropFragment != null) {
                                        activity.cropFragment.applyDate(dateString);
                                    } else {
                                        activity.futurePayUser.profile.setBirthday(dateString);
                                    }
                                }
                            })
                            .setNegativeButton(negativeBtnTitle, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // "No" closes only the confirmation, leaving memberInfo
                                    // unchanged.
                                    confirmDialog.dismiss();
                                }
                            })
                            .show();
                    // Set after show(), so the confirmation can only be closed by one of its two
                    // buttons.
                    confirmDialog.setCancelable(false);
                }

            }
        });
        return pickerDialog;
    }
}
