package no.syrorix.mobillett.activity;

import android.content.Intent;
import android.content.IntentFilter;

import no.syrorix.mobillett.broadcast.TimeChangedBroadcastReceiver;
import no.syrorix.mobillett.interfaces.TimeChangedListener;

import org.androidannotations.annotations.EActivity;

/**
 * Base of the main screen. Keeps the "tickets must be re-fetched" request that purchases,
 * reservations and clock changes make, and reports clock and time zone changes while resumed.
 */
@EActivity
public abstract class MainActivity extends MobillettActivity {

    private boolean ticketsFetchNeeded;

    private final TimeChangedBroadcastReceiver timeChangedReceiver = new TimeChangedBroadcastReceiver(new TimeChangedListener() {
        @Override
        public void onTimeChanged() {
            onTimeChangedBroadcastReceived();
        }
    });

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeChangedReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(timeChangedReceiver);
        super.onPause();
    }

    public void setTicketsFetchNeeded(boolean ticketsFetchNeeded) {
        this.ticketsFetchNeeded = ticketsFetchNeeded;
    }

    /**
     * Reading the request consumes it, so one request causes one reload.
     */
    public boolean isTicketFetchRequired() {
        boolean required = ticketsFetchNeeded;
        ticketsFetchNeeded = false;
        return required;
    }

    /**
     * Called when the clock or the time zone was changed while this activity was resumed.
     */
    public void onTimeChangedBroadcastReceived() {
    }
}
