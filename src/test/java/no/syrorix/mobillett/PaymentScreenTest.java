/*
 * Robolectric tests of the payment screens reached from the front screen. Each test starts with a
 * user's phone number and password, picks a single or period ticket, and follows the intent to the
 * payment activity. It then checks that activity's summary text before paying. Each payment is
 * checked twice: through the confirmation text of the chosen option, and through the newest ticket
 * in the stub server's Store. The last test also checks which payment options a high price leaves
 * open, then pays with a stored card.
 */
package no.syrorix.mobillett;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;


import no.syrorix.mobillett.activity.payment.PeriodPaymentActivity_;
import no.syrorix.mobillett.activity.payment.SinglePaymentActivity_;
import no.syrorix.mobillett.model.PaymentEnum;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The payment screens: a company user's single and period tickets, and the options for a period ticket. */
public class PaymentScreenTest extends BuyFlows {

    /**
     * The company user's single ticket shows the company discount on the payment screen and is
     * billed to the company. The Store's newest ticket carries the company channel, the company's
     * name and the 64.00 amount shown.
     */
    @Test
    public void companyUserPaysSingleTicketsWithTheCompany() throws Exception {
        start("92345678", "passord2");
        tapType(0);
        ShadowActivity.IntentForResult pay = startFromFront(R.id.buy_button);
        SinglePaymentActivity_ payment = follow(SinglePaymentActivity_.class, pay.intent);
        settle();
        assertTrue(screen(payment), screen(payment).contains("1 Voksen, kr 64.00, Storvik - Storvik, Bedriftsrabatt: 20 %"));

        // Choosing the company option must give this exact confirmation, stating that the whole
        // amount is invoiced to the company.
        payWith(payment, R.id.povh_company_view, "1 Voksen: 64.00 kr 64.00 kr faktureres bedriften.");
        returnTo(pay, payment);

        // The front screen must list the new ticket before its stored record is checked.
        waitForShown("1 Voksen - 3 soner");
        Store.Ticket ticket = newestTicket();
        assertEquals(PaymentEnum.COMPANY.toInt(), ticket.channel);
        assertEquals("Vestvik Rør AS", ticket.companyName);
        assertEquals(64.0, ticket.amount, 0.001);
    }

    /**
     * The same two zones cost 350 kr for the user without a company in PeriodTicketTest; the 20 %
     * company discount gives 350 × 0.8 = 280 kr.
     */
    @Test
    public void companyUserPaysAPeriodTicketForItsZonesWithTheCompany() throws Exception {
        start("92345678", "passord2");
        choosePeriodZones(NORDVIK, FJELLSTAD);
        ShadowActivity.IntentForResult pay = startFromFront(R.id.automat_period_buy_Layout);
        PeriodPaymentActivity_ payment = follow(PeriodPaymentActivity_.class, pay.intent);
        settle();
        assertTrue(screen(payment), screen(payment).contains("Voksen 7 dager, kr 280.00, Nordvik - Fjellstad, Bedriftsrabatt: 20 %"));

        payWith(payment, R.id.povh_company_view, "Voksen 7 dager: 280.00 kr 280.00 kr faktureres bedriften.");
        Store.Ticket ticket = newestTicket();
        // Type id 31 and a trip count of 2 are the same values PeriodTicketTest expects for its
        // 7-day, two-zone ticket paid from the account.
        assertEquals(31, ticket.typeId());
        assertEquals(2, ticket.trip.count);
        assertEquals(PaymentEnum.COMPANY.toInt(), ticket.channel);
        assertEquals(280.0, ticket.amount, 0.001);
    }

    /**
     * Tapping the account option does not pay but asks about a refill; cancelling it leaves the
     * stored card list as the way to pay.
     */
    @Test
    public void periodPaymentOffersWhatTheLimitsAllow() throws Exception {
        start("93456789", "passord3");
        choosePeriodZones(NORDVIK, FJELLSTAD);
        ((RecyclerView) view(R.id.duration_list)).getChildAt(1).performClick();
        assertTrue(shown(), shown().contains("Totalt 1,000.00 kr"));

        ShadowActivity.IntentForResult pay = startFromFront(R.id.automat_period_buy_Layout);
        PeriodPaymentActivity_ payment = follow(PeriodPaymentActivity_.class, pay.intent);
        settle();
        // 1000 kr is above what SMS may charge (400 kr) and above the 800 kr on the account.
        assertFalse(payment.findViewById(R.id.povh_sms_view).isShown());
        payment.findViewById(R.id.povh_account_view).performClick();
        AlertDialog refill = dialog();
        assertTrue(text(refill), text(refill).contains(app().getString(R.string.suggest_refill)));
        press(refill, AlertDialog.BUTTON_NEGATIVE);

        ((RecyclerView) payment.findViewById(R.id.lv_payment_card)).getChildAt(0).performClick();
        AlertDialog confirm = dialog();
        assertTrue(text(confirm), text(confirm).contains("1,000.00 kr trekkes fra kortet Jobb (**** **** **** 5100)."));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitUntilFinishing(payment);
        returnTo(pay, payment);

        waitForShown("30 dager - 2 soner");
        // The balance stays at 800 because the card, not the account, was charged, and the ticket
        // records that card's mask.
        assertEquals(800.0, server.state().user("47", "93456789").funds, 0.001);
        assertEquals("**** **** **** 5100", newestTicket().cardMask);
    }
}
