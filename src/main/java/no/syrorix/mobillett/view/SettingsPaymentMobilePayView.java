/*
 * A payment-option row for MobilePay, built on SettingsPaymentView. After binding, it sets its
 * title and description. It shows an install button only when the MobilePay SDK reports that the
 * app is not installed, and the button opens the SDK's download intent. Checking the option shows
 * the information group.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import dk.danskebank.mobilepay.sdk.MobilePay;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_settings_payment_mobile_pay)
public class SettingsPaymentMobilePayView extends SettingsPaymentView {
    @ViewById(R.id.information) protected ViewGroup information;
    @ViewById(R.id.install_mobile_pay) protected Button installButton;

    public SettingsPaymentMobilePayView(Context context) {
        super(context);
    }

    public SettingsPaymentMobilePayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsPaymentMobilePayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void init() {
        setPaymentTitle(R.string.mobilepay);
        setDescription(R.string.mobilepay_description);
        // The installed state is checked only once, at setup. Installing the app while this view
        // exists leaves the button's visibility unchanged until init runs again.
        installButton.setVisibility(MobilePay.getInstance().isMobilePayInstalled(getContext()) ? GONE : VISIBLE);
    }

    @Override
    public void setChecked(boolean checked) {
        // The information group is shown only while the row is selected; otherwise it is GONE.
        super.setChecked(checked);
        information.setVisibility(checked ? VISIBLE : GONE);
    }

    @Click(R.id.install_mobile_pay)
    protected void onInstallMobilePayClick() {
        getContext().startActivity(MobilePay.getInstance().createDownloadMobilePayIntent(getContext()));
    }
}
