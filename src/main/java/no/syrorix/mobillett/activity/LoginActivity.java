/*
 * Collects country code, number and password, checks them on the device, then runs the login on a
 * background thread and handles the answer on the UI thread. The country code is kept across
 * recreation and is changed through CountryCodeActivity, whose answer comes back under
 * REQUEST_COUNTRY_CODE. onLoginEnd sorts the answer into success, a server error text, a plain
 * refusal or a failed request.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.EditText;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.model.wrapper.AuthenticateWrapper;
import no.syrorix.mobillett.view.PhoneNumberView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Logs an existing user in with mobile number and personal password. On success the user, super
 * user and cards are set on the application, the credentials are stored and the screen closes
 * with RESULT_OK; the caller then checks the terms and downloads the tickets.
 */
@EActivity(R.layout.login_activity)
public class LoginActivity extends MobillettActivity {

    /**
     * Request code that routes CountryCodeActivity's answer to onCountryCodeResult.
     */
    private static final int REQUEST_COUNTRY_CODE = 0;

    /**
     * Saved with the instance state, so a code picked before recreation is shown again by init.
     */
    @InstanceState
    protected String countryCode;

    @ViewById(R.id.phone_number_view)
    protected PhoneNumberView phoneNumberView;

    @ViewById(R.id.et_login_password)
    protected EditText passwordInput;

    private ProgressDialog progressDialog;

    @AfterViews
    protected void init() {
        phoneNumberView.setCountryCode(countryCode);
        phoneNumberView.setCountryCodeListener(new PhoneNumberView.OnCountryCodeListener() {
            @Override
            public void onCountryCodeClick() {
                CountryCodeActivity_.intent(LoginActivity.this).startForResult(REQUEST_COUNTRY_CODE);
            }
        });
    }

    @OnActivityResult(REQUEST_COUNTRY_CODE)
    protected void onCountryCodeResult(int resultCode, @OnActivityResult.Extra(CountryCodeActivity.COUNTRY_CODE_EXTRA_NAME) int countryCode) {
        if (resultCode == RESULT_OK) {
            // The picker returns an int, e.g. 47, which is kept as the string "47".
            this.countryCode = String.valueOf(countryCode);
            phoneNumberView.setCountryCode(this.countryCode);
        }
    }

    @Click(R.id.btn_login_submit)
    protected void onLoginClick() {
        // Unlike the number, the password is not trimmed, so leading or trailing spaces are part
        // of it.
        String password = passwordInput.getText().toString();

        // The number is checked first; the password is only checked once the number passes.
        if (!phoneNumberView.validate()) {
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.screens_login_password_empty));
            return;
        }

        progressDialog = createRegisteredLoadingDialog();
        doLogin(phoneNumberView.getCountryCode(), phoneNumberView.getPhoneNumber(), password);
    }

    /**
     * Opens registration with the number typed so far. This screen closes, so the user comes back
     * to where the login was started.
     */
    @Click(R.id.btn_login_register)
    protected void onRegisterClick() {
        RegisterActivity_.intent(this)
                .mobileNumber(phoneNumberView.getPhoneNumber())
                .countryCode(phoneNumberView.getCountryCode())
                .start();
        finish();
    }

    @Background
    protected void doLogin(String countryCode, String number, String password) {
        // Both start null; the try sets the wrapper or, on failure, the message. A null wrapper
        // with no message still reaches onLoginEnd, which then shows unknown_error.
        AuthenticateWrapper authenticateWrapper = null;
        String errorMessage = null;
        try {
            authenticateWrapper = mobillettAPI.doLogin(countryCode, number, password, "0");
        } catch (RestServiceException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }

        // The credentials travel along so they can be stored only after the server has confirmed
        // them.
        onLoginEnd(authenticateWrapper, errorMessage, countryCode, number, password);
    }

    @UiThread
    protected void onLoginEnd(AuthenticateWrapper authenticateWrapper, String errorMessage, String countryCode, String number, String password) {
        // The answer can arrive after the user has left the screen.
        if (isFinishing()) {
            return;
        }

        dismissAndUnregisterDialog(progressDialog);

        // Success needs an answer, no error text and isAuthenticated set; e.g. isAuthenticated
        // true together with an error text is shown as that error.
        if (authenticateWrapper != null && authenticateWrapper.error == null && authenticateWrapper.isAuthenticated) {
            mobillettApplication.setUser(authenticateWrapper.user);
            mobillettApplication.setSuperuser(authenticateWrapper.superuser);
            mobillettApplication.setCreditCards(authenticateWrapper.creditCardList);

            // Stored only after a confirmed login, so a rejected password is never kept.
            getPreferences().saveCredentials(number, password, countryCode);

            setResult(Activity.RESULT_OK);
            finish();
        } else if (authenticateWrapper != null && authenticateWrapper.error != null) {
            showError(authenticateWrapper.error);
        } else if (authenticateWrapper != null) {
            // Answered without an error text, but not logged in.
            showError(getString(R.string.screens_login_failed));
        } else {
            // No answer at all: the RestServiceException's message, or unknown_error when it had
            // none.
            showError(errorMessage != null ? errorMessage : getString(R.string.unknown_error));
        }
    }

    private void showError(String message) {
        // Shared by every failure branch of onLoginEnd, so each failure appears under the same
        // error title with an OK button.
        new CustomDialog(this, getString(R.string.msg_error_title), message, getString(R.string.btn_ok), null, null, null);
    }
}
