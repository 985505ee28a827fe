/*
 * Mutable notification record holding a local database id, ticket id, title, message, delivery
 * timestamp and ticket type category, with m-prefixed getters and setters.
 */
package no.syrorix.mobillett.model;

/**
 * Class to hold data about a notification
 */
public class NotificationObject {
    private int mLocalDbId = -1; // Id stored in the local database
    /**
     * Starts at -1 until a ticket id is set.
     */
    private int mTicketId = -1;
    private String mTitle = ""; // Notification title
    private String mMessage = ""; // Notification message to display
    /**
     * Kept as a plain string; its format is whatever the setter receives.
     */
    private String mDeliveryTimestamp = "";
    /**
     * Starts at 0 until a category is assigned.
     */
    private int mTicketTypeCategoryId = 0;

    public int getmLocalDbId() {
        return mLocalDbId;
    }

    public void setmLocalDbId(int mLocalDbId) {
        this.mLocalDbId = mLocalDbId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmMessage() {
        return mMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getmDeliveryTimestamp() {
        return mDeliveryTimestamp;
    }

    public void setmDeliveryTimestamp(String deliveryTimestamp) {
        mDeliveryTimestamp = deliveryTimestamp;
    }

    public int getmTicketTypeCategoryId() {
        return mTicketTypeCategoryId;
    }

    public void setmTicketTypeCategoryId(int mTicketTypeCategoryId) {
        this.mTicketTypeCategoryId = mTicketTypeCategoryId;
    }

    public int getmTicketId() {
        return mTicketId;
    }

    public void setmTicketId(int mTicketId) {
        this.mTicketId = mTicketId;
    }

    @Override
    public String toString() {
        // For ticket 7 with timestamp T, title A, message B and category 2, this gives Ticket: 7)T
        // A B 2, with a closing parenthesis right after the id.
        return "Ticket: "+mTicketId+")"+mDeliveryTimestamp + " "+mTitle+ " "+mMessage + " "+mTicketTypeCategoryId;
    }
}
