/*
 * Initializes the application each time it comes to the foreground, then hands over to the side
 * menu screen. On create it reads the application and its preferences, and requests a cloud
 * messaging token when Play services are available and no token is stored. Each resume runs the
 * setup call on a background thread. On success that call fills the application's user, tickets,
 * config and other shared state, the payment channel, locale, info pages and notifications, then
 * reports back on the UI thread. There a welcome message, the side menu or a retry dialog follows.
 */
package no.syrorix.mobillett.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.api.ParkAndRideAPI;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.model.ForceUpdate;
import no.syrorix.mobillett.model.Infopage;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.model.wrapper.SetupWrapper;
import no.syrorix.mobillett.network.GcmIntentService_;
import no.syrorix.mobillett.network.NetworkAvailabilityManager;
import no.syrorix.mobillett.network.NetworkUtilities;
import no.syrorix.mobillett.service.InitializationService_;
import no.syrorix.mobillett.utility.HockeyAppCrashListener;
import no.syrorix.mobillett.utility.InfopageFileHandler;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.NotificationCheckTicketsUtility;
import no.syrorix.mobillett.utility.NotificationScheduledReceiver;
import no.syrorix.mobillett.utility.NotificationStorage;
import no.syrorix.mobillett.utility.Preferences;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

/**
 * Splash screen that initializes the application when it is opened.
 */

@EActivity
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Common MobillettApplication data resources.
     */
    private MobillettApplication app;

    /**
     * Common mobillett preferences resource.
     */
    private Preferences prefs;

    @Bean
    protected MobillettAPI mobillettAPI;

    @Bean
    protected ParkAndRideAPI parkAndRideAPI;

    /**
     * Ticket id that is forwarded unchanged to the side menu screen once setup succeeds.
     */
    @Extra
    protected int selectedTicketId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MobillettApplication) getApplication();
        prefs = app.getPrefs();

        setupCloudMessaging();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume and not only on create, coming back to a still-open
        // splash screen downloads fresh setup data.
        doSetupCall();
        checkForCrashes();
    }

    /**
     * Runs the setup call in the background. This requires a connection to
     * the REST service.
     */
    @Background
    protected void doSetupCall() {
        // Zone data objects are cleared before the download, so no earlier single or period
        // selection survives a new setup.
        resetZoneDataObjects();

        // Get the setup wrapper object handling result
        SetupWrapper setupWrapper = downloadSetupWrapper();

        // if error is null then have set the data in wrapper object
        if (setupWrapper != null && setupWrapper.error == null) {
            initUserData(setupWrapper);

            // A failed reservation request is logged and leaves the list null, which is passed on
            // to setTickets; setup still counts as successful.
            List<Reservation> reservations = null;
            try {
                reservations = parkAndRideAPI.getReservations();
            } catch (RestServiceException e) {
                e.printStackTrace();
            }

            initAppData(setupWrapper, reservations);

            initDefaultPaymentChannel(setupWrapper);

            // Must run after downloadSetupWrapper, which compares the current locale against this
            // stored value. Since it runs only on success, a failed setup keeps the reset values
            // for the next try.
            initLanguageLocale();

            initInfoPages(setupWrapper);

            initNotifications(setupWrapper);
        }

        // if null or some error in wrapper object we must handle the error
        onSetupComplete(setupWrapper);
    }

    private void resetZoneDataObjects() {
        app.setSingleZoneDataObject(null);
        app.setPeriodZoneDataObject(null);
    }

    /**
     * Init language locale
     */
    private void initLanguageLocale() {
        final String localeStr = NetworkUtilities.getLocale(this);

        // Store this locale as the last one used.
        prefs.setStoredLanguageLocale(localeStr);
    }

    /**
     * Downloads the setup data.
     */
    @Nullable
    private SetupWrapper downloadSetupWrapper() {
        SetupWrapper wrapper = null;

        // Get the current locale and Info pages update time from shared preferences
        final String localeStr = NetworkUtilities.getLocale(this);
        int updateTimePreference = prefs.getInfopagesUpdatetime();
        String languageVersion = prefs.getLngHash();
        String storedLocale = prefs.getStoredLanguageLocale();

        // If locale is changed, then trigger getting info pages with null as update time
        if (storedLocale.equals("") ||
                !storedLocale.equals(localeStr)) {
            // A first run with nothing stored, or a change such as stored nb and current en,
            // resets both values. The request then sends no update time and a cleared language
            // version.
            updateTimePreference = 0;
            languageVersion = "";
        }

        try {
            // An update time of 0 is sent as null; any other value is sent as its decimal string.
            wrapper = mobillettAPI.getSetup(languageVersion, updateTimePreference == 0 ? null
                    : String.valueOf(updateTimePreference));
        } catch (RestServiceException e) {
            e.printStackTrace();
        }

        return wrapper;
    }

    /**
     * An unauthenticated setup clears the user and also erases the saved credentials, so the
     * stored login is dropped together with the user.
     */
    private void initUserData(SetupWrapper setupWrapper) {
        // Only get if authenticated. If not, we clear all cached user information.
        if (setupWrapper.isAuthenticated) {
            app.setUser(setupWrapper.user);
            app.setSuperuser(setupWrapper.superuser);
        } else {
            app.setUser(null);
            prefs.emptyCredentials();
        }
    }

    private void initDefaultPaymentChannel(SetupWrapper setupWrapper) {
        // The fallback channel comes from an integer resource converted by
        // PaymentEnum.fromInteger.
        final PaymentEnum defaultPaymentChannel = PaymentEnum.fromInteger(getResources().getInteger(R.integer.default_payment_channel));
        List<PaymentEnum> channels = new ArrayList<>();
        if (setupWrapper.config != null) {
            channels = setupWrapper.config.getPaymentChannels();
        }
        // The stored channel is kept only when it is set and offered by the server. Otherwise the
        // default is chosen if offered, else the first offered one; for example, offered [B, C]
        // with stored A and default D gives B. With no config or an empty list, nothing changes.
        if (prefs.getPaymentChannel() == PaymentEnum.NOTSET ||
                !channels.contains(prefs.getPaymentChannel())) {
            if (channels.contains(defaultPaymentChannel)) {
                prefs.setPaymentChannel(defaultPaymentChannel);
            } else if (!channels.isEmpty()) {
                prefs.setPaymentChannel(channels.get(0));
            }
        }
    }

    private void initAppData(SetupWrapper setupWrapper, List<Reservation> reservations) {
        // Copies the setup payload into the application's shared state. The three force update
        // fields become one ForceUpdate, which SideMenuActivity reads when it builds its fragment
        // map.
        app.setConfig(setupWrapper.config);
        app.setExtendedMessageArray(setupWrapper.extendedMessages);
        app.setTicketTypes(setupWrapper.ticketTypes);
        app.setTickets(setupWrapper.tickets, reservations);
        app.setCreditCards(setupWrapper.creditCards);
        app.setTicketZoneSimple(setupWrapper.ticketZoneSimples);
        app.setForceUpdate(new ForceUpdate(setupWrapper.forceUpdate, setupWrapper.forceUpdateText, setupWrapper.forceUpdateLink));
    }

    private void initInfoPages(SetupWrapper setupWrapper) {
        // update info pages if given in the wrapper object
        if (setupWrapper.infopages != null && setupWrapper.infopageSections != null) {
            // Runs only when both pages and sections are present; otherwise the saved files and
            // the stored update time are left as they were.
            InfopageFileHandler.saveInfopageSections(app,
                    setupWrapper.infopageSections);
            InfopageFileHandler.saveInfopages(app,
                    setupWrapper.infopages);

            // The newest page time is stored for the next download; for example, times 100, 250
            // and 180 store 250. An empty list, or only non-positive times, stores 0, which the
            // next call sends as null.
            int updateTime = 0;
            for (Infopage infopage : setupWrapper.infopages) {
                final int time = infopage.getUpdateTime();
                if (time > updateTime) {
                    updateTime = time;
                }
            }
            new Preferences(app).setInfopagesUpdatetime(updateTime);
        }
    }

    private void initNotifications(SetupWrapper setupWrapper) {
        // clear & update ticket notifications
        NotificationStorage.getInstance(app).replaceTicketNotifications(
                NotificationCheckTicketsUtility.getTicketNotifications(app, setupWrapper.tickets));
        NotificationScheduledReceiver.setNextOneTimeTimer(app);
    }

    @UiThread
    protected void onSetupComplete(SetupWrapper setupWrapper) {
        if (setupWrapper != null && setupWrapper.error == null) {
            // The initialization service receives the geo data from the setup result before
            // navigation continues, and runs apart from this activity.
            InitializationService_
                    .intent(getApplicationContext())
                    .initializeAction(setupWrapper.geoFileExceptions, setupWrapper.geoZoneCluster)
                    .start();

            final String msg = setupWrapper.message;
            // With a message, navigation waits until the user presses OK on the dialog.
            if (msg != null) {
                showWelcomeMessage(msg);
            } else {
                continueToAutomat();
            }
        } else {
            onSetupError(setupWrapper);
        }
    }

    private void showWelcomeMessage(final String msg) {
        // The UI-thread callback can arrive after the activity has begun finishing, and then no
        // dialog is shown.
        if (!isFinishing()) {
            new CustomDialog(this,
                    getResources().getString(R.string.msg_title),
                    msg,
                    getResources().getString(R.string.btn_ok),
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            continueToAutomat();
                        }
                    },
                    null
            );
        }
    }

    private void onSetupError(@Nullable final SetupWrapper setupWrapper) {
        if (!isFinishing()) {
            String message = null;
            // Message precedence: a missing network connection comes first, then a non-empty
            // server error, then the generic initialization text.
            if (!NetworkAvailabilityManager.isConnected(this)) {
                message = getResources().getString(R.string.network_disabled_message);
            } else if (setupWrapper != null && setupWrapper.error != null && !setupWrapper.error.isEmpty()) {
                message = setupWrapper.error;
            } else {
                message = getResources().getString(R.string.initialization_error_message);
            }

            // The dialog is not cancelable, so the user must choose either retry or cancel.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.initialization_error_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Try again repeats the whole background setup, including the zone
                            // data reset.
                            doSetupCall();
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Close the splash screen
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @UiThread
    protected void continueToAutomat() {
        if (!isFinishing()) {
            // Clearing the task leaves the side menu screen as the root of the task.
            SideMenuActivity_.intent(SplashScreenActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).selectedTicketId(selectedTicketId).start();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // The terms screen is started after the side menu screen, so it opens on top of it.
            showTermsIfNotAccepted();
            finish();
        }
    }

    public void showTermsIfNotAccepted() {
        final User user = app.getCurrentUser();

        // No user, as after an unauthenticated setup, means no terms screen is shown.
        if (user != null && !user.isTermsAccepted()) {
            TermsActivity_.intent(SplashScreenActivity.this).start();
        }
    }

    private void setupCloudMessaging() {
        // Without Play services the stored token is cleared. With them, a registration starts only
        // when no token is stored.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            String token = app.getGcmToken();
            if (TextUtils.isEmpty(token)) {
                GcmIntentService_.intent(this).registerGcmToken().start();
            }
        } else {
            app.setGcmToken(null);
        }
    }

    private void checkForCrashes() {
        final String appIdentifier = getString(R.string.hockey_app_id);
        // Crash reporting is registered only when the app id resource is non-empty, so a build
        // without an id skips it.
        if (!TextUtils.isEmpty(appIdentifier)) {
            CrashManager.register(this, appIdentifier, new HockeyAppCrashListener());
        }
    }
}
