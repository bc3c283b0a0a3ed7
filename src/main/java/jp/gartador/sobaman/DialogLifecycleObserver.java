/*
 * Reacts to the lifecycle of a MessageDialog built by ShowMessageDialogTask. Each time the dialog
 * resumes, it looks up the user id stored for the activity's app id and asks the dialog to show
 * the task's items for that user.
 */
package jp.gartador.sobaman;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.message.MessageDialog;
import app.prefs.AppPreferences;

class DialogLifecycleObserver implements LifecycleObserver {
	final ShowMessageDialogTask task;
	final MessageDialog messageDialog;

	DialogLifecycleObserver(ShowMessageDialogTask task, MessageDialog messageDialog) {
		this.task = task;
		this.messageDialog = messageDialog;
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	void onResume(LifecycleOwner lifecycleOwner) {
		String userId = AppPreferences.getInstance(task.activity).getUserId(task.activity.appId);
		messageDialog.showMessage(task.activity, task.activity.appId, userId, task.items);
	}
}
