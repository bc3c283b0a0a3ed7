/*
 * Robolectric tests that drive the news list, news detail and timeline screens through
 * RecordingActivity.onFragmentAction, then check the fragments' exposed views and the moves and
 * bundles the activity records in its parallel names and args lists. Each test starts from the
 * static stores in RootActivityImpl, which setUp refills with eleven news items dated April 1 to
 * 11, with only item 2 unread. Tests that change other static flags set them back in finally
 * blocks. The open helper waits out a screen's delayed build by pairing a real sleep with idling
 * the main looper. Small helpers read row colours, titles and date texts, and send synthetic taps
 * and link taps.
 */
package jp.gartador.sobaman.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.model.NewsData;
import jp.gartador.sobaman.common.method.ImagePagerAdapter;
import app.model.TimelineStore;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RecordingActivity;
import jp.gartador.sobaman.RootActivityImpl;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which pink() and the blue-pixel checks
 * below read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsScreensTest {

	/**
	 * Rebuilt in setUp for each test; the restore test swaps in the recreated instance so the
	 * helpers act on the live activity.
	 */
	private RecordingActivity activity;

	@Before
	public void setUp() {
		// These stores are static fields and outlive a single test, so they are emptied before
		// being refilled.
		RootActivityImpl.newsStore.getNewsList().clear();
		RootActivityImpl.memberInfo.unreadNews.clear();
		RootActivityImpl.timelineStore.getEntries().clear();
		// Eleven items make one full page of eight and a second page of three; each id matches its
		// title number and its April day.
		for (int i = 1; i <= 11; i++) {
			NewsData.NewsItem item = new NewsData.NewsItem();
			item.id = i;
			item.title = "お知らせ" + i;
			item.body = "本文" + i;
			item.year = 2026;
			item.month = 4;
			item.day = i;
			RootActivityImpl.newsStore.getNewsList().add(item);
		}
		// Only id 2 is unread, so the second row is the pink one and read-all has exactly one mark
		// to clear.
		RootActivityImpl.memberInfo.unreadNews.add(2);
		// Built after the stores are filled, so the activity's screens read this data from the
		// start.
		activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
	}

	/** Puts a blue image in the disk cache under the id, as an earlier download leaves it. */
	private void cacheImage(int id) throws java.io.IOException {
		// A solid colour lets tests check any single pixel of a shown image against BLUE; the
		// cache file is named by the bare id.
		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), String.valueOf(id)))) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Opens the move's screen and waits for it to build itself (it does so 400 ms later). */
	private Fragment open(String move, Bundle args) throws InterruptedException {
		activity.onFragmentAction("test", move, args);
		shadowOf(Looper.getMainLooper()).idle();
		// A 600 ms real sleep followed by one second of looper time covers the 400 ms build delay
		// whichever clock it is timed on.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Looked up by container id, so this returns whatever fragment fills the container, which
		// need not match the requested move.
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Whether the row's background is the pink of an unread row (not the white or grey of a read one). */
	private static boolean pink(View row) {
		// Samples the centre pixel of a BitmapDrawable background; white (255,255,255) gives red
		// minus green of 0 and grey also has equal channels, so only a reddish tint passes the 20
		// threshold.
		Bitmap bitmap = ((BitmapDrawable) row.getBackground()).getBitmap();
		int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Color.red(color) - Color.green(color) > 20;
	}

	private static String title(View row) {
		// Expects a TableRow whose second child is a group holding the title TextView first.
		return ((TextView) ((android.view.ViewGroup) ((TableRow) row).getChildAt(1)).getChildAt(0)).getText().toString();
	}

	@Test
	public void newsListShowsEightRowsAPageThenTheNext() throws Exception {
		NewsFragment news = (NewsFragment) open("move_news", null);
		assertEquals(8, news.table.getChildCount());
		assertEquals("お知らせ1", title(news.table.getChildAt(0)));
		assertTrue(news.pageInfo.getText().toString().startsWith("1～8"));
		// Back is disabled on the first page, since no page precedes it.
		assertFalse(news.backButton.isEnabled());
		// Unread rows are pink, read ones white or grey.
		assertTrue(pink(news.table.getChildAt(1)));
		assertFalse(pink(news.table.getChildAt(0)));

		news.nextButton.performClick();
		// The second page holds the remaining 11 - 8 = 3 items, and next is disabled because no
		// third page exists.
		assertEquals(3, news.table.getChildCount());
		assertEquals("お知らせ9", title(news.table.getChildAt(0)));
		assertTrue(news.pageInfo.getText().toString().startsWith("9～11"));
		assertFalse(news.nextButton.isEnabled());
		news.backButton.performClick();
		assertEquals("お知らせ1", title(news.table.getChildAt(0)));
	}

	@Test
	public void newsListIsBuiltAgainOnARestoreAndLeavingItBeforeTheBuildOnlyHidesTheSpinner() throws Exception {
		// Its own controller is kept so the activity can be recreated, as on a configuration
		// change.
		ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class).setup();
		activity = controller.get();
		open("move_news", null);
		// recreate destroys and rebuilds the activity; the restored NewsFragment must build its
		// table again after the same delay.
		activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		NewsFragment restored = (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(8, restored.table.getChildCount());

		// Leaves the list, reopens it, and leaves again before its 400 ms build runs; once the
		// delay has passed, the loading view must be gone rather than stuck visible.
		activity.onFragmentAction("test", "page_back", null);
		activity.onFragmentAction("test", "move_news", null);
		shadowOf(Looper.getMainLooper()).idle();
		activity.onFragmentAction("test", "page_back", null);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void readAllAsksThenClearsTheUnreadMarks() throws Exception {
		NewsFragment news = (NewsFragment) open("move_news", null);
		assertTrue(news.readAllButton.isEnabled());
		news.readAllButton.performClick();
		// The marks are cleared only after the confirmation dialog's yes button is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();

		assertTrue(RootActivityImpl.memberInfo.unreadNews.isEmpty());
		assertFalse(pink(news.table.getChildAt(1)));
		// With nothing unread left, read-all disables itself.
		assertFalse(news.readAllButton.isEnabled());
		// The list opens again after read-all (unread ids now empty).
		open("move_home", null);
		assertFalse(((NewsFragment) open("move_news", null)).readAllButton.isEnabled());
	}

	@Test
	public void rowTapOpensItsDetailWithTitleBodyImagesAndLinks() throws Exception {
		// Index 1 holds id 2, the one unread item.
		NewsData.NewsItem item = RootActivityImpl.newsStore.getNewsList().get(1);
		item.body = "詳しくは http://localhost/spring をご覧ください";
		item.imageId1 = 501;
		// imageId1 and imageId3 are set and imageId2 is not, so the pager should show two pages,
		// not three.
		item.imageId3 = 503;
		item.urlText = "お店のページ";
		item.url = "http://localhost/shop";
		cacheImage(501);
		cacheImage(503);
		NewsFragment news = (NewsFragment) open("move_news", null);
		news.table.getChildAt(1).performClick();
		// A short real sleep before idling lets time-based work queued by the row tap come due.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		NewsDetailFragment detail = (NewsDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// The bundle sent with the detail move carries the tapped row's item id, 2.
		assertEquals(2, ((Bundle) activity.args.get(activity.names.indexOf("move_news_detail"))).getInt("NEWS_ID"));
		assertEquals("お知らせ2", ((TextView) detail.detailLayout.getChildAt(0)).getText().toString());
		// Built from the item's year 2026, month 4 and day 2.
		assertEquals("4/2/2026", ((TextView) detail.detailLayout.getChildAt(1)).getText().toString()); // en_US order
		ImagePagerAdapter images = (ImagePagerAdapter) detail.viewPager.getAdapter();
		assertEquals(2, images.getCount());
		assertNotNull(detail.pageControl);
		for (int page = 0; page < 2; page++) {
			Bitmap shown = ((BitmapDrawable) images.getImageView(page).getDrawable()).getBitmap();
			// Pixel (5,5) being blue shows that each page displays the bitmap cacheImage wrote.
			assertEquals(Color.BLUE, shown.getPixel(5, 5));
		}
		// Reading it ends its unread mark.
		assertTrue(activity.names.contains("open_news"));
		assertFalse(RootActivityImpl.memberInfo.isUnread(2));

		// The body's link goes to the in-app browser.
		TextView body = (TextView) detail.detailLayout.getChildAt(6);
		assertTrue(body.getText().toString().startsWith("詳しくは"));
		tapLink(body);
		// lastIndexOf picks the most recent move_web, the one this tap recorded.
		int web = activity.names.lastIndexOf("move_web");
		assertTrue(web >= 0);
		assertEquals("http://localhost/spring", ((Bundle) activity.args.get(web)).getString("MOVE_URL"));
		TextView link = (TextView) detail.detailLayout.getChildAt(7);
		tapLink(link);
		// The second tap records another move_web, which lastIndexOf now finds.
		assertEquals("http://localhost/shop", ((Bundle) activity.args.get(activity.names.lastIndexOf("move_web"))).getString("MOVE_URL"));
	}

	@Test
	public void favouritesTabListsTheFavouritesAndOpensTheirDetailAndBackReturnsToThem() throws Exception {
		// tabEnabled and the favourites list are static, so the finally block restores both for
		// later tests.
		RootActivityImpl.memberType2.tabEnabled = true;
		try {
			NewsData.NewsItem favourite = new NewsData.NewsItem();
			favourite.id = 50;
			favourite.title = "お気に入りのお知らせ";
			RootActivityImpl.newsStore.getFavoriteNewsList().add(favourite);
			NewsFragment news = (NewsFragment) open("move_news", null);
			// Going to page 2 before switching tabs checks that the favourites tab starts again at
			// page 1, as the 1～1 label shows.
			news.nextButton.performClick(); // page 2 of the new tab
			((android.view.ViewGroup) (View) news.tabBar).getChildAt(1).performClick();
			assertEquals(1, news.table.getChildCount());
			assertTrue(news.pageInfo.getText().toString().startsWith("1～1"));

			news.table.getChildAt(0).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Bundle sent = (Bundle) activity.args.get(activity.names.indexOf("move_news_detail"));
			// An item opened from the favourites tab sends NEWS_CATEGORY 2 with its detail move.
			assertEquals(2, sent.getInt("NEWS_CATEGORY"));
			NewsDetailFragment detail = (NewsDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
			assertEquals("お気に入りのお知らせ", ((TextView) detail.detailLayout.getChildAt(0)).getText().toString());

			activity.goBack();
			shadowOf(Looper.getMainLooper()).idle();
			// The same NewsFragment instance is checked after goBack, so its table must still show
			// the favourites' single row.
			assertEquals(1, news.table.getChildCount());
		} finally {
			RootActivityImpl.memberType2.tabEnabled = false;
			RootActivityImpl.newsStore.getFavoriteNewsList().clear();
		}
	}

	@Test
	public void newsIdInNeitherListOpensTheNewsList() throws Exception {
		Bundle args = new Bundle();
		args.putInt("NEWS_ID", 99); // as the push dialog's Open sends it
		// Id 99 is in neither list, so the detail move falls back to the list; open reads the
		// container, so the NewsFragment is what it returns.
		assertTrue(open("move_news_detail", args) instanceof NewsFragment);
	}

	@Test
	public void singleTapShowsTheImagesFullScreenAndDoubleTapReturns() throws Exception {
		NewsData.NewsItem item = RootActivityImpl.newsStore.getNewsList().get(0);
		item.imageId1 = 601;
		Bundle args = new Bundle();
		args.putInt("NEWS_ID", 1);
		args.putString("NEWS_DATE", "2026/4/1");
		NewsDetailFragment detail = (NewsDetailFragment) open("move_news_detail", args);
		// Measured and laid out at 480x800 so the taps at (10,10) land inside the pager.
		detail.getView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		detail.getView().layout(0, 0, 480, 800);

		tap(detail.viewPager);
		// Waiting past the double-tap timeout lets a single tap be confirmed instead of held for a
		// possible second tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
		assertEquals(View.VISIBLE, detail.imageFrame.getVisibility());
		// The pager has been moved into the full-screen frame.
		assertEquals(detail.imageFrame, detail.viewPager.getParent());

		tap(detail.viewPager);
		// Each tap takes 150 ms of looper time, so the second comes well inside the double-tap
		// timeout and the pair counts as a double tap.
		tap(detail.viewPager);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, detail.imageFrame.getVisibility());
		// The pager is returned to the detail layout when the frame is hidden.
		assertEquals(detail.detailLayout, detail.viewPager.getParent());
	}

	@Test
	public void popupModeShowsTheImageInTheZoomLayoutAndDoubleTapClosesIt() throws Exception {
		// oncePopup is static; the finally block resets it.
		RootActivityImpl.appSettings.oncePopup = true;
		try {
			RootActivityImpl.newsStore.getNewsList().get(0).imageId1 = 601;
			cacheImage(601);
			Bundle args = new Bundle();
			args.putInt("NEWS_ID", 1);
			NewsDetailFragment detail = (NewsDetailFragment) open("move_news_detail", args);
			tap(detail.viewPager);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
			assertEquals(View.VISIBLE, detail.imageFrame.getVisibility());
			View zoom = detail.imageFrame.findViewById(R.id.zoom_linear_layout);
			android.graphics.drawable.Drawable shown = ((android.widget.ImageView) zoom.findViewById(R.id.zoom_imageView)).getDrawable();
			assertEquals(Color.BLUE, ((BitmapDrawable) shown).getBitmap().getPixel(5, 5));

			tap(zoom);
			tap(zoom);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.INVISIBLE, detail.imageFrame.getVisibility());
			// Closing also empties the frame of the zoom layout.
			assertEquals(0, detail.imageFrame.getChildCount());
			assertEquals(detail.detailLayout, detail.viewPager.getParent());
		} finally {
			RootActivityImpl.appSettings.oncePopup = false;
		}
	}

	@Test
	@Config(qualifiers = "w360dp")
	public void timelineShowsItsEntriesUnderTheirDays() throws Exception {
		Calendar day = Calendar.getInstance();
		// Calendar.set leaves seconds and milliseconds from now; only the day and hour matter
		// here.
		day.set(2026, Calendar.MARCH, 3, 10, 0);
		// photoId1 gives only the first row a photo.
		addEntry(1, "shop", "いらっしゃいませ", day).photoId1 = 9;
		day.set(2026, Calendar.MARCH, 3, 18, 0);
		addEntry(2, "shop", "またどうぞ", day);
		day.set(2026, Calendar.MARCH, 5, 12, 0);
		addEntry(3, "user", "おいしかった", day);

		TimelineDetailFragment timeline = (TimelineDetailFragment) open("move_timeline", null);
		// Three entries make three grid items; entries of the same day are not merged.
		assertEquals(3, timeline.timelineGrid.getAdapter().getCount());
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// A null convertView makes the adapter build each row afresh.
			rows.add(timeline.timelineGrid.getAdapter().getView(i, null, timeline.timelineGrid));
		}
		// A new day opens with its date circle; a second entry of the same day shows only a point.
		assertEquals(List.of("03/03", "2026"), dateTexts(rows.get(0)));
		assertEquals(List.of(), dateTexts(rows.get(1)));
		assertEquals(List.of("03/05", "2026"), dateTexts(rows.get(2)));
		assertEquals("またどうぞ", commentText(rows.get(1)));
		// On a screen wider than the art, the date circle sits on the scaled timeline background
		// (a tall image), not on a copy of the circle.
		android.view.ViewGroup content = (android.view.ViewGroup) ((android.view.ViewGroup) rows.get(0)).getChildAt(0);
		for (int i = 1; i < content.getChildCount(); i++) {
			// The view just before the 03/03 text carries the background the circle sits on; it
			// must be taller than it is wide.
			if (content.getChildAt(i) instanceof TextView && ((TextView) content.getChildAt(i)).getText().toString().equals("03/03")) {
				Bitmap background = ((BitmapDrawable) content.getChildAt(i - 1).getBackground()).getBitmap();
				assertTrue(background.getHeight() > background.getWidth());
			}
		}

		// The first row's how-to button, and its photo, which opens magnified.
		android.view.ViewGroup first = (android.view.ViewGroup) ((android.view.ViewGroup) rows.get(0)).getChildAt(1);
		((android.view.ViewGroup) first.getChildAt(0)).getChildAt(2).performClick();
		assertTrue(activity.names.contains("move_timeline_howto"));
		View photoRow = ((android.view.ViewGroup) first.getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, photoRow.getVisibility());
		((android.view.ViewGroup) photoRow).getChildAt(0).performClick();
		assertTrue(activity.names.contains("timeline_detail_magnify"));

		// The member's own entry has its edit button.
		View comment = rows.get(2).findViewWithTag("COMMENT_LAYOUT");
		android.view.ViewGroup frame = (android.view.ViewGroup) ((android.view.ViewGroup) comment).getChildAt(0);
		frame.getChildAt(1).performClick();
		int edit = activity.names.lastIndexOf("move_timeline_editor");
		// The editor move carries the entry's id, 3.
		assertEquals(3, ((Bundle) activity.args.get(edit)).getInt("TIMELINE_ID"));

		// Entries removed before the reload: a row the grid asks for afresh (no view to reuse,
		// as when it scrolls) past the store's end is still a view.
		RootActivityImpl.timelineStore.getEntries().subList(1, 3).clear();
		assertNotNull(timeline.timelineGrid.getAdapter().getView(2, null, timeline.timelineGrid));
	}

	/**
	 * Adds straight to the static store and returns the entry so a caller can set more fields,
	 * such as photoId1.
	 */
	private static TimelineStore.TimelineEntry addEntry(int id, String type, String text, Calendar date) {
		TimelineStore.TimelineEntry entry = new TimelineStore.TimelineEntry();
		entry.id = id;
		entry.type = type;
		entry.text = text;
		entry.date = date.getTime();
		RootActivityImpl.timelineStore.getEntries().add(entry);
		return entry;
	}

	/** The row's shown date texts (the date circle's day and year). */
	private static List<String> dateTexts(View row) {
		List<String> texts = new ArrayList<>();
		android.view.ViewGroup content = (android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(0);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			// Only visible TextViews count, so a row whose date circle is hidden yields an empty
			// list.
			if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
				texts.add(((TextView) child).getText().toString());
			}
		}
		return texts;
	}

	private static String commentText(View row) {
		// Reads the first TextView inside the first child of the row's second child, the comment
		// side.
		android.view.ViewGroup comment = (android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(1);
		return ((TextView) ((android.view.ViewGroup) comment.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down and up are 50 ms apart at (10,10) in the view's coordinates; idling between them
		// lets the gesture detector's timers run.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps the text's first link where it is laid out. */
	private static void tapLink(TextView text) {
		// Measuring at width 400 gives the TextView a Layout, which is needed to map the span's
		// offset to a point on screen.
		text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		text.layout(0, 0, 400, text.getMeasuredHeight());
		Spanned spanned = (Spanned) text.getText();
		URLSpan span = spanned.getSpans(0, spanned.length(), URLSpan.class)[0];
		// One character into the span, so the point falls inside the link rather than on its edge.
		int offset = spanned.getSpanStart(span) + 1;
		android.text.Layout layout = text.getLayout();
		int line = layout.getLineForOffset(offset);
		// The Layout's coordinates exclude the view's padding, so padding is added; y is the
		// middle of the link's line.
		float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft() + 1;
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();
		long now = SystemClock.uptimeMillis();
		// Sent to onTouchEvent directly, so the text view's own link handling receives the down
		// and up.
		text.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		text.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
