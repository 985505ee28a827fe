// Stand-in for Google Play services' GoogleApiAvailability (play-services-base), which is not on the
// class path here. It reports the services as present, because the maps, gcm and iid classes the app
// uses are stand-ins in this folder too. It reads no manifest meta-data.
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * No error is ever reported here, so there is none the user could resolve.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * There is nothing to resolve, so there is no intent for it.
     */
    public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode, int requestCode) {
        return null;
    }
}
