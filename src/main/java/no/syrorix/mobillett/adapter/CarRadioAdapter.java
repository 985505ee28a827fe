/*
 * Radio-style list of vehicles that holds one row index as selected. A click moves the selection
 * and refreshes the old and new rows, so each view redraws its checked state from the position and
 * selected index it is bound with. Callers read the choice through getSelected or the index
 * accessors.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import no.syrorix.mobillett.model.Vehicle;
import no.syrorix.mobillett.view.CarPlateRadioView;
import no.syrorix.mobillett.view.CarPlateRadioView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CarRadioAdapter extends RecyclerViewAdapterBase<Vehicle, CarPlateRadioView> {

    @RootContext
    protected Context context;
    private int selected;

    @Override
    protected CarPlateRadioView onCreateItemView(ViewGroup parent, int viewType) {
        return CarPlateRadioView_.build(context);
    }

    @Override
    public void onItemClick(int position, CarPlateRadioView view, Vehicle data) {
        super.onItemClick(position, view, data);
        int oldSelected = selected;
        selected = position;
        // Both rows are refreshed: the old one to clear its mark, the new one to show it.
        notifyItemChanged(oldSelected);
        notifyItemChanged(selected);

    }

    @Override
    public void onBindViewHolder(final ViewWrapper<Vehicle, CarPlateRadioView> viewHolder, int position, List<Object> payloads) {
        final CarPlateRadioView view = viewHolder.getView();
        final Vehicle data = items.get(position);
        view.bind(data, position, selected);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's current adapter position, so the click reports the right row
                // after items shift.
                onItemClick(viewHolder.getAdapterPosition(), view, data);
            }

        });
    }

    @Override
    public void clear() {
        selected = 0;
        super.clear();
    }

    public Vehicle getSelected() {
        Vehicle car = null;
        // Returns null instead of throwing when the index is past the items, for example an empty
        // list with selected at 0.
        try {
            car = items.get(selected);
        } catch (Exception e) {
        }

        return car;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void setSelectedIndex(int selected) {
        // With 3 items, 5 becomes 0, -2 is clamped to 0, and 1 stays 1.
        if (selected >= getItemCount()) {
            this.selected = 0;
        } else {
            this.selected = Math.max(Math.min(selected, getItemCount() - 1), 0);
        }
    }
}
