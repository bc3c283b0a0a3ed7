package app.model;

/**
 * App-wide switches from the server.
 */
public class AppSettings {
    /** The home web view gets its back/forward/browser/reload bar. */
    public boolean webFooterEnabled;
    /** The header's footer replaces the tab bar on the home screen. */
    public boolean navigationFooterEnabled;
    /** The back key walks the home web view's history. */
    public boolean backKeyEnabled;
    /** Pages whose URL contains one of these get the member number. */
    public String memberKeyword1 = "", memberKeyword2 = "", memberKeyword3 = "";

    public boolean isBackKeyEnabled() {
        return backKeyEnabled;
    }

    public String getMemberKeyword1() {
        return memberKeyword1;
    }

    public String getMemberKeyword2() {
        return memberKeyword2;
    }

    public String getMemberKeyword3() {
        return memberKeyword3;
    }
}
