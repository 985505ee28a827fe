/*
 * A concrete subclass that inflates R.layout.view_settings_payment_mobile into itself and binds
 * the shared row views plus the subtitle, balance and refill views. Each constructor registers
 * this instance with its own OnViewChangedNotifier. onFinishInflate, reached from XML inflation or
 * from a build factory, inflates the layout once and fires the notifier, which calls
 * onViewChanged. That method runs afterViews and then init after binding. refreshView and
 * setChecked use the bound fields, so they must not be called before onFinishInflate.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsPaymentMobileView_ extends SettingsPaymentMobileView implements HasViews,
        OnViewChangedListener {
    /**
     * This flag is set before inflating, so a build factory call followed by a framework call does
     * not inflate the layout twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SettingsPaymentMobileView_(Context context) {
        super(context);
        init_();
    }

    public SettingsPaymentMobileView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SettingsPaymentMobileView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creates the view in code and calls onFinishInflate directly, so the returned row already has
     * its children and has run init.
     */
    public static SettingsPaymentMobileView build(Context context) {
        SettingsPaymentMobileView_ instance = new SettingsPaymentMobileView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_settings_payment_mobile, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier current only for the registration call, then restores the
     * previous one so other views being built keep their own notifiers.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SettingsPaymentMobileView build(Context context, AttributeSet attrs) {
        SettingsPaymentMobileView_ instance = new SettingsPaymentMobileView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SettingsPaymentMobileView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SettingsPaymentMobileView_ instance = new SettingsPaymentMobileView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * Binds every field by id, and a field stays null if its id is missing from the layout.
     * afterViews runs before init, so the shared row setup comes before the title and description
     * are set.
     */
    public void onViewChanged(HasViews hasViews) {
        this.paymentTitle = (TextView) hasViews.internalFindViewById(R.id.tv_payment_title);
        this.paymentDescription = (TextView) hasViews.internalFindViewById(R.id.tv_payment_description);
        this.radioButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_settings_payment);
        this.extraSubtitle = (LinearLayout) hasViews.internalFindViewById(R.id.ll_extra_subtitle);
        this.subTitle = (TextView) hasViews.internalFindViewById(R.id.tv_subtitle);
        this.subInfo = (TextView) hasViews.internalFindViewById(R.id.tv_subtitle_info);
        this.balanceLayout = (ViewGroup) hasViews.internalFindViewById(R.id.ll_balance);
        this.balanceValueView = (TextView) hasViews.internalFindViewById(R.id.tv_balance_value);
        this.refillButton = (Button) hasViews.internalFindViewById(R.id.acb_refill);
        afterViews();
        init();
    }
}
