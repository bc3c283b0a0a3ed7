/*
 * Builds a reorderable, swipe-to-delete list of shop entries and lays out each row in code when it
 * is bound. Sizes use a unit of one dp over activity.scale. In each row, the minus icon opens the
 * swipe and pressing the grip starts a drag through the drag-start listener. The revealed delete
 * area hands the item to ShopDeleteListener. Every move swaps two entries in the shared list and
 * saves the whole order through the shop order saver. removeItem drops one entry, and the delete
 * listeners read items, context and activity straight from this adapter.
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

import app.model.ShopAppList;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

import com.daimajia.swipe.SwipeLayout;

import java.io.File;
import java.util.Collections;
import java.util.List;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.method.BitmapScaler;

public class ShopEditAdapter extends swipe.BaseSwipeAdapter<ShopEditAdapter.ShopEditViewHolder> implements SwipeItemTouchAdapter {
    /**
     * This field holds the caller's list itself, so swaps and removals change that list. The
     * confirm listener hands this same list to editShopFragment.
     */
    List<ShopAppList> items;
    private app.itemtouch.DragStartListener2 dragStarter;
    private app.itemtouch.ShopOrderSaver orderSaver;

    /**
     * This value is recomputed on every bind and multiplied to give the row height, margins and
     * delete-area width.
     */
    int unitSize;
    /**
     * This field is set in the constructor and in onCreateViewHolder. Both casts require a
     * RootActivityImpl.
     */
    RootActivityImpl activity;
    /**
     * This field is assigned only in onCreateViewHolder, not in the constructor.
     * ShopDeleteListener reads it for resources and preferences once rows exist.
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
     * Swaps the two entries in place, saves the whole order on every move, then notifies the view.
     * For example, a move from 3 to 1 exchanges items 1 and 3 only, and item 2 is untouched.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        orderSaver.saveShopOrder(items);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Caches each row's views, looked up once by id. highlight switches the whole row to light
     * grey.
     */
    public static class ShopEditViewHolder extends RecyclerView.ViewHolder implements SwipeItemViewHolder {
        public final SwipeLayout swipeLayout;
        public final FrameLayout rowFrame;
        public final FrameLayout deleteFrame;
        public final TextView deleteText;
        public final ImageView minusIcon;
        public final FrameLayout textFrame;
        public final TextView shopNameText;
        public final FrameLayout lineView;
        public final ImageView handleIcon;


        public ShopEditViewHolder(View itemView) {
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
            // Fully transparent, not the white set in onCreateViewHolder, so after a
            // highlight the parent's background shows through.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The context must be a RootActivityImpl. The display metrics captured here are reused by
     * every bind.
     */
    public ShopEditAdapter(List<ShopAppList> data, Context context, app.itemtouch.DragStartListener2 _dragStartListener,app.itemtouch.ShopOrderSaver _orderSaver) {
        items = data;
        dragStarter = _dragStartListener;
        orderSaver = _orderSaver;

        activity = ((RootActivityImpl)context);

        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ShopEditViewHolder holder, int position) {
        final ShopAppList data = items.get(position);

        // The unit is truncated to an int. For example, a density of 2.0 and a scale of 1.0 give
        // 2, so the row is 132 px tall and the delete area is 140 px wide.
        unitSize = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,displayMetrics)/activity.scale);

        // 行全体
        FrameLayout.LayoutParams paramRowFrame = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                unitSize*66
        );
        holder.rowFrame.setLayoutParams(paramRowFrame);
        // Tapping the row body closes an open swipe instead of acting on the item.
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
        String commonCommonPath = AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon();
        // Both icons are read from the common path kept in AppPreferences, not from the activity's
        // directory.
        String iconMinus = commonCommonPath + "omiseapp/edit_icon_minus.png";

        // The width of the minus icon sets the text margin below, so the load must succeed.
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
        // The icon sits 10 units in and the text starts at 26 units plus the icon width, which
        // leaves a 16-unit gap. For example, 2*26+60 gives 112 px.
        paramTitleLayout.leftMargin = unitSize*26+bitmapIconMinus.getWidth();
        holder.textFrame.setLayoutParams(paramTitleLayout);

        // The size is in sp and scaled by the same Z factor as the icons.
        holder.shopNameText.setTextSize(12*activity.getTouchScaleZ());
        holder.shopNameText.setTypeface(Typeface.DEFAULT_BOLD);
        holder.shopNameText.setText(data.getAppName());
        // The name is kept to one line and cut with an ellipsis at the end.
        holder.shopNameText.setMaxLines(1);
        holder.shopNameText.setEllipsize(TextUtils.TruncateAt.END);
        holder.shopNameText.setTextColor(Color.rgb(34,34,34));
        FrameLayout.LayoutParams paramTitle = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        holder.shopNameText.setLayoutParams(paramTitle);


        // 右側のグリップ
        String iconPath = commonCommonPath + "omiseapp/edit_icon_change.png";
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
        holder.deleteFrame.setBackgroundColor(Color.rgb(233,101,87));
        // A new listener is created on every bind, holding this bind's entry and holder. The
        // position is read from the holder only when the area is tapped.
        holder.deleteFrame.setOnClickListener(new ShopDeleteListener(this,data,holder));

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
    public ShopEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shop_edit, parent, false);
        view.setBackgroundColor(Color.WHITE);
        // The context and activity fields are refreshed from the parent each time a holder is
        // created.
        context = parent.getContext();
        activity = ((RootActivityImpl)context);
        return new ShopEditViewHolder(view);
    }

    /**
     * Removes the entry from the shared list and notifies the view of the removal. It then marks
     * the rows from that position onward as changed so they rebind, using the new size as the
     * count. For example, removing index 0 of 3 notifies from 0 with a count of 2.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }
}
