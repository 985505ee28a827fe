package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The price of one ticket for each payment channel. A channel whose key is missing in the JSON
 * keeps -1, meaning "no price for this channel" (TicketType tells that apart from a price of 0).
 */
public class PriceItem implements Serializable {
    private final static long serialVersionUID = 1L;

    @SerializedName("sms")
    private float smsPrice = -1;

    @SerializedName("account")
    private float accountPrice = -1;

    @SerializedName("creditcard")
    private float creditCardPrice = -1;

    @SerializedName("company")
    private float companyPrice = -1;

    @SerializedName("mobilepay")
    private float mobilePayPrice = -1;

    /**
     * -1 for a channel without a price, and for UNKNOWN and NOTSET.
     */
    public float getPriceForChannel(PaymentEnum paymentChannel) {
        switch (paymentChannel) {
            case SMS:
                return smsPrice;
            case ACCOUNT:
                return accountPrice;
            case CREDIT_CARD:
                return creditCardPrice;
            case COMPANY:
                return companyPrice;
            case MOBILE_PAY:
                return mobilePayPrice;
            default:
                return -1;
        }
    }
}
