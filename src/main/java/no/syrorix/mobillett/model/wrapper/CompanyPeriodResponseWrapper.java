package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

/**
 * Company price for one period ticket type, with the company discount.
 */
public class CompanyPeriodResponseWrapper extends WrapperObject {

    @SerializedName("tickettype")
    public CompanyTicketTypeWrapper ticketType;

    @SerializedName("canBuyWithCompany")
    public boolean canBuyWithCompany;
}
