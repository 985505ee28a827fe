/*
 * Server configuration that Gson fills by JSON key and that can be passed around as Serializable.
 * It carries refill limits and amounts, payment channel codes, company and contact details, and
 * notification timings. Getters return the stored values, except that payment channel codes are
 * converted into PaymentEnum values and the e-mail loses its mailto prefix.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Config implements Serializable {
    @SerializedName( "versioncode")
    private int minVersionCode;

    @SerializedName("refill_max_amount")
    private int refillMaxAmount;

    @SerializedName("refill_min_amount")
    private int refillMinAmount;

    @SerializedName("refill_amounts")
    private int[] refillAmounts;

    /**
     * Raw integer channel codes as sent in JSON; getPaymentChannels maps them to PaymentEnum.
     */
    @SerializedName("paymentchannels")
    private int[] paymentchannels;
    
    @SerializedName("refill_urlv2")
    private String refillUrl;

    @SerializedName("recursetup_url")
    private String recursetupUrl;

    @SerializedName("company_orgnr")
    private String companyOrgnr;

    @SerializedName("company_name")
    private String companyName;

    /**
     * Like the other numeric fields, this stays 0 when the JSON lacks its key, and boolean fields
     * stay false.
     */
    @SerializedName("max_funds")
    private int maxFunds;

    @SerializedName("max_sms_amount")
    private int maxSmsAmount;


    @SerializedName("info_web_url")
    private String infoWebUrl;

    @SerializedName("info_fb_url")
    private String infoFacebookUrl;

    @SerializedName("info_email_url")
    private String infoEmail;

    @SerializedName("info_call_url")
    private String infoCallUrl;

    @SerializedName("enable_daypass_conversion")
    private boolean isDayPassConversionEnabled;


    @SerializedName("tckt_notify_min")
    private int mSingleTicketNotificationTime;


    @SerializedName("period_tckt_notify_min")
    private int mPeriodTicketNotificationTime;

    @SerializedName("period_notification_minimum")
    private int mPeriodNotificationMinimum;

    @SerializedName("zonename")
    private String zoneName;

    @SerializedName("show_info_overlay")
    private boolean isInfoOverlayToShow;

    public String getRefillUrl() {
        return refillUrl;
    }
    
    public String getRecurSetupUrl() {
        return recursetupUrl;
    }

    /**
     * Builds a new list on every call. Codes matching no constant are dropped rather than turned
     * into UNKNOWN, and a missing array makes fromIntegerList throw a NullPointerException.
     */
    public List<PaymentEnum> getPaymentChannels() {
        return PaymentEnum.fromIntegerList(paymentchannels);
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this config.
     */
    public int[] getRefillAmounts() {
        return refillAmounts;
    }

    public int getRefillMaxAmount() {
        return refillMaxAmount;
    }

    public int getRefillMinAmount() {
        return refillMinAmount;
    }

    public int getMaxFunds() {
        return maxFunds;
    }

    public int getMaxSmsAmount() {
        return maxSmsAmount;
    }

    public String getInfoWebUrl() {
        return infoWebUrl;
    }

    public String getInfoFacebookUrl() {
        return infoFacebookUrl;
    }

    public String getInfoEmail() {
        // Removes every occurrence of mailto:, so mailto:x yields x; a null value stays null.
        return infoEmail != null ? infoEmail.replace("mailto:", "") : null;
    }

    public String getInfoCallUrl() {
        return infoCallUrl;
    }

    public int getSingleTicketNotificationTime() {
        return mSingleTicketNotificationTime;
    }

    public int getPeriodTicketNotificationTime() {
        return mPeriodTicketNotificationTime;
    }

    public int getPeriodNotificationMinimum() {
        return mPeriodNotificationMinimum;
    }

    public boolean hasPaymentChannel(PaymentEnum paymentChannel) {
        // Rebuilds the whole channel list on each check before testing membership.
        return getPaymentChannels().contains(paymentChannel);
    }

}
