package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import no.syrorix.mobillett.model.TicketType;

/**
 * A ticket type as priced for a company user: the ordinary ticket type plus the company discount.
 */
public class CompanyTicketTypeWrapper extends TicketType {

    /**
     * Discount in percent, e.g. 25.
     */
    @SerializedName("companyDiscount")
    public int companyDiscount;

    /**
     * Price of one ticket after the discount; computed on the device, not part of the JSON.
     */
    public transient float discountedPrice;
}
