package no.syrorix.mobillett.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.syrorix.mobillett.interfaces.TimeChangedListener;

/**
 * Passes every broadcast it is registered for (time tick, time or time zone change) on to the
 * listener.
 */
public class TimeChangedBroadcastReceiver extends BroadcastReceiver {

    private final TimeChangedListener listener;

    public TimeChangedBroadcastReceiver(TimeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onTimeChanged();
    }
}
