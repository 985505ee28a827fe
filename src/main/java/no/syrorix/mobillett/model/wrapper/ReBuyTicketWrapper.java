package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import no.syrorix.mobillett.model.Ticket;

/**
 * Response of reBuyTicket: the purchase result plus the whole updated ticket list.
 */
public class ReBuyTicketWrapper extends BuyTicketWrapper {

    @SerializedName("tickets")
    public List<Ticket> ticketList;
}
