/*
 * Payment option row for MobilePay, built on PaymentOptionView. It reports PaymentEnum.MOBILE_PAY,
 * so the base constructor hides the row when the config lacks that channel, and it binds the
 * MobilePay icon and name with no info line.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_payment_option)
public class MobilePayPaymentOptionView extends PaymentOptionView {

    public MobilePayPaymentOptionView(Context context) {
        super(context);
    }

    public MobilePayPaymentOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MobilePayPaymentOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind() {
        bind(R.drawable.mobilepay, getContext().getString(R.string.mobilepay), "");
    }

    @Override
    public PaymentEnum getPaymentMethod() {
        return PaymentEnum.MOBILE_PAY;
    }

    @Override
    public String getPaymentMessage(PaymentDataObject.PaymentDataObjectBuilder paymentDataObjectBuilder,
                                    String priceString) {
        // An empty message, so preparePaymentDataObject appends only an empty string for this
        // option.
        return "";
    }
}
