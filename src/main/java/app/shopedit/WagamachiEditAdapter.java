/*
 * Binds ShopAppList entries into the same swipeable row layout used for shop editing, with a minus
 * icon that opens the swipe, the app name, a drag handle and a fixed orange delete button. Icons
 * always come from the wagamachi asset folder and are scaled by getTouchScaleZ; every size derives
 * from rowUnit, recomputed on each bind. Drags swap entries in the shared list and report the new
 * order to ShopOrderSaver. Delete taps go through WagamachiDeleteClickListener and its confirm
 * listener, which call removeItem and pass the list to activity.editShopFragment.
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

import com.daimajia.swipe.SwipeLayout;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.itemtouch.DragStartListener2;
import app.itemtouch.ShopOrderSaver;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.method.BitmapScaler;
import app.model.ShopAppList;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import swipe.BaseSwipeAdapter;

public class WagamachiEditAdapter extends BaseSwipeAdapter<WagamachiEditAdapter.WagamachiEditViewHolder> implements  SwipeItemTouchAdapter  {

    List<ShopAppList> items;


    private DragStartListener2 dragHelper;
    private ShopOrderSaver orderListener;
    /**
     * The list is kept by reference, so the caller and the delete listeners see every change. The
     * context must be a RootActivityImpl or the cast throws.
     */
    public WagamachiEditAdapter(List<ShopAppList> items, Context context, DragStartListener2 dragHelper, ShopOrderSaver orderListener) {
        this.items = items;
        this.dragHelper = dragHelper;
        this.orderListener = orderListener;
        activity = (RootActivityImpl) context;
        metrics = context.getResources().getDisplayMetrics();
    }
    /**
     * Assigned only in onCreateViewHolder. The delete click listener reads it, so a holder must
     * have been created before any tap.
     */
    Context context;
    RootActivityImpl activity;
    int rowUnit;
    DisplayMetrics metrics;
    @Override
    public int getSwipeLayoutId(int position) {
        return R.id.swipe_layout;  // SwipeLayoutの実体の ID
    }

    @Override
    public void onItemSwiped(int position) {

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only the two positions are exchanged. ShopOrderSaver sees the swapped list before the
        // view moves.
        Collections.swap(items, fromPosition, toPosition);
        orderListener.onOrderChanged(items); // 並び順が変わったことを通知
        notifyItemMoved(fromPosition, toPosition); // RecyclerView に位置が「移動した」と伝える（←実際に見た目が入れ替わる）
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(WagamachiEditViewHolder holder, int position) {
        ShopAppList item = items.get(position);

        //button width,height
        rowUnit = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics) / activity.scale);
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,  // 横幅：画面幅いっぱい
                rowUnit * 66
        );
        holder.rowFrame.setLayoutParams(rowParams);
        holder.rowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipeLayout.close();
            }
        });

        //Iconー画像中央配置
        File iconfile = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "wagamachi/edit_icon_minus.png");
        Bitmap bitmap = AssetBitmapLoader.loadBitmap(iconfile.getAbsolutePath());
        if(activity.getTouchScaleZ() != 1.0F) {
            // 表示倍率に合わせてBitmapを拡大縮小
            bitmap = BitmapScaler.scaleBitmap(
                    bitmap,
                    bitmap.getWidth() * activity.getTouchScaleZ(),
                    bitmap.getHeight() * activity.getTouchScaleZ()
            );
        }
        // 画像を ImageView に設定
        holder.minusIcon.setImageBitmap(bitmap);
        FrameLayout.LayoutParams iconLeftParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        iconLeftParams.gravity = Gravity.CENTER_VERTICAL; // 中央寄せ（縦方向）
        iconLeftParams.leftMargin = rowUnit * 10;
        holder.minusIcon.setLayoutParams(iconLeftParams);
        holder.minusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipeLayout.open();
            }
        });

        //ＡＰＰ名フレームレイアウト
        FrameLayout.LayoutParams textParamCenter = new FrameLayout.LayoutParams(
                (int) (activity.getTouchScaleX() * 0.75),
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        textParamCenter.gravity = Gravity.CENTER_VERTICAL; // 中央寄せ（縦方向）
        // Uses the minus icon's width, e.g. 52 + 48 = 100 px at rowUnit 2. This must stay before
        // the bitmap variable is reused for the handle icon below.
        textParamCenter.leftMargin = rowUnit * 26 + bitmap.getWidth();
        holder.textFrame.setLayoutParams(textParamCenter);


        //店舗名テキスト設定
        holder.shopNameText.setTextSize(12.0F * activity.getTouchScaleZ());
        holder.shopNameText.setTypeface(Typeface.DEFAULT_BOLD);
        holder.shopNameText.setText(item.getAppName());
        holder.shopNameText.setMaxLines(1);
        holder.shopNameText.setEllipsize(TextUtils.TruncateAt.END); // end:...
        holder.shopNameText.setTextColor(Color.rgb(34, 34, 34));
        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        holder.shopNameText.setLayoutParams(textViewParams);


        //ハンドル画像中央配置－最後に右配置（VerticalDragHandle）
        File iconfile1 = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "wagamachi/edit_icon_change.png");
        // From here on, bitmap holds the handle icon, not the minus icon.
        bitmap = AssetBitmapLoader.loadBitmap(iconfile1.getAbsolutePath());
        if(activity.getTouchScaleZ() != 1.0F) {
            // 表示倍率に合わせてBitmapを拡大縮小
            bitmap = BitmapScaler.scaleBitmap(
                    bitmap,
                    bitmap.getWidth() * activity.getTouchScaleZ(),
                    bitmap.getHeight() * activity.getTouchScaleZ()
            );
        }
        // 画像を ImageView に設定
        holder.handleIcon.setImageBitmap(bitmap);

        FrameLayout.LayoutParams iconRightParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        iconRightParams.gravity = Gravity.CENTER_VERTICAL| Gravity.RIGHT; // 縦中央・右寄せ
        iconRightParams.rightMargin = rowUnit * 10;
        iconRightParams.leftMargin = rowUnit * 10;
        holder.handleIcon.setLayoutParams(iconRightParams);

        //ハンドルを押した時点でドラッグ開始
        holder.handleIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging starts on the first touch of the handle. Returning false leaves the
                // event unconsumed.
                if (androidx.core.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragHelper.startDrag(holder);
                }
                return false;
            }
        });


        //アクションボタンレイアウト設定
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(
                rowUnit * 70,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // The delete area is 70 units wide, e.g. 140 px at rowUnit 2, and its orange color does
        // not depend on any activity flag.
        holder.deleteFrame.setLayoutParams(lineParams);
        holder.deleteFrame.setBackgroundColor(Color.rgb(243,118,0));

        //削除処理
        holder.deleteFrame.setOnClickListener(
                new WagamachiDeleteClickListener(this, item, holder)
        );

        //削除テキスト設定-中央配置
        holder.deleteText.setText("削除");
        holder.deleteText.setTextColor(Color.rgb(255, 255, 255));
        holder.deleteText.setTextSize(14.0F * activity.getTouchScaleZ());
        FrameLayout.LayoutParams lineParams2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        lineParams2.gravity = Gravity.CENTER; // ← 重要！中央寄せ
        holder.deleteText.setLayoutParams(lineParams2);


        //フレーム下部の区切り線
        FrameLayout.LayoutParams lineParams3 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,          // 横幅：画面幅いっぱい
                1
        );
        lineParams3.gravity = Gravity.BOTTOM; // ← 下部に配置
        holder.lineView.setLayoutParams(lineParams3);
        holder.lineView.setBackgroundColor(Color.rgb(184, 184, 184));

        FrameLayout.LayoutParams bottomButtonLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        holder.swipeLayout.setLayoutParams(bottomButtonLayout);

        // Called last, after every view is configured, with the bind-time position.
        itemManager.bind(holder.itemView,position);



    }// onBindViewHolder






    @Override
    public WagamachiEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_shop_edit, parent, false);
        view.setBackgroundColor(Color.WHITE);
        context = parent.getContext();
        // Replaces the activity set in the constructor with the parent's context, which must also
        // be a RootActivityImpl.
        activity = (RootActivityImpl) context;


        return new WagamachiEditAdapter.WagamachiEditViewHolder(view);
    }



    public void removeItem(int pos) {



        // pos must be a valid index or List.remove throws; the confirm listener passes only
        // non-negative positions.
        items.remove(pos);
        // Animate the removal of this item
        notifyItemRemoved(pos);
        // Rebinds rows from pos onward so their position-based binding follows the shift. Example:
        // with 6 items, removing index 2 calls (2, 5).
        notifyItemRangeChanged(pos, items.size());






    }

    /**
     * Uses the shared row_shop_edit layout but keeps no reference to the reload frame or the
     * button container.
     */
    public static class WagamachiEditViewHolder extends RecyclerView.ViewHolder
            implements SwipeItemViewHolder {
        public final SwipeLayout swipeLayout;
        public final FrameLayout rowFrame;
        public final FrameLayout deleteFrame;
        public final TextView deleteText;
        public final ImageView minusIcon;
        public final FrameLayout textFrame;
        public final TextView shopNameText;
        public final ImageView handleIcon;
        public final FrameLayout lineView;


        public WagamachiEditViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            rowFrame = itemView.findViewById(R.id.frame_row_edit_shop);
            deleteFrame = itemView.findViewById(R.id.frame_delete);
            deleteText = itemView.findViewById(R.id.text_delete);
            minusIcon = itemView.findViewById(R.id.img_icon_minus);
            textFrame = itemView.findViewById(R.id.frame_text);
            shopNameText = itemView.findViewById(R.id.text_shop_name);
            handleIcon = itemView.findViewById(R.id.handle);
            lineView = itemView.findViewById(R.id.line);

        }

        @Override
        public void showHighlight() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void clearHighlight() {
            // Clears to transparent, not to the white set when the row view was created.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
