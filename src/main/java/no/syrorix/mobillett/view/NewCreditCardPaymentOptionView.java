/*
 * Payment option row for adding a new credit card. It reports PaymentEnum.CREDIT_CARD, so the base
 * constructor shows the row only when the config has that channel, and it binds the
 * ic_add_black_24dp drawable and the purchase_new_card text with no info line.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_payment_option)
public class NewCreditCardPaymentOptionView extends PaymentOptionView {

    public NewCreditCardPaymentOptionView(Context context) {
        super(context);
    }

    public NewCreditCardPaymentOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewCreditCardPaymentOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public PaymentEnum getPaymentMethod() {
        return PaymentEnum.CREDIT_CARD;
    }

    @Override
    public String getPaymentMessage(PaymentDataObject.PaymentDataObjectBuilder paymentDataObjectBuilder,
                                    String priceString) {
        // No message text is supplied for this option; preparePaymentDataObject passes this null
        // straight to appendMessage.
        return null;
    }

    @Override
    public void bind() {
        bind(R.drawable.ic_add_black_24dp, getContext().getString(R.string.purchase_new_card), "");
    }
}
