package app.api;

import jp.gartador.sobaman.RootActivityImpl;

/**
 * The server calls the screens ask for by name (RootActivityImpl.apiClient): each name goes to the
 * activity's dispatcher, which makes the call ("GET_POINT", ...).
 */
public class ApiClient {
    public void request(String name, RootActivityImpl activity, Object arg, Object unused) {
        activity.onFragmentAction("ApiClient", name, arg);
    }
}
