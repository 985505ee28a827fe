/*
 * Tests the special and night ticket screens; night tickets depend on the time of day.
 * setTimeOfDay moves both the stub server's clock and the JVM's default time zone, so that the app
 * and the server agree on the hour. The @After method puts the saved zone back so that later tests
 * see the usual clock. Special and company purchases go through PeriodPaymentActivity_, started
 * from the front page and then returned to it. The private night purchase is confirmed in a
 * dialog.
 */
package no.syrorix.mobillett;

import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import no.syrorix.mobillett.activity.payment.PeriodPaymentActivity_;
import no.syrorix.mobillett.model.PaymentEnum;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Buying a special ticket, and a night ticket inside its time window, also as a company user. */
public class SpecialAndNightTicketTest extends BuyFlows {

    /**
     * JUnit creates a new instance for each test, so this holds the default zone from before that
     * test.
     */
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void buysASpecialTicket() throws Exception {
        start("93456789", "passord3");
        chooseSideMenuItem(front, R.id.side_menu_item_automat_special);
        waitForShown("Festivalbillett");
        // The whole list of texts on screen is compared, including their order.
        assertEquals("[Gjelder bare i storsonen., 3, dager, kr 150.00, Festivalbillett, Kjøp, Totalt 150.00 kr]", shown());

        ShadowActivity.IntentForResult pay = startFromFront(R.id.automat_period_buy_Layout);
        PeriodPaymentActivity_ payment = follow(PeriodPaymentActivity_.class, pay.intent);
        payWith(payment, R.id.povh_account_view, "Spesialbillett Festivalbillett: 150.00 kr 150.00 kr trekkes fra mobilkontoen.");
        returnTo(pay, payment);
        waitForShown("Spesialbillett, Storvik storsone");
        // 800 kr before the purchase, less 150, leaves 650.
        assertEquals(650.0, server.state().user("47", "93456789").funds, 0.001);
    }

    @Test
    public void buysANightTicketOnlyAtNight() throws Exception {
        // Noon is outside the 23:00 to 04:00 window, so the buy button is hidden.
        setTimeOfDay(12, 0);
        start("93456789", "passord3");
        chooseSideMenuItem(front, R.id.side_menu_item_automat_night);
        waitForShown("Nattbillett");
        assertEquals("[kr 60.00, Nattbillett, Nattbilletter kan bare kjøpes mellom 23:00 og 04:00.]", shown());
        assertEquals(View.INVISIBLE, view(R.id.buy_button).getVisibility());

        setTimeOfDay(1, 30);
        // Leaving the night screen and coming back rebuilds it, so it reads the new time of 01:30,
        // which is inside the window.
        chooseSideMenuItem(front, R.id.side_menu_item_automat_zone);
        chooseSideMenuItem(front, R.id.side_menu_item_automat_night);
        waitForShown("Nattbillett");
        assertEquals("[kr 60.00, Nattbillett, Kjøp, Saldo 800.00 kr, Totalt 60.00 kr]", shown());
        view(R.id.bt_purchase).performClick();
        AlertDialog confirm = dialog();
        assertTrue(text(confirm), text(confirm).contains("Du kjøper: Nattbillett 60.00 kr trekkes fra mobilkontoen."));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitForShown("Nattbillett, Alle soner");
        // 800 − 60 = 740.
        assertEquals(740.0, server.state().user("47", "93456789").funds, 0.001);
    }

    @Test
    public void companyUserBuysANightTicketWithTheCompany() throws Exception {
        // 00:30 is inside the window.
        setTimeOfDay(0, 30);
        start("92345678", "passord2");
        chooseSideMenuItem(front, R.id.side_menu_item_automat_night);
        waitForShown("Nattbillett");
        ShadowActivity.IntentForResult pay = startFromFront(R.id.bt_purchase);
        PeriodPaymentActivity_ payment = follow(PeriodPaymentActivity_.class, pay.intent);
        settle();
        // The company's 20 % discount turns 60 kr into 60 × 0.8 = 48 kr.
        assertTrue(screen(payment), screen(payment).contains("Nattbillett, kr 48.00, Bedriftsrabatt: 20 %"));

        payWith(payment, R.id.povh_company_view, "Nattbillett: 48.00 kr 48.00 kr faktureres bedriften.");
        Store.Ticket ticket = newestTicket();
        assertEquals(21, ticket.typeId());
        assertEquals(PaymentEnum.COMPANY.toInt(), ticket.channel);
        assertEquals(48.0, ticket.amount, 0.001);
    }

    /** Sets the phone's clock (through its time zone) and the server's to the time of day in Norway. */
    private void setTimeOfDay(int hour, int minute) {
        ZonedDateTime oslo = ZonedDateTime.now(ZoneId.of("Europe/Oslo"));
        // Minutes to move forward from Oslo's time now to the target, kept in 0..1439 by floorMod;
        // at 14:10 with a target of 12:00, 720 − 850 = −130 becomes 1310.
        long shift = Math.floorMod(hour * 60 + minute - (oslo.getHour() * 60 + oslo.getMinute()), 24 * 60);
        // The server's clock is UTC shifted by that many minutes.
        server.setClock(Clock.offset(Clock.systemUTC(), Duration.ofMinutes(shift)));
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // The offset from UTC's time now to the target, again in 0..1439.
        long offset = Math.floorMod(hour * 60 + minute - (utc.getHour() * 60 + utc.getMinute()), 24 * 60);
        // Folded into −720..719, so the offset stays within ±12 hours; at 13:10 UTC with a target
        // of 01:30, 90 − 790 = −700 becomes 740 and then −700, or UTC−11:40.
        offset = offset >= 12 * 60 ? offset - 24 * 60 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offset * 60)));
    }
}
