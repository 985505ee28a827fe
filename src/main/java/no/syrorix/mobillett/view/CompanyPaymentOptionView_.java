/*
 * Subclass that inflates R.layout.view_payment_option into a CompanyPaymentOptionView and wires
 * its inherited fields. Each constructor registers the instance with a notifier of its own.
 * onFinishInflate inflates the layout on its first call only and fires that notifier, and
 * onViewChanged then finds the icon, name and info views by id and calls init(). The static build
 * methods run onFinishInflate immediately, which is how BuyDrawer gets an option view ready for
 * use.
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

public final class CompanyPaymentOptionView_
    extends CompanyPaymentOptionView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation, which would attach another copy of the layout's children to
     * this view.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CompanyPaymentOptionView_(Context context) {
        super(context);
        init_();
    }

    public CompanyPaymentOptionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CompanyPaymentOptionView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static CompanyPaymentOptionView build(Context context) {
        CompanyPaymentOptionView_ instance = new CompanyPaymentOptionView_(context);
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
        // The current notifier is held statically, so this one is swapped in only for the
        // registration and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CompanyPaymentOptionView build(Context context, AttributeSet attrs) {
        CompanyPaymentOptionView_ instance = new CompanyPaymentOptionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CompanyPaymentOptionView build(Context context, AttributeSet attrs, int defStyle) {
        CompanyPaymentOptionView_ instance = new CompanyPaymentOptionView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields are filled before init() runs; an id missing from the layout leaves its
        // field null.
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        paymentNameView = ((TextView) hasViews.internalFindViewById(R.id.tv_payment_name));
        paymentInfoView = ((TextView) hasViews.internalFindViewById(R.id.tv_payment_info));
        init();
    }

}
