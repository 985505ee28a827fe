/*
 * Holds one purchased ticket as Gson fills it from JSON, and turns raw fields into display values:
 * money strings through FormatTools, a VAT percentage, a control colour, a QR bitmap, and
 * empty-string defaults for optional texts. Remaining validity is computed live on each call. The
 * seconds-left counts describe the moment of the last ticket fetch, and the seconds elapsed since
 * MobillettApplication.lastTicketFetchTimestamp are subtracted from them, so that shared timestamp
 * must be set whenever tickets are fetched. A local attempts counter sits beside the JSON fields
 * and has no @SerializedName.
 */
package no.syrorix.mobillett.model;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.MobillettApplication;

/**
 * Describes a Ticket.
 *
 */
public class Ticket implements Serializable {
    public static final String EXTRA_TICKET_ID = "no.syrorix.mobillett.model.Ticket.extra.TICKET_ID";

    /**
     * typeIs compares against these values with an exact, case-sensitive match.
     */
    public static final String TYPE_PENDING = "pending";
    public static final String TYPE_NORMAL = "normal";

    /**
     * statusIs compares against these values with an exact, case-sensitive match.
     */
    public static final String STATUS_COMPLETED = "COMPLETED";
    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_FAILED = "FAILED";

    /**
     * Equals the default of the int id field, so getId returns this value for a ticket built by a
     * constructor or parsed from JSON without an id.
     */
    public static final int LACK_OF_ID = 0;

    // from JSON:

    @SerializedName("id")
    private int id;

    @SerializedName("purchasetimestamp")
    private String purchaseTimestamp;

    @SerializedName("serial")
    private String serial;

    @SerializedName("companyName")
    private String companyName;

    @SerializedName("companyOrgNr")
    private String companyOrgNr;

    @SerializedName("validTo")
    private String validTo;

    @SerializedName("validToDate")
    private String validToDate;

    @SerializedName("validToShort")
    private String validToShort;

    @SerializedName("controlcode")
    private String controlCode;

    /**
     * Defaults to three zeros, which getControlColor turns into opaque black. Gson replaces the
     * array with the JSON one, and getControlColor reads its indexes 0 to 2 as red, green and
     * blue.
     */
    @SerializedName("controlcode_color")
    private int[] controlColor = new int[3];

    @SerializedName("purchasetime")
    private String purchaseTime;

    @SerializedName("type")
    private String type;

    @SerializedName("status")
    private String status;

    @SerializedName("amount")
    private float amount;

    @SerializedName("mva_percentage")
    private float vatPercentage;

    @SerializedName("mva_base")
    private float vatBase;

    @SerializedName("mva")
    private float vat;

    /**
     * Treated as seconds of validity at purchase; getSecondsPassed subtracts the live seconds left
     * from it.
     */
    @SerializedName("timeLeftWhenPurchased")
    private int timeLeftWhenPurchased;

    /**
     * Seconds of validity remaining at the last fetch; the live countdown in getSecondsLeft starts
     * from this value.
     */
    @SerializedName("timeLeftWhenLoaded")
    private int timeLeftWhenLoaded;

    /**
     * Seconds until validity starts, as of the last fetch; getSecondsLeftToStart counts this down
     * and stops at zero.
     */
    @SerializedName("timeLeftToStartWhenLoaded")
    private int timeLeftToStartWhenLoaded;

    @SerializedName("paymentchannel")
    private int paymentChannel;

    @SerializedName("card")
    private String creditCardMask;

    @SerializedName("zone")
    private String zone;

    // from JSON?:

    @SerializedName("elements")
    private List<TicketElement> elements;

    @SerializedName("qrcode")
    private QrCode qrCode;

    @SerializedName("activated")
    private boolean isActivated;

    @SerializedName("ticketBelongsOnAnotherDevice")
    private boolean isOwnedByOtherDevice;

    @SerializedName("ticketTypeId")
    private int ticketTypeId;

    @SerializedName("tickettypeCategoryId")
    private int ticketTypeCategoryId;

    @SerializedName("disclaimer")
    private String disclaimer;

    @SerializedName("number_of_moves")
    private int numberOfMovesDone;

    @SerializedName("maximum_number_of_moves")
    private int maxNumberOfMoves;

    @SerializedName("ticketUserName")
    private String ticketUserName;

    /**
     * Stored as text; isRefunded treats only the exact string YES as refunded.
     */
    @SerializedName("refunded")
    private String refunded;

    @SerializedName("numberOfZones")
    private int zoneDistanceNumber;

    /**
     * The zone and stop ids stay 0 when the JSON lacks them.
     */
    @SerializedName("fromZoneId")
    private int zoneFromid = 0;

    @SerializedName("toZoneId")
    private int zoneToId = 0;

    @SerializedName("fromStopId")
    private int zoneStopFromId = 0;

    @SerializedName("toStopId")
    private int zoneStopToId = 0;

    @SerializedName("productName")
    private String productName;

    /**
     * Stays an empty string when the JSON has no duration key.
     */
    @SerializedName("duration")
    private String mDuration = "";

    @SerializedName("duration_minutes")
    private int durationMinutes;

    @SerializedName("security_animation")
    private String mSecurityAnimationCode;

    @SerializedName("ticket_pictogram_url")
    private String pictogramUrl;

    @SerializedName("canBeMoved")
    private boolean isPossibilityToMove;

    @SerializedName("canBeSent")
    private boolean canBeSent;

    @SerializedName("discountPercentage")
    private int mDiscountPercentage;

    @SerializedName("transportmeans_id")
    private int mTransportMeansID;

    @SerializedName("timeLeftToStartText")
    private String timeLeftToStartText;

    @SerializedName("paymentMethod")
    private String mPaymentMethod;

    @SerializedName("canRebuy")
    public boolean canRebuy;

    @SerializedName("ticket_city_id")
    private int ticketCityId;

    @SerializedName("ticket_city_name")
    private String ticketCityName;

    // internal, not GSON:
    private int attempts = 0;


    /**
     * Gson uses this constructor, so the field initializers above apply to parsed tickets.
     */
    public Ticket() {}

    /**
     * Builds a ticket locally from a subset of fields. Every other field keeps its default: lists,
     * codes and texts stay null, the duration stays empty, and ids stay 0.
     */
    public Ticket(String serial, String companyName, String companyOrgNr, String validTo, String purchaseTime,
            float amount, int timeLeftWhenPurchased, int timeLeftWhenLoaded, String type, String status,
            int paymentChannel) {
        this.serial = serial;
        this.companyName = companyName;
        this.companyOrgNr = companyOrgNr;
        this.validTo = validTo;
        this.purchaseTime = purchaseTime;
        this.amount = amount;
        this.timeLeftWhenPurchased = timeLeftWhenPurchased;
        this.timeLeftWhenLoaded = timeLeftWhenLoaded;
        this.type = type;
        this.status = status;
        this.paymentChannel = paymentChannel;
    }

    public int getId() {
        return id;
    }

    public String getSerial() { return serial; }

    public String getCompanyOrgNr() { return companyOrgNr; }

    public String getValidToDate() {
        return validToDate;
    }

    public String getValidToShort() {
        return validToShort;
    }

    public String getControlCode() {
        return controlCode;
    }

    public String getAmountFormatted() {
        return FormatTools.monetary(amount);
    }

    public String getVatAmountFormatted() {
        return FormatTools.monetary(vat);
    }

    public String getVatBaseFormatted() {
        return FormatTools.monetary(vatBase);
    }

    /**
     * Scales the fraction to a percent and formats it in the default locale, with up to two
     * decimals and none when whole. For example, 0.25 gives "25 %", and 0.125 gives "12.5 %" in a
     * locale that uses a decimal point.
     */
    public String getVatPercentageFormatted() {
        float percentage = vatPercentage * 100;
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(0);
        return numberFormat.format(percentage) + " %";
    }

    public int getTimeLeftWhenLoaded() {
        return timeLeftWhenLoaded;
    }

    public int getSecondsLeftWhenPurchased() {
        return timeLeftWhenPurchased;
    }

    public String getPurchasedTime() { return purchaseTime; }

    /**
     * Returns a fresh empty list when the JSON had no elements, so anything added to that list is
     * not kept on the ticket.
     */
    public List<TicketElement> getElements() {
        return elements == null ? new ArrayList<TicketElement>() : elements;
    }

    /**
     * Returns null when the JSON carried no qrcode object.
     */
    public Bitmap getQrCode() {
        return qrCode != null ? qrCode.getQrBitmap() : null;
    }

    public String getType() {
        return type;
    }

    public String getZone() {
        return zone;
    }

    /**
     * Local retry count; it starts at 0, only updateAttempts raises it, and nothing here caps it.
     */
    public int attempts() {
        return attempts;
    }

    public void updateAttempts() {
        attempts++;
    }

    public int getPaymentChannel() {
        return paymentChannel;
    }

    @Override
    public String toString() {
        return "Status: " + status + " Type: " + type + " Purchasetime: " + purchaseTime;
    }

    /**
     * Calls equals on this ticket's own type, so type must be set; a null argument yields false.
     */
    public boolean typeIs(String type) {
        return this.type.equals(type);
    }

    /**
     * Calls equals on this ticket's own status, so status must be set; a null argument yields
     * false.
     */
    public boolean statusIs(String status) {
        return this.status.equals(status);
    }

    /**
     * Reads the first three entries as red, green and blue with alpha fixed at 255, so the array
     * needs at least three entries. For example, [255, 0, 0] gives opaque red.
     */
    public int getControlColor() {
        int r=controlColor[0],g=controlColor[1],b=controlColor[2];
        return Color.argb(255,r,g,b);
    }

    public boolean isActivated() {
        return isActivated;
    }

    public boolean isOwnedByOtherDevice() {
        return isOwnedByOtherDevice;
    }

    public int getTicketTypeId() {
        return ticketTypeId;
    }

    public int getTicketTypeCategoryId() {
        return ticketTypeCategoryId;
    }

    public String getDisclaimer() {
        return disclaimer == null ? "" : disclaimer;
    }

    public int getNumberOfMovesDone() {
        return numberOfMovesDone;
    }

    public int getMaxNumberOfMoves() {
        return maxNumberOfMoves;
    }

    /**
     * Converts the seconds left at the last fetch to whole minutes and rounds down to a multiple
     * of 15. For example, 3725 seconds is 62 minutes, 62 % 15 is 2, and the result is 60. Time
     * passed since the fetch is not subtracted.
     */
    public int getTimeLeftInHalfQuartersOfHours() {
        int tLeft = getTimeLeftWhenLoaded();
        int minutes = tLeft / 60;
        int extraminutes = minutes % 15;
        return minutes - extraminutes;
    }

    /**
     * The check is null-safe and case-sensitive, so only YES counts.
     */
    public boolean isRefunded() {
        return "YES".equals(refunded);
    }

    public int getZoneDistanceNumber() {
        return zoneDistanceNumber;
    }

    public int getZoneFromId() {
        return zoneFromid;
    }

    public int getZoneToId() {
        return zoneToId;
    }

    public int getZoneStopFromId() {
        return zoneStopFromId;
    }

    public int getZoneStopToId() {
        return zoneStopToId;
    }

    public String getProductName() {
        return productName == null ? "" : productName;
    }

    public String getDuration() {
        return mDuration == null ? "" : mDuration;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public String getSecurityAnimationCode() {
        return mSecurityAnimationCode;
    }

    public boolean isSendable() {
        return canBeSent;
    }

    public String getPaymentMethod() {
        return mPaymentMethod;
    }

    public int getSecondsLeftToStartWhenLoaded() {
       return timeLeftToStartWhenLoaded;
    }

    /**
     * Counts down from the value at the last fetch and clamps at 0. With 120 seconds at load, 90
     * seconds later gives 30, and 200 seconds later gives 0.
     */
    public int getSecondsLeftToStart() {
        return Math.max(0, getSecondsLeftToStartWhenLoaded() - getSecondsSinceTicketLoad());
    }

    /**
     * Not clamped, so the result goes negative once the ticket has expired. With 600 seconds at
     * load, 90 seconds later gives 510.
     */
    public int getSecondsLeft() {
        return getTimeLeftWhenLoaded() - getSecondsSinceTicketLoad();
    }

    /**
     * Time used since purchase: 3600 seconds at purchase with 510 left gives 3090.
     */
    public int getSecondsPassed() {
        return getSecondsLeftWhenPurchased() - getSecondsLeft();
    }

    /**
     * Seconds elapsed since the tickets were last fetched.
     */
    private int getSecondsSinceTicketLoad() {
        // One application-wide timestamp serves every ticket, so all tickets count down from the
        // same fetch; integer division truncates to whole seconds.
        return (int)((System.currentTimeMillis() - MobillettApplication.lastTicketFetchTimestamp) / 1000);
    }

    public int getDiscountPercentage() {
        return mDiscountPercentage;
    }

    /**
     * Maps the category id through fromInteger, so an id the enum does not list gives UNKNOWN.
     */
    public TicketTypeCategoryEnum getTicketType() {
        return TicketTypeCategoryEnum.fromInteger(getTicketTypeCategoryId());
    }

    public String getTimeLeftToStartText() {
        return timeLeftToStartText == null ? "" : timeLeftToStartText;
    }

    /**
     * URL to the pictogram used for this Ticket.
     */
    public String getPictogramUrl() {
        return pictogramUrl == null ? "" : pictogramUrl;
    }

    public boolean isReBuyable() {
        return canRebuy;
    }

}
