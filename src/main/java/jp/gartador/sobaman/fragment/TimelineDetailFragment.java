/*
 * Shows the timeline history screen as a grid with one row per entry in
 * RootActivityImpl.timelineStore. onCreate shows the loading dialog. onCreateView inflates the
 * root once, sets its background and starts run on a worker thread. run waits 400 ms, then on the
 * main thread calls loadTimeline, which sets up the adapter and scrolls to the last row. The
 * adapter's getView builds each row through TimelineItemView in a fixed order: bindTopSection,
 * updateDate, then bindEditView or bindMessageView, and last bindPhotos, whose downloads return
 * through onBitmapLoaded. Taps and long presses go to the shared eventSender or to the activity's
 * dataHelper, and onResume reruns the build when the activity's isTimelineRemoving flag is set.
 */
package jp.gartador.sobaman.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import image.ImageDownloader;
import app.model.TimelineStore.TimelineEntry;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.common.method.BitmapScaler;

/**
 * ヒストリー画面
 */
public class TimelineDetailFragment extends AbstractCommonFragment
		implements Runnable {

	/**
	 * Host activity, cast once in onCreate. Its zoom and touch-scale getters size the views built
	 * below, and its loading flag and dialog are reset when a build ends.
	 */
	RootActivityImpl activity;
	/**
	 * Replaced on each loadTimeline run; its row count reads the items list, while the rows
	 * themselves are built from the store by position.
	 */
	TimelineAdapter adapter;
	GridView timelineGrid;
	/**
	 * Views built by loadTimeline, one per store entry; the adapter uses only their number, as its
	 * row count. onDestroy clears the list and sets it to null.
	 */
	private List<TimelineItemView> items = new ArrayList<>();
	/**
	 * Inflated once and reused across onCreateView calls; set to null in onDestroy, which the
	 * build posted by run checks before touching any view.
	 */
	RelativeLayout rootLayout;
	FrameLayout newsImageFrame;
	Resources resources;
	/**
	 * Screen metrics used with TypedValue.applyDimension to turn dp sizes into pixels throughout
	 * the item view.
	 */
	DisplayMetrics displayMetrics;

	/*****************************************************************
	 *
	 *
	 * 基本アクションメソッド
	 *
	 *
	 *****************************************************************/
	/* 生成 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tag = "TimelineDetailFragment";

		// The cast requires the host to be a RootActivityImpl; every later use of the activity
		// goes through this field.
		this.activity = (RootActivityImpl) getActivity();
		resources = getActivity().getResources();
		displayMetrics = resources.getDisplayMetrics();
		// Only a fresh start, not a restore, shows the loading dialog and clears the stored
		// timeline id for this app. The dialog is hidden again by loadTimeline, or by run when the
		// root is already gone.
		if (savedInstanceState == null)
		{
			activity.isLoading = true;
			activity.showLoadingDialog(true);
			AppPreferences.getInstance(getContext()).setTimelineId(activity.appId, null);
			// The unread-update event is sent only when user info is present.
			if (RootActivityImpl.userStore.getInfo() != null) {
				eventSender.sendEvent(tag, "update_unread_timeline", null);
			}
		}
	}

	/* draw */
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState)
	{
		// On a later call the same root is returned, so it is first detached from its old parent;
		// a view that still has a parent cannot be added to the new container.
		if (rootLayout != null)
		{
			// already created.
			ViewGroup p = (ViewGroup) rootLayout.getParent();
			if (p != null)
			{
				p.removeView(rootLayout);
			}

		} else
		{

			// First call: inflate without a parent, set the background and start the delayed
			// build.
			rootLayout = (RelativeLayout) getActivity().getLayoutInflater()
					.inflate(R.layout.fragment_timeline_detail, null);
			BitmapFactory.Options bmo = new BitmapFactory.Options();
			// inSampleSize 4 decodes the background at a quarter of its width and height, one
			// sixteenth of the pixels; for example, a 1080×1920 file gives 270×480.
			bmo.inSampleSize = 4;

			Bitmap bg = AssetBitmapLoader.loadBitmapWithOptions(new File(
					AppPreferences.getInstance(activity
							.getApplicationContext()).getAppDirectory()
							+ "history/timeline_bg.png").getAbsolutePath(), bmo);
			BitmapDrawable background = new BitmapDrawable(resources, bg);
			// setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				rootLayout.setBackgroundDrawable(background);
			} else {
				rootLayout.setBackground(background);
			}
			// Starting run on a new thread lets onCreateView return the root at once; the rows are
			// built later on the main thread.
			new Thread(this).start();
		}
		return rootLayout;
	}

	/* 解放 */
	@Override
	public void onDestroy()
	{
		// Releases the row views and the root. A build still waiting in run's post then sees the
		// null rootLayout and only ends the loading state.
		if (items != null) {
			items.clear();
			items = null;
		}
		if (rootLayout != null)
		{
			rootLayout.removeAllViews();
			rootLayout = null;
		}

		super.onDestroy();
	}

	/* 画面表示 */
	@Override
	public void onResume()
	{
		super.onResume();
		// A pending removal triggers a full rebuild through run. The flag is cleared here so that
		// the next resume does not rebuild again.
		if (activity != null && activity.isTimelineRemoving){
			new Thread(this).start();
			activity.isTimelineRemoving = false;
		}

		if (null != activity)
		{
			activity.clearPendingFlag();
			activity.sendTrueFlag("timeline");
			if (null != activity.navigationFragment)
			{

				activity.navigationFragment.setStage(1);
				// The mode value depends on the activity's navigationFlag; stage, page and level
				// are set to fixed values either way.
				if (activity.navigationFlag){
					activity.navigationFragment.setMode(2);
				} else {
					activity.navigationFragment.setMode(9);
				}
				activity.navigationFragment.setPage(2);
				activity.navigationFragment.setLevel(2);
			}
			if ((activity.detailFragment) != null)
			{
				activity.detailFragment.refresh();
				activity.setFragmentVisible(false);
			}
		}
	}

	@Override
	public void run() {
		try {
			// Waits 400 ms on the worker thread before posting. If the sleep is interrupted or
			// anything else throws here, the exception is swallowed, the build is never posted and
			// the loading dialog stays up.
			Thread.sleep(400);
			// Views may be changed only on the main thread, so the whole build is posted to the
			// main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// A screen left before the build only ends the loading state.
					if (rootLayout == null) {
						activity.isLoading = false;
						activity.showLoadingDialog(false);
						return;
					}
					// loadTimeline must run first, because scrollToBottom reads the grid and
					// adapter that it sets.
					loadTimeline();
					scrollToBottom();

					// The vertical root line is shown only once the rows exist, then given a left
					// margin of 105 × zoom; for example, zoom 1.5 gives (int)157.5 = 157 px.
					ImageView rootLine = rootLayout.findViewById(R.id.imageView1);
					rootLine.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams rootLineLayoutParam =
							new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// zoom is the activity's zoom level times its Z touch scale; most margins in
					// this file are a base value multiplied by it.
					float zoom = (activity.getZoomLevel() * activity.getTouchScaleZ());
					rootLineLayoutParam.leftMargin = (int)(105f * zoom);
					rootLine.setLayoutParams(rootLineLayoutParam);

					AnalyticsTracker.trackScreen(activity.getAnalytics(), getString(R.string.ga_timeline), getClass().getName());
				}
			});
		} catch (Exception e) {
		}
	}

	/*****************************************************************
	 *
	 *
	 * 独自メソッド
	 *
	 *
	 *****************************************************************/

	private boolean isDifferentDay(Date oldDate, Date newDate){
		// Formats both dates with the locale's pattern and compares the strings. All three
		// patterns hold day, month and year, so the result is true exactly when the dates fall on
		// different calendar days in the default time zone.
		SimpleDateFormat dateFormat = null;
		// 日付フォーマット（日本、中国、ﾖﾙﾊﾞ語）
		if (Locale.getDefault().toString().contains("ja")
				|| Locale.getDefault().toString().equals("zh_TW")
				|| Locale.getDefault().toString().equals("yo")) {
			// Locale.toString joins language and country with an underscore, for example ja_JP, so
			// contains("ja") matches any default locale whose string holds ja.
			dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
			dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		} else {
			dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		}

		String oldDateStr = dateFormat.format(oldDate);
		String newDateStr = dateFormat.format(newDate);

		return !oldDateStr.equals(newDateStr);
	}

	private void scrollToBottom() {
		// Selects the last row, at index count − 1, which is the last entry in store order.
		timelineGrid.setSelection(adapter.getCount() - 1);
	}

	private void loadTimeline()
	{
		// The grid and the image frame are looked up on every call, because each run rebuilds the
		// list and adapter from scratch.
		timelineGrid = rootLayout.findViewById(R.id.gridView1);
		newsImageFrame = rootLayout.findViewById(R.id.news_image_frame);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			timelineGrid.setBackgroundDrawable(null);
		} else {
			timelineGrid.setBackground(null);
		}
		if (this.items != null && this.items.size() > 0) {
			this.items.clear();
		}
		// A new list is built each run; the adapter created below reads only its size.
		this.items = new ArrayList<TimelineItemView>();
		// isFirstUser starts false, so the first entry always goes through bindItem with isUser
		// false, which adds the background and line. Every later entry sees it true: user entries
		// go to bindUserItem and all other entries go to bindItem with isUser true.
		boolean isFirstUser = false;
		Date oldDate = null;
		for (TimelineEntry entry : RootActivityImpl.timelineStore.getEntries())
		{
			TimelineItemView itemView = new TimelineItemView(getActivity());
			boolean isDiffTimeline = false;
			// The first entry always counts as a new day; each later entry is compared with the
			// date of the entry before it.
			if (oldDate == null) {
				isDiffTimeline = true;
			} else {
				isDiffTimeline = isDifferentDay(oldDate, entry.getDate());
			}
			oldDate = entry.getDate();
			if (isFirstUser && entry.getType().equals("user")) {
				itemView.bindUserItem(entry, isDiffTimeline);
			} else {
				itemView.bindItem(entry, isFirstUser, isDiffTimeline);
				isFirstUser = true;
			}

			this.items.add(itemView);
		}
		// The adapter gets the list but keeps only the inflater and layout id; getView rebuilds
		// each row from the store by position.
		this.adapter = new TimelineAdapter(getActivity(), R.layout.grid_layout, this.items);
		timelineGrid.setAdapter(this.adapter);
		// Loading ends here on the normal path; run's early return covers the case where no root
		// exists.
		this.activity.isLoading = false;
		this.activity.showLoadingDialog(false);

	}

	/*****************************************************************
	 *
	 *
	 * アダプタ
	 *
	 *
	 *****************************************************************/
	class TimelineAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mLayoutResId;

		public TimelineAdapter(Context context, int layoutResId, List<TimelineItemView> items) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayoutResId = layoutResId;
		}

		/**
		 * The count is the size of the fragment's items list as of the last loadTimeline run, so
		 * it can exceed the store's current size; getView guards against that.
		 */
		@Override
		public int getCount()
		{
			return TimelineDetailFragment.this.items.size();
		}

		/**
		 * Rows are built straight from the store by position, so no item object or id is supplied.
		 */
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		// Inflate views on demand
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				// A position past the store's current size returns the incoming view unchanged, or
				// an empty one, as the grid takes no null row. This covers the store shrinking
				// after the grid took its count.
				if (position >= RootActivityImpl.timelineStore.getEntries().size()){
					return convertView != null ? convertView : new View(parent.getContext());
				}
				TimelineEntry te = RootActivityImpl.timelineStore.getEntries().get(position);

				Log.d("jdoe", "getView: " + RootActivityImpl.timelineStore.getEntries().size());
				// A fresh row is inflated on every call, so the incoming convertView is replaced
				// rather than reused.
				convertView = mInflater.inflate(R.layout.timeline_layout, null, false);
				TimelineHolder holder = new TimelineHolder();
				holder.container = convertView.findViewById(R.id.timeline_frame);
				holder.item = new TimelineItemView(getActivity());
				// bindTopSection must come first: it creates contentLayout, commentLayout, both
				// buttons, the text and the photo views that the later calls change.
				holder.item.bindTopSection(te);

				// Only the two child layouts join the row's frame. The TimelineItemView itself is
				// never added to the view tree and serves as the holder of those layouts.
				holder.container.addView(holder.item.contentLayout);
				holder.container.addView(holder.item.commentLayout);

				// Example: position 0 gives isDiffTimeline true and isUpdateDate false, so the
				// background, line and howto button show. Position 3 compares its date with
				// position 2's and hides the background and line.
				boolean isUpdateDate = false;
				boolean isDiffTimeline = false;
				if (position == 0) {
					isDiffTimeline = true;
				} else {
					TimelineEntry oldEntry = RootActivityImpl.timelineStore.getEntries().get(position - 1);
					Date oldDate = oldEntry.getDate();
					Date newDate = te.getDate();
					isDiffTimeline = isDifferentDay(oldDate, newDate);
					isUpdateDate = true;
				}

				holder.item.updateDate(te, isDiffTimeline, isUpdateDate);

				// Only rows after the first whose type is user get the edit layout; the first row
				// and every other type get the speech bubble.
				if (isUpdateDate && te.getType().equals("user")) {
					holder.item.bindEditView(te, isDiffTimeline);
				} else {
					holder.item.bindMessageView(te, isUpdateDate,isDiffTimeline);
				}

				// bindPhotos needs the photo views and rows made by bindTopSection's call to
				// buildImageRow.
				holder.item.bindPhotos(te);
			} catch (Exception e) {
			}

			// When any step above throws, the exception is swallowed and convertView is returned
			// as it stood: the incoming view if the failure came before inflation, otherwise the
			// partly bound row.
			return convertView;
		}
	}

	/**
	 * Pairs a row's frame with the item view bound into it. A new holder is made on every getView
	 * call and is not stored as a view tag.
	 */
	class TimelineHolder {
		FrameLayout container;
		TimelineItemView item;
	}

	/**
	 * Builds and holds one row's views: contentLayout carries the date marker, background and
	 * line, and commentLayout carries the text, buttons and up to four photos in two rows. The
	 * bind methods fill these fields and must follow one of the orders used by loadTimeline or
	 * getView.
	 */
	private class TimelineItemView extends FrameLayout implements ImageDownloader.BitmapLoadListener
	{

		private LinearLayout row1, row2;
		private ImageView photo1, photo2, photo3, photo4;
		/**
		 * Ids of the photos last requested for each slot. Each stays -1 until bindPhotos sets a
		 * positive id, and onBitmapLoaded matches download keys against them.
		 */
		int photoId1 = -1, photoId2 = -1, photoId3 = -1, photoId4 = -1;
		/**
		 * Each row has its own downloader, with this view registered as its listener in the
		 * constructor.
		 */
		private ImageDownloader imageLoader = new ImageDownloader(getActivity());
		private ImageView bgView;
		private ImageView dateCircle;
		private TextView dateView;
		private TextView timeView;
		private ImageView pointView;
		private TimelineEntry timeline;
		private LinearLayout commentLayout;
		private ImageButton editButton, howtoButton;
		private FrameLayout contentLayout;
		private TextView commentText;
		private ImageView lineView;

		public TimelineItemView(Context context)
		{
			super(context);
			imageLoader.setListener(this);
			// contentLayout exists from construction; commentLayout is created by whichever of
			// bindTopSection, bindUserItem or bindItem runs.
			contentLayout = new FrameLayout(getActivity());
		}

		/* イメージが読み込まれたとき呼び出される */
		@Override
		public void onBitmapLoaded(final Bitmap bitmap, final String key)
		{
			try {

				// The maintenance key carries no photo: it is forwarded as an event and nothing is
				// drawn.
				if (key.equals( "maintenance"))
				{
					TimelineDetailFragment.this.eventSender.sendEvent(tag,
							"maintenance", null);
					return;
				}
				// The bitmap is applied inside a main-looper post, because image views are changed
				// only on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The key is the decimal photo id that bindPhotos passed to download. The
						// else-if chain gives the bitmap to the first slot, in order 1 to 4, whose
						// id matches; for example, with photoId1 and photoId3 both 7, only photo1
						// is filled.
						int id = Integer.valueOf(key);
						if (photoId1 == id) {
							if (photo1 == null) {
								return;
							}
							photo1.setImageBitmap(bitmap);
							photo1.invalidate();
						} else if (photoId2 == id) {
							if (photo2 == null) {
								return;
							}
							photo2.setImageBitmap(bitmap);
							photo2.invalidate();
						} else if (photoId3 == id) {
							if (photo3 == null) {
								return;
							}
							photo3.setImageBitmap(bitmap);
							photo3.invalidate();
						} else if (photoId4 == id) {
							if (photo4 == null) {
								return;
							}
							photo4.setImageBitmap(bitmap);
							photo4.invalidate();
						}
					}
				});
			} catch (Exception e) {
			}

		}

		/**
		 * Adds the date marker to contentLayout in this order: the circle over the background, the
		 * day text, the year text, then the small point. updateDate later chooses which of these
		 * show.
		 */
		private void setupDateViews(TimelineEntry entry, boolean existUser) {
			float zoom = (activity.getZoomLevel() * activity.getTouchScaleZ());

			// 白円、白枠
			BitmapFactory.Options bmo = new BitmapFactory.Options();
			bmo.inSampleSize = 4;

			Bitmap dateCircleBmpTmp = AssetBitmapLoader.loadBitmap(new File(
					AppPreferences.getInstance(activity
							.getApplicationContext()).getAppDirectory()
							+ "history/date_circle.png").getAbsolutePath());
			// The circle is scaled to a square 0.2 × the X touch scale on each side; for example,
			// 1080 gives 216 × 216. That size also sets the dateView box.
			dateCircleBmpTmp = BitmapScaler.scale(dateCircleBmpTmp, (int)(activity.getTouchScaleX() * 0.2), (int)(activity.getTouchScaleX() * 0.2));
			Bitmap bgTmp = AssetBitmapLoader.loadBitmapWithOptions(new File(
					AppPreferences.getInstance(activity
							.getApplicationContext()).getAppDirectory()
							+ "history/timeline_bg.png").getAbsolutePath(), bmo);

			Bitmap bg;

			// At Z scale 1.0 no scaling is done and the decoded bitmap is used as it is.
			if(activity.getTouchScaleZ() != 1.0f){
				bg = BitmapScaler.scale(bgTmp, (int)(bgTmp.getWidth() * activity.getTouchScaleZ()), (int)(bgTmp.getHeight() * activity.getTouchScaleZ()));
			}else{
				bg = bgTmp;
			}
			BitmapDrawable background = new BitmapDrawable(getResources(), bg);
			Bitmap dateCircleBmp = dateCircleBmpTmp;

			dateCircle = new ImageView(getActivity());
			dateCircle.setAdjustViewBounds(false);
			// A recycled circle bitmap is not set as the image, but its size still sizes the
			// layouts below.
			if (!dateCircleBmp.isRecycled()) {
				dateCircle.setImageBitmap(dateCircleBmp);
			}

			dateCircle.setBackground(background);
			LayoutParams dateCircleLayoutParam = new LayoutParams(dateCircleBmp.getWidth(),
					dateCircleBmp.getHeight());
			dateCircleLayoutParam.gravity = Gravity.TOP;
			dateCircleLayoutParam.topMargin = (int)(30f * zoom);
			dateCircleLayoutParam.leftMargin = (int)(39f * zoom);
			dateCircle.setLayoutParams(dateCircleLayoutParam);
			contentLayout.addView(dateCircle);

			// 日付文字リスト
			SimpleDateFormat dateFormat = null;
			// 日付フォーマット（日本、中国、ﾖﾙﾊﾞ語）
			if (Locale.getDefault().toString().contains("ja")
					|| Locale.getDefault().toString().equals("zh_TW")
					|| Locale.getDefault().toString().equals("yo")) {
				dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
				dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			} else {
				dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			}
			// Split on "/", the three patterns give [year, month, day], [day, month, year] or
			// [month, day, year].
			String[] dateText = dateFormat.format(entry.getDate()).split("/");

			dateView = new TextView(getActivity());
			dateView.setTextSize(14   *activity. getTouchScaleZ());
			dateView.setTextColor(Color.parseColor("#cf393a"));
			dateView.setTypeface(null, Typeface.BOLD);
			// 日付文字リスト
			if (Locale.getDefault().toString().contains("ja")
					|| Locale.getDefault().toString().equals("zh_TW")
					|| Locale.getDefault().toString().equals("yo")) {
				// dateView shows month/day for ja, zh_TW and yo, day/month for th and vi, and
				// month/day everywhere else.
				dateView.setText(dateText[1]+"/"+dateText[2]);
			} else if (Locale.getDefault().toString().contains("th")|| Locale.getDefault().toString().contains("vi")) {
				dateView.setText(dateText[0]+"/"+dateText[1]);
			}else {
				dateView.setText(dateText[0]+"/"+dateText[1]);
			}
			LayoutParams dateViewLayoutParam = new LayoutParams(dateCircleBmp.getWidth(),
					dateCircleBmp.getHeight());
			dateViewLayoutParam.gravity = Gravity.TOP;
			dateViewLayoutParam.topMargin = (int)(70f * zoom);
			dateViewLayoutParam.leftMargin = (int)(75f * zoom);
			dateView.setLayoutParams(dateViewLayoutParam);

			contentLayout.addView(dateView);

			timeView = new TextView(getActivity());
			timeView.setGravity(Gravity.CENTER_HORIZONTAL);
			timeView.setTextSize(12 * activity.getTouchScaleZ());
			timeView.setTextColor(Color.parseColor("#cf393a"));
			timeView.setTypeface(null, Typeface.BOLD);
			if (Locale.getDefault().toString().contains("ja")
					|| Locale.getDefault().toString().equals("zh_TW")
					|| Locale.getDefault().toString().equals("yo")) {
				// Every branch puts the year into timeView: index 0 in the year-first pattern and
				// index 2 in the other two.
				timeView.setText(dateText[0]);
			} else {
				if (Locale.getDefault().toString().contains("th")|| Locale.getDefault().toString().contains("vi")) {
					timeView.setText(dateText[2]);
				}else if (Locale.getDefault().toString().contains("th")|| Locale.getDefault().toString().contains("vi")) {
					timeView.setText(dateText[2]);
				}else {
					timeView.setText(dateText[2]);
				}
				dateViewLayoutParam = new LayoutParams(dateCircleBmp.getWidth(),
						dateCircleBmp.getHeight());
				dateViewLayoutParam.gravity = Gravity.TOP;
				dateViewLayoutParam.topMargin = (int)(102f * zoom);
				dateViewLayoutParam.leftMargin = (int)(38f * zoom);
				timeView.setLayoutParams(dateViewLayoutParam);

				// 以降の配置サイズはポイント画像を基準にする
				dateCircleBmp = AssetBitmapLoader.loadBitmap(new File(
						AppPreferences.getInstance(activity
								.getApplicationContext()).getAppDirectory()
								+ "history/timeline_point.png").getAbsolutePath());
				if(activity.getTouchScaleZ() != 1.0f){
					dateCircleBmp = BitmapScaler.scale(dateCircleBmp, (int)(dateCircleBmp.getWidth() * activity.getTouchScaleZ()), (int)(dateCircleBmp.getHeight() * activity.getTouchScaleZ()));
				}
			}
			// Final layout for timeView, at 102 × zoom from the top and 38 × zoom from the left;
			// it replaces any layout set in the branch above.
			dateViewLayoutParam = new LayoutParams(dateCircleBmp.getWidth(),
					dateCircleBmp.getHeight());
			dateViewLayoutParam.gravity = Gravity.TOP;
			dateViewLayoutParam.topMargin = (int)(102f * zoom);
			dateViewLayoutParam.leftMargin = (int)(38f * zoom);
			timeView.setLayoutParams(dateViewLayoutParam);
			contentLayout.addView(timeView);

			Bitmap pointBmpTmp = AssetBitmapLoader.loadBitmap(new File(
					AppPreferences.getInstance(activity
							.getApplicationContext()).getAppDirectory()
							+ "history/timeline_point.png").getAbsolutePath());
			Bitmap pointBmp;

			if(activity.getTouchScaleZ() != 1.0f){
				pointBmp = BitmapScaler.scale(pointBmpTmp, (int)(pointBmpTmp.getWidth() * activity.getTouchScaleZ()), (int)(pointBmpTmp.getHeight() * activity.getTouchScaleZ()));
			}else{
				pointBmp = pointBmpTmp;
			}

			pointView = new ImageView(getActivity());
			pointView.setAdjustViewBounds(false);
			pointView.setImageBitmap(pointBmp);

			float pointV1 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 13f,
					displayMetrics);

			// The point size is 13 dp in pixels, divided by the activity's scale and multiplied by
			// the Z touch scale; for example, density 3, scale 2 and Z 1 give (int)(39 / 2) = 19
			// px.
			int pointSize = (int)(pointV1 / activity.scale * activity.getTouchScaleZ());

			LayoutParams pointViewLayoutParam = new LayoutParams(pointSize, pointSize);
			pointViewLayoutParam.gravity = Gravity.TOP;
			pointViewLayoutParam.topMargin = (int)(35f * zoom);
			pointViewLayoutParam.leftMargin = (int)(98f * zoom);
			pointView.setLayoutParams(pointViewLayoutParam);


			contentLayout.addView(pointView);
		}



		/**
		 * Requires buildImageRow to have run, since all four photo views are used. bindPhotos
		 * calls it to drop images left from an earlier bind.
		 */
		public void clearImages()
		{
			photo1.setImageBitmap(null);
			photo2.setImageBitmap(null);
			photo3.setImageBitmap(null);
			photo4.setImageBitmap(null);
		}

		/* 項目の土台を生成 */
		public void bindTopSection(TimelineEntry entry) {
			// Builds every part a row can need, including both buttons and the photo rows, so that
			// getView's later calls only change visibility, text and layout. The entry is kept for
			// the edit handlers.
			timeline = entry;
			float zoom = (activity.getZoomLevel() * activity.getTouchScaleZ());
			// 白円、白枠
			BitmapFactory.Options bmo = new BitmapFactory.Options();
			bmo.inSampleSize = 4;

			Bitmap bgTmp = AssetBitmapLoader.loadBitmap(new File(
					AppPreferences.getInstance(activity
							.getApplicationContext()).getAppDirectory()
							+ "history/timeline_bg.png").getAbsolutePath());
			Bitmap bg;

			if(activity.getTouchScaleZ() != 1.0f){
				bg = BitmapScaler.scale(bgTmp, (int)(bgTmp.getWidth() * activity.getTouchScaleZ()), (int)(bgTmp.getHeight() * activity.getTouchScaleZ()));
			}else{
				bg = bgTmp;
			}
			bgView = new ImageView(getActivity());

			bgView.setImageBitmap(bg);
			bgView.setScaleType(ImageView.ScaleType.CENTER);
			//変数まとめ
			float width = 60f;

			float width1 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width,
					displayMetrics);

			// The background box is 60 dp through the same scale formula; for example, density 3,
			// scale 2 and Z 1 give 180 / 2 = 90 px square, raised by 10 × zoom.
			int size = (int)(width1 / activity.scale * activity.getTouchScaleZ());
			LayoutParams photoLayout = new LayoutParams(size, size);
			photoLayout.gravity = Gravity.TOP;
			photoLayout.topMargin = -(int)(10f * zoom);
			bgView.setLayoutParams(photoLayout);
			contentLayout.addView(bgView);

			// The line image comes from app resources rather than the app directory, and only its
			// height is scaled by the Z touch scale.
			Bitmap lineTmp = BitmapFactory.decodeResource(resources, R.drawable.timeline_line);

			Bitmap line;

			if(activity.getTouchScaleZ() != 1.0f){
				line = BitmapScaler.scale(lineTmp, lineTmp.getWidth(), (int)(lineTmp.getHeight() * activity.getTouchScaleZ()));
			}else{
				line = lineTmp;
			}

			lineView = new ImageView(getActivity());
			lineView.setAdjustViewBounds(false);
			lineView.setImageBitmap(line);

			width = 30f;

			width1 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width,
					displayMetrics);

			 size = (int)(width1 / activity.scale * activity.getTouchScaleZ());

			// The line's height is 30 dp through the scale formula; its width follows the bitmap.
			LayoutParams lineLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
			lineLayout.gravity = Gravity.TOP;
			lineLayout.topMargin = (int)(90f * zoom);
			lineLayout.leftMargin = (int)(87f * zoom);
			lineView.setLayoutParams(lineLayout);
			contentLayout.addView(lineView);

			// The date marker views are built for every row; updateDate decides which of them
			// show.
			setupDateViews(entry, false);

			// 日付から吹き出し
			commentLayout = new LinearLayout(getActivity());
			commentLayout.setTag("COMMENT_LAYOUT");

			commentLayout.setOrientation(LinearLayout.VERTICAL);

			FrameLayout commentFrame = new FrameLayout(getActivity());

			// 本文
			commentText = new TextView(getActivity());
			//変数まとめ
			float padding = 6f;

			float padding1 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, padding,
					displayMetrics);

			 size = (int)(padding1 / activity.scale * activity.getTouchScaleZ());
			commentText.setTextSize(((int)(12*activity.getTouchScaleZ())));
			commentText.setLineSpacing(1.2f, 1.2f);

			// タイムライン.本文
			commentText.setTextColor(Color.parseColor("#58585a"));
			// A right padding of 30 × zoom keeps the text out of the top-right area where the edit
			// button sits.
			commentText.setPadding(0, 0,(int)( 30 * zoom), 0);
			commentText.setText(entry.getText());

			int temp = 210;

			// 210 dp is turned straight into pixels here, without the division by activity.scale
			// used for other sizes. bindMessageView and bindEditView replace this layout later.
			temp = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, temp,
					getActivity().getResources().getDisplayMetrics());

			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(temp, LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP;
			layout.topMargin = (int)(20 * zoom);
			commentText.setLayoutParams(layout);
			commentFrame.addView(commentText);

			layout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP;
			layout.bottomMargin = (int)(50 * zoom);
			commentFrame.setLayoutParams(layout);

			Bitmap editTmp = AssetBitmapLoader.loadBitmap(new File(
					AppPreferences.getInstance(activity
							.getApplicationContext()).getAppDirectory()
							+ "history/timeline_icon_write.png").getAbsolutePath());
			Bitmap edit;

			if(activity.getTouchScaleZ() != 1.0f){
				edit = BitmapScaler.scale(editTmp, (int)(editTmp.getWidth() * activity.getTouchScaleZ()), (int)(editTmp.getHeight() * activity.getTouchScaleZ()));
			}else{
				edit = editTmp;
			}

			width = 30f;

			 width1 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width,
					displayMetrics);

			 size = (int)(width1 / activity.scale * activity.getTouchScaleZ());

			// No click handler is set here: bindEditView attaches the editor handler, and
			// bindMessageView makes the button invisible.
			editButton = new ImageButton(getActivity());
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				editButton.setBackgroundDrawable(null);
			} else {
				editButton.setBackground(null);
			}
			editButton.setAdjustViewBounds(false);
			editButton.setImageBitmap(edit);
			layout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP | Gravity.RIGHT;
			layout.topMargin = (int)(20 * zoom);
			layout.rightMargin = (int)(10f * zoom);
			editButton.setLayoutParams(layout);
			commentFrame.addView(editButton);

			temp = 240;

			temp = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, temp,
					getActivity().getResources().getDisplayMetrics());

			FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams((int)(activity.getTouchScaleX() * 0.659), LayoutParams.WRAP_CONTENT);
			layout2.gravity = Gravity.TOP;
			layout2.leftMargin = (int)(215 * zoom);

			int widthCount = (int)(activity.getTouchScaleX() * 0.69) - ((int)(40f * zoom) + (int)(15f*zoom));
			int fontSize = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 12,
					getActivity().getResources().getDisplayMetrics());

			String sampleText = resources.getString(R.string.timeline_install_txt);

			int textLength = sampleText.length();
			// Per-line character estimate: widthCount is (int)(X touch scale × 0.69) minus 40 ×
			// zoom and 15 × zoom. For example, X 1080 and zoom 1 give 745 − 55 = 690; with 12 dp
			// at density 3 = 36 px, charsPerLine = 690 / 36 = 19.
			int charsPerLine = widthCount/fontSize;
			int textLine = textLength / charsPerLine;
			int sampleTextCount = 0;
			int i = 1;
			// 行末ごとに句読点を数える
			while (charsPerLine * i + sampleTextCount < sampleText.length()) {
				int range = charsPerLine * i + sampleTextCount;
				// While the loop condition holds, range is at least charsPerLine, so range − 1
				// is a valid index. A 。 or 、 at a line end pushes the later line ends 2 characters
				// further.
				String text = sampleText.substring(range - 1, range);

				if (text.equals("。") || text.equals("、")) {
					sampleTextCount += 2;
				}
				i ++;
			}

			Bitmap link;
			Bitmap linkTmp = AssetBitmapLoader.loadBitmap(new File(
					AppPreferences.getInstance(activity
							.getApplicationContext()).getAppDirectory()
							+ "history/timeline_icon_link.png").getAbsolutePath());
			if(activity.getTouchScaleZ() != 1.0f){
				link = BitmapScaler.scale(linkTmp, (int)(linkTmp.getWidth() * activity.getTouchScaleZ()), (int)(linkTmp.getHeight() * activity.getTouchScaleZ()));
			}else{
				link = linkTmp;
			}
			// The howto button is a square 50 × the Z touch scale on each side, placed 130 × zoom
			// down and 610 × zoom across.
			size = (int) (50f * activity.getTouchScaleZ());
			howtoButton = new ImageButton(getActivity());
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				howtoButton.setBackgroundDrawable(null);
			} else {
				howtoButton.setBackground(null);
			}
			howtoButton.setAdjustViewBounds(false);
			// Any tap sends move_timeline_howto to the shared sender, with no bundle.
			howtoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TimelineDetailFragment.this.eventSender.sendEventWithBundle(
							tag, "move_timeline_howto", null);

				}
			});

			layout2 = new FrameLayout.LayoutParams(size, size);
			layout2.gravity = Gravity.TOP;
			layout2.topMargin = (int)(130 * zoom);
			layout2.leftMargin = (int)(610 * zoom);

			howtoButton.setLayoutParams(layout2);
			commentFrame.addView(howtoButton);

			commentLayout.addView(commentFrame);

			// The photo rows are added last, below the text frame in the vertical commentLayout.
			buildImageRow(entry, true);
		}

		@SuppressLint("ClickableViewAccessibility")
		public void buildImageRow(final TimelineEntry entry, final boolean isUser) {
			// Builds two horizontal rows of two square photo views each and appends them to
			// commentLayout. Both rows start GONE until bindPhotos finds ids for them.
			float zoom = (activity.getZoomLevel() * activity.getTouchScaleZ());

			LinearLayout photoRows = new LinearLayout(getActivity());
			photoRows.setOrientation(LinearLayout.VERTICAL);

			//変数まとめ
			float width = 100.0f;

			float width1 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width,
					displayMetrics);

			// Each photo side is 100 dp through the scale formula; for example, density 3, scale 2
			// and Z 1 give 300 / 2 = 150 px.
			int photoSize = (int)(width1 / activity.scale * activity.getTouchScaleZ());

			row1 = new LinearLayout(getActivity());
			row1.setOrientation(LinearLayout.HORIZONTAL);
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			row1.setLayoutParams(layout);

			row2 = new LinearLayout(getActivity());
			row2.setOrientation(LinearLayout.HORIZONTAL);
			layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			row2.setLayoutParams(layout);

			// 画像1
			photo1 = new ImageView(getActivity());
			photo1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A tap sends the drawable currently shown as the magnify event; this is null until a
			// download arrives, or after clearImages.
			photo1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageView imageView = (ImageView) view;

					TimelineDetailFragment.this.eventSender.sendEvent(tag, "timeline_detail_magnify",
							imageView.getDrawable());
				}
			});
			// A long press saves the shown bitmap through the activity's dataHelper. The cast
			// holds because setImageBitmap wraps the bitmap in a BitmapDrawable. Returning true
			// consumes the press, so no tap follows it.
			photo1.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (photo1.getDrawable() != null){
						final Bitmap bitmap = ((BitmapDrawable) photo1.getDrawable()).getBitmap();
						activity.dataHelper.saveBitmap(bitmap);
					}
					return true;
				}
			});

			LinearLayout.LayoutParams photoLayout = new LinearLayout.LayoutParams(
					photoSize, photoSize);
			photoLayout.gravity = Gravity.TOP;
			photoLayout.topMargin = (int)(20f * zoom);
			// photo1 and photo3 start 210 × zoom from the left, in line with the text; photo2 and
			// photo4 sit 20 × zoom to the right of them.
			photoLayout.leftMargin = (int)(210 * zoom);
			photo1.setLayoutParams(photoLayout);
			row1.addView(photo1);

			// 画像2
			photo2 = new ImageView(getActivity());
			photo2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			photo2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageView imageView = (ImageView) view;

					TimelineDetailFragment.this.eventSender.sendEvent(tag, "timeline_detail_magnify",
							imageView.getDrawable());
				}
			});
			photo2.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (photo2.getDrawable() != null) {
						final Bitmap bitmap = ((BitmapDrawable) photo2.getDrawable()).getBitmap();
						activity.dataHelper.saveBitmap(bitmap);
					}
					return true;
				}
			});

			photoLayout = new LinearLayout.LayoutParams(photoSize,
					photoSize);
			photoLayout.gravity = Gravity.TOP;
			photoLayout.topMargin = (int)(20f * zoom);
			photoLayout.leftMargin = photoLayout.topMargin;
			photo2.setLayoutParams(photoLayout);
			row1.addView(photo2);

			photoRows.addView(row1);

			// 画像3
			photo3 = new ImageView(getActivity());
			photo3.setScaleType(ImageView.ScaleType.CENTER_CROP);
			photo3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageView imageView = (ImageView) view;

					TimelineDetailFragment.this.eventSender.sendEvent(tag, "timeline_detail_magnify",
							imageView.getDrawable());
				}
			});
			photo3.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (photo3.getDrawable() != null){
						final Bitmap bitmap = ((BitmapDrawable) photo3.getDrawable()).getBitmap();
						activity.dataHelper.saveBitmap(bitmap);
					}
					return true;
				}
			});
			photoLayout = new LinearLayout.LayoutParams(photoSize,
					photoSize);
			photoLayout.gravity = Gravity.TOP;
			photoLayout.topMargin = (int)(20f * zoom);
			photoLayout.leftMargin = (int)(210 * zoom);
			// This bottom margin is a plain 10 px and is not scaled by zoom.
			photoLayout.bottomMargin = 10;
			photo3.setLayoutParams(photoLayout);

			row2.addView(photo3);
			// 画像4
			photo4 = new ImageView(getActivity());
			photo4.setScaleType(ImageView.ScaleType.CENTER_CROP);
			photo4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ImageView imageView = (ImageView) view;

					TimelineDetailFragment.this.eventSender.sendEvent(tag, "timeline_detail_magnify",
							imageView.getDrawable());
				}
			});
			photo4.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (photo4.getDrawable() != null){
						final Bitmap bitmap = ((BitmapDrawable) photo4.getDrawable()).getBitmap();
						activity.dataHelper.saveBitmap(bitmap);
					}
					return true;
				}
			});
			photoLayout = new LinearLayout.LayoutParams(photoSize,
					photoSize);
			photoLayout.gravity = Gravity.TOP;
			photoLayout.topMargin = (int)(20f * zoom);
			photoLayout.leftMargin = (int)(20f * zoom);
			photo4.setLayoutParams(photoLayout);
			row2.addView(photo4);

			photoRows.addView(row2);

			// Both rows stay GONE, taking no space, until bindPhotos shows one of them.
			row1.setVisibility(FrameLayout.GONE);
			row2.setVisibility(FrameLayout.GONE);

			commentLayout.addView(photoRows);
		}

		/* 日付表示を切り替える */
		public void updateDate(TimelineEntry entry, boolean isDiffTimeline, boolean isUpdateDate) {
			// Only a row given isUpdateDate false, which getView passes for position 0, shows the
			// background and line; all other rows hide both.
			if (!isUpdateDate) {
				bgView.setVisibility(View.VISIBLE);
				lineView.setVisibility(View.VISIBLE);
			} else {
				bgView.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
			}

			// A new day shows the circle with fresh month/day and year text and hides the point; a
			// row on the same day shows only the point.
			if (isDiffTimeline) {
				// dateView and timeView are not set visible here; this relies on them still being
				// visible from their creation in setupDateViews.
				dateCircle.setVisibility(View.VISIBLE);
				pointView.setVisibility(View.GONE);

				SimpleDateFormat dateFormat = null;
				// 日付フォーマット（日本、中国、ﾖﾙﾊﾞ語）
				if (Locale.getDefault().toString().contains("ja")
						|| Locale.getDefault().toString().equals("zh_TW")
						|| Locale.getDefault().toString().equals("yo")) {
					dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
					dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				} else {
					dateFormat = new SimpleDateFormat("MM/dd/yyyy");
				}
				Log.d("jdoe", "update_date: " + entry.getDate());
				String[] dateText = dateFormat.format(entry.getDate()).split("/");

				if (Locale.getDefault().toString().contains("ja")
						|| Locale.getDefault().toString().equals("zh_TW")
						|| Locale.getDefault().toString().equals("yo")) {
					dateView.setText(dateText[1]+"/"+dateText[2]);
				} else if (Locale.getDefault().toString().contains("th")|| Locale.getDefault().toString().contains("vi")) {
					dateView.setText(dateText[0]+"/"+dateText[1]);
				} else {
					dateView.setText(dateText[0]+"/"+dateText[1]);
				}

				if (Locale.getDefault().toString().contains("ja")
						|| Locale.getDefault().toString().equals("zh_TW")
						|| Locale.getDefault().toString().equals("yo")) {
					timeView.setText(dateText[0]);
				} else if (Locale.getDefault().toString().contains("th")|| Locale.getDefault().toString().contains("vi")) {
					timeView.setText(dateText[2]);
				} else {
					timeView.setText(dateText[2]);
				}
			} else {
				dateCircle.setVisibility(View.GONE);
				pointView.setVisibility(View.VISIBLE);
				dateView.setVisibility(View.GONE);
				timeView.setVisibility(View.GONE);
			}
		}

		/* 自ユーザーを表示 */
		public void bindUserItem(TimelineEntry entry, boolean isDifferentTime) {
			// Used by loadTimeline for user entries after the first. It builds the date views and
			// a plain text column with an edit button, then adds the photo rows.
			timeline = entry;
			float zoom = (activity.getZoomLevel() * activity.getTouchScaleZ());

			int textTop = 20;
			// On a new day, the text and edit button start 40 × zoom down instead of 20.
			if (isDifferentTime) {
				textTop = 40;
			}

			setupDateViews(entry, isDifferentTime);

			commentLayout = new LinearLayout(getActivity());
			commentLayout.setTag("COMMENT_LAYOUT");

			commentLayout.setOrientation(LinearLayout.VERTICAL);

			FrameLayout commentFrame = new FrameLayout(getActivity());

			// 本文
			commentText = new TextView(getActivity());

			commentText.setTextSize((int) (12 * activity.getTouchScaleZ()));
			commentText.setLineSpacing(1.2f, 1.2f);
			commentText.setTextColor(Color.parseColor("#58585a"));
			commentText.setPadding(0, 0,(int)( 30 * zoom), 0);
			commentText.setText(entry.getText());

			//変数まとめ
			float width = 210f;

			float width1 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width,
					displayMetrics);


			// The text width is 210 dp through the scale formula; for example, density 3, scale 2
			// and Z 1 give 630 / 2 = 315 px.
			int size = (int)(width1 / activity.scale * activity.getTouchScaleZ());
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(size, LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP;
			layout.topMargin = (int)(textTop * zoom);
			commentText.setLayoutParams(layout);
			commentFrame.addView(commentText);

			layout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP;
			layout.bottomMargin = (int)(50 * zoom);
			commentFrame.setLayoutParams(layout);

			Bitmap editTmp = AssetBitmapLoader.loadBitmap(new File(
					AppPreferences.getInstance(activity
							.getApplicationContext()).getAppDirectory()
							+ "history/timeline_icon_write.png").getAbsolutePath());
			Bitmap edit;

			if(activity.getTouchScaleZ() != 1.0f){
				edit = BitmapScaler.scale(editTmp, (int)(editTmp.getWidth() * activity.getTouchScaleZ()), (int)(editTmp.getHeight() * activity.getTouchScaleZ()));
			}else{
				edit = editTmp;
			}

			width = 30f;

			width1 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width,
					displayMetrics);

			size = (int)(width1 / activity.scale * activity.getTouchScaleZ());

			editButton = new ImageButton(getActivity());
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				editButton.setBackgroundDrawable(null);
			} else {
				editButton.setBackground(null);
			}
			editButton.setAdjustViewBounds(false);
			editButton.setImageBitmap(edit);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SimpleDateFormat dateFormat = null;
					// 日付フォーマット（日本、中国、ﾖﾙﾊﾞ語）
					if (Locale.getDefault().toString().contains("ja")
							|| Locale.getDefault().toString().equals("zh_TW")
							|| Locale.getDefault().toString().equals("yo")) {
						dateFormat = new SimpleDateFormat("yyyy/MM/dd");
					} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
						dateFormat = new SimpleDateFormat("dd/MM/yyyy");
					} else {
						dateFormat = new SimpleDateFormat("MM/dd/yyyy");
					}

					// The handler reads the timeline field when tapped, so it sends the entry last
					// bound to this view. The bundle carries its id, the date in the marker's
					// locale pattern, and a detail flag of 1.
					String dateStr = dateFormat.format(timeline.getDate());
					Bundle bundle = new Bundle();
					bundle.putInt("TIMELINE_ID", timeline.getId());
					bundle.putString("TIMELINE_DATE", dateStr);
					bundle.putInt("TIMELINE_DATE_DETAIL",1);
					TimelineDetailFragment.this.eventSender.sendEventWithBundle(tag,
							"move_timeline_editor", bundle);
				}
			});
			layout = new FrameLayout.LayoutParams(size, size);
			layout.gravity = Gravity.TOP | Gravity.RIGHT;
			layout.topMargin = (int)(textTop * zoom);
			layout.rightMargin = (int)(10 * zoom);
			editButton.setLayoutParams(layout);
			commentFrame.addView(editButton);

			commentLayout.addView(commentFrame);

			buildImageRow(entry, false);

			// The whole column is placed 215 × zoom from the top and left, with a width of 0.659 ×
			// the X touch scale; for example, 1080 gives 711 px.
			layout = new FrameLayout.LayoutParams((int)(activity.getTouchScaleX() * 0.659), LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP;
			layout.topMargin = (int)(215 * zoom);
			layout.leftMargin = layout.topMargin;
			commentLayout.setLayoutParams(layout);
		}

		/* 画像を設定する */
		public void bindPhotos(TimelineEntry entry) {
			// Images from an earlier bind are cleared before new downloads start.
			clearImages();

			// Only positive ids are downloaded. The request string is "id=" plus the id, and the
			// id's text is the key that onBitmapLoaded matches. A missing photo becomes INVISIBLE,
			// so it keeps its space in the row.
			if (entry.getPhotoId1() > 0) {
				photoId1 = entry.getPhotoId1();
				String id1str = String.valueOf(photoId1);
				String url = "id=" + id1str;
				imageLoader.download(getActivity(), url, id1str);

				photo1.setVisibility(View.VISIBLE);
			} else {
				photo1.setVisibility(View.INVISIBLE);
			}

			if (entry.getPhotoId2() > 0) {
				photoId2 = entry.getPhotoId2();
				String id2str = String.valueOf(photoId2);
				String url = "id=" + id2str;
				imageLoader.download(getActivity(), url, id2str);

				photo2.setVisibility(View.VISIBLE);
			} else {
				photo2.setVisibility(View.INVISIBLE);
			}

			// A row shows when either of its two photos exists; for example, ids 0 and 5 show row1
			// with an empty gap where photo1 would be.
			if (entry.getPhotoId1() > 0 || entry.getPhotoId2() > 0) {
				row1.setVisibility(View.VISIBLE);
			} else {
				row1.setVisibility(View.GONE);
			}

			if (entry.getPhotoId3() > 0) {
				photoId3 = entry.getPhotoId3();
				String id3str = String.valueOf(photoId3);
				String url = "id=" + id3str;
				imageLoader.download(getActivity(), url, id3str);

				photo3.setVisibility(View.VISIBLE);
			} else {
				photo3.setVisibility(View.INVISIBLE);
			}

			if (entry.getPhotoId4() > 0) {
				photoId4 = entry.getPhotoId4();
				String id4str = String.valueOf(photoId4);
				String url = "id=" + id4str;
				imageLoader.download(getActivity(), url, id4str);

				photo4.setVisibility(View.VISIBLE);
			} else {
				photo4.setVisibility(View.INVISIBLE);
			}

			if (entry.getPhotoId3() > 0 || entry.getPhotoId4() > 0) {
				row2.setVisibility(View.VISIBLE);
			} else {
				row2.setVisibility(View.GONE);
			}
		}

		/* アイテムを表示 */

		public void bindItem(TimelineEntry entry, boolean isUser, boolean isDifferentTime) {
			// With isUser false, which loadTimeline passes only for the first entry, this also
			// builds the background, the line and a howto button. In every case the text is drawn
			// white on a speech bubble.
			timeline = entry;
			float zoom = (activity.getZoomLevel() * activity.getTouchScaleZ());

			if (!isUser) {
				Bitmap bg = AssetBitmapLoader.loadBitmap(new File(
						AppPreferences.getInstance(activity
								.getApplicationContext()).getAppDirectory()
						+ "history/timeline_bg.png").getAbsolutePath());
				BitmapFactory.Options bmo = new BitmapFactory.Options();
				bmo.inSampleSize = 4;

				Bitmap bgTmp;

				if(activity.getTouchScaleZ() != 1.0f){
					bgTmp = BitmapScaler.scale(bg, (int)(bg.getWidth() * activity.getTouchScaleZ()), (int)(bg.getHeight() * activity.getTouchScaleZ()));
				}else{
					bgTmp = bg;
				}
				bgView = new ImageView(getActivity());

				bgView.setImageBitmap(bgTmp);
				bgView.setScaleType(ImageView.ScaleType.CENTER);

				//変数まとめ
				float width = 60.0f;
				float width1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics);
				int size = (int)(width1 / activity.scale * activity.getTouchScaleZ());
				FrameLayout.LayoutParams photoLayout = new FrameLayout.LayoutParams(size , size);
				photoLayout.gravity = Gravity.TOP;
				photoLayout.topMargin = -(int)(10f * zoom);
				bgView.setLayoutParams(photoLayout);
				contentLayout.addView(bgView);

				Bitmap lineTmp = BitmapFactory.decodeResource(resources, R.drawable.timeline_line);

				Bitmap line;

				if(activity.getTouchScaleZ() != 1.0f){
					line = BitmapScaler.scale(lineTmp, lineTmp.getWidth(), (int)(lineTmp.getHeight() * activity.getTouchScaleZ()));
				}else{
					line = lineTmp;
				}

				lineView = new ImageView(getActivity());
				lineView.setImageBitmap(line);


				//変数まとめ
				width = 30f;

				width1 = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, width,
						displayMetrics);

				 size = (int)(width1 / activity.scale * activity.getTouchScaleZ());

				FrameLayout.LayoutParams lineLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, size);
				lineLayout.gravity = Gravity.TOP;
				lineLayout.topMargin = (int)(90f * zoom);
				lineLayout.leftMargin = (int)(87f * zoom);
				lineView.setLayoutParams(lineLayout);
				contentLayout.addView(lineView);
			}

			setupDateViews(entry, isDifferentTime);

			commentLayout = new LinearLayout(getActivity());

			commentLayout.setOrientation(LinearLayout.VERTICAL);

			FrameLayout commentFrame = new FrameLayout(getActivity());

			Bitmap dateCircleBmpTmp = AssetBitmapLoader
					.loadBitmap(new File(AppPreferences.getInstance(
							activity.getApplicationContext())
							.getAppDirectory()
							+ "history/date_circle.png")
							.getAbsolutePath());

			Bitmap dateCircleBmp;

			if(activity.getTouchScaleZ() != 1.0f){
				dateCircleBmp = BitmapScaler.scale(dateCircleBmpTmp, (int)(dateCircleBmpTmp.getWidth() * activity.getTouchScaleZ()), (int)(dateCircleBmpTmp.getHeight() * activity.getTouchScaleZ()));
			}else{
				dateCircleBmp = dateCircleBmpTmp;
			}

			// 本文
			commentText = new TextView(getActivity());

			// ふきだし
			Bitmap baloon = BitmapFactory.decodeResource(getResources(), R.drawable.timeline_baloon);
			// The nine-patch chunk kept in the decoded resource lets the bubble stretch around the
			// text. setPadding runs after setBackground, so it sets the final insets.
			byte[] chunk = baloon.getNinePatchChunk();
			NinePatchDrawable balImg = new NinePatchDrawable(baloon, chunk, new Rect(), null);

			commentText.setTextSize(12  * activity.getTouchScaleZ());
			commentText.setLineSpacing(1.2f, 1.2f);
			commentText.setGravity(Gravity.CENTER_VERTICAL);


			// タイムライン.本文
			commentText.setTextColor(Color.WHITE);
			commentText.setBackground(balImg);
			int paddingLeft = (int)(40f * zoom);
			int size = (int)(25f * zoom);
			int paddingRight = (int)(15f * zoom);
			// The insets are 40 × zoom on the left, 25 × zoom at top and bottom and 15 × zoom on
			// the right; for example, zoom 2 gives 80, 50 and 30.
			commentText.setPadding(paddingLeft, size, paddingRight, size);
			commentText.setText(entry.getText());

			int textWidth = (int)(activity.getTouchScaleX() * 0.69) - (paddingRight + paddingLeft);
			int fontSize = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 12,
					getActivity().getResources().getDisplayMetrics());

			int textLength = entry.getText().length();
			// The same per-line estimate as in bindTopSection, applied to the entry's own text;
			// text no longer than one line skips the loop.
			int charsPerLine = textWidth / fontSize;
			int textLine = textLength / charsPerLine;
			int sampleTextCount = 0;
			int i = 1;
			// 行末ごとに句読点を数える
			while (charsPerLine * i + sampleTextCount < entry.getText().length()) {
				int range = charsPerLine * i + sampleTextCount;
				String text = entry.getText().substring(range - 1, range);

				if (text.equals("。") || text.equals("、")) {
					sampleTextCount += 2;
				}
				i ++;
			}
			int textLogn = entry.getText().length();
			// The bubble is 0.69 × the X touch scale wide (745 px at 1080) and sits 175 × zoom
			// from the left. Its top margin reuses the 40 × zoom left inset.
			int textLimitSize = (int)( activity.getTouchScaleX() * 0.69);

			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(textLimitSize, LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP;
			layout.topMargin = paddingLeft;
			layout.leftMargin = (int)(175 * zoom);

			commentText.setLayoutParams(layout);
			commentFrame.addView(commentText);

			layout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP;
			layout.bottomMargin = paddingLeft;
			commentFrame.setLayoutParams(layout);

			if (!isUser) {
				size = (int) (activity.getTouchScaleZ() * 50);
				howtoButton = new ImageButton(getActivity());
				howtoButton.setBackground(null);
				howtoButton.setAdjustViewBounds(false);
				howtoButton.setOnClickListener(new View.OnClickListener() {
					@Override

					public void onClick(View v) {
						TimelineDetailFragment.this.eventSender.sendEventWithBundle(tag, "move_timeline_howto", null);

					}
				});

				FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(size, size);
				layout2.gravity = Gravity.TOP;
				layout2.topMargin = (int) (130 * zoom);
				layout2.leftMargin = (int) (610 * zoom);

				howtoButton.setLayoutParams(layout2);
				commentFrame.addView(howtoButton);
			}

			commentLayout.addView(commentFrame);

			buildImageRow(entry, true);
		}

		// メッセージ表示
		public void bindMessageView(final TimelineEntry entry, boolean isUser, boolean isDifferentTime) {
			// Requires bindTopSection's buttons and text. With isUser false, as for getView's
			// first row, the howto button shows; otherwise it is hidden. The edit button becomes
			// INVISIBLE but keeps its place.
			if (!isUser) {
				howtoButton.setVisibility(View.VISIBLE);
			} else {
				howtoButton.setVisibility(View.GONE);
			}
			editButton.setVisibility(View.INVISIBLE);

			float zoom = (activity.getZoomLevel() * activity.getTouchScaleZ());
			float scaleX = activity.getTouchScaleX();

			// ふきだし
			Bitmap baloon = BitmapFactory.decodeResource(getResources(), R.drawable.timeline_baloon);
			byte[] chunk = baloon.getNinePatchChunk();

			NinePatch.isNinePatchChunk(chunk);
			NinePatchDrawable balImg = new NinePatchDrawable(baloon, chunk, new Rect(), null);

			// 本文
			commentText.setTextSize(12 * activity.getTouchScaleZ());

			// タイムライン.本文
			commentText.setTextColor(Color.WHITE);
			commentText.setBackground(balImg);
			commentText.setPadding((int)(40f * zoom), (int)(25f * zoom), (int)(15f * zoom), (int)(25f * zoom));
			commentText.setText(entry.getText());
			// Replaces bindTopSection's text layout: the bubble is 0.69 × the X touch scale wide,
			// 33 × zoom down and 210 × zoom in.
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams((int)(activity.getTouchScaleX() * 0.69), LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP;
			layout.topMargin = (int)(33 * zoom);
			layout.leftMargin = (int)(210 * zoom);
			commentText.setLayoutParams(layout);
			// The text opens the howto screen only when it equals the install text from resources;
			// any other bubble ignores taps.
			commentText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sampleText = getResources().getString(R.string.timeline_install_txt);

					if (entry.getText().equals(sampleText)) {
						TimelineDetailFragment.this.eventSender.sendEventWithBundle(tag, "move_timeline_howto", null);
					}
				}
			});
		}

		// ユーザーの投稿表示など
		public void bindEditView(final TimelineEntry entry, boolean isDifferentTime) {
			// Turns bindTopSection's text into the plain editable style: grey text with no bubble,
			// the edit button shown at the text's top, and the howto button hidden.
			timeline = entry;
			float zoom = (activity.getZoomLevel() * activity.getTouchScaleZ());

			// On a new day, the text and button sit 36 × zoom down instead of 30.
			int textTopMargin = isDifferentTime ? 36 : 30;

			float maxWidth1 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 210,
					displayMetrics);

			// The maximum text width is 210 dp through the scale formula; for example, density 3,
			// scale 2 and Z 1 give 315 px.
			int maxWidth = (int)(maxWidth1 / activity.scale * activity.getTouchScaleZ());

			// 本文
			commentText.setTextSize(((int) (12 * activity.getTouchScaleZ())));
			commentText.setTextColor(Color.parseColor("#58585a"));
			commentText.setPadding(0, 0, (int)( 30 * zoom), 0);
			commentText.setText(entry.getText());
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(maxWidth, LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.TOP;
			layout.topMargin = (int)(textTopMargin * zoom);
			layout.leftMargin = (int)(220f * zoom);
			commentText.setLayoutParams(layout);

			float width = 30f;

			float width1 = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, width,
					displayMetrics);

			int size = (int)(width1 / activity.scale * activity.getTouchScaleZ());
			FrameLayout.LayoutParams btnLayout = new FrameLayout.LayoutParams(size, size);
			btnLayout.gravity = Gravity.TOP | Gravity.RIGHT;
			btnLayout.topMargin = (int)(textTopMargin * zoom);
			btnLayout.rightMargin = (int)(10 * zoom);
			editButton.setLayoutParams(btnLayout);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SimpleDateFormat dateFormat = null;
					// 日付フォーマット（日本、中国、ﾖﾙﾊﾞ語）
					if (Locale.getDefault().toString().contains("ja")
							|| Locale.getDefault().toString().equals("zh_TW")
							|| Locale.getDefault().toString().equals("yo")) {
						dateFormat = new SimpleDateFormat("yyyy/MM/dd");
					} else if (Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")) {
						dateFormat = new SimpleDateFormat("dd/MM/yyyy");
					} else {
						dateFormat = new SimpleDateFormat("MM/dd/yyyy");
					}

					// The date comes from the captured entry and the id from the timeline field;
					// both refer to the same entry, set at the top of this method.
					String dateStr = dateFormat.format(entry.getDate());
					Bundle bundle = new Bundle();
					bundle.putInt("TIMELINE_ID", timeline.getId());
					bundle.putString("TIMELINE_DATE", dateStr);
					bundle.putInt("TIMELINE_DATE_DETAIL",1);
					TimelineDetailFragment.this.eventSender.sendEventWithBundle(tag,
							"move_timeline_editor", bundle);
				}
			});

			// Clearing the background removes any bubble set earlier on this text view.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				commentText.setBackgroundDrawable(null);
			} else {
				commentText.setBackground(null);
			}
			editButton.setVisibility(View.VISIBLE);
			howtoButton.setVisibility(View.GONE);
		}
	}

}
