// Stand-in for GCM's GcmReceiver (play-services-gcm), which is not served here. The manifest names
// it as the receiver of pushes; no push service runs here, so it receives none and does nothing.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
