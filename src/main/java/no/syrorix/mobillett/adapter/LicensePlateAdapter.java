/*
 * Recycler adapter for vehicles shown as license plates; it only supplies each row view, built
 * with the injected root context, and everything else comes from RecyclerViewAdapterBase.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.mobillett.model.Vehicle;
import no.syrorix.mobillett.view.LicensePlateItemView;
import no.syrorix.mobillett.view.LicensePlateItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class LicensePlateAdapter extends RecyclerViewAdapterBase<Vehicle, LicensePlateItemView> {

    @RootContext
    protected Context context;

    @Override
    protected LicensePlateItemView onCreateItemView(ViewGroup parent, int viewType) {
        return LicensePlateItemView_.build(context);
    }
}
