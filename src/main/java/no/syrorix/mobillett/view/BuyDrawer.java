/*
 * Builds a drawer of selectable payment rows and reports the row the user taps. After the layout
 * views are injected, init() wraps each payment option view in a radio row and adds it to the
 * group, and shows the drag handle, but only when the app configuration offers more than one
 * payment channel. bind() later refreshes every row and checks the one matching the saved channel
 * preference. Clicks keep lastRadioChecked and the listener in step.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.buy_drawer)
public class BuyDrawer extends RelativeLayout {

    public interface OnPaymentSelectedListener {
        void onPaymentSelected(@NonNull PaymentEnum paymentEnum);
    }

    private OnPaymentSelectedListener listener;

    /**
     * Row checked most recently, either by a click or by bind(); the click handler unchecks it
     * before checking the new row, so its clicks leave at most one row checked.
     */
    private PaymentOptionsRadioView lastRadioChecked;

    @ViewById(R.id.payment_options)
    protected RadioGroup radioGroup;
    @ViewById(R.id.buy_drawer_drag_handle)
    protected View dragHandle;

    public BuyDrawer(Context context) {
        super(context);
    }

    public BuyDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs only after radioGroup and dragHandle have been assigned, since it dereferences both.
     */
    @AfterViews
    protected void init() {
        final MobillettApplication app = (MobillettApplication) getContext().getApplicationContext();
        // With one channel or none, no rows are built, so later bind() calls loop over an empty
        // group.
        if (app.getConfig().getPaymentChannels().size() > 1) {
            for (PaymentOptionView paymentOptionView: getPaymentOptionViews()) {
                final PaymentOptionsRadioView paymentOptionsRadioView = PaymentOptionsRadioView_.build(getContext())
                        .setPaymentOptionView(paymentOptionView);
                paymentOptionsRadioView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lastRadioChecked != null) {
                            lastRadioChecked.setChecked(false);
                        }
                        lastRadioChecked = (PaymentOptionsRadioView) v;
                        lastRadioChecked.setChecked(true);
                        // Any exception from the callback is swallowed, so the check state set
                        // above stands however the call ends.
                        try {
                            listener.onPaymentSelected(lastRadioChecked.getPaymentMethod());
                        } catch (Exception e) {
                            // listener may not be set
                        }
                    }
                });
                radioGroup.addView(paymentOptionsRadioView);
            }

            dragHandle.setVisibility(View.VISIBLE);
        }

    }

    public void bind() {
        final MobillettApplication app = (MobillettApplication) getContext().getApplicationContext();
        // Every child of the group is cast to PaymentOptionsRadioView, so only such rows may be
        // added to it.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            final PaymentOptionsRadioView view = (PaymentOptionsRadioView) radioGroup.getChildAt(i);
            view.bind();
            PaymentEnum paymentMethod;
            // A row whose method lookup throws counts as UNKNOWN and is compared against the
            // preference like any other row instead of stopping the loop.
            try {
                paymentMethod = view.getPaymentMethod();
            } catch (Exception e) {
                paymentMethod = PaymentEnum.UNKNOWN;
            }
            if (paymentMethod.equals(app.getPrefs().getPaymentChannel())) {
                view.setChecked(true);
                lastRadioChecked = view;
            } else {
                view.setChecked(false);
            }
        }
    }

    public void setListener(OnPaymentSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    private List<PaymentOptionView> getPaymentOptionViews() {
        // The order of this list is the order in which init() adds rows to the group.
        final List<PaymentOptionView> views = new ArrayList<>();

        views.add(CompanyPaymentOptionView_.build(getContext()));
        views.add(AccountPaymentOptionView_.build(getContext()));
        views.add(SmsPaymentOptionView_.build(getContext()));
        views.add(MobilePayPaymentOptionView_.build(getContext()));
        views.add(CreditCardPaymentOptionView_.build(getContext()));
        return views;
    }
}
