/*
 * Gson-mapped sub-user identified by a mobile number and country code, with a status string from
 * the server. The status is turned into a numeric type or a localized label, and the number is
 * either formatted for display or joined with the country code.
 */
package no.syrorix.mobillett.model;

import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.utility.FormatTools;

/**
 * A sub-user identified by mobile number, with its status.
 */
public class SubUser implements Serializable {
    /**
     * These are the values returned by getStatusType.
     */
    public static final int TYPE_ACCEPTED = 1;
    public static final int TYPE_REJECTED = 2;
    public static final int TYPE_TIMEDOUT = 3;
    public static final int TYPE_PENDING = 4;

    @SerializedName("status")
    private String status;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("mobile_cc")
    private String mobileCC;

    @SerializedName("user_id")
    private int userId;

    public int getUserId() {
        return userId;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusType() {
        // A null status makes the switch throw a NullPointerException. PENDING and any
        // unrecognized value, including DECLINED, map to TYPE_PENDING.
        switch (status) {
            case "ACCEPTED": {
                return TYPE_ACCEPTED;
            }
            case "REJECTED": {
                return TYPE_REJECTED;
            }
            case "TIMEDOUT": {
                return TYPE_TIMEDOUT;
            }
            default: {
                return TYPE_PENDING;
            }
        }
    }

    public String getMobileCC() {
        return mobileCC;
    }

    public String getFormattedMobile() {
        return FormatTools.formattedMobileNumber(getMobile());
    }

    public String getFullNumber() {
        // Trims the code and removes every space from the number, so " 47 " and "123 45 678" give
        // 4712345678; a null part throws a NullPointerException.
        return getMobileCC().trim() + getMobile().replace(" ", "").trim();
    }

    public String getFormattedStatus(Resources resources) {
        String subUserStatus = getStatus();

        // REJECTED and DECLINED get the rejected text; TIMEDOUT and unknown statuses the timed-out
        // text.
        switch (subUserStatus) {
            case "PENDING": {
                return resources.getString(R.string.subuser_pending);
            }
            case "ACCEPTED": {
                return resources.getString(R.string.subuser_accepted);
            }
            case "REJECTED":
            case "DECLINED": {
                return resources.getString(R.string.subuser_rejected);
            }
            default: {
                return resources.getString(R.string.subuser_timedout);
            }
        }
    }

    @Override
    public String toString() {
        // Gives the full number followed by the raw status, for example 4712345678 PENDING.
        return getFullNumber() + " " + getStatus();
    }
}
