/*
 * AndroidAnnotations subclass that wires AccountPaymentOptionView to its layout. Each constructor
 * registers the instance as a view-changed listener on its own notifier. The first
 * onFinishInflate() inflates view_payment_option into the view and fires that notifier.
 * onViewChanged() then assigns the three views and calls init(). The static build() factories
 * create the view in code and call onFinishInflate() themselves.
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

public final class AccountPaymentOptionView_ extends AccountPaymentOptionView
        implements HasViews, OnViewChangedListener {

    /**
     * This flag makes the layout inflate only once, even when onFinishInflate() runs both from
     * build() and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AccountPaymentOptionView_(Context context) {
        super(context);
        init_();
    }

    public AccountPaymentOptionView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AccountPaymentOptionView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static AccountPaymentOptionView build(Context context) {
        AccountPaymentOptionView_ instance = new AccountPaymentOptionView_(context);
        // A view created in code gets no framework onFinishInflate() call, so build() makes it by
        // hand to inflate and inject the views.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated into this view, with this view as its parent.
            inflate(getContext(), R.layout.view_payment_option, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The shared current notifier is swapped for this instance's own, so that the registration
        // lands on this view. The previous notifier is then restored for whoever was constructing
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AccountPaymentOptionView build(Context context, AttributeSet attrs) {
        AccountPaymentOptionView_ instance = new AccountPaymentOptionView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AccountPaymentOptionView build(Context context, AttributeSet attrs, int defStyleAttr) {
        AccountPaymentOptionView_ instance = new AccountPaymentOptionView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconView = ((ImageView) hasViews.internalFindViewById(R.id.icon));
        paymentNameView = ((TextView) hasViews.internalFindViewById(R.id.tv_payment_name));
        paymentInfoView = ((TextView) hasViews.internalFindViewById(R.id.tv_payment_info));
        // init() is called only after all three fields are assigned.
        init();
    }

}
