package no.syrorix.android.restserviceutils;

import com.google.gson.Gson;

/**
 * One plain Gson instance shared by the app. Gson is thread-safe, so it can be used from any
 * thread.
 */
public final class GsonSingleton {

    private static Gson instance;

    private GsonSingleton() {
    }

    public static synchronized Gson getInstance() {
        if (instance == null) {
            instance = new Gson();
        }
        return instance;
    }
}
