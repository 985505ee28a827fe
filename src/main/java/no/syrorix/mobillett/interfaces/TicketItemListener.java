/*
 * Callbacks through which a ticket item reports a finished activation or move process and asks for
 * its adapter to be refreshed.
 */
package no.syrorix.mobillett.interfaces;

import no.syrorix.mobillett.model.wrapper.ActivateTicketWrapper;
import no.syrorix.mobillett.model.wrapper.WrapperObject;

public interface TicketItemListener {

    public void onActivateTicketProcessFinished(ActivateTicketWrapper activateTicketWrapper);

    public void onUpdateTicketAdapterRequest();

    public void onMoveTicketProcessFinished(WrapperObject ticketWrapper, int index);

}
