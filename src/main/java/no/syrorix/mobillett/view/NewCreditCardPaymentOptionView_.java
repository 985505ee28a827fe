/*
 * Subclass of NewCreditCardPaymentOptionView that adds R.layout.view_payment_option to itself and
 * connects the icon, name and info fields. Each constructor registers this view on its own
 * notifier. The first onFinishInflate inflates the layout and fires the notifier, which reaches
 * onViewChanged, where the fields are looked up and init() binds the new-card content. Code that
 * needs a ready instance uses a build overload, which does both steps.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewCreditCardPaymentOptionView_
        extends NewCreditCardPaymentOptionView
        implements HasViews, OnViewChangedListener {

    /**
     * True after the first inflation; later onFinishInflate calls, from build() or from an XML
     * inflater, skip straight to the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewCreditCardPaymentOptionView_(Context context) {
        super(context);
        init_();
    }

    public NewCreditCardPaymentOptionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public NewCreditCardPaymentOptionView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static NewCreditCardPaymentOptionView build(Context context) {
        NewCreditCardPaymentOptionView_ instance = new NewCreditCardPaymentOptionView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_payment_option, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to the current notifier, so the instance's own notifier is made
        // current for the call and the earlier one is put back, leaving the shared state
        // unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static NewCreditCardPaymentOptionView build(Context context, AttributeSet attrs) {
        NewCreditCardPaymentOptionView_ instance = new NewCreditCardPaymentOptionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static NewCreditCardPaymentOptionView build(Context context, AttributeSet attrs, int defStyle) {
        NewCreditCardPaymentOptionView_ instance = new NewCreditCardPaymentOptionView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconView = (ImageView) hasViews.internalFindViewById(R.id.icon);
        paymentNameView = (TextView) hasViews.internalFindViewById(R.id.tv_payment_name);
        paymentInfoView = (TextView) hasViews.internalFindViewById(R.id.tv_payment_info);
        // Runs last because bind(), reached through init(), needs iconView, paymentNameView and
        // paymentInfoView to be non-null.
        init();
    }
}
