package app.model;

import model.UserInfo;

/**
 * The logged-in user (RootActivityImpl.userStore), as the login reply gives it.
 */
public class UserStore {
    private UserInfo info;

    public void setUser(UserInfo info) {
        this.info = info;
    }

    public UserInfo getInfo() {
        return info;
    }
}
