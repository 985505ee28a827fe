package no.syrorix.mobillett.interfaces;

import no.syrorix.mobillett.model.Ticket;

/**
 * Called when the user asks to activate a ticket that is not active yet.
 */
public interface InactiveTicketInterface {

    void onActivateTicketPressed(Ticket ticket);
}
