package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A ticket zone offered by name in the simple zone list.
 */
public class TicketZoneSimple implements Serializable {
    private final static long serialVersionUID = 1L;

    @SerializedName("ticketZoneId")
    private int ticketZoneId;

    @SerializedName("name")
    private String name;

    public int getTicketZoneId() {
        return ticketZoneId;
    }

    public String getName() {
        return name;
    }
}
