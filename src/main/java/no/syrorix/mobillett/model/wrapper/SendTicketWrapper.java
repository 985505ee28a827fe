/*
 * An immutable value set once through the constructor and then only read through getters.
 */
package no.syrorix.mobillett.model.wrapper;

/**
 * The receiver and the ticket of a send-ticket request.
 */
public class SendTicketWrapper {

    private final String userToCountryCode;
    private final String userToMobileNumber;
    private final int ticketId;

    /**
     * The arguments are stored as given, without any checks.
     */
    public SendTicketWrapper(String countryCode, String phoneNumber, int ticketId) {
        this.userToCountryCode = countryCode;
        this.userToMobileNumber = phoneNumber;
        this.ticketId = ticketId;
    }

    public String getUserToCountryCode() {
        return userToCountryCode;
    }

    public String getUserToMobileNumber() {
        return userToMobileNumber;
    }

    public int getTicketId() {
        return ticketId;
    }
}
