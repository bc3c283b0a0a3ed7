package jp.gartador.sobaman.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import app.drawer.MenuEntry;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;

/**
 * The footer tab bar: one tab for each of the activity's footer slots ("KEY,flag", e.g. "HOME,",
 * or "WEB,title,url,flag" shown by its title) that is set and not hidden. A tap selects the tab and opens the slot's menu entry (HOME → "move_home").
 */
public class FooterFragment extends Fragment {
	private LinearLayout tabBar;
	private String selected = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tabBar = (LinearLayout) inflater.inflate(R.layout.fragment_footer, container, false);
		refresh();
		return tabBar;
	}

	/** Rebuilds the tabs from the activity's footer slots. */
	public void refresh() {
		if (tabBar == null) {
			return;
		}
		RootActivityImpl activity = (RootActivityImpl) requireActivity();
		tabBar.removeAllViews();
		for (String slot : activity.getFooterSlots()) {
			// The drawer's rule: an item whose flag (after the last comma) is "false" is hidden,
			// and so is a MEMBER item while the member item is off.
			if (slot == null || slot.isEmpty() || slot.substring(slot.lastIndexOf(',') + 1).equalsIgnoreCase("false")
					|| slot.contains("MEMBER") && !activity.showMemberItem) {
				continue;
			}
			String key = slot.split(",")[0];
			MenuEntry item = new MenuEntry(activity);
			item.updateMenuItem(slot, MenuEntry.NavigationMode.NAVIGATION_FOOTER, false);
			TextView tab = new TextView(activity);
			int label = getResources().getIdentifier("footer_" + key.toLowerCase(Locale.ROOT), "string", activity.getPackageName());
			tab.setText(item.moveMode == MenuEntry.MoveMode.MOVE_WEB ? item.title : label != 0 ? getString(label) : "");
			tab.setGravity(Gravity.CENTER);
			tab.setTag(key + ",");
			tab.setOnClickListener(v -> {
				activity.selectFooterTab((String) v.getTag(), null);
				MenuEntry entry = new MenuEntry(activity);
				entry.updateMenuItem(slot, MenuEntry.NavigationMode.NAVIGATION_FOOTER, false);
				activity.navigateTo("FooterFragment", entry);
			});
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		select(selected);
	}

	/** Highlights the tab of the key ("HOME,"). */
	public void select(String key) {
		selected = key == null ? "" : key;
		if (tabBar == null) {
			return;
		}
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			TextView tab = (TextView) tabBar.getChildAt(i);
			boolean on = selected.startsWith((String) tab.getTag());
			tab.setBackgroundColor(on ? getResources().getColor(R.color.footer_selected, null) : Color.TRANSPARENT);
			tab.setTextColor(on ? Color.WHITE : getResources().getColor(R.color.footer_text, null));
		}
	}

	public float getFooterHeight() {
		return tabBar == null || tabBar.getVisibility() != View.VISIBLE ? 0 : tabBar.getHeight();
	}

	// ---- In-app browser ----

	public float getMarginBase() {
		return getFooterHeight();
	}

	// ---- Point detail ----

	/** The tab bar opens nothing over the screen, so there is nothing to close. */
	public void close() {
	}
}
