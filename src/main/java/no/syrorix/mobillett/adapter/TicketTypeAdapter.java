/*
 * Recycler adapter for ticket types. Each row is bound with the payment channel from Preferences
 * and a zone distance set by the caller. A tap on the row goes to onItemClick, and the row's
 * remove control goes to a separate listener set through setOnItemRemoveClickListener.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.utility.Preferences;
import no.syrorix.mobillett.wheel.TicketTypeView;
import no.syrorix.mobillett.wheel.TicketTypeView_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class TicketTypeAdapter
        extends RecyclerViewAdapterBase<TicketType, TicketTypeView> {

    @RootContext
    Context context;
    private Preferences prefs;
    private OnItemClickListener<TicketType, TicketTypeView> removeListener;
    /**
     * Passed to each row on bind; a new value shows only in rows bound afterwards.
     */
    private int zoneDistance;

    @AfterInject
    protected void afterInject() {
        // Preferences is created here because context is set only at injection time, not during
        // field initialization.
        prefs = new Preferences(context);
    }

    @Override
    protected TicketTypeView onCreateItemView(ViewGroup parent, int viewType) {
        return TicketTypeView_.build(context);
    }

    @Override
    public void onBindViewHolder(final ViewWrapper<TicketType, TicketTypeView> viewHolder, int position, List<Object> payloads) {
        final TicketTypeView view = viewHolder.getView();
        final TicketType data = items.get(position);
        // The payment channel is read on each bind, so a changed channel shows once the rows
        // rebind.
        view.bind(data, prefs.getPaymentChannel(), zoneDistance);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick(viewHolder.getAdapterPosition(), view, data);
            }

        });
        view.setOnRemoveClickListener(new TicketTypeView.TicketTypeRemoveClickListener() {
            @Override
            public void onRemoveClick() {
                if (removeListener != null) {
                    removeListener.onItemClick(viewHolder.getAdapterPosition(), view, data);
                }
            }
        });
    }

    public void setOnItemRemoveClickListener(OnItemClickListener<TicketType, TicketTypeView> listener) {
        this.removeListener = listener;
    }

    public void setZoneDistance(int zd) {
        zoneDistance = zd;
    }
}
