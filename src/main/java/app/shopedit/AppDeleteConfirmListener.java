package app.shopedit;

import android.content.DialogInterface;

/**
 * Yes button. Removes the stale menu item, then the row, then refreshes the search list, in that
 * order.
 */
class AppDeleteConfirmListener implements DialogInterface.OnClickListener{
    final AppDeleteListener listener;

    AppDeleteConfirmListener(AppDeleteListener _listener) {
        listener = _listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The position is read now, since swaps may have moved the row. A row already removed by
        // an earlier confirm has none.
        int position = listener.holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        listener.adapter.activity.removeStaleMenuItem(String.valueOf(listener.item.getAppCode()), String.valueOf(listener.item.getAppId()));

        listener.adapter.removeItem(position);
        listener.adapter.activity.appSearchOmiseFragment.updateAppList(listener.adapter.items);


    }
}
