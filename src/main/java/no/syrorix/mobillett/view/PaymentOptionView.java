/*
 * Abstract base for a payment option row: an icon, a name and an optional info line from
 * view_payment_option. Subclasses supply the payment method, the bound content and a message. The
 * base hides the row when the app config lacks the method, binds the content through init() once
 * the views are injected, and writes the method and message into a PaymentDataObject builder.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_payment_option)
public abstract class PaymentOptionView extends RelativeLayout {

    @ViewById(R.id.icon)
    protected ImageView iconView;
    @ViewById(R.id.tv_payment_name)
    protected TextView paymentNameView;
    @ViewById(R.id.tv_payment_info)
    protected TextView paymentInfoView;

    public PaymentOptionView(Context context) {
        this(context, null, 0);
    }

    public PaymentOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This runs from the constructor, so a subclass getPaymentMethod cannot use its own
        // fields, which are not yet initialized. It is skipped in edit mode, so the app config is
        // read only at runtime.
        if (!isInEditMode()) {
            setVisibility(isPaymentMethodEnabled() ? VISIBLE : GONE);
        }
    }

    public boolean isPaymentMethodEnabled() {
        return ((MobillettApplication) getContext().getApplicationContext()).getConfig()
                .hasPaymentChannel(getPaymentMethod());
    }

    @AfterViews
    protected void init() {
        bind();
    }

    public void bind(@DrawableRes int iconRes, String name, String info) {
        iconView.setImageResource(iconRes);
        paymentNameView.setText(name);
        paymentInfoView.setText(info);
        // An empty or null info string hides the line instead of leaving a blank gap.
        paymentInfoView.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
    }

    public User getUser() {
        // In edit mode this returns a fixed User built from literal values instead of the
        // application's current user.
        if (isInEditMode()) {
            return new User(0, "Ola", "Nordmann", "ola@nordmann.example", 1500.0F, false, true, "", true);
        }

        return ((MobillettApplication) getContext().getApplicationContext()).getCurrentUser();
    }

    public void preparePaymentDataObject(PaymentDataObject.PaymentDataObjectBuilder paymentDataObjectBuilder,
                                         String priceString) {
        // The channel is set before the message, and the message text comes from the subclass,
        // which may use the builder and the price string.
        paymentDataObjectBuilder.paymentChannel(getPaymentMethod())
                .appendMessage(getPaymentMessage(paymentDataObjectBuilder, priceString));
    }

    public abstract void bind();

    public abstract PaymentEnum getPaymentMethod();

    public abstract String getPaymentMessage(PaymentDataObject.PaymentDataObjectBuilder paymentDataObjectBuilder,
                                             String priceString);
}
