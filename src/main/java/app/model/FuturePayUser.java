package app.model;

/**
 * The payment service's user (RootActivityImpl.futurePayUser); its profile takes a picked birthday
 * while no settings screen is open.
 */
public class FuturePayUser {
    public UserProfile profile = new UserProfile();
}
