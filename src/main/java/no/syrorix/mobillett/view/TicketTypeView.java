/*
 * Shows a ticket or ticket type as a product name with a pictogram badge loaded by Picasso, and
 * opens the QR screen when the badge is tapped. Both bind overloads funnel into bindInternal, but
 * only the Ticket overload stores the ticket, which the click handler later needs.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.QrActivity_;
import no.syrorix.mobillett.model.PaymentTicketType;
import no.syrorix.mobillett.model.Ticket;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.ticket_type_view)
public class TicketTypeView extends RelativeLayout {

	@ViewById(R.id.ticket_type_badge)
	protected ImageView badge;
	
    @ViewById(R.id.ticket_type_name)
    protected TextView ticketTypeName;

	/**
	 * Set only by bind(Ticket). It stays null when only the PaymentTicketType overload has been
	 * used, so badge taps then do nothing.
	 */
	private Ticket ticket;
	
	public TicketTypeView(Context context) {
		super(context);
	}
	
	public TicketTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public void bind(Ticket ticket) {
        this.ticket = ticket;
        bindInternal(ticket.getProductName(), ticket.getPictogramUrl());
    }

    public void bind(PaymentTicketType ticketType)
    {
        bindInternal(ticketType.getProductName(), ticketType.getPictogramUrl());
    }

    private void bindInternal(String productName, String pictogramUrl){
        ticketTypeName.setText(productName);

        try {
            // An empty URL skips loading and leaves whatever image the badge already had. A null
            // URL throws here and is caught below.
            if(!pictogramUrl.isEmpty()) {
                Picasso.with(getContext()).load(pictogramUrl).into(badge);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Click(R.id.ticket_type_badge)
    protected void onTicketTypeClick() {
        //Only go to QR-code screen if ticket can be used on this device
        if (ticket != null && !ticket.isOwnedByOtherDevice()) {
            // Passes only the ticket id on to the QR screen, not the ticket object.
            QrActivity_.intent(getContext()).ticketId(ticket.getId()).start();
        }
    }
}
