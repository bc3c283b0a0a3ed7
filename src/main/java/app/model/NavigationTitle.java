package app.model;

import java.io.Serializable;

/** The header title a web page shows (WebFragment's NAVIGATION_TITLE_DATA): text, size in sp, colour, bold. */
public class NavigationTitle implements Serializable {
	public String titleText = "";
	public float textSize;
	public int textColor;
	public boolean isBold;
}
