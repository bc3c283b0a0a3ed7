/*
 * Parses shop categories from XML, with the class serving as both parser and item. Each opening
 * "shop_categories" element appends a new item, and that element's id and name keys fill the
 * latest item.
 */
package app.model;

import java.util.ArrayList;

import xmlparser.BaseXmlHandler;

public class ShopCategoryList extends BaseXmlHandler {
	private String listName = "ShopCategoryData";
	private boolean enabled = false;
	private int id = 0;
	private String name = "";

	private ArrayList<ShopCategoryList> categories = new ArrayList<ShopCategoryList>();

	@Override
	protected void handleEnd(String elmPath) {

	}

	@Override
	protected void handleValue(String elmPath, String key, String val) {
		if (elmPath.equals("shop_categories")) {
			if (categories.size() <= 0) {
				return;
			}

			ShopCategoryList lastElm = categories.get(categories.size() - 1);

			if (key.equals("id")) {
				// A non-numeric id throws NumberFormatException out of handleValue.
				lastElm.id = Integer.valueOf(val);
			} else if (key.equals("name")) {
				lastElm.name = val;
			}
		}
	}

	@Override
	protected void handleStart(String elmPath) {
		if (elmPath.equals("shop_categories")) {
			categories.add(new ShopCategoryList());
		}
	}

	public ArrayList<ShopCategoryList> getCategories() {
		return categories;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void clearCategories() {
		if (categories != null && categories.size() != 0) {
			categories.clear();
		}
		categories = new ArrayList<ShopCategoryList>();
	}

	/**
	 * Leaves categories null, so getCategories returns null, and a later opening element fails
	 * with NullPointerException until clearCategories creates a fresh list.
	 */
	public void releaseCategories() {
		if (categories != null) {
			categories.clear();
			categories = null;
		}
	}

	// ---- User account screens ----

	public ArrayList<ShopCategoryList> getShopCategories() {
		return getCategories();
	}
}
