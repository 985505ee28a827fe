/*
 * A compound input for a phone number, split into a country-code field and a number field, each
 * inside a TextInputLayout that can show an error. Once the fields are bound, init puts focus on
 * the number field. Any focus or click on the country-code field goes to an OnCountryCodeListener,
 * which decides how the code is chosen. Callers set and read the two parts as strings, and
 * validate checks them together and shows the result as an error on the number wrapper.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.utility.CountryCodeUtility;
import no.syrorix.mobillett.utility.PhoneNumberFormatValidation;
import no.syrorix.mobillett.watcher.ErrorClearingEditTextWatcher;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.phone_number_view)
public class PhoneNumberView extends RelativeLayout {
    @ViewById(R.id.ccWrapper) protected TextInputLayout ccWrapperView;
    @ViewById(R.id.cc) protected EditText ccView;
    @ViewById(R.id.phoneNumberWrapper) protected TextInputLayout phoneNumberWrapperView;
    @ViewById(R.id.phoneNumber) protected EditText phoneNumberView;
    /**
     * This listener is optional, and every use checks it for null. With none set, a tap or focus
     * on the country-code field does nothing beyond normal focus handling.
     */
    private OnCountryCodeListener listener;

    public PhoneNumberView(Context context) {
        this(context, null, 0);
    }

    public PhoneNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    protected void init() {
        phoneNumberView.requestFocus();
        ErrorClearingEditTextWatcher.bind(phoneNumberView, phoneNumberWrapperView);
        ccView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus, for example by moving in from another field, opens the picker
                // through the listener just as a click does. Focus is then sent straight back to
                // the number field, so the country-code field is never left open for typing. With
                // no listener, focus stays on the country-code field.
                if (hasFocus && listener != null) {
                    listener.onCountryCodeClick();
                    phoneNumberView.requestFocus();
                }
            }
        });
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        phoneNumberView.requestFocus();
        return true;
    }

    @Click(R.id.cc)
    protected void onCountryCodeClick() {
        if (listener != null) {
            listener.onCountryCodeClick();
        }
    }

    public void setCountryCodeListener(OnCountryCodeListener listener) {
        this.listener = listener;
    }

    public String getCountryCode() {
        // Removes every '+' and the surrounding whitespace, so '+47 ' becomes '47'. This undoes
        // the prefix that setCountryCode adds.
        return ccView.getText().toString().replace("+", "").trim();
    }

    public void setCountryCode(String countryCode) {
        // A null or empty argument falls back to the device calling code from CountryCodeUtility.
        // If that is also empty, it falls back to 47. The shown text always starts with '+', so
        // '46' is displayed as '+46'.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryCodeUtility.getCountryCallingCode(getContext());
        }
        ccView.setText("+" + (TextUtils.isEmpty(countryCode) ? "47" : countryCode));
    }

    public String getPhoneNumber() {
        return phoneNumberView.getText().toString().trim();
    }

    public void setPhoneNumber(String phoneNumber) {
        phoneNumberView.setText(phoneNumber);
    }

    /**
     * Checks the trimmed number against the stripped country code using
     * PhoneNumberFormatValidation. Any state other than OK puts that state's message on the number
     * wrapper and returns false. OK clears the error and returns true.
     */
    public boolean validate() {
        boolean validated;
        PhoneNumberFormatValidation.State phoneNumberFormatState = PhoneNumberFormatValidation.getPhoneNumberFormatState(getPhoneNumber(), getCountryCode());
        if (phoneNumberFormatState != PhoneNumberFormatValidation.State.OK) {
            validated = false;
            phoneNumberWrapperView.setError(getContext().getString(phoneNumberFormatState.getStringResId()));
        } else {
            validated = true;
            phoneNumberWrapperView.setError(null);
        }
        return validated;
    }

    /**
     * Receives taps and focus gains on the country-code field. The view never changes the code by
     * itself; a new value only arrives through setCountryCode.
     */
    public interface OnCountryCodeListener {
        void onCountryCodeClick();
    }
}
