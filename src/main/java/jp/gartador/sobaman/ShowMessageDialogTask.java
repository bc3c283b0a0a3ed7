package jp.gartador.sobaman;

import java.util.List;

import app.api.MessageRepository;
import app.drawer.MenuEntry;
import app.message.MessageDialog;
import app.prefs.AppPreferences;
import kotlin.Unit;

/**
 * Runs on any thread and shows the message dialog over the activity's fragment manager under the
 * tag "simple".
 */
class ShowMessageDialogTask implements Runnable {
	final RootActivityImpl activity;
	final List items;

	ShowMessageDialogTask(RootActivityImpl activity, List triggers) {
		this.activity = activity;
		items = triggers;
	}

	private void openMenuEntry(MenuEntry menuEntry) {
		activity.navigateTo("", menuEntry);
	}

	private void reportClick(Integer resultId) {
		String userId = AppPreferences.getInstance(activity).getUserId(activity.appId);
		MessageRepository.INSTANCE.markMessageClicked(activity, activity.appId, userId, resultId.toString());
	}

	/**
	 * Handles one dialog action. "close" sets no page but still navigates; any unknown action is
	 * treated as a URL. A null result id would fail on unboxing.
	 */
	private Unit onItemSelected(MessageDialog dialog, String action, Integer resultId) {
		MenuEntry menuEntry = new MenuEntry(activity);
		switch (action) {
		case "coupon":
			menuEntry.setPage("coupon", MenuEntry.NavigationMode.NAVIGATION_NONE);
			break;
		case "news":
			menuEntry.setPage("news", MenuEntry.NavigationMode.NAVIGATION_NONE);
			break;
		case "close":
			break;
		case "stamp":
			menuEntry.setPage("stamp", MenuEntry.NavigationMode.NAVIGATION_NONE);
			break;
		case "setting":
			menuEntry.setPage("setting", MenuEntry.NavigationMode.NAVIGATION_NONE);
			break;
		default:
			// Any other action is opened as a web page
			menuEntry.setPage("web", MenuEntry.NavigationMode.NAVIGATION_NONE);
			menuEntry.url = action;
			break;
		}
		activity.runOnUiThread(() -> openMenuEntry(menuEntry));
		// Only a positive result id is reported, so zero or negative ids send nothing.
		if (resultId.intValue() > 0) {
			activity.runOnUiThread(() -> reportClick(resultId));
		}
		dialog.dismiss();
		return Unit.INSTANCE;
	}

	@Override
	public void run() {
		activity.runOnUiThread(this::showDialog);
	}

	private void showDialog() {
		MessageDialog messageDialog = new MessageDialog();
		// The observer is added before show() so the dialog's first ON_RESUME already loads the
		// messages.
		messageDialog.getLifecycle().addObserver(new DialogLifecycleObserver(this, messageDialog));
		messageDialog.setOnAction((action, resultId) -> onItemSelected(messageDialog, action, resultId));
		messageDialog.show(activity.getSupportFragmentManager(), "simple");
	}
}
