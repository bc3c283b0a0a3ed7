package app.itemtouch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging a row of an edit list (its handle was touched).
 */
public interface DragStartListener2 {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
