package no.syrorix.mobillett.utility;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import no.syrorix.mobillett.R;

public class PhoneNumberFormatValidation {

    /**
     * Check if the phonenumber format is correct.
     *
     * @param phoneNumber phonenumber to validate
     * @param countryCode for phonenumber to validate
     * @return a state telling how the phonenumber was invalid or ok
     */
    public static State getPhoneNumberFormatState(String phoneNumber, String countryCode) {
        if (phoneNumber != null) {
            phoneNumber = phoneNumber.trim();
        }
        if (countryCode != null) {
            countryCode = countryCode.trim();
        }
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(countryCode)) {
            return State.EMPTY;
        }

        if (phoneNumber.startsWith("0")) {
            return State.STARTS_WITH_ZERO;

        }
        if (phoneNumber.length() > 15) {
            return State.TOO_LONG;
        }
        return State.OK;
    }

    /**
     * State indicating what is invalid with the phonenumber parts
     */
    public enum State {
        UNKNOWN(R.string.error_mobile_invalid),
        TOO_LONG(R.string.error_mobile_number_too_long),
        STARTS_WITH_ZERO(R.string.error_mobile_number_starts_with_zero),
        EMPTY(R.string.error_mobile_number_empty),
        OK(R.string.btn_ok);


        private final int stringResId;

        State(@StringRes int stringResId) {
            this.stringResId = stringResId;
        }

        @StringRes
        public int getStringResId() {
            return stringResId;
        }
    }
}
