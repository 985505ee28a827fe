/*
 * Pairs a ticket type with a zone distance and a chosen amount that starts at 0 and stays between
 * 0 and 9.
 */
package no.syrorix.mobillett.model;

public class TicketTypeSelection {
    private static final int MAXIMUM_SELECTION_COUNT = 9;
    private static final int MINIMUM_SELECTION_COUNT = 0;

    private TicketType ticketType;
    private int zoneDistance;
    private int amount;


    public TicketTypeSelection(TicketType ticketType, int zoneDistance) {
        this.ticketType = ticketType;
        this.zoneDistance = zoneDistance;
        this.amount = 0;
    }

    public TicketType getTicketType() {
        return ticketType;
    }

    public int getZoneDistance() {
        return zoneDistance;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Increments and then clamps, so at 9 the amount stays 9.
     */
    public void increase() {
        amount++;
        amount = Math.min(amount, MAXIMUM_SELECTION_COUNT);
    }

    /**
     * Decrements and then clamps, so at 0 the amount stays 0.
     */
    public void decrease() {
        amount--;
        amount = Math.max(amount, MINIMUM_SELECTION_COUNT);
    }

}
