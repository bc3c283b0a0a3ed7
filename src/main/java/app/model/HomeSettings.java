package app.model;

/**
 * The store's home page, shown in the home screen's web view when no other page is set.
 */
public class HomeSettings {
    public String homeUrl = "";

    public String getHomeUrl() {
        return homeUrl;
    }
}
