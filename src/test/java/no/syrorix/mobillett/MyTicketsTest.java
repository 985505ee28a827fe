package no.syrorix.mobillett;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.ControlCodeActivity_;
import no.syrorix.mobillett.activity.QrActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My tickets (a pending ticket, logged out, download error), the control code, the QR code and a
 * clock change.
 */
public class MyTicketsTest extends TicketsAppTest {

    /** An SMS purchase shows as pending on the tickets page and is polled until it is ready. */
    @Test
    public void pendingTicketIsPolledUntilReady() throws Exception {
        // A still clock, so that only the app's polls let the payment go through.
        server.setClock(Clock.fixed(Instant.ofEpochMilli(server.state().now()), ZoneId.systemDefault()));
        Store.Ticket bought = kariBought("paymenttype=1&from_zone_id_1=1&to_zone_id_1=1");
        assertTrue(bought.pending);

        final SideMenuActivity_ main = startAsKari();
        final String pending = app().getString(R.string.ticket_pending);
        waitForPage(main, pending);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                return !texts(shownPage(main)).contains(pending) && texts(shownPage(main)).contains("Nordvik");
            }
        });
        assertFalse(bought.pending);
    }

    /** Error path: logged out, the tickets item asks for a log-in and shows that there are no tickets. */
    @Test
    public void loggedOutTicketsPageAsksForLogin() throws Exception {
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        chooseSideMenuItem(main, R.id.side_menu_item_tickets);

        waitForDialog(app().getString(R.string.msg_tl_nologin));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ticket_pager_emptyview).getVisibility());
    }

    /** Tapping the validity bar shows the ticket's control word and animation; a tap closes it. */
    @Test
    public void controlCodeShowsAnimationAndClosesOnTap() throws Exception {
        ControlCodeActivity_ control = openControlCode(startAsKari());

        assertFalse(((TextView) control.findViewById(R.id.tv_days_word)).getText().toString().isEmpty());
        AnimationDrawable animation = (AnimationDrawable) ((ImageView) control.findViewById(R.id.iv_security_animation)).getDrawable();
        assertTrue(animation.getNumberOfFrames() > 0);
        // Bought 20 minutes ago: the timer stops at 15 minutes.
        assertEquals(app().getString(R.string.timer_extra_title) + " 15:00",
                ((TextView) control.findViewById(R.id.tv_countdown_time)).getText().toString());

        control.findViewById(R.id.ll_control_active_card).performClick();
        assertTrue(control.isFinishing());
    }

    /** Tapping the ticket badge shows its QR code, serial and "###" as cipher; a tap closes it. */
    @Test
    public void qrScreenShowsCodeSerialAndNoCipher() throws Exception {
        SideMenuActivity_ main = startAsKari();
        waitForPage(main, KARI_ZONES).findViewById(R.id.ticket_type_badge).performClick();
        QrActivity_ qr = next(main, QrActivity_.class);

        assertNotNull(((ImageView) qr.findViewById(R.id.qr_image)).getDrawable());
        assertEquals("###", ((TextView) qr.findViewById(R.id.qr_cipher)).getText().toString());
        assertEquals(kariTicket(true).serial, ((TextView) qr.findViewById(R.id.qr_serial)).getText().toString());
        qr.findViewById(R.id.qr_view).performClick();
        assertTrue(qr.isFinishing());
    }

    /**
     * A clock change closes the control screen, and the main screen then fetches the tickets
     * again (here with the server gone, so the download error shows and the tickets fetched before
     * stay: the tickets page's error path).
     */
    @Test
    public void clockChangeClosesControlScreenAndForcesTicketFetch() throws Exception {
        SideMenuActivity_ main = startAsKari();
        ControlCodeActivity_ control = openControlCode(main);

        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.isFinishing());

        server.stop();
        chooseSideMenuItem(main, R.id.side_menu_item_tickets);
        waitForDialog(app().getString(R.string.could_not_connect));
        waitForPage(main, KARI_ZONES);
        assertEquals(View.GONE, main.findViewById(R.id.ticket_pager_emptyview).getVisibility());
    }

    private ControlCodeActivity_ openControlCode(SideMenuActivity_ main) throws Exception {
        waitForPage(main, KARI_ZONES).findViewById(R.id.progress_bar).performClick();
        return next(main, ControlCodeActivity_.class);
    }
}
