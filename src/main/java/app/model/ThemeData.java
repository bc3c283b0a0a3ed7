/*
 * Parses theme and button entries from XML and looks up their names by numeric id. Each opening
 * "themes" or "buttons" element appends an entry, and handleValue fills the latest entry of that
 * kind. reset empties both lists for a new parse, while release drops them.
 */
package app.model;

import java.util.ArrayList;

import xmlparser.BaseXmlHandler;

public class ThemeData extends BaseXmlHandler {

	public String baseLabel = "BaseData";
	private ArrayList<ThemeEntry> themes = new ArrayList();
	private ArrayList<ButtonEntry> buttons = new ArrayList();

	private class ThemeEntry {
		private int id;
		private String name;
		private ThemeEntry() {}
		private void setId(int id) { this.id = id; }
		private void setName(String name) { this.name = name; }
		public int getId() { return id; }
	}

	private class ButtonEntry {
		private int id;
		private String name;
		private ButtonEntry() {}
		private void setId(int id) { this.id = id; }
		private void setName(String name) { this.name = name; }
	}

	@Override
	protected void handleValue(String elmPath, String key, String val) {
		// Errors such as a non-numeric id are swallowed, leaving that entry's id at 0.
		try {
			if (elmPath.equals("themes")) {
				if (themes.size() <= 0) {
					return;
				}
				ThemeEntry entry = themes.get(themes.size() - 1);
				if (key.equals("id")) {
					entry.setId(Integer.valueOf(val));
				} else if (key.equals("name")) {
					entry.setName(val);
				}
			} else if (elmPath.equals("buttons")) {
				if (buttons.size() <= 0) {
					return;
				}
				ButtonEntry entry = buttons.get(buttons.size() - 1);
				if (key.equals("id")) {
					entry.setId(Integer.valueOf(val));
				} else if (key.equals("name")) {
					entry.setName(val);
				}
			}
		} catch (Exception e) {}
	}

	@Override
	protected void handleStart(String elmPath) {

		if (elmPath.equals("themes")) {
			themes.add(new ThemeEntry());
		} else if (elmPath.equals("buttons")) {
			buttons.add(new ButtonEntry());
		}
	}

	public String getButtonNameById(String id) {

		// Unlike getThemeNameById, this method throws NumberFormatException on null, empty or
		// non-numeric input.
		int buttonId = Integer.valueOf(id);
		String name = "";
		// The loop does not stop at a match, so with duplicate ids the last entry wins. An id of
		// "0" also matches entries whose id was never set.
		for (ButtonEntry entry: buttons) {
			if (entry.id == buttonId) {
				name = entry.name;
			}
		}
		return name;
	}

	public String getThemeNameById(String id) {

		String name = "";
		if (id == null || id.equals("")) { return name; }
		int themeId = Integer.valueOf(id);
		for (ThemeEntry entry: themes) {
			if (entry.getId() == themeId) {
				name = entry.name;
			}
		}
		return name;
	}

	public void reset() {

		if (themes != null) {
			themes.clear();
			themes = null;
		}
		themes = new ArrayList();

		if (buttons != null) {
			buttons.clear();
			buttons = null;
		}
		buttons = new ArrayList();
	}

	/**
	 * After release the lists are null, so handleStart and lookups with a non-empty id fail with
	 * NullPointerException until reset builds fresh lists.
	 */
	public void release() {
		if (themes != null) {
			themes.clear();
			themes = null;
		}
		if (buttons != null) {
			buttons.clear();
			buttons = null;
		}
	}
}
