/*
 * Period-ticket version of the payment screen, working only on the first entry of ticketTypeList.
 * For company users, the background load fetches company period prices and writes the discounted
 * price back into that ticket type before the sum and price text are set. Binding then shows the
 * company option when allowed, the ticket details and the user's account funds.
 */
package no.syrorix.mobillett.activity.payment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.PaymentTicketType;
import no.syrorix.mobillett.model.wrapper.CompanyPeriodResponseWrapper;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.view.TransportPeriodTypeDetailsView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.period_payment_activity)
public class PeriodPaymentActivity extends PaymentActivity {
    protected String extraNameTitle = null;
    @ViewById(R.id.ttd_details_view)
    protected TransportPeriodTypeDetailsView transportPeriodTypeDetailsView;
    private PaymentTicketType ticketType;

    @AfterViews
    public void afterPeriodPaymentViews() {
        // The list needs at least one entry. This runs before onResume, so ticketType is already
        // set when the base class starts the background load.
        ticketType = ticketTypeList.get(0);

        // For a zone marked by isStorZoneArea, its name becomes the extra title shown in the
        // details view.
        if (zoneDataObject != null && zoneDataObject.isStorZoneArea()) {
            extraNameTitle = zoneDataObject.getStorZoneName();
        }
    }

    @Override
    public void onResume() {
        // The base onResume starts the background load; the details view and ticket type are then
        // bound with the current values.
        super.onResume();
        if (extraNameTitle != null) {
            transportPeriodTypeDetailsView.enableExtraInfo(extraNameTitle);
        }

        ticketTypeView.bind(ticketType);
    }

    @Override
    protected String getPurchaseItemsString(List<PaymentTicketType> ticketTypeWrappers) {
        String itemsTotal = "";
        for (int i = 0; i < ticketTypeWrappers.size(); i++) {
            PaymentTicketType item = ticketTypeWrappers.get(i);

            // Null items and items with a count of zero add no line.
            if (item != null && item.getCounter() > 0) {
                // The name is included only when the duration differs from it: with duration "30
                // days" and name "Month" the line shows "Month", and when they are equal it shows
                // an empty string.
                itemsTotal += String.format(
                        getResources().getString(R.string.msg_purchase_item_template),
                        item.getProductName() != null ? item.getProductName() : "",
                        item.getDuration() != null && !item.getDuration().equals(item.getName()) ? item.getName() : "",
                        FormatTools.monetary(item.getPrice())
                );
            }
        }
        return itemsTotal;
    }

    @Override
    protected ResumePaymentData getResumeData(ResumePaymentData resumePaymentData) throws RestServiceException {
        if (mobillettApplication.getCurrentUser().isCompanyUser()) { //Only check company registration and price if the user is company user
            // -1 is sent when there is no ticket type.
            int ticketTypeId = -1;
            if (ticketType != null) {
                ticketTypeId = ticketType.getTypeId();
            }

            CompanyPeriodResponseWrapper periodPrices = mobillettAPI.checkCompanyPeriodPrices(zoneDataObject, ticketTypeId);
            if (periodPrices != null) {
                // On a server error a toast is posted to the main thread and the ticket price
                // stays unchanged.
                if (periodPrices.error != null) {
                    // Called from a background thread, so post the toast to the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(PeriodPaymentActivity.this, getResources().getString(R.string.download_prices_error_message), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (periodPrices.ticketType != null) {
                    resumePaymentData.companyPeriodData = periodPrices;

                    // The discount is applied to the credit-card price for one: a price of 800
                    // with companyDiscount 25 gives 800 × 0.75 = 600.
                    resumePaymentData.companyPeriodData.ticketType.discountedPrice =
                            periodPrices.ticketType.getPriceForOne(PaymentEnum.CREDIT_CARD, zoneDataObject)
                                    * (1.0F - periodPrices.ticketType.companyDiscount / 100.0F);

                    // ticketType is the same object as the first list entry, so the discounted
                    // price also feeds the sum, priceString and the confirmation item line.
                    ticketType.setPrice(resumePaymentData.companyPeriodData.ticketType.discountedPrice);
                }
            }
        }
        resumePaymentData.cards = mobillettApplication.getCreditCards();

        //Setup data within resume data
        priceString = FormatTools.monetary(ticketType.getPrice());
        resumePaymentData.sum = ticketType.getPrice();
        resumePaymentData.priceText = "kr" + priceString;
        resumePaymentData.ticketTypeText = ticketType.getName();
        return resumePaymentData;
    }

    @Override
    protected void bind(ResumePaymentData data) {
        // The company option's visibility changes only when company price data was loaded.
        if (data.companyPeriodData != null) {
            paymentCompany.setVisibility(data.companyPeriodData.canBuyWithCompany
                    && paymentCompany.isPaymentMethodEnabled() ? View.VISIBLE : View.GONE);
        }
        transportPeriodTypeDetailsView.bind(data);
        // The account option shows the user's current funds formatted with a kr prefix.
        paymentAccountView.bind(R.drawable.ic_local_atm_black_24dp,
                getResources().getString(R.string.period_confirmation_mobilkonto),
                getResources().getString(R.string.period_confirmation_saldo) + " kr" + mobillettApplication.getCurrentUser().getFundsFormatted());
    }

}
