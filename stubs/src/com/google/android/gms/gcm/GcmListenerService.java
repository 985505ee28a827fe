// Stand-in for GCM's GcmListenerService (play-services-gcm), which is not served here. A subclass
// receives a push in onMessageReceived. No push service runs here, so nothing delivers one.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Called with the sender and the data of a received push.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
