/*
 * Subclass of MobilePayPaymentOptionView that inflates R.layout.view_payment_option into itself
 * and then wires the icon, name and info views. Construction registers the instance as a listener
 * on its own OnViewChangedNotifier. onFinishInflate inflates once and fires that notifier, which
 * calls onViewChanged to assign the three fields and then run init(), binding the MobilePay
 * content. The build overloads construct and call onFinishInflate together, so a view made in code
 * is ready on return.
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

public final class MobilePayPaymentOptionView_
        extends MobilePayPaymentOptionView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate is called both by build() and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MobilePayPaymentOptionView_(Context context) {
        super(context);
        init_();
    }

    public MobilePayPaymentOptionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MobilePayPaymentOptionView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MobilePayPaymentOptionView build(Context context) {
        MobilePayPaymentOptionView_ instance = new MobilePayPaymentOptionView_(context);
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
        // registerOnViewChangedListener adds to whichever notifier is current, so this instance's
        // notifier is swapped in for the registration and the previous one is restored right
        // after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MobilePayPaymentOptionView build(Context context, AttributeSet attrs) {
        MobilePayPaymentOptionView_ instance = new MobilePayPaymentOptionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MobilePayPaymentOptionView build(Context context, AttributeSet attrs, int defStyle) {
        MobilePayPaymentOptionView_ instance = new MobilePayPaymentOptionView_(context, attrs, defStyle);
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
        // Must follow the three assignments, since init() calls bind(), which writes the icon and
        // texts into these views.
        init();
    }
}
