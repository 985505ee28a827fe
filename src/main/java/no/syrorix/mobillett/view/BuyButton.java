/*
 * Purchase bar that shows a title, a total and a line for the charging channel. bind(sum, user,
 * channel) uses a fixed title, picks the account line from the channel, and enables the bar only
 * when the sum is above zero. bind(title, sum, enabled) hides the account line, hides the total
 * when it is zero, and takes the enabled state from the caller.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.utility.FormatTools;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.automat_buy_button)
public class BuyButton extends FrameLayout {

    @ViewById(R.id.purchase_sum)
    protected TextView sumView;
    @ViewById(R.id.purchase_title)
    protected TextView titleView;
    @ViewById(R.id.purchase_account)
    protected TextView accountView;

    public BuyButton(Context context) {
        this(context, null, 0);
    }

    public BuyButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The background and content description are set here, before the child views exist.
     */
    public BuyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.automat_purchase_bar_background);

        setContentDescription(getContext().getString(R.string.btn_buy));
    }

    /**
     * The bar starts with a total of 0, so it starts disabled.
     */
    @AfterViews
    protected void init() {
        bind(0f);
    }

    /**
     * The total is always shown, even when it is 0. For example, a sum of 0 shows a zero total on
     * a disabled bar. With an ACCOUNT channel and no user, the line says the account will be
     * charged.
     */
    public void bind(float sum, User user, PaymentEnum channel) {
        titleView.setText(R.string.automat_purchase_bar_title);
        sumView.setText(String.format(getResources().getString(R.string.automat_total), FormatTools.monetary(sum)));
        sumView.setVisibility(VISIBLE);

        // A null channel, or one not listed here, leaves the account text as it was, so an earlier
        // text can still decide visibility.
        if (channel != null) {
            if (channel == PaymentEnum.ACCOUNT) {
                if (user != null) {
                    accountView.setText(String.format(getResources().getString(R.string.automat_funds), user.getFundsFormatted()));
                } else {
                    accountView.setText(R.string.automat_charge_account);
                }
            } else if (channel == PaymentEnum.SMS) {
                accountView.setText(R.string.automat_charge_sms);
            } else if (channel == PaymentEnum.CREDIT_CARD) {
                accountView.setText(R.string.automat_charge_recurring);
            }
        }
        setEnabled(sum > 0);

        // The account line is hidden whenever its text is blank after trimming.
        accountView.setVisibility(accountView.getText().toString().trim().isEmpty() ? GONE : VISIBLE);
    }

    public void bind(float sum) {
        bind(sum, null, null);
    }

    public void bind(@StringRes int titleRes, float sum, boolean enabled) {
        bind(getResources().getString(titleRes), sum, enabled);
    }

    /**
     * A sum of 0 hides the total, but the enabled state comes only from the argument.
     */
    public void bind(String title, float sum, boolean enabled) {
        titleView.setText(title);
        sumView.setText(String.format(getResources().getString(R.string.automat_total), FormatTools.monetary(sum)));

        sumView.setVisibility(sum > 0 ? VISIBLE : GONE);

        accountView.setVisibility(GONE);
        setEnabled(enabled);
    }

    /**
     * The enabled state is passed on to the three text views, so their state-based styling follows
     * the bar.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        sumView.setEnabled(enabled);
        accountView.setEnabled(enabled);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }
}
