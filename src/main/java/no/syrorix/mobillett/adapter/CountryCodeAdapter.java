/*
 * Recycler adapter for country calling codes; it only supplies each row view, built with the
 * injected root context, and everything else comes from RecyclerViewAdapterBase.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.mobillett.model.CountryCallingCode;
import no.syrorix.mobillett.view.CountryCodeItemView;
import no.syrorix.mobillett.view.CountryCodeItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CountryCodeAdapter extends RecyclerViewAdapterBase<CountryCallingCode, CountryCodeItemView> {

    @RootContext
    Context context;

    @Override
    protected CountryCodeItemView onCreateItemView(ViewGroup parent, int viewType) {
        return CountryCodeItemView_.build(context);
    }
}
