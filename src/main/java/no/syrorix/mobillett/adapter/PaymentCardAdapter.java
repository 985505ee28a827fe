/*
 * Recycler adapter for credit cards offered as payment options; it only supplies each row view,
 * built with the injected root context, and everything else comes from RecyclerViewAdapterBase.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.view.CreditCardPaymentOptionView;
import no.syrorix.mobillett.view.CreditCardPaymentOptionView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class PaymentCardAdapter extends RecyclerViewAdapterBase<CreditCard, CreditCardPaymentOptionView> {

    @RootContext
    protected Context context;

    @Override
    protected CreditCardPaymentOptionView onCreateItemView(ViewGroup parent, int viewType) {
        return CreditCardPaymentOptionView_.build(context);
    }
}
