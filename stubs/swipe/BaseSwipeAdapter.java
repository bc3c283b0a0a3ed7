/*
 * Stand-in for AndroidSwipeLayout's RecyclerSwipeAdapter (not served by any registry), written from
 * the app's callers: a RecyclerView adapter whose rows hold a SwipeLayout (getSwipeLayoutId /
 * swipeLayoutId); itemManager.bind ties a bound row to its position, and in Single mode opening
 * one row closes the others.
 */
package swipe;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

import app.common.SelectionMode;

public abstract class BaseSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager itemManager = new ItemManager();
    private SelectionMode mode = SelectionMode.Single;

    /** The id of the SwipeLayout in the row at this position (subclasses override one name). */
    public int getSwipeLayoutId(int position) {
        return swipeLayoutId(position);
    }

    public int swipeLayoutId(int position) {
        return getSwipeLayoutId(position);
    }

    public void setMode(SelectionMode mode) {
        this.mode = mode;
    }

    public class ItemManager {
        private final Set<SwipeLayout> rows = new HashSet<>();
        private int openPosition = RecyclerView.NO_POSITION;

        public void bind(View view, int position) {
            SwipeLayout row = view.findViewById(getSwipeLayoutId(position));
            rows.add(row);
            row.setTag(position);
            row.setOnOpenListener(() -> {
                openPosition = (Integer) row.getTag();
                if (mode == SelectionMode.Single) {
                    for (SwipeLayout other : rows) {
                        if (other != row) {
                            other.close();
                        }
                    }
                }
            });
            // A recycled row shows its new position closed, unless that position is the open one.
            if (position != openPosition) {
                row.close();
            }
        }
    }
}
