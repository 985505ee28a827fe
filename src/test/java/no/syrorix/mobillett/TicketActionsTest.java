package no.syrorix.mobillett;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.SendTicketActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.utility.Preferences;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Activating a ticket, moving a ticket to this phone, the ticket menu (send, receipt, buy again)
 * and the refusals these show.
 */
public class TicketActionsTest extends TicketsAppTest {

    /** The button on a not activated ticket activates it on the server and shows it running. */
    @Test
    public void activateInactiveTicket() throws Exception {
        final SideMenuActivity_ main = startAsKari();
        final Store.Ticket period = kariTicket(false);
        waitForPage(main, KARI_ZONES);
        View page = swipeToTicket(main, period.id);
        assertEquals(View.VISIBLE, page.findViewById(R.id.inactive_overlay).getVisibility());
        final String product = ((TextView) page.findViewById(R.id.ticket_type_name)).getText().toString();

        page.findViewById(R.id.btn_activate_ticket).performClick();
        // The reloaded tickets screen shows the activated ticket.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View shown = shownPage(main);
                return texts(shown).contains(product)
                        && shown.findViewById(R.id.inactive_overlay).getVisibility() == View.GONE;
            }
        });
        assertTrue(period.activatedAt != null);
        assertTrue(app().getTicketById(period.id).isActivated());
    }

    /** A ticket that lies on another phone is moved here with the overlay's button. */
    @Test
    public void moveTicketToThisPhone() throws Exception {
        final Store.Ticket ticket = kariTicket(true);
        ticket.deviceId = "another-phone";
        final SideMenuActivity_ main = startAsKari();
        chooseSideMenuItem(main, R.id.side_menu_item_tickets);
        View page = waitForPage(main, app().getString(R.string.unowned_ticket_moves, 0, 3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.unowned_overlay).getVisibility());

        page.findViewById(R.id.btn_own_ticket).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View shown = shownPage(main);
                return shown.findViewById(R.id.unowned_overlay) != null
                        && shown.findViewById(R.id.unowned_overlay).getVisibility() == View.GONE
                        && texts(shown).contains(KARI_ZONES);
            }
        });
        assertEquals(new Preferences(app()).getInstanceId(), ticket.deviceId);
        assertEquals(1, ticket.moves);
    }

    /** A not activated ticket is sent to another number, which then holds it; it leaves this phone. */
    @Test
    public void sendTicketToAnotherNumber() throws Exception {
        SideMenuActivity_ main = startAsKari();
        Store.Ticket period = kariTicket(false);
        waitForPage(main, KARI_ZONES);
        chooseFromTicketMenu(main, swipeToTicket(main, period.id), R.id.popup_action_send_ticket);
        final SendTicketActivity_ send = next(main, SendTicketActivity_.class);

        ((EditText) send.findViewById(R.id.phoneNumber)).setText("98765432");
        send.findViewById(R.id.btn_send_ticket).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return send.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertEquals(server.state().user("47", "98765432").id, period.ownerId);

        returnResult(send, main);
        assertNull(app().getTicketById(period.id));
    }

    /** The receipt goes to the e-mail address the dialog offers (the user's own). */
    @Test
    public void emailReceipt() throws Exception {
        SideMenuActivity_ main = startAsKari();
        Store.Ticket ticket = kariTicket(true);
        chooseFromTicketMenu(main, waitForPage(main, KARI_ZONES), R.id.popup_action_send_receipt);
        AlertDialog dialog = (AlertDialog) waitForDialog(app().getString(R.string.dialog_receipt_message));
        assertEquals(kari().email, ((EditText) dialog.findViewById(R.id.et_receipt_email)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(app().getString(R.string.msg_receipt_sent));
        Store.SentEmail email = server.state().sentEmails().get(0);
        assertEquals(kari().email, email.to);
        assertEquals(ticket.id, email.ticketId);
    }

    /** A ticket between two stops bought again in the reverse direction; the new ticket is shown. */
    @Test
    public void buyAgainInReverseDirection() throws Exception {
        kariBought("paymenttype=2&from_zone_id_1=1&to_zone_id_1=4&from_stop_id_1=101&to_stop_id_1=107");
        SideMenuActivity_ main = startAsKari();
        chooseFromTicketMenu(main, waitForPage(main, KARI_ZONES), R.id.popup_action_rebuy);
        AlertDialog dialog = (AlertDialog) waitForDialog(app().getString(R.string.context_rebuy));
        CheckBox reverse = dialog.findViewById(R.id.rebuy_check_box);
        assertEquals(View.VISIBLE, reverse.getVisibility());
        reverse.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForPage(main, "Storvik – Nordvik");
        assertEquals(350 - 2 * 80, kari().funds, 0.001);
    }

    /**
     * Refusals: "send" is not offered for an activated ticket; a receipt to a bad address and a
     * ticket sent to one's own number show the server's refusal, and the send screen stays open.
     */
    @Test
    public void sendAndReceiptRefusals() throws Exception {
        SideMenuActivity_ main = startAsKari();
        View page = waitForPage(main, KARI_ZONES);
        assertFalse(offeredInTicketMenu(main, page, R.id.popup_action_send_ticket));
        chooseFromTicketMenu(main, page, R.id.popup_action_send_receipt);
        AlertDialog dialog = (AlertDialog) waitForDialog(app().getString(R.string.dialog_receipt_message));
        ((EditText) dialog.findViewById(R.id.et_receipt_email)).setText("kari.example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("E-postadressen er ikke gyldig.");
        assertTrue(server.state().sentEmails().isEmpty());

        chooseFromTicketMenu(main, swipeToTicket(main, kariTicket(false).id), R.id.popup_action_send_ticket);
        SendTicketActivity_ send = next(main, SendTicketActivity_.class);
        ((EditText) send.findViewById(R.id.phoneNumber)).setText(KARI);
        send.findViewById(R.id.btn_send_ticket).performClick();
        waitForToast("Du kan ikke sende billetten til deg selv.");
        assertFalse(send.isFinishing());
        assertEquals(kari().id, kariTicket(false).ownerId);
    }

    /**
     * Buy again: with a purchase code stored, a wrong code stops it; with the right one the
     * server's refusal (no money left on the account) shows in a dialog and nothing is bought.
     */
    @Test
    public void buyAgainChecksPurchaseCodeAndFunds() throws Exception {
        new Preferences(app()).setPurchasecode("1234");
        kari().funds = 0;
        SideMenuActivity_ main = startAsKari();
        View page = waitForPage(main, KARI_ZONES);
        int before = server.state().tickets().size();

        chooseFromTicketMenu(main, page, R.id.popup_action_rebuy);
        enterPurchaseCode("9999");
        waitForToast(app().getString(R.string.msg_invalid_purchasecode));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        chooseFromTicketMenu(main, page, R.id.popup_action_rebuy);
        enterPurchaseCode("1234");
        AlertDialog rebuy = (AlertDialog) waitForDialog(app().getString(R.string.context_rebuy));
        rebuy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog("Du har ikke nok penger på mobilkontoen.");
        assertEquals(before, server.state().tickets().size());
    }

    private void enterPurchaseCode(String code) throws Exception {
        AlertDialog dialog = (AlertDialog) waitForDialog(app().getString(R.string.dialog_purchase_code_message));
        ((EditText) dialog.findViewById(R.id.et_purchase_code)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
