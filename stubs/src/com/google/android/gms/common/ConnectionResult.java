// Stand-in for Google Play services' ConnectionResult (play-services-basement), which is not on the
// class path here. Only the status code the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
