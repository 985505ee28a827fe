/*
 * Adds the activated ticket's id to the inherited error field.
 */
package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

/**
 * Response of activateTicket.
 */
public class ActivateTicketWrapper extends WrapperObject {

    @SerializedName("ticketId")
    public int activatedTicketId;
}
