package no.syrorix.mobillett.network;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

import no.syrorix.mobillett.utility.Preferences;

/**
 * Device details sent with every request: language, device id and screen density.
 */
public class NetworkUtilities {

    /**
     * The language code of the device's current locale, for example "nb" or "en".
     */
    public static String getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale.getLanguage() : Locale.getDefault().getLanguage();
    }

    /**
     * The installation's instance id, which MobillettApplication stores on first start. Empty
     * until it has been stored.
     */
    public static String getDeviceId(Context context) {
        return new Preferences(context).getInstanceId();
    }

    /**
     * The screen density bucket: "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi" or "xxxhdpi".
     */
    public static String getDensityBucket(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
