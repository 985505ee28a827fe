/*
 * Shows a list of ticket types for a fixed-price purchase in which exactly one chosen ticket
 * drives the buy button. Once views are bound, init fills a ListedTicketsAdapter with getTypes()
 * and applies the current choice. Each choice rebinds the button price and rechecks the ticket's
 * time window, which shows or hides the button. Purchasing requires a logged-in user: company
 * users go to a period payment screen, and others use the parent purchase flow with a single
 * ticket.
 */
package no.syrorix.mobillett.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.payment.PaymentActivity;
import no.syrorix.mobillett.activity.payment.PeriodPaymentActivity_;
import no.syrorix.mobillett.adapter.ListedTicketsAdapter;
import no.syrorix.mobillett.interfaces.ListedTicketAdapterListener;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.PaymentTicketType;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.view.BuyButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.automat_listed_ticket_layout)
public abstract class AutomatListedTicketsFragment extends AutomatPurchaseFragment implements ListedTicketAdapterListener {

    @ViewById(R.id.night_price_list_layout)
    protected ListView ticketList;
    protected ListedTicketsAdapter ticketAdapter;
    @ViewById(R.id.buy_button)
    protected BuyButton buyButton;
    @ViewById(R.id.night_disabled_ticket_text_view)
    protected TextView disabledView;
    
    @AfterViews
    protected void init() {
        // The fragment is passed as listener, so choices in the list call back into
        // onListedTicketTypeChosen.
        ticketAdapter = new ListedTicketsAdapter(getActivity(), this);
        ticketAdapter.addAll(getTypes());
        ticketList.setAdapter(ticketAdapter);
        // Applies the adapter's current choice right away, so the button price and time window are
        // correct before any tap.
        onListedTicketTypeChosen(ticketAdapter.getChosenTicket(), 0);
    }
    
    /**
     * The buy button is usable only inside the chosen ticket's HH:MM availability window;
     * otherwise the window is shown. The exact start and end minutes count as outside. A window
     * whose start is after its end passes midnight: 23:00 to 04:00 holds 23:10 and 01:30.
     */
    protected void setTicketTimeRestrictions() {
        TicketType ticketType = ticketAdapter.getChosenTicket();
        if (ticketType != null) {
            Calendar from = FormatTools.timeStringHHMMtoDate(ticketType.getAvailableFromTime());
            Calendar to = FormatTools.timeStringHHMMtoDate(ticketType.getAvailableToTime());
            Calendar current = Calendar.getInstance();
            // Times become minutes since midnight: 23:00 gives 1380 and 04:00 gives 240, so the
            // wrapped branch applies, and 01:30 (90) passes because 90 < 240.
            int start = from.get(Calendar.HOUR_OF_DAY) * 60 + from.get(Calendar.MINUTE);
            int end = to.get(Calendar.HOUR_OF_DAY) * 60 + to.get(Calendar.MINUTE);
            int now = current.get(Calendar.HOUR_OF_DAY) * 60 + current.get(Calendar.MINUTE);
            if (start < end ? now > start && now < end : now > start || now < end) {
                disabledView.setVisibility(View.GONE);
                buyButton.setEnabled(true);
                buyButton.setVisibility(View.VISIBLE);
            } else {
                disabledView.setVisibility(View.VISIBLE);
                int hourFrom = from.get(Calendar.HOUR_OF_DAY);
                int hourTo = to.get(Calendar.HOUR_OF_DAY);
                // Pads both parts to two digits, so hour 7 and minute 5 show as 07:05 in the
                // disabled text.
                String stringHoursFrom = String.format("%02d:%02d", hourFrom, from.get(Calendar.MINUTE));
                String stringHoursTo = String.format("%02d:%02d", hourTo, to.get(Calendar.MINUTE));
                disabledView.setText(String.format(getResources().getString(R.string.night_disabled_ticket_text), stringHoursFrom, stringHoursTo));
                buyButton.setEnabled(false);
                // INVISIBLE keeps the button's space in the layout, unlike GONE used for the text
                // when inside the window.
                buyButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void purchaseButtonClicked(List<TicketType> types, boolean isBoat) {
        // Without a user only the login dialog is shown and nothing is charged.
        if (mobillettApplication.getCurrentUser() == null) {
            showLoginDialog(getActivity(),
                    getResources().getString(R.string.msg_buy_nologin_title),
                    getResources().getString(R.string.msg_buy_nologin));
        } else {
            TicketType ticket = ticketAdapter.getChosenTicket();
            if (ticket != null) {
                // The counter increase is applied to the copy() result, not to the adapter's
                // chosen ticket object.
                ticket = ticket.copy();
                ticket.increase();
                // Stored for the parent purchase flow; it is the one-ticket price on the user's
                // current payment channel.
                accumulatedSum = ticket.getPriceForChannel(mobillettApplication.getPrefs().getPaymentChannel());
                // Company users go straight to PeriodPaymentActivity_ with a single ticket priced
                // for ACCOUNT. The result returns under PaymentActivity.ACTIVITY_REQUEST_CODE.
                if (mobillettApplication.getCurrentUser().isCompanyUser()) {
                    PaymentTicketType ticketConfirm = ticket.createPaymentObject();
                    ticketConfirm.setPrice(ticket.getPriceForChannel(PaymentEnum.ACCOUNT));
                    ticketConfirm.setCounter(1);
                    PeriodPaymentActivity_.intent(this)
                            .ticketTypeList(new ArrayList<PaymentTicketType>(Collections.singletonList(ticketConfirm)))
                            .startForResult(PaymentActivity.ACTIVITY_REQUEST_CODE);
                } else {
                    // Other users use the parent flow with only this ticket and isBoat false.
                    super.purchaseButtonClicked(Arrays.asList(ticket), false);
                }
            }
        }
    }

    @Override
    protected String getPurchaseItemsString(List<TicketType> chosenTicketTypes) {
        // Returns an empty string for an empty list or when no counter is above zero; each counted
        // ticket adds one template line with its name only, not its count.
        String itemsTotal = "";
        for (int i = 0; i < chosenTicketTypes.size(); i++) {
            TicketType ticket = chosenTicketTypes.get(i);
            if (ticket.getCounter() > 0) {
                String output = String.format(getString(R.string.msg_purchase_night_item_template), ticket.getName());
                itemsTotal = itemsTotal + output;
            }
        }
        return itemsTotal;
    }

    
    @Override
    public void onListedTicketTypeChosen(TicketType ticket, int position) {
        if (ticket != null) {
            // The button shows the price for the payment channel saved in preferences, together
            // with the current user.
            buyButton.bind(ticket.getPriceForChannel(mobillettApplication.getPrefs().getPaymentChannel()), mobillettApplication.getCurrentUser(), mobillettApplication.getPrefs().getPaymentChannel());
            setTicketTimeRestrictions();
            // Redraws the list so the adapter can mark the new choice.
            ticketAdapter.notifyDataSetChanged();
        } else {
            // With no chosen ticket the price shows as zero and the time-window state is left as
            // it was.
            buyButton.bind(0f);
        }
    }
}
