package no.syrorix.mobillett.customviews.overlays.ticket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.InactiveTicketInterface;
import no.syrorix.mobillett.model.Ticket;

/**
 * Covers a ticket that is not activated yet, with a button to activate it. A ticket that lies on
 * another device is left to the UnownedTicketOverlay.
 */
public class InactiveTicketOverlay extends FrameLayout {

    private Button activateButton;

    public InactiveTicketOverlay(Context context) {
        this(context, null);
    }

    public InactiveTicketOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InactiveTicketOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.inactive_ticket_overlay, this, true);
        activateButton = (Button) findViewById(R.id.btn_activate_ticket);
        // Touches stop here, so the ticket below cannot be used while it is covered.
        setClickable(true);
        setVisibility(GONE);
    }

    public void bind(final Ticket ticket, final InactiveTicketInterface inactiveTicketInterface) {
        setVisibility(!ticket.isActivated() && !ticket.isOwnedByOtherDevice() ? VISIBLE : GONE);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inactiveTicketInterface != null) {
                    inactiveTicketInterface.onActivateTicketPressed(ticket);
                }
            }
        });
    }
}
