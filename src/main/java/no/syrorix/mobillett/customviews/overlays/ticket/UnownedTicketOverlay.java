package no.syrorix.mobillett.customviews.overlays.ticket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.UnownedTicketInterface;
import no.syrorix.mobillett.model.Ticket;

/**
 * Covers a ticket that lies on another device, with a button to move it to this one. The number
 * of moves is shown when the ticket has a limit.
 */
public class UnownedTicketOverlay extends FrameLayout {

    private TextView movesView;
    private Button moveButton;

    public UnownedTicketOverlay(Context context) {
        this(context, null);
    }

    public UnownedTicketOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnownedTicketOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.unowned_ticket_overlay, this, true);
        movesView = (TextView) findViewById(R.id.tv_unowned_ticket_moves);
        moveButton = (Button) findViewById(R.id.btn_own_ticket);
        // Touches stop here, so the ticket below cannot be used while it is covered.
        setClickable(true);
        setVisibility(GONE);
    }

    public void bind(final Ticket ticket, final UnownedTicketInterface unownedTicketInterface) {
        setVisibility(ticket.isOwnedByOtherDevice() ? VISIBLE : GONE);
        if (ticket.getMaxNumberOfMoves() > 0) {
            movesView.setText(getResources().getString(R.string.unowned_ticket_moves, ticket.getNumberOfMovesDone(), ticket.getMaxNumberOfMoves()));
            movesView.setVisibility(VISIBLE);
        } else {
            movesView.setVisibility(GONE);
        }
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unownedTicketInterface != null) {
                    unownedTicketInterface.onOwnTicketPressed(ticket);
                }
            }
        });
    }
}
