/*
 * Receives the broadcast sent when the user dismisses the message notification and empties the
 * stored list of messages, so the next notification starts a fresh list.
 */
package no.syrorix.mobillett.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClearNotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MobillettGcmListenerService.dismissNotifications(context);
    }

}
