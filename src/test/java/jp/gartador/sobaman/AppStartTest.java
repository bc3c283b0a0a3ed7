package jp.gartador.sobaman;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches RootActivityImpl and writes a PNG of what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
	@Test
	public void start() throws Exception {
		// What the server would give the home screen: its slides and its five buttons.
		for (int i = 1; i <= 3; i++) {
			RootActivityImpl.appInfo.slideItems.add(new app.model.AppInfo.SlideItem(getClass().getResource("/slides/slide" + i + ".png").toString()));
		}
		org.robolectric.android.controller.ActivityController<RootActivityImpl> controller = Robolectric.buildActivity(RootActivityImpl.class);
		RootActivityImpl activity = controller.get();
		activity.autoSlideEnabled = false;
		activity.topButton1 = "NEWS,";
		activity.topButton2 = "COUPON,";
		activity.topButton3 = "STAMP,";
		activity.topButton4 = "POINT,";
		activity.topButton5 = "SETTING,";
		activity.menuUrl = "HOME,";
		activity.cartUrl = "NEWS,";
		activity.orderUrl = "STAMP,";
		activity.helpUrl = "SETTING,";
		controller.setup();
		// The home screen is built off the main thread, and its slides are read in the background.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("The running app is drawn in " + out.getAbsolutePath());
	}
}
