/*
 * Fills a vertical block with the ticket's expiry text and zone name. The text is set once per
 * bind call and is not refreshed over time.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.utility.FormatTools;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.ticket_zone_view)
public class TicketZoneView extends LinearLayout {
   
    @ViewById(R.id.ticket_expiry)
    protected TextView expiry;
    @ViewById(R.id.ticket_zone_text)
    protected TextView zoneTextView;

	public TicketZoneView(Context context) {
		this(context, null);
	}

	public TicketZoneView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TicketZoneView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void bind(Ticket ticket) {     
        // Single tickets use the short valid-to text as it is. Every other category first passes
        // the valid-to date through FormatTools with the "/" and "." arguments, then puts it into
        // the same ticket_expires_period format string.
        if (ticket.getTicketType() == TicketTypeCategoryEnum.SINGLE) {
            expiry.setText(String.format(getResources().getString(R.string.ticket_expires_period), ticket.getValidToShort()));
        }else{
            expiry.setText(String.format(getResources().getString(R.string.ticket_expires_period), FormatTools.convertDateFromFormatToFormat(ticket.getValidToDate(), "/", ".")));
        }

        String zoneText = ticket.getZone();
        // An asterisk marks zones that carry a disclaimer. getDisclaimer must return non-null
        // here, because isEmpty is called on it directly.
        if(!ticket.getDisclaimer().isEmpty()){
            zoneText += "*";
        }
        zoneTextView.setText(zoneText);
	}
}
