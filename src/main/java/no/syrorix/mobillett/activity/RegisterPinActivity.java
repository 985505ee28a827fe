/*
 * Signs the user in with a PIN typed for the country code and mobile number passed in as extras. A
 * click on the next button reads and trims the PIN, shows a loading dialog and starts the login
 * call on a background thread. Its result comes back on the UI thread, where the dialog is
 * dismissed and the outcome is chosen. On success the user, superuser and cards go into the
 * application and the credentials into preferences, and the screen moves on to personal password
 * setup and closes with RESULT_OK.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.model.wrapper.AuthenticateWrapper;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Logs the user in with the entered PIN code for the given mobile number.
 */

@EActivity(R.layout.register_pin_activity)
public class RegisterPinActivity extends MobillettActivity {

    @ViewById(R.id.etUserprofilePin)
    protected EditText pinCodeInput;

    private ProgressDialog progressDialog;

    @Extra
    protected String countryCode;
    @Extra
    protected String mobileNumber;
    /**
     * Read on the UI thread at click time and kept in a field, so the background call and the
     * later credential save use the same value.
     */
    private String pinCode;

    @Click(R.id.btnUserprofileNext)
    public void onNextButtonClick() {
        pinCode = pinCodeInput.getText().toString().trim();

        progressDialog = createRegisteredLoadingDialog();
        doAuthentication();
    }

    @Background
    protected void doAuthentication() {

        // Try to authenticate the user
        AuthenticateWrapper authenticateWrapper = null;
        try {
            // A thrown RestServiceException leaves the wrapper null, which onAuthenticationEnd
            // then handles as an unknown error.
            authenticateWrapper = mobillettAPI.doLogin(countryCode, mobileNumber, pinCode, "1");
        } catch (RestServiceException e) {
            e.printStackTrace();
        }

        onAuthenticationEnd(authenticateWrapper);
    }

    @UiThread
    protected void onAuthenticationEnd(AuthenticateWrapper authenticateWrapper) {
        // The result may arrive after the user has left the screen, so no views or dialogs are
        // touched on a finishing activity.
        if (isFinishing()) {
            return;
        }

        dismissAndUnregisterDialog(progressDialog);

        // Save data
        if (authenticateWrapper != null && authenticateWrapper.error == null) {

            // Remove PIN code from the input field
            pinCodeInput.setText("");

            // An error-free response that is not authenticated only clears the PIN field and
            // leaves the screen open.
            if (authenticateWrapper.isAuthenticated) {
                mobillettApplication.setUser(authenticateWrapper.user);
                mobillettApplication.setSuperuser(authenticateWrapper.superuser);
                mobillettApplication.setCreditCards(authenticateWrapper.creditCardList);

                // Store mobileNumber, pin code and country code just entered
                getPreferences().saveCredentials(mobileNumber, pinCode,
                        countryCode);

                // Go to PersonalPasswordActivity to create a personal password
                PersonalPasswordActivity_.intent(this).start();
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            onAuthenticationError(authenticateWrapper);
        }
    }

    /**
     * Shows the server's error text when the wrapper carries one. A null wrapper, as after a
     * failed request, gets the generic unknown-error text instead.
     */
    protected void onAuthenticationError(AuthenticateWrapper authenticateWrapper) {

        if (authenticateWrapper != null && authenticateWrapper.error != null) {
            new CustomDialog(this, getString(R.string.msg_error_title), authenticateWrapper.error, getString(R.string.btn_ok), null, null, null);
        } else {
            new CustomDialog(this, getString(R.string.msg_error_title), getString(R.string.unknown_error), getString(R.string.btn_ok), null, null, null);
        }
    }

}
