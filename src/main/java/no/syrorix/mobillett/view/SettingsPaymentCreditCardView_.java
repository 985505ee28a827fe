/*
 * A concrete subclass that inflates R.layout.view_settings_payment_card into itself. It binds both
 * the shared row views (title, description, radio button) and this row's card views. Each
 * constructor registers this instance with its own OnViewChangedNotifier. onFinishInflate, reached
 * from XML inflation or from a build factory, inflates the layout once and fires that notifier,
 * which calls onViewChanged. onViewChanged runs afterViews before init, so the row's shared setup
 * happens before init sets the title and description.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsPaymentCreditCardView_ extends SettingsPaymentCreditCardView implements HasViews, OnViewChangedListener {
    /**
     * This flag is set before inflating, so calling onFinishInflate from both a build factory and
     * the framework does not add the layout's children twice.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SettingsPaymentCreditCardView_(Context context) {
        super(context);
        init_();
    }

    public SettingsPaymentCreditCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SettingsPaymentCreditCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creates the view in code and calls onFinishInflate directly, because no inflater will. The
     * returned view already has its children and has run init.
     */
    public static SettingsPaymentCreditCardView build(Context context) {
        SettingsPaymentCreditCardView_ instance = new SettingsPaymentCreditCardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_settings_payment_card, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Makes this instance's notifier current only for the registration call, then restores the
     * previous one so other views being built are not affected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SettingsPaymentCreditCardView build(Context context, AttributeSet attrs) {
        SettingsPaymentCreditCardView_ instance = new SettingsPaymentCreditCardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SettingsPaymentCreditCardView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SettingsPaymentCreditCardView_ instance = new SettingsPaymentCreditCardView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * Binds every field from the inflated layout by id, and a field stays null if its id is
     * missing. Then it runs afterViews and init, in that order.
     */
    public void onViewChanged(HasViews hasViews) {
        this.paymentTitle = (TextView) hasViews.internalFindViewById(R.id.tv_payment_title);
        this.paymentDescription = (TextView) hasViews.internalFindViewById(R.id.tv_payment_description);
        this.radioButton = (RadioButton) hasViews.internalFindViewById(R.id.rb_settings_payment);
        this.cardDetails = (RelativeLayout) hasViews.internalFindViewById(R.id.rl_card);
        this.cardTextView = (TextView) hasViews.internalFindViewById(R.id.tv_card_text);
        this.cardLogos = (LinearLayout) hasViews.internalFindViewById(R.id.ll_card_logos);
        afterViews();
        init();
    }
}
