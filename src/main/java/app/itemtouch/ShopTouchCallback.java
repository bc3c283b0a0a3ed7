/*
 * Lets edit-list rows be dragged only up and down, and hands each step to the adapter as a pair of
 * positions. The helper calls onSelectedChanged when a drag starts, which highlights the row. It
 * then calls onMove for each row passed and clearView when the row is dropped, which removes the
 * highlight.
 */
package app.itemtouch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.shopedit.SwipeItemTouchAdapter;
import app.shopedit.SwipeItemViewHolder;

/**
 * ItemTouchHelper callback of the edit lists: rows move up and down by their handle (the adapter
 * starts the drag); the swipe belongs to the row's SwipeLayout.
 */
public class ShopTouchCallback extends ItemTouchHelper.Callback {

    private final SwipeItemTouchAdapter adapter;

    public ShopTouchCallback(SwipeItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag starts only through an explicit ItemTouchHelper.startDrag
        // call.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero swipe directions mean this helper never swipes a row.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true reports the move as done, so the next step starts from the target.
        // Dragging row 2 down past two rows gives onItemMove(2, 3) and then onItemMove(3, 4).
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Every non-idle state, such as a drag, highlights a SwipeItemViewHolder row.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SwipeItemViewHolder) {
            ((SwipeItemViewHolder) viewHolder).showHighlight();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // clearView runs once the drag ends; the base call resets the row's view before the
        // highlight is cleared.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof SwipeItemViewHolder) {
            ((SwipeItemViewHolder) viewHolder).clearHighlight();
        }
    }
}
