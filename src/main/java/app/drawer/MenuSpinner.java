/*
 * Replaces the spinner's dropdown with a MenuSettingsDialog: a click builds the dialog from the
 * current title and cancelable flag and shows it through the hosting activity's fragment manager,
 * while positions set in code are also forwarded to an extra listener.
 */
package app.drawer;

import android.content.Context;
import android.os.Bundle;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import jp.gartador.sobaman.R;

public class MenuSpinner extends Spinner {

    private Context context;
    private String title = null;
    private boolean cancelable = true;
    MenuSettingsDialog dialog;
    OnItemSelectedListener itemSelectedListener;

    public MenuSpinner(Context context) {
        super(context);
        this.context = context;
        title = context.getString(R.string.menu_settings);
    }

    public void release() {
        context = null;
        if (dialog != null) {
            dialog = null;
        }
        itemSelectedListener = null;
    }

    @Override
    public boolean performClick() {
        // The title is passed twice, in the fragment arguments and through setTitle.
        Bundle args = new Bundle();
        args.putString("title", title);
        
        dialog = new MenuSettingsDialog();
        dialog.setArguments(args);
        dialog.setTitle(title);
        dialog.setSpinner(this);
        dialog.setCancelable(cancelable);
        // The constructor's context must be a FragmentActivity for this cast; returning true marks
        // the click as handled.
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), "spinner");
        return true;
    }

    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (itemSelectedListener != null) {
            // Fires on every call, even when the position is unchanged, with null parent and view
            // and an id of 0.
            itemSelectedListener.onItemSelected(null, null, position, 0);
        }
    }
    
    public void set_cancelable(boolean cancelable){
        this.cancelable = cancelable;
    }
    
    public void set_title(String title){
        this.title = title;
    }

    // ---- Settings screen ----

    public void dismiss() {
        // Only drops the held references through release.
        release();
    }
}
