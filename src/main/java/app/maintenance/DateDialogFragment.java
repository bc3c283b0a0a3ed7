package app.maintenance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

import app.prefs.AppPreferences;
import jp.gartador.sobaman.R;

/**
 * The date picker of the car maintenance screen. KEY_VALUE is the preference key of the item,
 * MAINTENANCE_DAY its stored date ("yyyy/MM/dd") to start from, if any. A picked date is stored
 * under the key; picked or cancelled, the maintenance screen then refreshes that item's row.
 */
public class DateDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static DateDialogFragment newInstance() {
        return new DateDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        String day = getArguments().getString("MAINTENANCE_DAY", "");
        String[] parts = day.split("/");
        if (parts.length == 3) {
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        return new DatePickerDialog(requireContext(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        String key = getArguments().getString("KEY_VALUE");
        String date = String.format(java.util.Locale.US, "%04d/%02d/%02d", year, month + 1, dayOfMonth);
        AppPreferences.getInstance(requireContext()).setKeyedValue(key, date);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment screen = getParentFragmentManager().findFragmentById(R.id.container);
        if (screen instanceof MyCarMaintenanceHistoryFragment) {
            ((MyCarMaintenanceHistoryFragment) screen).refreshDate(getArguments().getString("KEY_VALUE"));
        }
    }
}
