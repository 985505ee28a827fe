/*
 * Drives the app's payment-card screens end to end against the stub server. Each test logs in or
 * stores credentials, walks from the side menu or Settings into the card list, and acts through
 * dialogs and the card web page. Results are checked both on screen and in the server's state,
 * which serverCard looks up by a card's last digits. warnings collects the NotificationService
 * starts the app made, so the expiry test can count them before and after a resume and run the one
 * warning itself to read the notification it posts.
 */
package no.syrorix.mobillett;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.CreditCardsListActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.web.CreditCardAddActivity_;
import no.syrorix.mobillett.utility.NotificationService;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Managing the payment cards (add on the card page, name, delete) and the warning about a card
 * that runs out.
 */
public class CardsTest extends AccountFlows {

    /** Also the test of CreditCardAddActivity: its card page stores the card. */
    @Test
    public void addNameAndDeleteCards() throws Exception {
        // Logs in as a user whom the test expects to already hold a card named Privat; that card
        // is deleted at the end and looked up by the digits 4242.
        SideMenuActivity_ main = openSettings("41234567", "passord1");
        main.findViewById(R.id.av_credit_cards).performClick();
        CreditCardsListActivity_ cards = next(main, CreditCardsListActivity_.class);
        // Final so the polling callbacks below can read it; the same list view is checked after
        // each server round trip.
        final ViewGroup list = cards.findViewById(R.id.lvCreditcardsList);

        cards.findViewById(R.id.btn_add_card).performClick();
        // Adding a card first shows an info dialog, and only its positive button goes on to the
        // card page.
        AlertDialog info = dialog();
        assertTrue(text(info).contains(app().getString(R.string.msg_recursetup_info)));
        press(info, AlertDialog.BUTTON_POSITIVE);
        CreditCardAddActivity_ page = next(cards, CreditCardAddActivity_.class);
        // Expiry three years after the current year, so the card is still valid on whatever day
        // the test runs.
        fillCardPage(page, "4925000000005678", 3, Calendar.getInstance().get(Calendar.YEAR) + 3);
        waitUntilFinishing(page);
        // The finished page's result goes to the list, which then opens the nickname dialog for
        // the new card, showing only its last four digits.
        returnResult(page, cards);

        AlertDialog edit = dialog();
        assertTrue(text(edit).contains("**** **** **** 5678"));
        type(edit.getWindow().getDecorView(), R.id.et_credit_card_nickname, "Reise");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        // Polls until both the list row and the server's stored card carry the new name, since the
        // save goes over the network.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "Reise") != null && "Reise".equals(serverCard("5678").nickname);
            }
        });

        tapRow(list, "Privat");
        // On the dialog of an existing card the negative button removes it; the test waits for the
        // row to vanish and then checks the server no longer has the card ending 4242.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "Privat") == null;
            }
        });
        assertNull(serverCard("4242"));
    }

    @Test
    public void cardNameNotSavedWithoutNetworkSaysSo() throws Exception {
        SideMenuActivity_ main = openSettings("41234567", "passord1");
        main.findViewById(R.id.av_credit_cards).performClick();
        CreditCardsListActivity_ cards = next(main, CreditCardsListActivity_.class);

        tapRow((ViewGroup) cards.findViewById(R.id.lvCreditcardsList), "Privat");
        AlertDialog edit = dialog();
        type(edit.getWindow().getDecorView(), R.id.et_credit_card_nickname, "Reise");
        // The server stops only after the list and the dialog have loaded, so just the save
        // request fails and the app must report it with the connection toast.
        server.stop();
        press(edit, AlertDialog.BUTTON_POSITIVE);
        waitForToast(app().getString(R.string.could_not_connect));
    }

    /** The card row of Settings opens the add page at once; cancelling it closes the list. */
    @Test
    public void cancelledCardPageClosesTheListWithMessage() throws Exception {
        SideMenuActivity_ main = openSettings("41234567", "passord1");
        // Here the list is reached through the credit-card payment option and its card row, not
        // through the side menu's card item.
        tapRow((ViewGroup) main.findViewById(R.id.payment_channels_view), app().getString(R.string.paymentoption_creditcard));
        main.findViewById(R.id.rl_card).performClick();
        CreditCardsListActivity_ cards = next(main, CreditCardsListActivity_.class);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        CreditCardAddActivity_ page = next(cards, CreditCardAddActivity_.class);

        WebView webView = page.findViewById(R.id.wvAddCreditcard);
        // Calls the page's WebViewClient directly with the cancel address, as if the card page had
        // navigated there; the page must finish at once.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.getBaseUrl() + "/card/cancel");
        assertTrue(page.isFinishing());
        returnResult(page, cards);

        // The list shows the failure toast and closes with RESULT_CANCELED, and the user still has
        // exactly one card, so nothing was added.
        assertEquals(app().getString(R.string.error_add_card), ShadowToast.getTextOfLatestToast());
        assertTrue(cards.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cards).getResultCode());
        assertEquals(1, app().getCreditCards().size());
    }

    /** A card that runs out this month gives one warning, not one on every visit. */
    @Test
    public void cardRunningOutThisMonthWarnsOnce() throws Exception {
        // The server's date (it counts in Oslo time) is made the app's, so it takes this month's card.
        LocalDate today = LocalDate.now();
        ZoneId oslo = ZoneId.of("Europe/Oslo");
        // Noon in Oslo on today's date, so the server's month and year match the ones passed to
        // the card page below.
        server.setClock(Clock.fixed(today.atTime(12, 0).atZone(oslo).toInstant(), oslo));
        submitCardPage(server.getBaseUrl() + "/card/add", "mobile_number=93456789&password=passord3&",
                "4925000000007777", today.getMonthValue(), today.getYear());

        storeCredentials("93456789", "passord3");
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        // Exactly one NotificationService start is expected right after start-up, for the card
        // that expires this month.
        List<Intent> warnings = warnings();
        assertEquals(1, warnings.size());
        // The service is created and its intent handled by hand, so the notification exists for
        // the checks below.
        Robolectric.buildIntentService(NotificationService.class, warnings.get(0)).create().handleIntent();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        String message = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(message, message.startsWith("**** **** **** 7777: "));
        assertTrue(message, !message.contains("5100"));

        // The list of started services only grows, so after a resume it must still hold one entry;
        // a second warning would make it two.
        resume(main);
        assertEquals(1, warnings().size());
    }

    /**
     * Keeps every started service intent whose component is NotificationService, in start order;
     * the list is empty if none was started.
     */
    private List<Intent> warnings() {
        List<Intent> found = new ArrayList<>();
        for (Intent started : shadowOf(app()).getAllStartedServices()) {
            if (NotificationService.class.getName().equals(started.getComponent().getClassName())) {
                found.add(started);
            }
        }
        return found;
    }

    /**
     * Returns the first server card whose mask ends with the given digits (for example, a mask
     * ending in 5678 matches "5678"), or null when none does.
     */
    private Store.Card serverCard(String lastDigits) {
        for (Store.Card card : server.state().cards()) {
            if (card.mask.endsWith(lastDigits)) {
                return card;
            }
        }
        return null;
    }
}
