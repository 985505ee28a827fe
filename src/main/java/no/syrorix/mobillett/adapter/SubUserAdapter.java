/*
 * Recycler adapter for sub-users that lets the caller set one click listener and hands it to each
 * row view when that row is bound.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import no.syrorix.mobillett.model.SubUser;
import no.syrorix.mobillett.view.SubUserItemView;
import no.syrorix.mobillett.view.SubUserItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SubUserAdapter extends RecyclerViewAdapterBase<SubUser, SubUserItemView> {

    @RootContext
    protected Context context;
    /**
     * Null until setSubUserListener is called; rows bound before then get null.
     */
    private SubUserItemView.SubUserClickListener listener;

    @Override
    protected SubUserItemView onCreateItemView(ViewGroup parent, int viewType) {
        return SubUserItemView_.build(context);
    }

    /**
     * Rows bound earlier keep the old listener until they are bound again.
     */
    public void setSubUserListener(SubUserItemView.SubUserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ViewWrapper<SubUser, SubUserItemView> holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        holder.getView().setListener(listener);
    }
}
