/*
 * Parses a paged XML list of shop apps, with the same class serving both as the parser and as each
 * item. handleStart appends a fresh item whenever a "list" element opens, and handleValue copies
 * that element's keys into the most recently appended item. Paginator keys set currentPage and
 * nextPage on the parser itself. Items accumulate across parses until clearList runs.
 */
package app.model;

import java.util.ArrayList;

import xmlparser.BaseXmlHandler;

public class ShopAppList extends BaseXmlHandler {

	private String listName = "ShopAppInfoList";
	private int pageLimit = 0;
	private int appId = 0;
	private String appName = "";
	private String industryType = "";
	private int iconFilesId = 0;
	private String appDetail = "";
	private String introductionUrl = "";
	private String shopCode = "";
	private int shopsId = 0;
	private String shopName = "";
	private float latitude = 0.0f;
	private float longitude = 0.0f;
	private String distance = "";

	public String unusedText = "";
	public int currentPage = 0;
	public int nextPage = 0;

	private ArrayList<ShopAppList> list = new ArrayList<ShopAppList>();

	@Override
	protected void handleEnd(String elmPath) {
	}

	@Override
	protected void handleValue(String elmPath, String key, String val) {

		if(elmPath.equals("list")) {

			// Values arriving before any "list" element has opened have no item to land in and are
			// dropped.
			if (list.size() <= 0) {
				return;
			}

			ShopAppList lastElm = list.get(list.size() - 1);

			if(key.equals("id")) {
				// Numeric keys use Integer.valueOf or Float.valueOf, which throw
				// NumberFormatException on non-numeric text; nothing here catches it.
				lastElm.appId = Integer.valueOf(val);
			}
			else if(key.equals("app_name")) {
				lastElm.appName = val;
			}
			else if(key.equals("industry_type")) {
				lastElm.industryType = val;
			}
			else if(key.equals("icon_files_id")) {
				lastElm.iconFilesId = Integer.valueOf(val);
			}
			else if(key.equals("app_detail")) {
				lastElm.appDetail = val;
			}
			else if(key.equals("introduction_url")) {
				lastElm.introductionUrl = val;
			}
			else if(key.equals("shops_id")) {
				lastElm.shopsId = Integer.valueOf(val);
			}
			else if(key.equals("shop_name")) {
				lastElm.shopName = val;
			}
			else if(key.equals("shop_code")) {
				lastElm.shopCode = val;
			}
			else if(key.equals("latitude")) {
				lastElm.latitude = Float.valueOf(val);
			}
			else if(key.equals("longitude")) {
				lastElm.longitude = Float.valueOf(val);
			} else if (key.equals("distance")) {
				lastElm.distance = val;
			}
		}
		else if(elmPath.equals("paginator")) {
			if (key.equals("current")) {
				currentPage = Integer.valueOf(val);
			} else if (key.equals("next")) {
				nextPage = Integer.valueOf(val);
			}
		}

	}

	@Override
	protected void handleStart(String elmPath) {

		if(elmPath.equals("list")) {
			list.add(new ShopAppList());
		}
	}

	public String getAppDetail() {
		return appDetail;
	}

	public String getAppName() {
		return appName;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getDistance() {
		return distance;
	}

	public int getIconFilesId() {
		return iconFilesId;
	}

	/**
	 * Not read from the XML; it holds only what setPageLimit stores.
	 */
	public int getPageLimit() {
		return pageLimit;
	}

	public int getAppId() {
		return appId;
	}

	public String getIndustryType() {
		return industryType;
	}

	public String getIntroductionUrl() {
		return introductionUrl;
	}

	public int getNextPage() {
		return nextPage;
	}

	public ArrayList<ShopAppList> getList() {
		return list;
	}

	public String getShopCode() {
		return shopCode;
	}

	/**
	 * Clears the old list before replacing it, so a list reference obtained earlier from getList
	 * is emptied too.
	 */
	public void clearList() {
		if(list != null && list.size() != 0) {
			list.clear();
		}
		list = new ArrayList<ShopAppList>();
	}

	public void setPageLimit(int pageLimit) {
		this.pageLimit = pageLimit;
	}
}
