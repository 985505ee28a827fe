/*
 * Recycler adapter for app information entries; it only supplies each row view, built with the
 * injected root context, and everything else comes from RecyclerViewAdapterBase.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.mobillett.model.AppInformation;
import no.syrorix.mobillett.view.AppInformationView;
import no.syrorix.mobillett.view.AppInformationView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class OtherAppsAdapter extends RecyclerViewAdapterBase<AppInformation, AppInformationView> {

    @RootContext
    protected Context context;

    @Override
    protected AppInformationView onCreateItemView(ViewGroup parent, int viewType) {
        return AppInformationView_.build(context);
    }
}
