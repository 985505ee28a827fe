package no.syrorix.mobillett.model.wrapper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Company prices for single tickets: one entry per ticket type, with the company discount.
 */
public class CompanySingleResponseWrapper extends WrapperObject {

    @SerializedName("tickettypes")
    public List<CompanyTicketTypeWrapper> ticketType;

    @SerializedName("canBuyWithCompany")
    public boolean canBuyWithCompany;
}
