/*
 * The service that MobillettGcmListenerService starts. On creation it injects the two API
 * singletons, and it routes each incoming intent by its action string to the matching method of
 * GcmIntentService. IntentBuilder_ builds those intents, pairing each builder method with an
 * action constant. For tickets it also adds the title and message extras.
 */
package no.syrorix.mobillett.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import no.syrorix.mobillett.api.MobillettAPI_;
import no.syrorix.mobillett.api.ParkAndRideAPI_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class GcmIntentService_ extends GcmIntentService {
    public static final String TITLE_EXTRA = "title";
    public static final String MESSAGE_EXTRA = "message";

    /**
     * These action names match the method names and differ from the push "cmd" strings in
     * GcmIntentService.
     */
    public static final String ACTION_REGISTER_GCM_TOKEN = "registerGcmToken";
    public static final String ACTION_DOWNLOAD_FUNDS = "downloadFunds";

    public static final String ACTION_DOWNLOAD_SETUP = "downloadSetup";
    public static final String ACTION_DOWNLOAD_TICKETS = "downloadTickets";
    public static final String ACTION_DOWNLOAD_SUB_USERS = "downloadSubUsers";

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        super.mobillettAPI = MobillettAPI_.getInstance_(this);
        super.parkAndRideAPI = ParkAndRideAPI_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // The APIs must be set before super.onCreate and before any intent is handled, because the
        // action methods call them.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        // An action that matches no constant is ignored.
        if (ACTION_REGISTER_GCM_TOKEN.equals(action)) {
            super.registerGcmToken();
        } else if (ACTION_DOWNLOAD_FUNDS.equals(action)) {
            super.downloadFunds();
        } else if (ACTION_DOWNLOAD_SETUP.equals(action)) {
            super.downloadSetup();
        } else if (ACTION_DOWNLOAD_TICKETS.equals(action)) {
            Bundle extras = intent.getExtras();
            // A tickets intent without extras does nothing. Intents built by downloadTickets
            // always carry both keys, though their values may be null.
            if (extras != null) {
                String title = extras.getString(TITLE_EXTRA);
                String message = extras.getString(MESSAGE_EXTRA);
                super.downloadTickets(title, message);
            }
        } else if (ACTION_DOWNLOAD_SUB_USERS.equals(action)) {
            super.downloadSubUsers();
        }
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, GcmIntentService_.class);
        }

        public IntentBuilder_ registerGcmToken() {
            return action(ACTION_REGISTER_GCM_TOKEN);
        }

        public IntentBuilder_ downloadFunds() {
            return action(ACTION_DOWNLOAD_FUNDS);
        }

        public IntentBuilder_ downloadSetup() {
            return action(ACTION_DOWNLOAD_SETUP);
        }


        /**
         * Puts title and message in as extras, which onHandleIntent reads back under the same keys
         * before it calls downloadTickets.
         */
        public IntentBuilder_ downloadTickets(String title, String message) {
            return action(ACTION_DOWNLOAD_TICKETS).extra(TITLE_EXTRA, title).extra(MESSAGE_EXTRA, message);
        }


        public IntentBuilder_ downloadSubUsers() {
            return action(ACTION_DOWNLOAD_SUB_USERS);
        }


    }
}
