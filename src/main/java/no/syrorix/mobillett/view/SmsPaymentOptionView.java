/*
 * The SMS payment choice: it fills the shared payment option layout with a phone icon and an SMS
 * charge label, reports PaymentEnum.SMS as its method and builds the confirmation text for a
 * purchase.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_payment_option)
public class SmsPaymentOptionView extends PaymentOptionView {

    public SmsPaymentOptionView(Context context) {
        super(context);
    }

    public SmsPaymentOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmsPaymentOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind() {
        bind(R.drawable.ic_phone_android_black_24dp, getResources().getString(R.string.automat_charge_sms), "");
    }

    @Override
    public PaymentEnum getPaymentMethod() {
        return PaymentEnum.SMS;
    }

    @Override
    public String getPaymentMessage(PaymentDataObject.PaymentDataObjectBuilder paymentDataObjectBuilder, String formattedAmount) {
        // The builder is not used; the formatted amount is substituted into the confirmation
        // string, so an amount of "50" appears wherever that string's format specifier sits.
        return String.format(getResources().getString(R.string.msg_purchase_sms_confirm), formattedAmount);
    }

}
