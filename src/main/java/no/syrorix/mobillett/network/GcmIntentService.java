/*
 * Runs background jobs that push messages ask for: registering the GCM token and refreshing funds,
 * setup and login state, tickets with reservations, and sub-users. Apart from token registration,
 * each action fetches from MobillettAPI or ParkAndRideAPI and writes the result into the shared
 * MobillettApplication state. It then sends a local broadcast whose action string names what
 * changed, so open screens can reload. Network failures are printed and swallowed, and the
 * broadcast is still sent. The ACTION_* constants are also the "cmd" values that
 * MobillettGcmListenerService matches in incoming messages.
 */
package no.syrorix.mobillett.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.UiThread;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.api.ParkAndRideAPI;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.wrapper.FundsWrapper;
import no.syrorix.mobillett.model.wrapper.SetupWrapper;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;

@EIntentService
public class GcmIntentService extends IntentService {

    public static final String EXTRA_FORCE_RELOAD_TICKETS = "no.syrorix.mobillett.extra.FORCE_RELOAD_TICKETS";

    public static final String ACTION_UPDATE_APP = "open_dist_service";

    public static final String ACTION_RELOAD_SUBUSERS = "reload_subusers";

    public static final String ACTION_RELOAD_FUNDS = "reload_funds";

    public static final String ACTION_RELOAD_TICKETS = "reload_tickets";

    public static final String ACTION_RELOAD_USERSTATUS = "reload_userdata";

    public static final String ACTION_RELOAD_RESERVATIONS = "reload_reservations";

    @Bean
    protected MobillettAPI mobillettAPI;

    @Bean
    protected ParkAndRideAPI parkAndRideAPI;

    public GcmIntentService() {
        super(GcmIntentService.class.getSimpleName());
    }

    /**
     * Left empty because the action dispatch lives in the subclass override, which calls this
     * first.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }


    @ServiceAction
    public void registerGcmToken() {

        MobillettApplication data = (MobillettApplication) getApplicationContext();
        // Clearing the token first means a failed request leaves the app with no token rather than
        // a stale one. The new token is stored only after registerToken returns.
        data.setGcmToken(null);

        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_sender_id), "GCM");
            mobillettAPI.registerToken(NetworkUtilities.getDeviceId(this), token);

            data.setGcmToken(token);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @ServiceAction
    protected void downloadFunds() {

        MobillettApplication data = (MobillettApplication) getApplicationContext();

        FundsWrapper fundsWrapper = null;
        try {
            fundsWrapper = mobillettAPI.fetchFunds();

        } catch (RestServiceException e) {
            e.printStackTrace();
        }
        // Funds are copied only when the answer is present, authenticated, error-free and carries
        // a user. Otherwise the current funds stay as they were.
        if (fundsWrapper != null
                && fundsWrapper.isAuthenticated
                && fundsWrapper.error == null
                && fundsWrapper.user != null) {
            data.getCurrentUser().setFunds(fundsWrapper.user.getFunds());
        }

        // Sent even when the fetch failed, so listeners reload from whatever state is held.
        broadcastAction(data, ACTION_RELOAD_FUNDS);

    }

    @ServiceAction
    protected void downloadSetup() {

        SetupWrapper setupWrapper = null;

        MobillettApplication data = (MobillettApplication) getApplicationContext();
        Preferences prefs = data.getPrefs();

        String localeStr = NetworkUtilities.getLocale(this);
        int updateTime = prefs.getInfopagesUpdatetime();
        String lngHash = prefs.getLngHash();
        String storedLocaleStr = prefs.getStoredLanguageLocale();

        // On a first run or after a change of device locale, the cached language hash and
        // info-page time are dropped, so the request carries no cache markers. For example, stored
        // "nb" with current "en" sends an empty hash and a null time.
        if (storedLocaleStr.equals("") || !storedLocaleStr.equals(localeStr)) {
            lngHash = "";
            updateTime = 0;
        }

        try {
            // Zero means no known update time and is sent as null rather than as "0".
            String time = updateTime == 0 ? null : String.valueOf(updateTime);

            setupWrapper = mobillettAPI.getSetup(lngHash, time);

        } catch (RestServiceException e) {
            e.printStackTrace();
        }

        // Only an error-free answer that says unauthenticated clears the user and empties the
        // credentials. A null response, such as after a network failure, or an error keeps both.
        if (setupWrapper != null
                && setupWrapper.isAuthenticated) {
            data.setUser(setupWrapper.user);
            data.setSuperuser(setupWrapper.superuser);

        } else if (setupWrapper != null && setupWrapper.error == null) {
            data.setUser(null);
            prefs.emptyCredentials();
        }

        broadcastAction(data, ACTION_RELOAD_USERSTATUS);

    }

    @ServiceAction
    protected void downloadTickets(String title, String message) {

        MobillettApplication data = (MobillettApplication) getApplicationContext();
        List<Ticket> ticketList = null;
        List<Reservation> reservationList = null;
        try {
            // If getTickets throws, getReservations is skipped and both lists reach setTickets as
            // null. If only getReservations throws, the fetched tickets are still passed on.
            ticketList = mobillettAPI.getTickets();
            reservationList = parkAndRideAPI.getReservations();
        } catch (RestServiceException e) {
            e.printStackTrace();
        }

        data.setTickets(ticketList, reservationList);

        // Ticket messages are notified here, after the download, so the notification can open the
        // newest ticket. The silent flag does not apply to them.
        MobillettGcmListenerService.notify(GcmIntentService.this, title, message, data.getIdOfLatestTicket());

        broadcastAction(data, ACTION_RELOAD_TICKETS);

    }

    @ServiceAction
    protected void downloadSubUsers() {
        broadcastAction(getApplicationContext(), ACTION_RELOAD_SUBUSERS);
    }

    @UiThread
    protected void broadcastAction(Context context, String action) {
        // sendBroadcastSync runs the registered receivers on the calling thread before it returns.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(action));
    }
}
