/*
 * Subclass of CreditCardPaymentOptionView that inflates view_payment_option into itself and
 * assigns the icon, name and info views it declares. Each constructor calls init_, which registers
 * the instance with its own OnViewChangedNotifier. onFinishInflate inflates once and notifies, and
 * the resulting onViewChanged looks up the three views and then calls the inherited init. The
 * static build methods construct an instance and call onFinishInflate directly, so rows created in
 * code get their layout and views before bind is used.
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

public final class CreditCardPaymentOptionView_ extends CreditCardPaymentOptionView
    implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice if onFinishInflate is called again; later calls
     * go straight to the superclass.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CreditCardPaymentOptionView_(Context context) {
        super(context);
        init_();
    }

    public CreditCardPaymentOptionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CreditCardPaymentOptionView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Creating through build is what makes the view fields non-null; bind on a bare constructed
     * instance would find them unassigned.
     */
    public static CreditCardPaymentOptionView build(Context context) {
        CreditCardPaymentOptionView_ instance = new CreditCardPaymentOptionView_(context);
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
        // The static current notifier is replaced only for the registration call and then put
        // back, so this view's listener lands on its own notifier without disturbing an outer one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CreditCardPaymentOptionView build(Context context, AttributeSet attrs) {
        CreditCardPaymentOptionView_ instance = new CreditCardPaymentOptionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CreditCardPaymentOptionView build(Context context, AttributeSet attrs, int defStyle) {
        CreditCardPaymentOptionView_ instance = new CreditCardPaymentOptionView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the layout inflated into this instance and cast to their declared
        // types.
        iconView = (ImageView) hasViews.internalFindViewById(R.id.icon);
        paymentNameView = (TextView) hasViews.internalFindViewById(R.id.tv_payment_name);
        paymentInfoView = (TextView) hasViews.internalFindViewById(R.id.tv_payment_info);
        // Called only after all three fields are assigned, so init can use them.
        init();
    }
}
