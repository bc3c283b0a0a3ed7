package app.model;

/**
 * The signed-in user's account (RootActivityImpl.userStore): null until the user has signed in.
 */
public class UserStore {
    private Object info;

    public Object getInfo() {
        return info;
    }
}
