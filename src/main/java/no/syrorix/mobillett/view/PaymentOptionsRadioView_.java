/*
 * Subclass of PaymentOptionsRadioView that inflates R.layout.payment_options_radio_view into
 * itself and fills its wrapper and radio button fields. Construction registers the view on a
 * private notifier. The first onFinishInflate inflates and fires that notifier, which calls
 * onViewChanged to look up the two views. The build overloads combine construction with that first
 * onFinishInflate, so setPaymentOptionView and the Checkable methods can be used right away.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentOptionsRadioView_
        extends PaymentOptionsRadioView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being added twice when onFinishInflate runs from both build() and an
     * XML inflater.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PaymentOptionsRadioView_(Context context) {
        super(context);
        init_();
    }

    public PaymentOptionsRadioView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PaymentOptionsRadioView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static PaymentOptionsRadioView build(Context context) {
        PaymentOptionsRadioView_ instance = new PaymentOptionsRadioView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.payment_options_radio_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The listener registers on the notifier that is current at that moment, so this
        // instance's notifier is made current and the earlier one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PaymentOptionsRadioView build(Context context, AttributeSet attrs) {
        PaymentOptionsRadioView_ instance = new PaymentOptionsRadioView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PaymentOptionsRadioView build(Context context, AttributeSet attrs, int defStyleAttr) {
        PaymentOptionsRadioView_ instance = new PaymentOptionsRadioView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the two fields are assigned and no after-views step follows, so the wrapper stays
        // empty until setPaymentOptionView is called.
        paymentOptionWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.payment_option_wrapper);
        radioButton = (RadioButton) hasViews.internalFindViewById(R.id.radio_button);
    }
}
