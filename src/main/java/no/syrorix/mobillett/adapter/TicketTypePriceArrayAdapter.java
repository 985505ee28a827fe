package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.view.PeriodTicketItemView;
import no.syrorix.mobillett.view.PeriodTicketItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Ticket types (person categories) of one duration. chosenPosition is the checked row and starts
 * at the first.
 */
@EBean
public class TicketTypePriceArrayAdapter extends RecyclerViewAdapterBase<TicketType, PeriodTicketItemView> {

    @RootContext
    Context context;
    private int chosenPosition = 0;

    @Override
    protected PeriodTicketItemView onCreateItemView(ViewGroup parent, int viewType) {
        return PeriodTicketItemView_.build(context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<TicketType, PeriodTicketItemView> holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        holder.getView().setChosen(position == chosenPosition);
    }

    public void setChosenPosition(int position) {
        int oldPosition = chosenPosition;
        chosenPosition = position;
        // Both rows are refreshed so only one stays checked.
        notifyItemChanged(oldPosition);
        notifyItemChanged(chosenPosition);
    }

    /**
     * Null when the list is empty.
     */
    public TicketType getChosenTicketType() {
        return chosenPosition >= 0 && chosenPosition < items.size() ? items.get(chosenPosition) : null;
    }

    public String getChosenPersonCategory() {
        TicketType chosen = getChosenTicketType();
        return chosen != null ? chosen.getPersonCategory() : null;
    }

    /**
     * Chooses the first row of the given person category. Without such a row the choice is left
     * as it is.
     */
    public void setChosenPersonCategory(String personCategory) {
        if (personCategory == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (personCategory.equals(items.get(i).getPersonCategory())) {
                setChosenPosition(i);
                return;
            }
        }
    }

    /**
     * The price the chosen row shows, 0 when nothing is chosen.
     */
    public float getChosenTicketPrice() {
        TicketType chosen = getChosenTicketType();
        return chosen != null ? chosen.getPriceForOne(PaymentEnum.ACCOUNT, null) : 0F;
    }

    @Override
    public void clear() {
        super.clear();
        // The next list starts with its first row chosen.
        chosenPosition = 0;
    }
}
