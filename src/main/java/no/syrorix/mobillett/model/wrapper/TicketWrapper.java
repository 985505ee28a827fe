package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.syrorix.mobillett.model.Ticket;

/**
 * Response with the user's tickets. The list holds all of them, not only the changed ones.
 */
public class TicketWrapper extends WrapperObject {

    @SerializedName("tickets")
    public List<Ticket> ticketList;
}
