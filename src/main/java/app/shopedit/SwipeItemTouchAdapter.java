package app.shopedit;

/**
 * An edit adapter as its ItemTouchHelper callback drives it: a row dragged to another place, or
 * swiped (selected) away.
 */
public interface SwipeItemTouchAdapter {
    void onItemMove(int fromPosition, int toPosition);

    default void onItemSwiped(int position) {
        onItemSelected(position);
    }

    default void onItemSelected(int position) {
    }
}
