/*
 * Shared request codes for starting screens for a result and matching the replies that come back.
 */
package no.syrorix.mobillett.activity;

public class ActivityRequestCodes {

    public static final int REFILL_ACTIVITY_CODE = 1;
    public static final int REFILL_RECURRING_CODE = 2;
    public static final int ACCEPT_TERMS_AND_CONDITIONS = 10;


}
