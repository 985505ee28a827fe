// Stand-in for Google Play services' InstanceID (play-services-iid), which is not served here. The id
// is made once with UUID and kept in the app's SharedPreferences; a token is made from that id.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS_NAME = "instance_id";
    private static final String KEY_ID = "id";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * The same id on every call, until the app's data is cleared.
     */
    public String getId() {
        // One lock for all instances, so two threads never make two ids.
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).apply();
            }
            return id;
        }
    }

    /**
     * A token for this id, for the given sender and scope. Nothing here goes over the network.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        return getId() + ":" + authorizedEntity + ":" + scope;
    }
}
