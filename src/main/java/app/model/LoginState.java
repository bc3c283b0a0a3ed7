package app.model;

/**
 * Whether the member's login state is current; refresh() marks it to be fetched again.
 */
public class LoginState {
    public boolean current;

    public void refresh() {
        current = false;
    }
}
