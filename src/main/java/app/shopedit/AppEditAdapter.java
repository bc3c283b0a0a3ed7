/*
 * Builds a reorderable, swipe-to-delete list of apps and lays out every row in code when it is
 * bound. Sizes come from a unit of one dp divided by activity.scale. In each row, the minus icon
 * opens the swipe and pressing the grip starts a drag through the drag-start listener. Tapping the
 * revealed delete area hands the item to AppDeleteListener. Each move swaps two entries in the
 * shared list and saves the whole order. Deletions go through removeItem, and the delete listeners
 * read items, context and activity straight from this adapter.
 */
package app.shopedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AppItem;
import app.prefs.AssetBitmapLoader;

import com.daimajia.swipe.SwipeLayout;

import java.io.File;
import java.util.Collections;
import java.util.List;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.method.BitmapScaler;

public class AppEditAdapter extends swipe.BaseSwipeAdapter<AppEditAdapter.AppEditViewHolder> implements SwipeItemTouchAdapter {
    /**
     * This field holds the caller's list itself, so swaps and removals here change that list. The
     * delete listeners pass this same list on to the fragment.
     */
    List<AppItem> items;

    private app.itemtouch.DragStartListener2 dragStarter;
    private app.itemtouch.AppOrderSaver orderSaver;

    /**
     * This value is recomputed on every bind and multiplied to give the row height, margins and
     * delete-area width.
     */
    int unitSize;
    /**
     * This field is set in the constructor and again in onCreateViewHolder. Both casts require the
     * context to be a RootActivityImpl.
     */
    RootActivityImpl activity;
    /**
     * This field is assigned only in onCreateViewHolder, so it is null until the first holder is
     * created. The delete listeners read it for resources and preferences.
     */
    Context context;
    DisplayMetrics displayMetrics;

    @Override
    public int swipeLayoutId(int position) {
        return R.id.swipe_layout;
    }

    @Override
    public void onItemSelected(int position) {

    }

    /**
     * Swaps the two entries in place, saves the full order on every call, then notifies the view.
     * For example, a move from 2 to 0 exchanges items 0 and 2 only, and item 1 stays where it is.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        orderSaver.saveAppOrder(items);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Caches each row's views, looked up once by id. highlight and clearHighlight switch the whole
     * row between light grey and transparent.
     */
    public static class AppEditViewHolder extends RecyclerView.ViewHolder implements SwipeItemViewHolder {
        public final SwipeLayout swipeLayout;
        public final FrameLayout rowFrame;
        public final FrameLayout deleteFrame;
        public final TextView deleteText;
        public final ImageView minusIcon;
        public final FrameLayout textFrame;
        public final TextView shopNameText;
        public final FrameLayout lineView;
        public final ImageView handleIcon;


        public AppEditViewHolder(View itemView) {
            super(itemView);

            // 一行分の領域
            rowFrame = itemView.findViewById(R.id.frame_row_edit_shop);
            // スワイプするための共通レイヤー
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            // スワイプ後に現れる削除部分
            deleteFrame = itemView.findViewById(R.id.frame_delete);
            deleteText = itemView.findViewById(R.id.text_delete);
            // 左側のマイナスアイコン
            minusIcon = itemView.findViewById(R.id.img_icon_minus);
            textFrame = itemView.findViewById(R.id.frame_text);
            // ショップ名
            shopNameText = itemView.findViewById(R.id.text_shop_name);
            // スワイプレイアウト内の下線
            lineView = itemView.findViewById(R.id.line);
            // 右側のグリップアイコン
            handleIcon = itemView.findViewById(R.id.handle);
        }

        @Override
        public void highlight() {
            itemView.setBackgroundColor(Color.LTGRAY);

        }

        @Override
        public void clearHighlight() {
            // Clearing sets the row transparent rather than back to the white set at creation, so
            // the parent's background shows through.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The metrics captured here are reused by every bind. The context must be a RootActivityImpl.
     */
    public AppEditAdapter(List<AppItem> data, Context context, app.itemtouch.DragStartListener2 _dragStartListener,app.itemtouch.AppOrderSaver _orderSaver) {
        items = data;
        dragStarter = _dragStartListener;
        orderSaver = _orderSaver;

        activity = ((RootActivityImpl)context);

        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * 削除対象のアプリ省略メニューと違うコードで、同一のIDが他で登録済みかどうか調べる。サーバに問い合わせずローカルコレクションのみで判定
     * */
    final boolean hasConflictingEntry(String targetCode, int targetId) {
        // A linear scan over all items. The entry being deleted never matches, because its own
        // code equals targetCode. For example, with items (A,5) and (B,5) and target (A,5), the
        // scan returns true at (B,5). With only (A,5) it returns false.
        for (AppItem item : items) {
            if (item.getAppId() == targetId && !item.getAppCode().equals(targetCode)) return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final AppEditViewHolder holder, int position) {
        final AppItem data = items.get(position);

        // The unit is truncated to an int. For example, a density of 3.0 and a scale of 1.5 give
        // 2, so the row is 132 px tall and the delete area is 140 px wide.
        unitSize = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,displayMetrics)/activity.scale);

        // 行全体
        FrameLayout.LayoutParams paramRowFrame = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                unitSize*66
        );
        holder.rowFrame.setLayoutParams(paramRowFrame);
        // Tapping the row body closes an open swipe rather than acting on the item.
        holder.rowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipeLayout.close();
            }
        });


        // スワイプさせる共通レイヤー
        FrameLayout.LayoutParams paramSwipe = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        holder.swipeLayout.setLayoutParams(paramSwipe);
        // マイナスアイコン
        String iconMinus = activity.getCommonDirPath() + "omiseapp/edit_icon_minus.png";

        // The minus icon is loaded from the activity's common directory. Its width also sets the
        // text margin below, so the load must succeed.
        Bitmap bitmapIconMinus = AssetBitmapLoader.loadBitmap(new File(iconMinus).getAbsolutePath());
        // The icon is scaled only when the Z factor is not 1. For example, a 40x40 icon at a
        // factor of 1.5 becomes 60x60.
        if(activity.getTouchScaleZ()!=1) bitmapIconMinus = BitmapScaler.resizeBitmap(bitmapIconMinus,bitmapIconMinus.getWidth()*activity.getTouchScaleZ(),bitmapIconMinus.getHeight()*activity.getTouchScaleZ());
        holder.minusIcon.setImageBitmap(bitmapIconMinus);

        FrameLayout.LayoutParams paramMinus = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        paramMinus.gravity = Gravity.CENTER_VERTICAL;
        paramMinus.leftMargin = unitSize*10;
        holder.minusIcon.setLayoutParams(paramMinus);
        // Tapping the minus icon opens the swipe, so the delete area shows without a gesture.
        holder.minusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipeLayout.open();
            }
        });


        // テキストのレイヤー
        FrameLayout.LayoutParams paramTitleLayout = new FrameLayout.LayoutParams(
                (int)(activity.getTouchScaleX()*0.75 ),//フレーム横幅75%だけにする
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        paramTitleLayout.gravity = Gravity.CENTER_VERTICAL;
        // The text starts after the icon, at 26 units plus the icon width. Because the icon sits
        // 10 units in, this leaves a 16-unit gap. For example, 2*26+60 gives 112 px.
        paramTitleLayout.leftMargin = unitSize*26+bitmapIconMinus.getWidth();
        holder.textFrame.setLayoutParams(paramTitleLayout);

        // The size is in sp and scaled by the same Z factor as the icons.
        holder.shopNameText.setTextSize(12*activity.getTouchScaleZ());
        holder.shopNameText.setTypeface(Typeface.DEFAULT_BOLD);
        holder.shopNameText.setText(data.getAppName());
        // Long names are kept to one line and cut with an ellipsis at the end.
        holder.shopNameText.setMaxLines(1);
        holder.shopNameText.setEllipsize(TextUtils.TruncateAt.END);
        holder.shopNameText.setTextColor(Color.rgb(34,34,34));
        FrameLayout.LayoutParams paramTitle = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        holder.shopNameText.setLayoutParams(paramTitle);


        // 右側のグリップ
        String iconPath = activity.getCommonDirPath() + "omiseapp/edit_icon_change.png";

        Bitmap bitmapIcon = AssetBitmapLoader.loadBitmap(new File(iconPath).getAbsolutePath());
        // The grip icon is scaled by the same rule as the minus icon.
        if(activity.getTouchScaleZ()!=1) bitmapIcon = BitmapScaler.resizeBitmap(bitmapIcon,bitmapIcon.getWidth()*activity.getTouchScaleZ(),bitmapIcon.getHeight()*activity.getTouchScaleZ());
        holder.handleIcon.setImageBitmap(bitmapIcon);

        FrameLayout.LayoutParams paramGrip = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        paramGrip.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
        paramGrip.rightMargin = unitSize*10;
        paramGrip.leftMargin = unitSize*10;
        holder.handleIcon.setLayoutParams(paramGrip);
        // Only ACTION_DOWN starts the drag, so pressing the grip begins it at once. Returning
        // false lets the rest of the touch reach other handlers.
        holder.handleIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(androidx.core.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) dragStarter.startDrag(holder);
                return false;
            }
        });


        // スワイプで現れる削除部分
        FrameLayout.LayoutParams paramDeleteLayout = new FrameLayout.LayoutParams(
                unitSize*70,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        holder.deleteFrame.setLayoutParams(paramDeleteLayout);
        holder.deleteFrame.setBackgroundColor(Color.rgb(237,2,2));
        // A new listener is created on every bind, holding this bind's item and holder. It reads
        // the row's position only when tapped.
        holder.deleteFrame.setOnClickListener(new AppDeleteListener(this,data, holder));

        FrameLayout.LayoutParams paramDelete = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        paramDelete.gravity = Gravity.CENTER;
        holder.deleteText.setText("削除");
        holder.deleteText.setTextColor(Color.rgb(255,255,255));
        holder.deleteText.setTextSize(12*activity.getTouchScaleZ());
        holder.deleteText.setLayoutParams(paramDelete);


        // 下線
        FrameLayout.LayoutParams paramLine = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                1
        );
        paramLine.gravity = Gravity.BOTTOM;
        holder.lineView.setLayoutParams(paramLine);
        holder.lineView.setBackgroundColor(Color.rgb(184,184,184));

        // The row goes to the inherited itemManager only after all its layout is set.
        itemManager.bind(holder.itemView, position);
    }

    @Override
    public AppEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shop_edit, parent, false);
        view.setBackgroundColor(Color.WHITE);
        // The context and activity fields are refreshed from the parent each time a holder is
        // created.
        context = parent.getContext();
        activity = ((RootActivityImpl)context);
        return new AppEditViewHolder(view);
    }

    /**
     * Removes the entry from the shared list and notifies the view of the removal. It then marks
     * the rows from that position onward as changed so they rebind, using the new size as the
     * count. For example, removing index 1 of 4 notifies from 1 with a count of 3.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }
}
