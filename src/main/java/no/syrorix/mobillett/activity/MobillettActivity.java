package no.syrorix.mobillett.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.api.ParkAndRideAPI;
import no.syrorix.mobillett.network.NetworkUtilities;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * Common base of the app's screens. Holds the application object and the two REST beans, and
 * keeps the loading dialogs it hands out so they can be dismissed safely, also when the activity
 * goes away.
 */
@EActivity
public abstract class MobillettActivity extends AppCompatActivity {

    @Bean
    protected MobillettAPI mobillettAPI;

    @Bean
    protected ParkAndRideAPI parkAndRideAPI;

    /**
     * Set in onCreate, so it is available from the views' @AfterViews methods on.
     */
    protected MobillettApplication mobillettApplication;

    private final List<Dialog> registeredDialogs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobillettApplication = (MobillettApplication) getApplicationContext();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its window goes would leak it.
        for (Dialog dialog : registeredDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        registeredDialogs.clear();
        super.onDestroy();
    }

    /**
     * Shows a loading dialog that is dismissed with the activity unless dismissAndUnregisterDialog
     * dismisses it first.
     */
    protected ProgressDialog createRegisteredLoadingDialog() {
        ProgressDialog dialog = createLoadingDialog(this);
        registerDialog(dialog);
        return dialog;
    }

    /**
     * Tracks a dialog created elsewhere, so it is dismissed with the activity.
     */
    protected void registerDialog(Dialog dialog) {
        registeredDialogs.add(dialog);
    }

    /**
     * Runs on the UI thread, so background methods may call it. Null and dialogs that were never
     * registered or are already closed are accepted.
     */
    @UiThread
    protected void dismissAndUnregisterDialog(Dialog dialog) {
        if (dialog != null) {
            registeredDialogs.remove(dialog);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Shows an indeterminate loading dialog that the user cannot cancel. The caller dismisses it.
     */
    public static ProgressDialog createLoadingDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.loading));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public Preferences getPreferences() {
        return mobillettApplication.getPrefs();
    }

    /**
     * Tells the server to stop sending pushes to this device. A failure is only logged.
     */
    @Background
    protected void logOutFromServer() {
        try {
            mobillettAPI.unregisterToken(NetworkUtilities.getDeviceId(getApplicationContext()));
        } catch (RestServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * The source of the three-digit code shown under a ticket's QR code. No algorithm for it is
     * available, so this is null and the QR screen shows its placeholder instead.
     */
    public static Cipherino getCipherino() {
        return null;
    }

    public interface Cipherino {
        int getCipherino(int halfQuartersLeft, int ticketId, int categoryTimesType);
    }
}
