/*
 * Builds a single-choice list from the adapter of the spinner given by setSpinner, with the
 * spinner's current position checked. A tap sets that position on the spinner and closes the
 * dialog. setTitle and setSpinner are read only in onCreateDialog, so they must be called before
 * the dialog is shown.
 */
package app.drawer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.DialogFragment;

/**
 * The picker a MenuSpinner opens: its adapter's items in a list; a tap selects the item in the
 * spinner and closes the dialog.
 */
public class MenuSettingsDialog extends DialogFragment {
    private String title;
    private MenuSpinner spinner;

    public MenuSettingsDialog() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSpinner(MenuSpinner spinner) {
        this.spinner = spinner;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A title set by setTitle wins; the "title" argument is read only when none was set.
        if (title == null && getArguments() != null) {
            title = getArguments().getString("title");
        }
        SpinnerAdapter adapter = spinner == null ? null : spinner.getAdapter();
        // Without a spinner or adapter the list is empty, and -1 checks no row.
        int count = adapter == null ? 0 : adapter.getCount();
        CharSequence[] items = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            // Each item's label is its toString text, kept in adapter order so a tapped index is
            // also the spinner position.
            items[i] = String.valueOf(adapter.getItem(i));
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, spinner == null ? -1 : spinner.getSelectedItemPosition(), (dialog, which) -> {
                    spinner.setSelection(which);
                    dismiss();
                })
                .create();
    }
}
