package no.syrorix.mobillett.utility;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Crash report listener given to CrashManager.register. It keeps the library's defaults, so the
 * user is asked before crash reports are sent.
 */
public class HockeyAppCrashListener extends CrashManagerListener {

    public HockeyAppCrashListener() {
        super();
    }
}
