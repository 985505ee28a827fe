/*
 * Screen for entering a sub-user's phone number with a country code and returning both to the
 * caller. The code is picked in CountryCodeActivity, which is started for a result. Its reply is
 * kept in countryCode, which survives recreation through instance state, and is pushed into the
 * PhoneNumberView. Pressing the add button returns the view's current code and number with
 * RESULT_OK.
 */
package no.syrorix.mobillett.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.view.PhoneNumberView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.add_subuser_activity)
public class AddSubUserActivity extends AppCompatActivity {

    /**
     * Keys under which onAddSubUserButtonClick returns the entered values to the caller.
     */
    public static final String EXTRA_SUB_USER_PHONE_NUMBER = "no.syrorix.mobillett.extra.SUB_USER_PHONE_NUMBER";
    public static final String EXTRA_SUB_USER_COUNTRY_CODE = "no.syrorix.mobillett.extra.SUB_USER_COUNTRY_CODE";

    private static final int REQUEST_COUNTRY_CODE = 0;

    @ViewById(R.id.phone_number_view)
    protected PhoneNumberView phoneNumberView;

    /**
     * Null on first start; kept across recreation so that init can put the chosen code back into
     * the view.
     */
    @InstanceState
    protected String countryCode;

    @AfterViews
    protected void init() {
        phoneNumberView.setCountryCode(countryCode);
        phoneNumberView.setCountryCodeListener(new PhoneNumberView.OnCountryCodeListener() {
            @Override
            public void onCountryCodeClick() {
                CountryCodeActivity_.intent(AddSubUserActivity.this).startForResult(REQUEST_COUNTRY_CODE);
            }
        });
        phoneNumberView.requestFocus();
        // Forces the keyboard open so the focused number field can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Click(R.id.add_subuser_button)
    protected void onAddSubUserButtonClick() {
        Intent data = new Intent();
        data.putExtra(EXTRA_SUB_USER_COUNTRY_CODE, phoneNumberView.getCountryCode());
        data.putExtra(EXTRA_SUB_USER_PHONE_NUMBER, phoneNumberView.getPhoneNumber());

        setResult(RESULT_OK, data);
        finish();
    }

    @OnActivityResult(REQUEST_COUNTRY_CODE)
    public void onCountryCodeResult(int resultCode, @OnActivityResult.Extra(CountryCodeActivity.COUNTRY_CODE_EXTRA_NAME) int selectedCode) {
        if (resultCode == RESULT_OK) {
            // The picker returns the code as an int, for example 47, which is stored as the string
            // "47".
            countryCode = String.valueOf(selectedCode);
            phoneNumberView.setCountryCode(countryCode);
        }
    }
}
