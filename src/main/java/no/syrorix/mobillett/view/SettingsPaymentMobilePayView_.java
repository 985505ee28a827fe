/*
 * A concrete subclass that inflates R.layout.view_settings_payment_mobile_pay into itself and
 * binds the shared row views plus the install button and the information group. Each constructor
 * registers this instance with its own OnViewChangedNotifier. onFinishInflate, reached from XML
 * inflation or from a build factory, inflates the layout once and fires the notifier, which calls
 * onViewChanged. That method attaches the install click, then runs afterViews and init. So init
 * can set the title and the button's visibility only after every field is bound.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsPaymentMobilePayView_ extends SettingsPaymentMobilePayView implements HasViews, OnViewChangedListener {
    /**
     * This flag is set before inflating, so a second onFinishInflate call does not inflate the
     * layout again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SettingsPaymentMobilePayView_(Context context) {
        super(context);
        init_();
    }

    public SettingsPaymentMobilePayView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SettingsPaymentMobilePayView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creates the view in code and calls onFinishInflate directly, because nothing else will. The
     * returned row already has its children, its install click and its title.
     */
    public static SettingsPaymentMobilePayView build(Context context) {
        SettingsPaymentMobilePayView_ instance = new SettingsPaymentMobilePayView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_settings_payment_mobile_pay, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier current only for the registration, then restores the previous
     * one so other views under construction keep theirs.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SettingsPaymentMobilePayView build(Context context, AttributeSet attrs) {
        SettingsPaymentMobilePayView_ instance = new SettingsPaymentMobilePayView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SettingsPaymentMobilePayView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SettingsPaymentMobilePayView_ instance = new SettingsPaymentMobilePayView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * Binds each field by id, and a field stays null if its id is missing from the layout. The
     * install click is attached only when that button exists. afterViews runs before init, and
     * init reads installButton to set its visibility.
     */
    public void onViewChanged(HasViews hasViews) {
        this.paymentTitle = (TextView) hasViews.internalFindViewById(R.id.tv_payment_title);
        this.paymentDescription = (TextView) hasViews.internalFindViewById(R.id.tv_payment_description);
        this.radioButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_settings_payment);
        this.installButton = (Button) hasViews.internalFindViewById(R.id.install_mobile_pay);
        this.information = (ViewGroup) hasViews.internalFindViewById(R.id.information);
        if (this.installButton != null) {
            this.installButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    SettingsPaymentMobilePayView_.this.onInstallMobilePayClick();
                }
            });
        }
        afterViews();
        init();
    }
}
