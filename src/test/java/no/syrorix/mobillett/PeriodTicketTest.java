/*
 * Tests the period-ticket flow from the front screen's period chooser. One test buys a ticket for
 * two zones chosen on the map and pays from the mobile account. The other picks two boat stops
 * with no period route between them and checks that buying is switched off.
 */
package no.syrorix.mobillett;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import no.syrorix.mobillett.activity.ZoneListSelectionActivity_;
import no.syrorix.mobillett.activity.payment.PeriodPaymentActivity_;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a period ticket, and a boat trip with no period route. */
public class PeriodTicketTest extends BuyFlows {

    @Test
    public void buysAPeriodTicketForZonesChosenOnTheMap() throws Exception {
        start("93456789", "passord3");
        choosePeriodZones(NORDVIK, FJELLSTAD);
        // The whole front screen as a list of texts: the two zones, the bus-and-train type, the 7-
        // and 30-day choices, and a 350 kr total for one adult.
        assertEquals("[Nordvik, Fjellstad, Buss og tog, 7, dager, 30, dager, kr 350.00, Voksen, Kjøp, Totalt 350.00 kr]", shown());

        ShadowActivity.IntentForResult pay = startFromFront(R.id.automat_period_buy_Layout);
        PeriodPaymentActivity_ payment = follow(PeriodPaymentActivity_.class, pay.intent);
        settle();
        assertTrue(screen(payment), screen(payment).contains("Voksen 7 dager, kr 350.00, Nordvik - Fjellstad"));
        payWith(payment, R.id.povh_account_view, "Periodebillett buss og tog Voksen 7 dager: 350.00 kr 350.00 kr trekkes fra mobilkontoen.");
        returnTo(pay, payment);

        waitForShown("Nordvik – Fjellstad");
        // Paying 350 kr takes the balance from 800 to 800 - 350 = 450; the Store's newest ticket
        // has type 31 and covers two zones.
        assertEquals(450.0, server.state().user("47", "93456789").funds, 0.001);
        Store.Ticket ticket = newestTicket();
        assertEquals(31, ticket.typeId());
        assertEquals(2, ticket.trip.count);
    }

    @Test
    public void boatTripWithoutAPeriodRouteHasNoPeriodTicket() throws Exception {
        start("93456789", "passord3");
        chooseSideMenuItem(front, R.id.side_menu_item_automat_period_chooser);
        ShadowActivity.IntentForResult request = startFromFront(R.id.bt_period_boat);
        ZoneListSelectionActivity_ list = follow(ZoneListSelectionActivity_.class, request.intent);
        ListView stops = list.findViewById(R.id.zone_search_list);
        pick(stops, "Storvik hurtigbåtkai");
        settle();
        pick(stops, "Kvitsand brygge");
        // Confirming the pair returns to the front screen, which then shows a toast naming both
        // stops, a no-period-tickets label and a disabled buy button.
        shadowOf(list).clickMenuItem(R.id.menu_ok_btn);
        returnTo(request, list);
        assertEquals("Det finnes ingen båtrute mellom Storvik hurtigbåtkai og Kvitsand brygge.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(), shown().contains(app().getString(R.string.label_no_period_tickets)));
        assertFalse(view(R.id.automat_period_buy_Layout).isEnabled());
    }
}
