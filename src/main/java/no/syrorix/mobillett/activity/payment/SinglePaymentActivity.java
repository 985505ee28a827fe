/*
 * Handles paying for single tickets. getResumeData asks the API for company single prices for the
 * first ticket type's category and applies each type's company discount. It then copies the
 * discounted prices onto the matching ticket types and builds the order lines and the total. bind
 * shows that data, or shows a toast and closes the screen when the price response has an error or
 * no ticket types.
 */
package no.syrorix.mobillett.activity.payment;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.PaymentTicketType;
import no.syrorix.mobillett.model.wrapper.CompanySingleResponseWrapper;
import no.syrorix.mobillett.model.wrapper.CompanyTicketTypeWrapper;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.view.TransportSingleTypeDetailsView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.single_payment_activity)
public class SinglePaymentActivity extends PaymentActivity {

    @ViewById(R.id.ttd_details_view)
    protected TransportSingleTypeDetailsView transportSingleTypeDetailsView;

    @Override
    public void onResume() {
        super.onResume();
        // Only the first ticket type is shown; a null or empty list leaves the view unbound.
        if (ticketTypeList != null) {
            if (ticketTypeList.size() > 0) {
                ticketTypeView.bind(ticketTypeList.get(0));
            }
        }
    }

    @Override
    protected ResumePaymentData getResumeData(ResumePaymentData cachedData) throws RestServiceException {
        // -1 is sent as the category when there are no ticket types.
        int categoryId = -1;
        if (ticketTypeList != null) {
            if (ticketTypeList.size() > 0) {
                categoryId = ticketTypeList.get(0).getCategoryId();
            }
        }

        CompanySingleResponseWrapper companySingleResponseWrapper = mobillettAPI.checkCompanySinglePrices(zoneDataObject, categoryId);
        if (companySingleResponseWrapper == null) {
            throw new RestServiceException(getString(R.string.unknown_error));
        }
        for (CompanyTicketTypeWrapper tt : companySingleResponseWrapper.ticketType) {
            // Defaults to ACCOUNT when the application or its prefs are missing.
            PaymentEnum paymentChannel = PaymentEnum.ACCOUNT;
            if (mobillettApplication != null) {
                if (mobillettApplication.getPrefs() != null) {
                    paymentChannel = mobillettApplication.getPrefs().getPaymentChannel();
                }
            }
            float price = tt.getPriceForOne(paymentChannel, zoneDataObject);
            // companyDiscount is a percentage; e.g. price 40 with discount 25 gives 40 * (1 -
            // 0.25) = 30, and dividing by 100f keeps the fraction.
            tt.discountedPrice = price * (1 - tt.companyDiscount / 100f);
        }
        cachedData.companySingleData = companySingleResponseWrapper;
        for (PaymentTicketType ptt : ticketTypeList) {
            CompanyTicketTypeWrapper ttw = getTicketWrapperByTypeId(cachedData.companySingleData.ticketType, ptt.getTypeId());
            // Ticket types with no matching type id in the response keep their earlier price.
            if (ttw != null) {
                ptt.setPrice(ttw.discountedPrice);
            }
        }
        cachedData.cards = mobillettApplication.getCreditCards();

        if (this.ticketTypeList != null) {
            float sum = 0;
            List<TransportSingleTypeDetailsView.OrderElementData> list = new ArrayList<>();
            for (int i = 0; i < this.ticketTypeList.size(); i++) {
                PaymentTicketType ptt = this.ticketTypeList.get(i);
                // Only entries with a positive count add to the sum; e.g. 2 tickets at 30 add 60
                // and a line whose label starts with "2 " and whose amount is 60.
                if (ptt != null && ptt.getCounter() > 0) {
                    sum += (ptt.getPrice() * ptt.getCounter());
                    list.add(new TransportSingleTypeDetailsView.OrderElementData(ptt.getCounter() + " " + ptt.getName(), FormatTools.monetary(ptt.getPrice() * ptt.getCounter())));
                }
            }
            cachedData.sum = sum;
            // priceString is kept in a field because bind rebuilds priceText from it.
            priceString = FormatTools.monetary(sum);
            cachedData.priceText = "kr" + priceString;
            cachedData.orderElements = list;
        }

        return cachedData;
    }

    @Override
    protected void bind(ResumePaymentData data) {
        CompanySingleResponseWrapper companySingleData = data.companySingleData;

        if (companySingleData != null) {
            // A response with an error or an empty ticket list shows a toast and finishes, but the
            // details view is still bound at the end of the method.
            if (companySingleData.error == null && companySingleData.ticketType.size() != 0) {
                // The discount shown comes from the first ticket type only.
                transportSingleTypeDetailsView.enableCompanyDiscount(companySingleData.ticketType.get(0).companyDiscount);
                data.priceText = "kr" + priceString;
                paymentCompany.setVisibility(data.companySingleData.canBuyWithCompany ? View.VISIBLE : View.GONE);
            } else {
                Toast.makeText(this, getResources().getString(R.string.download_prices_error_message), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        transportSingleTypeDetailsView.bind(data);
    }

    /**
     * Builds one formatted line per ticket type with a positive count.
     */
    @Override
    protected String getPurchaseItemsString(List<PaymentTicketType> purchaseItems) {

        String itemsText = "";
        for (int i = 0; i < purchaseItems.size(); i++) {
            PaymentTicketType item = purchaseItems.get(i);
            if (item != null && item.getCounter() > 0) {
                // Unlike the order lines in getResumeData, this shows the unit price, not the
                // price multiplied by the count.
                itemsText += String.format(getResources().getString(R.string.msg_purchase_item_template), item.getCounter() + "", item.getName(), FormatTools.monetary(item.getPrice()));
            }
        }

        return itemsText;
    }

    /**
     * Linear search that returns the first wrapper with the given type id, or null for a null list
     * or no match.
     */
    private CompanyTicketTypeWrapper getTicketWrapperByTypeId(List<CompanyTicketTypeWrapper> list, int typeId) {
        if (list != null) {
            Iterator<CompanyTicketTypeWrapper> iterator = list.iterator();
            while (iterator.hasNext()) {
                CompanyTicketTypeWrapper wrapper = iterator.next();
                if (wrapper.getTypeId() == typeId) {
                    return wrapper;
                }
            }
        }
        return null;
    }
}
