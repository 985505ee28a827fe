package no.syrorix.mobillett.model;

import java.util.ArrayList;

/**
 * The ticket types that share one duration, e.g. all "30 dager" types. The key is the duration
 * string of the types ("duration-string"), written as a number, a space and a label.
 */
public class PeriodTicketTypeArray extends ArrayList<TicketType> {

    private String mTicketPeriodKey;
    private int mTicketMinutesDuration;

    public String getmTicketPeriodKey() {
        return mTicketPeriodKey;
    }

    public void setmTicketPeriodKey(String mTicketPeriodKey) {
        this.mTicketPeriodKey = mTicketPeriodKey;
    }

    public int getmTicketMinutesDuration() {
        return mTicketMinutesDuration;
    }

    public void setmTicketMinutesDuration(int mTicketMinutesDuration) {
        this.mTicketMinutesDuration = mTicketMinutesDuration;
    }

    /**
     * The number part of the key: "30 dager" gives "30". A key without a space is returned whole.
     */
    public String getNumberPeriodKey() {
        String key = mTicketPeriodKey.trim();
        int space = key.indexOf(' ');
        return space == -1 ? key : key.substring(0, space);
    }

    /**
     * The label part of the key: "30 dager" gives "dager". A key without a space gives "".
     */
    public String getTextPeriodKey() {
        String key = mTicketPeriodKey.trim();
        int space = key.indexOf(' ');
        return space == -1 ? "" : key.substring(space + 1).trim();
    }
}
