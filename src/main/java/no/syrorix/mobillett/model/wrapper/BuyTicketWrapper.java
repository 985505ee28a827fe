package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import no.syrorix.mobillett.model.User;

/**
 * Response of a purchase. It succeeded when isSuccess is true and error is null.
 */
public class BuyTicketWrapper extends WrapperObject {

    @SerializedName("success")
    public boolean isSuccess;

    @SerializedName("user")
    public User user;

    /**
     * Id of the new ticket; -1 when there is none.
     */
    @SerializedName("ticketId")
    public int boughtTicketId = -1;
}
