/*
 * Sends a ticket, chosen by the mTicketId extra, to a phone number entered in a PhoneNumberView.
 * The country code is picked in CountryCodeActivity and kept as instance state, so it survives
 * recreation. A send click disables the button, shows a loading dialog and runs the request on a
 * background thread. The UI-thread result handler re-enables the button and dismisses the dialog.
 * It then either finishes with RESULT_OK or shows the server's error as a toast.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.Toast;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.model.wrapper.SendTicketWrapper;
import no.syrorix.mobillett.model.wrapper.WrapperObject;
import no.syrorix.mobillett.view.PhoneNumberView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_send_ticket_layout)
public class SendTicketActivity extends MobillettActivity {

    /**
     * Public request code that callers can use to start this screen for a result.
     */
    public static final int SEND_TICKET_ACTIVITY_REQUEST = 9920;

    private static final int REQUEST_COUNTRY_CODE = 0;

    @ViewById(R.id.phone_number_view)
    protected PhoneNumberView phoneNumberView;

    @ViewById(R.id.btn_send_ticket)
    protected Button sendButton;

    @Bean
    protected MobillettAPI mobillettAPI;

    @InstanceState
    protected String countryCode;

    /**
     * -1 is the value the field holds until the starting intent's extra is injected.
     */
    @Extra
    protected int mTicketId = -1; // The ticket to send

    private ProgressDialog progressDialog;

    @AfterViews
    protected void afterViews() {
        // countryCode is null on first launch and holds the last picked code after recreation, so
        // the view shows the restored choice.
        phoneNumberView.setCountryCode(countryCode);
        phoneNumberView.setCountryCodeListener(new PhoneNumberView.OnCountryCodeListener() {
            @Override
            public void onCountryCodeClick() {
                CountryCodeActivity_.intent(SendTicketActivity.this).startForResult(REQUEST_COUNTRY_CODE);
            }
        });
    }

    @Click(R.id.btn_send_ticket)
    protected void onSendClick() {
        sendButton.setEnabled(false); // Avoid double tap

        // Dismissing any earlier dialog first keeps a single registered loading dialog open.
        dismissAndUnregisterDialog(progressDialog);
        progressDialog = createRegisteredLoadingDialog();

        sendTicket(new SendTicketWrapper(phoneNumberView.getCountryCode(), phoneNumberView.getPhoneNumber(), mTicketId));
    }

    @Background
    protected void sendTicket(SendTicketWrapper wrapperObject) {
        WrapperObject result = null;
        try {
            result = mobillettAPI.sendTicket(wrapperObject);
        } catch (RestServiceException e) {
            e.printStackTrace();
            // The error toast is posted first. onSendTicketFinished still runs with a null result,
            // so the button and dialog are restored but no second message appears.
            onSendTicketError(e);
        }
        onSendTicketFinished(result);
    }

    @UiThread
    protected void onSendTicketError(RestServiceException e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void onSendTicketFinished(WrapperObject result) {
        // Skips all view work when the result arrives after the screen was closed.
        if (isFinishing()) {
            return;
        }

        sendButton.setEnabled(true);
        dismissAndUnregisterDialog(progressDialog);

        if (result != null && result.error == null) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (result != null && result.error != null) {
            Toast.makeText(this, result.error, Toast.LENGTH_SHORT).show();
        }
    }

    @OnActivityResult(REQUEST_COUNTRY_CODE)
    public void onCountryCodeResult(int resultCode, @OnActivityResult.Extra(CountryCodeActivity.COUNTRY_CODE_EXTRA_NAME) int selectedCode) {
        if (resultCode == Activity.RESULT_OK) {
            // The picked code arrives as an int and is stored as its decimal string, for example
            // 47 becomes "47". A cancelled pick keeps the previous code.
            countryCode = String.valueOf(selectedCode);
            phoneNumberView.setCountryCode(countryCode);
        }
    }
}
