/*
 * Shows a notification dialog above the lock screen, using the message and uuid extras of the
 * starting intent. Open starts RootActivityImpl in a new task with the uuid under the "UUID"
 * extra, and Close finishes this activity. The keyguard is disabled in onCreate and re-enabled in
 * onDestroy, so it stays off for as long as this activity lives. onNewIntent shows a further
 * dialog for a later intent whose type is "notification", reading its uuid from "UUID" rather than
 * "uuid".
 */
package jp.gartador.sobaman.beacon.service;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;

public class iBeaconAlertDialogActivity extends FragmentActivity {

	String tag = "iBeaconAlertDialogActivity";
	/**
	 * Set to true by both buttons of the dialog built in onCreate; the dialog from onNewIntent
	 * leaves it unchanged.
	 */
	boolean  actionTaken = false;
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		Window window = this.getWindow();
		// These flags let the window appear over the lock screen and dismiss a keyguard that is
		// not secure.
		window.addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		//キーガードの解除
		KeyguardManager keyguardManager = (KeyguardManager)this.getApplicationContext()
						.getSystemService(Context.KEYGUARD_SERVICE);
		// Kept in a field so that onDestroy re-enables the same lock that was disabled here.
		keyguardLock =  keyguardManager.newKeyguardLock("PalletBiz");
		keyguardLock.disableKeyguard();
		
		Intent intent = this.getIntent();
		String message = intent.getStringExtra("message");
		// Declared final so the anonymous click listener below can capture it.
		final String uuid= intent.getStringExtra("uuid");
		
		
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(this.getString(R.string.dialog_notification_title))
				.setMessage(message)
				.setIcon(R.drawable.info_icon)
				.setPositiveButton(this.getString(R.string.dialog_button_open),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								actionTaken = true;
								Intent intent = new Intent(iBeaconAlertDialogActivity.this, RootActivityImpl.class);
								intent.putExtra("UUID", uuid);
								// This activity is not finished here, so it stays alive, keyguard
								// still disabled, until it is closed or destroyed.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);

							}
						})
				.setNegativeButton(this.getString(R.string.dialog_button_close),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								actionTaken = true;
								iBeaconAlertDialogActivity.this.finish();

							}
						})
				.show();
		
		// Applied to the dialog returned by show(), so back presses and outside taps cannot
		// dismiss it; only the two buttons close it.
		dialog.setCancelable(false);
	}

	//新しいintent を受け取るとき
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);

		String type = intent.getType();
		// Passing the flag as both value and mask turns on show-when-locked and leaves the other
		// window flags as they are.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// A null type, or any type other than "notification", shows nothing new and leaves the
		// current dialog in place.
		if(type!=null){
			if(type.equals("notification")){
				String message = intent.getStringExtra("message");
				// Read from the "UUID" key, unlike onCreate, which reads "uuid".
				final String uuid= intent.getStringExtra("UUID");
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(this.getString(R.string.dialog_notification_title))
						.setMessage(message)
						.setIcon(R.drawable.info_icon)
						.setPositiveButton(this.getString(R.string.dialog_button_open),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										Intent intent = new Intent(iBeaconAlertDialogActivity.this, RootActivityImpl.class);
										intent.putExtra("UUID", uuid);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								})
						.setNegativeButton(this.getString(R.string.dialog_button_close),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										iBeaconAlertDialogActivity.this.finish();

									}
								})
						.show();

				dialog.setCancelable(false);
			}
		}
	}

	@Override
	protected void onDestroy(){
		// Restores the keyguard that onCreate disabled, before the activity is torn down.
		keyguardLock.reenableKeyguard();
		super.onDestroy();
	}

}
