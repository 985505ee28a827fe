/*
 * A padded, full-size panel that appears only for pending tickets and shows either a pending or a
 * failed message. bind resets the message, then picks visibility and text from the ticket's type
 * and status.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Ticket;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.ticket_pending_view)
public class TicketPendingView extends RelativeLayout {

    @ViewById(R.id.pending_message)
    protected TextView pendingMessage;

    /** Constructor */
    public TicketPendingView(Context context) {
        this(context, null);
    }

    /** Constructor */
    public TicketPendingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Constructor */
    public TicketPendingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The same pixel padding from a dimension resource is applied on all four sides.
        int padding = getResources().getDimensionPixelSize(R.dimen.ticket_pending_view_padding);
        setPadding(padding, padding, padding, padding);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    /** Fill with data */
    public void bind(Ticket ticket) {
        // Cleared first so a reused view does not keep an earlier message; for a non-pending
        // ticket the message stays empty and the view is hidden.
        pendingMessage.setText("");
        if (ticket.typeIs(Ticket.TYPE_PENDING)) {
            setVisibility(VISIBLE);
            // Within a pending-type ticket, any status other than pending is shown as failed.
            if (ticket.statusIs(Ticket.STATUS_PENDING)) {
                pendingMessage.setText(R.string.ticket_pending);
            } else {
                pendingMessage.setText(getResources().getString(R.string.ticket_failed));
            }
        } else {
            // Not a pending ticket, hide view
            setVisibility(GONE);
        }
    }
}
