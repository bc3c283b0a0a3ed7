package app.shopedit;

/**
 * An edit row as its ItemTouchHelper callback drives it: highlighted while dragged.
 */
public interface SwipeItemViewHolder {
    default void showHighlight() {
        highlight();
    }

    default void highlight() {
    }

    void clearHighlight();
}
