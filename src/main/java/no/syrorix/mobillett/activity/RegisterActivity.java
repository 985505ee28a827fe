/*
 * Collects a phone number and country code, asks the server to authenticate the mobile number,
 * then moves on to PIN entry. The country code starts from the extras, survives recreation through
 * @InstanceState, and can be replaced by CountryCodeActivity's result. A valid number starts
 * fetchKey on a background thread, and onFetchKeyFinished either opens the PIN screen and finishes
 * or shows an error dialog.
 */
package no.syrorix.mobillett.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.model.wrapper.AuthenticateWrapper;
import no.syrorix.mobillett.view.PhoneNumberView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.register_activity)
public class RegisterActivity extends MobillettActivity {

    private static final int REQUEST_COUNTRY_CODE = 0;

    @Extra
    protected String mobileNumber;

    /**
     * Kept in instance state so a code picked from the country list is not lost when the activity
     * is recreated.
     */
    @Extra
    @InstanceState
    protected String countryCode;

    @ViewById(R.id.phone_number_view)
    protected PhoneNumberView phoneNumberView;

    private ProgressDialog progressDialog;

    @AfterViews
    protected void init() {
        phoneNumberView.setPhoneNumber(mobileNumber);
        phoneNumberView.setCountryCode(countryCode);
        phoneNumberView.setCountryCodeListener(new PhoneNumberView.OnCountryCodeListener() {
            @Override
            public void onCountryCodeClick() {
                CountryCodeActivity_.intent(RegisterActivity.this).startForResult(REQUEST_COUNTRY_CODE);
            }
        });
    }

    @OnActivityResult(REQUEST_COUNTRY_CODE)
    protected void onCountryCodeResult(int resultCode, @OnActivityResult.Extra(CountryCodeActivity.COUNTRY_CODE_EXTRA_NAME) int countryCode) {
        if (resultCode == RESULT_OK) {
            // The picker returns the code as an int; it is stored as a string to match the extra
            // and the view.
            this.countryCode = String.valueOf(countryCode);
            phoneNumberView.setCountryCode(this.countryCode);
        }
    }

    @Click(R.id.register_button)
    public void onRegisterButtonClick() {
         // Nothing is sent and no progress dialog opens when the view reports invalid input.
         if (phoneNumberView.validate()) {
            progressDialog = createRegisteredLoadingDialog();
            fetchKey(phoneNumberView.getCountryCode(), phoneNumberView.getPhoneNumber());
        }
    }

    @Background
    protected void fetchKey(String countryCode, String phoneNumber) {
        AuthenticateWrapper authenticateWrapper = null;
        // An exception leaves the wrapper null, which onFetchKeyFinished treats as an unknown
        // error.
        try {
            authenticateWrapper = mobillettAPI.authenticateMobile(countryCode, phoneNumber);
        } catch (RestServiceException e) {
            e.printStackTrace();
        }

        onFetchKeyFinished(authenticateWrapper);
    }

    @UiThread
    protected void onFetchKeyFinished(AuthenticateWrapper authenticateWrapper) {
        if (!isFinishing()) {
            dismissAndUnregisterDialog(progressDialog);
            if (authenticateWrapper != null && authenticateWrapper.error == null) {
                // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the PIN
                // screen, so its result reaches whoever started this screen even though this one
                // finishes right away. Number and code are read from the view again here.
                RegisterPinActivity_
                        .intent(this)
                        .mobileNumber(phoneNumberView.getPhoneNumber())
                        .countryCode(phoneNumberView.getCountryCode())
                        .flags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                        .start();
                finish();
            } else {
                onFetchKeyError(authenticateWrapper);
            }
        }
    }

    protected void onFetchKeyError(AuthenticateWrapper authenticateWrapper) {
        // A server message is shown when present; a null wrapper, or one without error text, gets
        // the generic unknown-error message.
        if (authenticateWrapper != null && authenticateWrapper.error != null) {
            new CustomDialog(this, getResources().getString(R.string.msg_error_title), authenticateWrapper.error, getResources().getString(R.string.btn_ok), null, null, null);
        } else {
            new CustomDialog(this, getString(R.string.msg_error_title), getString(R.string.unknown_error), getString(R.string.btn_ok), null, null, null);
        }
    }
}
