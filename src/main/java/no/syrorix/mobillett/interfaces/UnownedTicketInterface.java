package no.syrorix.mobillett.interfaces;

import no.syrorix.mobillett.model.Ticket;

/**
 * Called when the user asks to move a ticket owned by another device to this one.
 */
public interface UnownedTicketInterface {

    void onOwnTicketPressed(Ticket ticket);
}
