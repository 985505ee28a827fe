/*
 * Recycler adapter for saved credit cards; it only supplies each row view, built with the injected
 * root context, and everything else comes from RecyclerViewAdapterBase.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.view.favorites.CreditCardItemView;
import no.syrorix.mobillett.view.favorites.CreditCardItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CreditCardAdapter extends RecyclerViewAdapterBase<CreditCard, CreditCardItemView> {

    @RootContext
    protected Context context;

    @Override
    protected CreditCardItemView onCreateItemView(ViewGroup parent, int viewType) {
        return CreditCardItemView_.build(context);
    }
}
