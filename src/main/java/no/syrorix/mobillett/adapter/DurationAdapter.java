/*
 * Recycler adapter for ticket durations that highlights one row. init rebuilds the list from
 * period ticket types, turning each numeric period key into a Duration. The selected index changes
 * through clicks or setChosenPosition, and each bind sets a row's selected state by comparing its
 * position with that index.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import no.syrorix.mobillett.model.Duration;
import no.syrorix.mobillett.model.PeriodTicketTypeArray;
import no.syrorix.mobillett.view.DurationItemView;
import no.syrorix.mobillett.view.DurationItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class DurationAdapter extends RecyclerViewAdapterBase<Duration, DurationItemView> {

    @RootContext
    Context context;
    private int selectedIndex = 0;

    @Override
    protected DurationItemView onCreateItemView(ViewGroup parent, int viewType) {
        return DurationItemView_.build(context);
    }

    @Override
    public void onItemClick(int position, DurationItemView view, Duration data) {
        super.onItemClick(position, view, data);
        selectedIndex = position;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<Duration, DurationItemView> holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        holder.getView().setSelected(position == selectedIndex);
    }

    /**
     * Refreshes the previously selected row as well as the new one, so only the new row stays
     * highlighted.
     */
    public void setChosenPosition(int chosenDurationIndex) {
        int oldIndex = selectedIndex;
        selectedIndex = chosenDurationIndex;
        notifyItemChanged(oldIndex);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public void clear() {
        super.clear();
        selectedIndex = 0;
    }

    public void init(List<PeriodTicketTypeArray> periodTicketTypeArrays) {
        clear();
        for (PeriodTicketTypeArray periodTicketType : periodTicketTypeArrays) {
            // Integer.parseInt throws NumberFormatException if a period key is not a plain
            // integer, which stops the loop part way through.
            add(new Duration(Integer.parseInt(periodTicketType.getNumberPeriodKey()), periodTicketType.getTextPeriodKey()));
        }

    }
}
