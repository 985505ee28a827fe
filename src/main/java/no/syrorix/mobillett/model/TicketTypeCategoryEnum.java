/*
 * Lists ticket categories, each with a lowercase text key returned by toString and the integer id
 * carried in the JSON category fields. fromInteger maps an id back to a constant, and
 * isSinglePurchaseTicket splits the constants into two groups.
 */
package no.syrorix.mobillett.model;

public enum TicketTypeCategoryEnum {
    UNKNOWN         ("unknown", -1),
    SINGLE          ("single", 1),
    PERIOD          ("period", 2),
    PERIOD_YOUTH    ("period_youth", 3),
    NIGHT           ("night", 4),
    PERIOD_HOURS    ("period_hours", 5),
    COMBI_TICKET    ("combi_pass", 8),
    ZONE_PERIOD     ("zone_period", 9),
    BOAT_FERRY_PERIOD ("boat_ferry_period", 10),
    BOAT_FERRY_SINGLE ("boat_ferry_single", 11),
    STUDENT_PERIOD  ("student_period", 12),
    YOUTH_IN_PERIOD ("youth_in_period", 13),
    SIMPLE_ZONE_PERIOD ("simple_zone", 14),
    SPECIAL_TICKET  ("special_ticket", 15),
    PARK_AND_RIDE   ("park_and_ride", 99);

    private final String stringValue;
    private final int intValue;

    TicketTypeCategoryEnum(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    public int toInt() {
        return intValue;
    }

    /**
     * Scans all constants in order. An id with no constant, such as 6 or 7, gives UNKNOWN, as does
     * -1 itself.
     */
    public static TicketTypeCategoryEnum fromInteger(int id) {
        for (TicketTypeCategoryEnum category : TicketTypeCategoryEnum.values()) {
            if (category.intValue == id) {
                return category;
            }
        }
        return UNKNOWN;
    }

    /**
     * Returns true for the period, night, combi and special categories, and false for UNKNOWN,
     * SINGLE, BOAT_FERRY_SINGLE and PARK_AND_RIDE; the false initial value covers any constant
     * without a case.
     */
    public static boolean isSinglePurchaseTicket(TicketTypeCategoryEnum tce) {
        boolean sTicket = false;
        switch (tce) {
            case PERIOD          :
            case PERIOD_YOUTH    :
            case PERIOD_HOURS    :
            case COMBI_TICKET    :
            case ZONE_PERIOD     :
            case BOAT_FERRY_PERIOD:
            case NIGHT           :
            case STUDENT_PERIOD  :
            case YOUTH_IN_PERIOD :
            case SIMPLE_ZONE_PERIOD :
            case SPECIAL_TICKET   :
                sTicket = true;
                break;
            case UNKNOWN         :
            case SINGLE          :
            case BOAT_FERRY_SINGLE:
            case PARK_AND_RIDE   :
                sTicket = false;
                break;
        }
        return sTicket;
    }
}
