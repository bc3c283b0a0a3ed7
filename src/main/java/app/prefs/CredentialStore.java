/*
 * Keeps string values in one private SharedPreferences file named "credentials", shared app-wide
 * through a single lazily created instance; save and put both write, load reads and remove
 * deletes.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login mail address and password kept on the device ("email", "password").
 */
public class CredentialStore {
    private static CredentialStore instance;
    private final SharedPreferences prefs;

    private CredentialStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public static synchronized CredentialStore getInstance(Context context) {
        // Synchronized, so concurrent first calls create only one instance; later calls ignore the
        // context they pass.
        if (instance == null) {
            instance = new CredentialStore(context);
        }
        return instance;
    }

    public static CredentialStore get(Context context) {
        return getInstance(context);
    }

    public void save(String key, String value) {
        // apply() writes to disk in the background and reports no failure, but a load right after
        // it already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        save(key, value);
    }

    /** The stored value, or "" when there is none. */
    public String load(String key) {
        return prefs.getString(key, "");
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
