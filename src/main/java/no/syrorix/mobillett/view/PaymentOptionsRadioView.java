/*
 * Row that pairs a radio button with one PaymentOptionView held in a wrapper, and acts as a
 * Checkable whose state is the radio button's. setPaymentOptionView swaps the option in and makes
 * this row's visibility match whether the option's method is enabled. bind and getPaymentMethod
 * forward to that option.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentEnum;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.payment_options_radio_view)
public class PaymentOptionsRadioView extends RelativeLayout implements Checkable {

    @ViewById(R.id.payment_option_wrapper)
    protected ViewGroup paymentOptionWrapper;

    @ViewById(R.id.radio_button)
    protected RadioButton radioButton;

    public PaymentOptionsRadioView(Context context) {
        super(context);
    }

    public PaymentOptionsRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentOptionsRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PaymentOptionsRadioView setPaymentOptionView(PaymentOptionView paymentOptionView) {
        // Clearing first keeps the option at child index 0, where bind and getPaymentMethod look
        // for it.
        paymentOptionWrapper.removeAllViews();
        paymentOptionWrapper.addView(paymentOptionView);

        setVisibility(paymentOptionView.isPaymentMethodEnabled() ? VISIBLE : GONE);

        return this;
    }

    public void bind() {
        // An empty wrapper (null child) or a child that is not a PaymentOptionView fails here, and
        // the error is rethrown as a RuntimeException.
        try {
            ((PaymentOptionView) paymentOptionWrapper.getChildAt(0)).bind();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public PaymentEnum getPaymentMethod() {
        try {
            return ((PaymentOptionView) paymentOptionWrapper.getChildAt(0)).getPaymentMethod();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Needs radioButton to be bound, which the underscore subclass does in onViewChanged.
        radioButton.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    @Override
    public void toggle() {
        radioButton.setChecked(!radioButton.isChecked());
    }
}
