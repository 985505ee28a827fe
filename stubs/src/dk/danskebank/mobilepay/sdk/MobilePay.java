// Stand-in for the MobilePay AppSwitch SDK's MobilePay, which is not served here. It answers that the
// MobilePay app is not installed, and never reports a payment as made: every result is a cancel.
package dk.danskebank.mobilepay.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dk.danskebank.mobilepay.sdk.model.Payment;

public class MobilePay {

    /** Package name of the MobilePay app in the app store. */
    private static final String MOBILE_PAY_PACKAGE = "dk.danskebank.mobilepay";

    private static final MobilePay INSTANCE = new MobilePay();

    private String merchantId;
    private Country country;

    public static MobilePay getInstance() {
        return INSTANCE;
    }

    public void init(String merchantId, Country country) {
        this.merchantId = merchantId;
        this.country = country;
    }

    public boolean isMobilePayInstalled(Context context) {
        return false;
    }

    /**
     * An intent for the MobilePay app. The app is never installed here, so nothing answers it.
     */
    public Intent createPaymentIntent(Payment payment) {
        return new Intent().setPackage(MOBILE_PAY_PACKAGE);
    }

    /**
     * Opens the MobilePay app's page in the app store.
     */
    public Intent createDownloadMobilePayIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MOBILE_PAY_PACKAGE));
    }

    /**
     * No payment is ever made through this stand-in, so every result is reported as a cancel.
     */
    public void handleResult(int resultCode, Intent data, ResultCallback callback) {
        callback.onCancel();
    }
}
