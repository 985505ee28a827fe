/*
 * Tests buying single zone tickets through BuyFlows helpers: start opens the front page for a user
 * or for nobody, chooseOnMap picks a zone pair, tapType adds one traveller of the type at that
 * index, and dialog and press walk the dialogs. After a purchase the tests check what the screen
 * shows and what the stub server stored, such as funds, lines, channel and card mask. Further
 * cases cover a missing zone, low funds, the SMS limit, a logged-out user, a sub-user without a
 * card, favourites, rotation during a purchase and the purchase code. openFavourites draws frames
 * until the drawer is open; addCard posts a card straight to the server's card form.
 */
package no.syrorix.mobillett;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.RefillActivity_;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.utility.Preferences;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying single tickets from the front page, the favourites drawer and the purchase code. */
public class SingleTicketTest extends BuyFlows {

    @Test
    public void buysTicketsForAZonePairWithTheAccount() throws Exception {
        start("93456789", "passord3");
        chooseOnMap(NORDVIK, AUSTMARKA);
        // Two taps on type 0 and one on type 1 make the 2 Voksen and 1 Barn lines of the confirm
        // text: 2 × 100 + 50 = 250 kr.
        tapType(0);
        tapType(0);
        tapType(1);
        assertTrue(shown(), shown().contains("250.00 kr"));

        view(R.id.buy_button).performClick();
        AlertDialog confirm = dialog();
        assertTrue(text(confirm), text(confirm).contains("2 Voksen: 100.00 kr 1 Barn: 50.00 kr 250.00 kr trekkes fra mobilkontoen."));
        press(confirm, AlertDialog.BUTTON_POSITIVE);

        // The ticket list shows the bought zone pair once the purchase is done.
        waitForShown("Nordvik – Austmarka");
        Store.User per = server.state().user("47", "93456789");
        // 800 kr before the purchase, less 250, leaves 550.
        assertEquals(550.0, per.funds, 0.001);
        Store.Ticket ticket = newestTicket();
        assertEquals(per.id, ticket.buyerId);
        assertEquals(4, ticket.trip.count);
        assertEquals(3, ticket.lines.get(0).quantity + ticket.lines.get(1).quantity);
    }

    @Test
    public void paysBySmsOrWithAChosenCard() throws Exception {
        // The card is stored on the server before the app starts, so it is among the user's cards
        // from the start.
        addCard("93456789", "passord3", "4925000000009999");
        start("93456789", "passord3");
        chooseChannel(PaymentEnum.SMS);
        assertTrue(shown(), shown().contains("Belastes mobilregningen"));
        tapType(0);
        view(R.id.buy_button).performClick();
        AlertDialog confirm = dialog();
        assertTrue(text(confirm), text(confirm).contains("84.00 kr belastes mobilregningen."));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitForShown("Billetten behandles");
        // An SMS purchase is stored as pending, and the screen shows that it is being processed.
        assertTrue(newestTicket().pending);

        // Reopens the zone screen so that the card purchase starts from a fresh selection.
        chooseSideMenuItem(front, R.id.side_menu_item_automat_zone);
        settle();
        chooseChannel(PaymentEnum.CREDIT_CARD);
        tapType(1);
        view(R.id.buy_button).performClick();
        AlertDialog cards = dialog();
        assertTrue(text(cards), text(cards).contains("Jobb **** **** **** 5100"));
        // The list also offers a card ending 5100; position 1 is the card just added, as the 9999
        // in the confirm text shows.
        cards.getListView().performItemClick(null, 1, 1);
        // A ticket-exists dialog comes before the card confirmation; its positive button goes on.
        AlertDialog exists = dialog();
        assertTrue(text(exists), text(exists).contains(app().getString(R.string.ticket_exists_title)));
        press(exists, AlertDialog.BUTTON_POSITIVE);
        AlertDialog cardConfirm = dialog();
        assertTrue(text(cardConfirm), text(cardConfirm).contains("40.00 kr trekkes fra kortet **** **** **** 9999."));
        press(cardConfirm, AlertDialog.BUTTON_POSITIVE);
        waitForShown("1 Barn");
        Store.Ticket byCard = newestTicket();
        assertEquals(PaymentEnum.CREDIT_CARD.toInt(), byCard.channel);
        assertEquals("**** **** **** 9999", byCard.cardMask);
    }

    @Test
    public void checksZoneFundsAndLimitsBeforeBuying() throws Exception {
        start("93456789", "passord3", false);
        // After this start the buy button is disabled, yet a click still gives the no-zone toast.
        assertFalse(view(R.id.buy_button).isEnabled());
        tapType(0);
        view(R.id.buy_button).performClick();
        assertEquals(app().getString(R.string.msg_buy_no_zone), ShadowToast.getTextOfLatestToast());

        initializeGeoData();
        chooseOnMap(NORDVIK, AUSTMARKA);
        // Eight adults cost more than the account holds here, so the refill dialog appears, and
        // its positive button starts RefillActivity_.
        for (int i = 0; i < 8; i++) {
            tapType(0);
        }
        view(R.id.buy_button).performClick();
        AlertDialog refill = dialog();
        assertTrue(text(refill), text(refill).contains(app().getString(R.string.msg_funds_required)));
        press(refill, AlertDialog.BUTTON_POSITIVE);
        assertEquals(RefillActivity_.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());

        // By SMS the server refuses a sum above its limit, and the app shows why.
        chooseChannel(PaymentEnum.SMS);
        // The first press confirms the SMS purchase; the server's refusal comes back later as a
        // new AlertDialog, so the wait checks both its type and its text.
        view(R.id.buy_button).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && text((AlertDialog) ShadowDialog.getLatestDialog()).contains("Beløpet er for høyt for betaling med SMS. Grensen er 400 kr.");
            }
        });
        assertEquals(3, server.state().tickets().size());
    }

    @Test
    public void asksALoggedOutUserToLogIn() throws Exception {
        // Null credentials start the app logged out, so buying asks for a login, and the
        // favourites drawer shows its logged-out text.
        start(null, null);
        tapType(0);
        view(R.id.buy_button).performClick();
        AlertDialog login = dialog();
        assertTrue(text(login), text(login).contains(app().getString(R.string.msg_buy_nologin)));
        assertEquals(app().getString(R.string.btn_login), login.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        assertTrue(openFavourites().contains(app().getString(R.string.no_item_in_favorites_no_login_text)));
    }

    @Test
    public void subUserWithoutCardPaysBySmsAndIsToldToAskThePayer() throws Exception {
        start("94567890", "passord4");
        chooseOnMap(NORDVIK, AUSTMARKA);
        // This sub-user has no card, so choosing card payment leads to a dialog that offers SMS
        // instead.
        chooseChannel(PaymentEnum.CREDIT_CARD);
        tapType(0);
        view(R.id.buy_button).performClick();
        AlertDialog noCard = dialog();
        assertTrue(text(noCard), text(noCard).contains(app().getString(R.string.no_card_use_sms)));
        press(noCard, AlertDialog.BUTTON_POSITIVE);
        AlertDialog confirm = dialog();
        assertTrue(text(confirm), text(confirm).contains("1 Voksen: 105.00 kr"));
        assertTrue(text(confirm), text(confirm).contains("kr belastes mobilregningen."));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitForShown("Billetten behandles");
        // Going on by SMS also stores SMS as the user's channel.
        assertEquals(PaymentEnum.SMS, new Preferences(app()).getPaymentChannel());

        chooseSideMenuItem(front, R.id.side_menu_item_automat_zone);
        settle();
        chooseChannel(PaymentEnum.ACCOUNT);
        // Nine adults on the account are more than the sub-user may spend; the funds of 93456789
        // stay at 800 kr, so nothing was charged.
        for (int i = 0; i < 9; i++) {
            tapType(0);
        }
        view(R.id.buy_button).performClick();
        AlertDialog funds = dialog();
        assertTrue(text(funds), text(funds).contains(app().getString(R.string.msg_funds_subuser_required)));
        assertEquals(800.0, server.state().user("47", "93456789").funds, 0.001);
    }

    @Test
    public void boughtZonePairComesBackAsAFavourite() throws Exception {
        start("93456789", "passord3");
        chooseOnMap(NORDVIK, AUSTMARKA);
        tapType(0);
        view(R.id.buy_button).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitForShown("Nordvik – Austmarka");

        chooseSideMenuItem(front, R.id.side_menu_item_automat_zone);
        settle();
        // A second zone pair is chosen, so that recalling the favourite visibly changes the
        // selection back.
        chooseOnMap(VESTBYGD, FJELLSTAD);
        assertTrue(shown(), shown().contains("Vestbygd, Fjellstad"));
        String favourites = openFavourites().toString();
        // Only the end is compared: the last four texts are the bought pair's from and to labels.
        assertTrue(favourites, favourites.endsWith("Fra, Nordvik, Til, Austmarka]"));
        ((RecyclerView) view(R.id.favorites_navigation_listview)).getChildAt(0).performClick();
        // Tapping the first favourite restores the pair with one adult at 100 kr.
        waitForShown("Nordvik, Austmarka, Buss, Voksen, Kr 100.00");
    }

    /** The phone is turned while a purchase is on its way; the ticket is bought and the new screen goes on. */
    @Test
    public void turningThePhoneDuringAPurchase() throws Exception {
        start("93456789", "passord3");
        chooseOnMap(NORDVIK, AUSTMARKA);
        tapType(0);
        view(R.id.buy_button).performClick();
        // Counted before confirming, so the wait below sees only the ticket this purchase adds.
        final int before = server.state().tickets().size();
        // The server answers no request while the test holds its state.
        synchronized (server.state()) {
            press(dialog(), AlertDialog.BUTTON_POSITIVE);
            // The activity is recreated while the server is held, so the old screen is gone before
            // any answer arrives; front then points at the new instance for the helpers.
            frontController.recreate();
            front = frontController.get();
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state().tickets().size() > before;
            }
        });
        // Once the server has stored the ticket, settle gives the new screen time to show it.
        settle();
        assertTrue(shown(), shown().contains("Nordvik, Austmarka"));
    }

    @Test
    public void wrongPurchaseCodeStopsThePurchase() throws Exception {
        start("93456789", "passord3");
        // The stored code is 4321, so the first entry of 1234 is refused.
        new Preferences(app()).setPurchasecode("4321");
        tapType(0);
        view(R.id.buy_button).performClick();
        AlertDialog code = dialog();
        ((EditText) code.findViewById(R.id.et_purchase_code)).setText("1234");
        press(code, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.msg_invalid_purchasecode), ShadowToast.getTextOfLatestToast());
        settle();
        // The refusal shows a toast but no new dialog, so the code dialog is still the latest one.
        assertEquals(code, ShadowDialog.getLatestDialog());

        view(R.id.buy_button).performClick();
        code = dialog();
        ((EditText) code.findViewById(R.id.et_purchase_code)).setText("4321");
        press(code, AlertDialog.BUTTON_POSITIVE);
        // The first press accepts the right code, and the second confirms the purchase.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitForShown("1 Voksen - 3 soner");
        // 800 − 720 = 80 kr for one adult over three zones.
        assertEquals(720.0, server.state().user("47", "93456789").funds, 0.001);
    }

    /** Opens the favourites drawer from the toolbar and gives what it shows. */
    private List<String> openFavourites() {
        // Taps the toolbar's favourites item on the activity's shadow.
        shadowOf(front).clickMenuItem(R.id.zone_action_menu_favorite);
        // The drawer slides in over the frames the screen draws.
        View screen = front.getWindow().getDecorView();
        // An off-screen bitmap the size of the window gives each frame something to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms advance the main looper by 640 ms in all, drawing after each step.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        // The favourites drawer opens from the END side.
        assertTrue(((DrawerLayout) view(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        return texts(view(R.id.favorite_nav_view));
    }

    /** Stores a card for the user on the card page, as the page's form does. */
    private void addCard(String number, String password, String cardNumber) throws Exception {
        // Redirects are not followed, so the form's 302 answer can be checked as the sign of
        // success.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/card/add").openConnection();
        connection.setInstanceFollowRedirects(false);
        // Writing output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        String form = "mobile_cc=47&mobile_number=" + number + "&password=" + password + "&card_number=" + cardNumber
                + "&expiry_month=12&expiry_year=2099";
        // The stream is closed before getResponseCode, which then sends the form and reads the
        // answer.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
    }
}
