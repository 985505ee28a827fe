package no.syrorix.android.restserviceutils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class UserAgentFormatter {

    private UserAgentFormatter() {
    }

    /**
     * The version name of the app the context belongs to, as the package manager reports it.
     * Gives "" if the package cannot be found.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
