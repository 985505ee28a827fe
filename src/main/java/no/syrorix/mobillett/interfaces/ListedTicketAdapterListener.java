package no.syrorix.mobillett.interfaces;

import no.syrorix.mobillett.model.TicketType;

/**
 * Called when a ticket type is chosen in a ticket type list, with its position in the list.
 */
public interface ListedTicketAdapterListener {

    void onListedTicketTypeChosen(TicketType ticketType, int position);
}
