package app.model;

/**
 * The server's settings for this app's membership (RootActivityImpl.memberType2): its name and
 * page, the member-number prefix, the news tabs and the first-start flow.
 */
public class MemberType {
    public String appName = "";
    public String appUrl = "";
    public String prefix = "";
    public boolean tabEnabled;
    public boolean introFlow;
    public boolean registerFlow;

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getPrefix() {
        return prefix;
    }

    public boolean isTabEnabled() {
        return tabEnabled;
    }

    public boolean isIntroFlow() {
        return introFlow;
    }

    public boolean isRegisterFlow() {
        return registerFlow;
    }

    // ---- User account screens ----

    /** Whether the user is a member, whose favourite shops can be picked (RootActivityImpl.appConfig). */
    public boolean member;

    public boolean isMember() {
        return member;
    }

    public boolean isFavoriteShopEnabled() {
        return isMember();
    }

    public boolean isRegistered() {
        return isRegisterFlow();
    }

    public boolean isRegisterFlowActive() {
        return isRegisterFlow();
    }

    public boolean isNewUser() {
        return isIntroFlow();
    }
}
