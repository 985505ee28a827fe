/*
 * Mobile-account payment option. bind() shows the account label, adding the user's balance when
 * there is a user. Before a purchase, getPaymentMessage() compares the balance with the order sum.
 * If the balance is short, it builds a refill dialog and aborts with an exception; otherwise it
 * returns a confirmation text.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.RefillActivity_;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_payment_option)
public class AccountPaymentOptionView extends PaymentOptionView {


    public AccountPaymentOptionView(Context context) {
        super(context);
    }

    public AccountPaymentOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountPaymentOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind() {
        // With no user, the info line is passed as null, so no balance is shown.
        if (getUser() != null) {
            bind(R.drawable.ic_local_atm_black_24dp,
                    getResources().getString(R.string.period_confirmation_mobilkonto),
                    getResources().getString(R.string.period_confirmation_saldo) + " kr" + getUser().getFundsFormatted());
        } else {
            bind(R.drawable.ic_local_atm_black_24dp, getResources().getString(R.string.period_confirmation_mobilkonto), null);
        }
    }

    @Override
    public PaymentEnum getPaymentMethod() {
        return PaymentEnum.ACCOUNT;
    }

    /**
     * Unlike bind(), this requires getUser() to be non-null. For example, funds of 50 against a
     * sum of 80 build a dialog and throw, so the caller gets no message and must catch the
     * RuntimeException.
     */
    @Override
    public String getPaymentMessage(PaymentDataObject.PaymentDataObjectBuilder paymentDataObjectBuilder, String priceString) {
        float funds = getUser().getFunds();
        float sum = paymentDataObjectBuilder.calculateSum();

        // An ordinary user gets a dialog with OK and Cancel, where OK starts RefillActivity.
        if (funds < sum && !getUser().isSubuser()) {
            new CustomDialog(getContext(),
                    getResources().getString(R.string.suggest_refill_title),
                    getResources().getString(R.string.suggest_refill),
                    getResources().getString(R.string.btn_ok),
                    getResources().getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RefillActivity_.intent(getContext()).start();
                        }
                    }, null);
            throw new RuntimeException("Refill!");
        }

        // A sub-user gets a dialog with only an OK button and no action attached, then the same
        // abort by exception.
        if (funds < sum && getUser().isSubuser()) {
            new CustomDialog(getContext(),
                    getResources().getString(R.string.suggest_refill_title),
                    getResources().getString(R.string.msg_funds_subuser_required),
                    getResources().getString(R.string.btn_ok),
                    null,
                    null, null);
            throw new RuntimeException("Super refill!");
        }

        // priceString is put into one of two confirmation strings, and sub-users get their own
        // variant.
        return getUser().isSubuser() ?
                String.format(getResources().getString(R.string.msg_purchase_mobile_acc_parent_confirm), priceString) :
                String.format(getResources().getString(R.string.msg_purchase_mobile_acc_confirm), priceString);
    }
}
