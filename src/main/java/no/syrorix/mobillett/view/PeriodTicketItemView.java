/*
 * List row for a period ticket type, showing a name, a price and a selection radio button, filled
 * by the ViewWrapper.Binder bind method. The name is the person category for most tickets and the
 * ticket name for special tickets. The price is the account-channel price, using the zone "1"
 * entry when there is one.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.utility.FormatTools;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.automat_period_list_item)
public class PeriodTicketItemView extends RelativeLayout implements ViewWrapper.Binder<TicketType> {

    @ViewById(R.id.tv_ticket_type_name)
    protected TextView ticketTypeName;

    @ViewById(R.id.tv_ticket_type_price)
    protected TextView ticketTypePrice;

    @ViewById(R.id.rb_ticket_select)
    protected RadioButton selectTicketButton;

    public PeriodTicketItemView(Context context) {
        super(context);

    }

    public PeriodTicketItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setChosen and setCheckbox both set the radio button, and both need the views to be bound
     * first.
     */
    public void setChosen(boolean chosen) {
        selectTicketButton.setChecked(chosen);
    }

    public void setCheckbox(boolean checkbox) {
        selectTicketButton.setChecked(checkbox);
    }

    @Override
    public void bind(TicketType ticketType) {
        if (ticketType.getTicketCategoryEnum() != TicketTypeCategoryEnum.SPECIAL_TICKET) {
            ticketTypeName.setText(ticketType.getPersonCategory());
        } else {
            ticketTypeName.setText(ticketType.getName());
        }

        // A value of -1 means no price: if the zone "1" lookup gives -1, the channel price is
        // used, and if that is also -1 the row shows "kr0,00". Otherwise FormatTools.monetary
        // formats the value, placed right after "kr" with no space.
        float price = ticketType.getPriceForChannelAndZoneNumber("1", PaymentEnum.ACCOUNT);
        if (price == -1) {
            price = ticketType.getPriceForChannel(PaymentEnum.ACCOUNT);

        }
        ticketTypePrice.setText("kr" + (price != -1f ? FormatTools.monetary(price) : "0,00"));
    }

}
