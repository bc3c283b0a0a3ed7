/*
 * Drives the car maintenance history screen under Robolectric. The test opens the screen through
 * the activity's fragment action with a car id and waits for its views. It then checks that a
 * stored date shows, that a date picked in the dialog is stored under its keyed preference and
 * shown, that cancelling stores nothing and frees the rows, and that reopening a date starts from
 * the stored day. The dialog helper finds the date picker fragment by its tag.
 */
package app.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPreferences;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;

@RunWith(RobolectricTestRunner.class)
public class MyCarMaintenanceTest {

	/**
	 * Drains pending main-looper work first, so the fragment shown by the tap is attached and its
	 * dialog exists.
	 */
	static DatePickerDialog dialog(RootActivityImpl activity) {
		shadowOf(Looper.getMainLooper()).idle();
		DateDialogFragment picker = (DateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Tag");
		return (DatePickerDialog) picker.getDialog();
	}

	@Test
	public void pickedDateIsStoredAndShownAndCancelLeavesTheRowUnregistered() {
		RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
		// The key joins the item name and the car id; 7 matches the CAR_ID passed below.
		AppPreferences.getInstance(activity).setKeyedValue("DATE_BATTERY_MYCAR_7", "2025/04/01");
		Bundle args = new Bundle();
		args.putString("CAR_ID", "7");
		activity.onFragmentAction("SettingFragment", "move_mycar_maintenance_history", args);
		shadowOf(Looper.getMainLooper()).idle();
		MyCarMaintenanceHistoryFragment screen = (MyCarMaintenanceHistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// Polls up to 200 times, 10 ms each (about 2 s), until the screen's views are set, because
		// they may be filled after the fragment transaction.
		for (int i = 0; i < 200 && screen.airFilterDateView == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A stored date shows; the others are unregistered.
		assertEquals("2025/04/01", screen.batteryDateView.getText().toString());
		assertEquals(View.VISIBLE, screen.washerIcon.getVisibility());
		assertEquals(View.GONE, screen.washerDateView.getVisibility());

		screen.washerIcon.performClick();
		DatePickerDialog picker = dialog(activity);
		// DatePicker months are zero-based: 11 is December, so the stored and shown text is
		// 2026/12/01.
		picker.updateDate(2026, 11, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026/12/01", AppPreferences.getInstance(activity).getDataFor("DATE_WASHER_MYCAR_7"));
		assertEquals("2026/12/01", screen.washerDateView.getText().toString());
		assertEquals(View.GONE, screen.washerIcon.getVisibility());

		// A cancelled dialog stores nothing and lets the rows take taps again.
		screen.wiperIcon.performClick();
		dialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isDialogOpen);
		assertEquals(View.VISIBLE, screen.wiperIcon.getVisibility());
		// The date opens again with the stored day.
		screen.washerDateView.performClick();
		DatePickerDialog again = dialog(activity);
		assertEquals(2026, again.getDatePicker().getYear());
		assertEquals(1, again.getDatePicker().getDayOfMonth());
		assertTrue(screen.isDialogOpen);
	}
}
