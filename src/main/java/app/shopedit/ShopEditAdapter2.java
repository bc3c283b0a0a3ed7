/*
 * Binds a list of ShopEntry objects into swipeable RecyclerView rows for editing. Each row has a
 * minus icon that opens the swipe, a bold one-line shop name, a drag handle, and a hidden area
 * with reload and delete buttons. Every size derives from rowUnit, which is recomputed on each
 * bind, and icons come from asset folders chosen by activity.hasMaintenance and scaled by
 * getTouchScaleZ. Drags swap entries in the shared items list and report the new order to the
 * DragStartListener. Delete taps go through ShopDeleteClickListener, which calls back into
 * isDuplicate, removeItem and the activity.
 */
package app.shopedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.itemtouch.DragStartListener;
import app.itemtouch.DragStartListener2;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.method.BitmapScaler;
import app.model.ShopEntry;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import swipe.BaseSwipeAdapter;

public class ShopEditAdapter2 extends BaseSwipeAdapter<ShopEditAdapter2.ShopEditViewHolder> implements  SwipeItemTouchAdapter {

    //リスト
    List<ShopEntry> items;
    public boolean modified = false;

    private DragStartListener2 dragHelper;
    private DragStartListener orderListener;
    /**
     * The list is kept by reference, so the caller and the delete listeners see every swap and
     * removal made here. The context must be a RootActivityImpl or the cast throws; the context
     * field itself is not set here.
     */
    public ShopEditAdapter2(List<ShopEntry> items,Context context, DragStartListener2 dragHelper, DragStartListener orderListener) {
        this.items = items;
        this.dragHelper = dragHelper;
        this.orderListener = orderListener;
        activity = (RootActivityImpl) context;
        metrics = context.getResources().getDisplayMetrics();
    }
    /**
     * Assigned only in onCreateViewHolder. onBindViewHolder and ShopDeleteClickListener read it,
     * so they depend on a holder having been created first.
     */
    Context context;
    RootActivityImpl activity;
    int rowUnit;
    DisplayMetrics metrics;
    @Override
    public int getSwipeLayoutId(int position) {
        return R.id.swipe_layout;  // SwipeLayoutの実体の ID
    }
    /**
     * 同じappIdで異なるショップコードの項目がすでに存在するかチェック。
     * shopCode: 判定対象の店舗Code
     * appId: 判定対象のappId
     * return:true=既に存在,false=存在しない
     */
    final boolean isDuplicate(String shopCode, int appId) {
        // Scans every entry, the tapped one included; the tapped entry never matches because its
        // own shop code is equal. Example: items (A,5) and (B,5), checking (A,5) finds B and
        // returns true. An empty list returns false.
        for (ShopEntry entry : items) {
            if (entry.getAppId() == appId && !entry.getShopCode().equals(shopCode)) {
                return true; // すでに同じappIdが存在する
            }
        }
        return false;
    }

    @Override
    public void onItemSwiped(int position) {

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only the two positions are exchanged. The listener receives the list already swapped,
        // before the RecyclerView is told about the move.
        Collections.swap(items, fromPosition, toPosition);
        orderListener.onOrderChanged(items); // 並び順が変わったことを通知
        notifyItemMoved(fromPosition, toPosition); // RecyclerView に位置が「移動した」と伝える（←実際に見た目が入れ替わる）
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ShopEditViewHolder holder, int position) {
        ShopEntry item = items.get(position);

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
        File iconfile;
        // The maintenance flag selects the asset folder; the same choice is made again for the
        // handle icon below.
        if(activity.hasMaintenance){
            iconfile = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "ofurosearch/edit_icon_minus.png");
        }else{
            iconfile = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "omiseapp/edit_icon_minus.png");
        }
        Bitmap bitmap = AssetBitmapLoader.loadBitmap(iconfile.getAbsolutePath());
        // Scaling is skipped at exactly 1.0 to avoid building a new bitmap for no change.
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
        // Clears the minus icon and leaves a gap. Example: rowUnit 2 and a 48 px icon put the icon
        // at 20 to 68 px and the text at 52 + 48 = 100 px, a 32 px (16 unit) gap.
        textParamCenter.leftMargin = rowUnit * 26 + bitmap.getWidth();
        holder.textFrame.setLayoutParams(textParamCenter);


        //店舗名テキスト設定
        holder.shopNameText.setTextSize(14.0F * activity.getTouchScaleZ());
        holder.shopNameText.setTypeface(Typeface.DEFAULT_BOLD);
        holder.shopNameText.setText(item.getShopName());
        holder.shopNameText.setMaxLines(1);
        holder.shopNameText.setEllipsize(TextUtils.TruncateAt.END); // end:...
        holder.shopNameText.setTextColor(Color.rgb(34, 34, 34));
        FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        holder.shopNameText.setLayoutParams(textViewParams);


        //ハンドル画像中央配置－最後に右配置（VerticalDragHandle）
        File iconfile1;
        if(activity.hasMaintenance){
            iconfile1 = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "ofurosearch/edit_icon_change.png");
        }else{
            iconfile1 = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommonCommon() + "omiseapp/edit_icon_change.png");
        }
        Bitmap bitmap1 = AssetBitmapLoader.loadBitmap(iconfile1.getAbsolutePath());
        if(activity.getTouchScaleZ() != 1.0F) {
            // 表示倍率に合わせてBitmapを拡大縮小
            bitmap1 = BitmapScaler.scaleBitmap(
                    bitmap1,
                    bitmap1.getWidth() * activity.getTouchScaleZ(),
                    bitmap1.getHeight() * activity.getTouchScaleZ()
            );
        }
        // 画像を ImageView に設定
        holder.handleIcon.setImageBitmap(bitmap1);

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
                // Dragging starts on the first touch of the handle, not after a long press.
                // Returning false leaves the event unconsumed, so it still reaches the view's
                // normal handling.
                if (androidx.core.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragHelper.startDrag(holder);
                }
                return false;
            }
        });




        //アクションボタンレイアウト設定
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(
                rowUnit * 150,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // The hidden button area is 150 units wide, e.g. 300 px at rowUnit 2, and holds both the
        // reload and delete frames.
        holder.buttonLayout.setLayoutParams(lineParams);

        // 画像を読み込む
        File iconfile2 = new File(AppPreferences.getInstance(context).getUrlCommon() + "omiseapp/edit_btn_reload.png");
        Bitmap bitmap2 = AssetBitmapLoader.loadBitmap(iconfile2.getAbsolutePath());
        if(activity.getTouchScaleZ() != 1.0F) {
            bitmap2 = BitmapScaler.scaleBitmap(bitmap2,
                    bitmap2.getWidth() * activity.getTouchScaleZ(),
                    bitmap2.getHeight() * activity.getTouchScaleZ()
            );
        }
        // 画像を背景に設定
        holder.reloadFrame.setBackground(
                new BitmapDrawable(context.getResources(), bitmap2)
        );
        //再インストール
        holder.reloadFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  言語設定を空にしてアプリを読み込み直す
                AppPreferences prefs = AppPreferences.getInstance(activity);
                // Clears the language for activity.appId, not for the row's app. The row's app id
                // travels to the opened screen as SHOP_ID.
                prefs.setLanguage(activity.appId, "");
                activity.forceReload = true;
                Bundle bundle = new Bundle();
                bundle.putInt("SHOP_ID", item.getAppId());
                activity.openScreen("ShopOmiseSearchAdapter", "load_app_omise", bundle);
            }
        });

        // In maintenance mode the delete button is solid red. Otherwise an image is applied only
        // when hasPendingA or isMobileOverride is set; in any other case the frame keeps whatever
        // background it already has.
        if(activity.hasMaintenance){
            holder.deleteFrame.setBackgroundColor(Color.rgb(242,31,2));
        }else{
            if(activity.hasPendingA || activity.isMobileOverride){
                // 画像を読み込む
                File iconfile4 = new File(AppPreferences.getInstance(context).getUrlCommon() + "omiseapp/edit_btn_delete.png");
                Bitmap bitmap4 = AssetBitmapLoader.loadBitmap(iconfile4.getAbsolutePath());
                if(activity.getTouchScaleZ() != 1.0F) {
                    bitmap4 = BitmapScaler.scaleBitmap(bitmap4,
                            bitmap4.getWidth() * activity.getTouchScaleZ(),
                            bitmap4.getHeight() * activity.getTouchScaleZ()
                    );
                }
                // 画像を背景に設定
                holder.deleteFrame.setBackground(
                        new BitmapDrawable(context.getResources(), bitmap4)
                );
            }
        }

        //削除処理
        holder.deleteFrame.setOnClickListener(
                new ShopDeleteClickListener(this,item,holder)

        );



        //削除テキスト設定-中央配置
        holder.deleteText.setText("削除");
        holder.deleteText.setTextColor(Color.rgb(255, 255, 255));
        holder.deleteText.setTextSize(12.0F * activity.getTouchScaleZ());
        FrameLayout.LayoutParams lineParams2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        lineParams2.gravity = Gravity.CENTER; // ← 重要！中央寄せ
        holder.deleteText.setLayoutParams(lineParams2);


        //削除テキスト
        if(activity.hasPendingA || activity.isMobileOverride){
            // The text is hidden under the same two flags as the image branch above, including
            // when maintenance mode gave the frame a plain red color instead.
            holder.deleteText.setVisibility(View.INVISIBLE);
        }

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
    public ShopEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_shop_edit, parent, false);
        // Starts white; clearHighlight in the holder later sets transparent instead.
        view.setBackgroundColor(Color.WHITE);
        context = parent.getContext();
        // Replaces the activity set in the constructor with the parent's context, which must also
        // be a RootActivityImpl.
        activity = (RootActivityImpl) context;


        return new ShopEditViewHolder(view);
    }


    public void removeItem(int pos) {



        // pos must be a valid index or List.remove throws; the delete listeners pass only
        // non-negative adapter positions.
        items.remove(pos);
        // Animate the removal of this item
        notifyItemRemoved(pos);
        // Rebinds rows from pos onward so each row's position-based binding matches the shifted
        // indices. Example: with 5 items, removing index 1 leaves 4 and calls (1, 4).
        notifyItemRangeChanged(pos, items.size());






    }

    /**
     * Looks up each child of row_shop_edit once, so binds don't search the view tree again; it is
     * the only holder here with buttonLayout and reloadFrame.
     */
    public static class ShopEditViewHolder extends RecyclerView.ViewHolder
            implements SwipeItemViewHolder {
        public final SwipeLayout swipeLayout;
        public final FrameLayout rowFrame;
        public final LinearLayout buttonLayout;
        public final FrameLayout deleteFrame;
        public final FrameLayout reloadFrame;
        public final TextView deleteText;
        public final ImageView minusIcon;
        public final FrameLayout textFrame;
        public final TextView shopNameText;
        public final ImageView handleIcon;
        public final FrameLayout lineView;


        public ShopEditViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            rowFrame = itemView.findViewById(R.id.frame_row_edit_shop);
            buttonLayout = itemView.findViewById(R.id.liner_button);
            reloadFrame = itemView.findViewById(R.id.frame_reload);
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
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
