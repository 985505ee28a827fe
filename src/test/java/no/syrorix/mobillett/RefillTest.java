/*
 * Tests the refill flow for user 41234567 from Settings. The refill screen's amount list leads to
 * card selection. From there the user either confirms a stored card in a dialog, or enters a new
 * card through an accept screen and a card page. returnResult then hands each finished activity's
 * result back, in reverse order of opening, down to the Settings screen, which shows the success
 * toast. Balances are checked in the stub server's Store; they start at 350 unless a test sets
 * them itself.
 */
package no.syrorix.mobillett;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import no.syrorix.mobillett.activity.RefillAcceptRecurringActivity_;
import no.syrorix.mobillett.activity.RefillActivity_;
import no.syrorix.mobillett.activity.RefillSelectCardActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.web.CreditCardRefillActivity_;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Topping up the mobile account from Settings, with a stored card or a new card on the card
 * page, and the amounts that are refused.
 */
public class RefillTest extends AccountFlows {

    /**
     * Kari's phone number, used both to open Settings and to look her up in the Store.
     */
    private static final String KARI = "41234567";

    /**
     * The Settings screen that openRefill opens, kept so tests can hand results back to it and
     * resume it.
     */
    private SideMenuActivity_ main;

    /** Settings' refill button opens the refill screen, which shows the balance. */
    private RefillActivity_ openRefill(String balance) throws Exception {
        main = openSettings(KARI, "passord1");
        main.findViewById(R.id.acb_refill).performClick();
        RefillActivity_ refill = next(main, RefillActivity_.class);
        String shown = texts(refill.findViewById(R.id.tvAmountFunds)).toString();
        assertTrue(shown, shown.contains(balance));
        return refill;
    }

    private ViewGroup amounts(RefillActivity_ refill) {
        return refill.findViewById(R.id.lvAmount);
    }

    private Store.User kari() {
        return server.state().user("47", KARI);
    }

    /**
     * A preset 200 on the stored card gives 350 + 200 = 550 in the Store, which the Settings
     * screen then shows.
     */
    @Test
    public void presetAmountWithStoredCard() throws Exception {
        RefillActivity_ refill = openRefill("350");
        tapRow(amounts(refill), "200");
        RefillSelectCardActivity_ select = next(refill, RefillSelectCardActivity_.class);
        tapRow((ViewGroup) select.findViewById(R.id.lvRefillCard), "Privat");
        AlertDialog confirm = dialog();
        assertTrue(text(confirm).contains("Privat (**** **** **** 4242)"));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        // The select screen must finish before its result goes to the refill screen, which then
        // finishes itself.
        waitUntilFinishing(select);

        returnResult(select, refill);
        assertTrue(refill.isFinishing());
        returnResult(refill, main);
        assertEquals(app().getString(R.string.toast_refill_success), ShadowToast.getTextOfLatestToast());
        assertEquals(550, kari().funds, 0.001);
        // Settings is resumed, as on returning to it, before its balance text is checked.
        resume(main);
        String shown = texts(main.findViewById(R.id.frag_payment_settings)).toString();
        assertTrue(shown, shown.contains("550"));
    }

    /** Also the test of CreditCardRefillActivity: its card page pays and keeps the card. */
    @Test
    public void customAmountWithNewCardOnCardPage() throws Exception {
        // A custom 300 on a new card gives 350 + 300 = 650. The app then lists two cards, and the
        // Store's last card has the mask of the number typed.
        RefillActivity_ refill = openRefill("350");
        tapRow(amounts(refill), app().getString(R.string.user_refill_custom_title));
        AlertDialog amount = dialog();
        type(amount.getWindow().getDecorView(), R.id.et_amount, "300");
        press(amount, AlertDialog.BUTTON_POSITIVE);
        RefillSelectCardActivity_ select = next(refill, RefillSelectCardActivity_.class);
        tapRow((ViewGroup) select.findViewById(R.id.lvRefillCard), app().getString(R.string.purchase_new_card));
        RefillAcceptRecurringActivity_ accept = next(select, RefillAcceptRecurringActivity_.class);
        accept.findViewById(R.id.tbAcceptRecurringOnOff).performClick();
        accept.findViewById(R.id.btnNext).performClick();
        CreditCardRefillActivity_ page = next(accept, CreditCardRefillActivity_.class);

        // The expiry year is two years past the current one, so the card is in the future whenever
        // the test runs.
        fillCardPage(page, "4925000000001234", 6, Calendar.getInstance().get(Calendar.YEAR) + 2);
        waitUntilFinishing(page);
        // Results go back one screen at a time, from the card page to Settings.
        returnResult(page, accept);
        returnResult(accept, select);
        returnResult(select, refill);
        returnResult(refill, main);

        assertEquals(app().getString(R.string.toast_refill_success), ShadowToast.getTextOfLatestToast());
        assertEquals(650, kari().funds, 0.001);
        assertEquals(2, app().getCreditCards().size());
        assertEquals("**** **** **** 1234", server.state().cards().get(server.state().cards().size() - 1).mask);
    }

    /**
     * A preset 1000 is refused in a dialog. A custom 20 is below the 50 to 2000 range, and "tjue"
     * is not a number. Each of these is refused by a toast while the amount dialog stays open, and
     * no card screen starts.
     */
    @Test
    public void amountsOutsideTheLimitsAreRefused() throws Exception {
        kari().funds = 2600;
        // The check only looks for a substring, so "600" is found within the displayed 2600
        // balance.
        RefillActivity_ refill = openRefill("600");

        // 2600 + 1000 is over the highest balance of 3000.
        tapRow(amounts(refill), "1000");
        AlertDialog tooHigh = dialog();
        assertTrue(text(tooHigh).contains(app().getString(R.string.dialog_invalid_refill_amount_title)));
        press(tooHigh, AlertDialog.BUTTON_POSITIVE);

        tapRow(amounts(refill), app().getString(R.string.user_refill_custom_title));
        AlertDialog amount = dialog();
        type(amount.getWindow().getDecorView(), R.id.et_amount, "20");
        press(amount, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.funds_amount_must_be) + " 50 " + app().getString(R.string.and) + " 2000",
                ShadowToast.getTextOfLatestToast());
        type(amount.getWindow().getDecorView(), R.id.et_amount, "tjue");
        press(amount, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.toast_refill_invalid_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(amount.isShowing());
        // None of the refused amounts started an activity.
        assertNull(shadowOf(refill).getNextStartedActivity());
    }

    /** A custom amount within the limits that the server refuses (balance over the maximum). */
    @Test
    public void refillRefusedByServerShowsItsMessage() throws Exception {
        // 2000 is inside the 50 to 2000 range the app checks, so only the server refuses it, as
        // 2600 + 2000 = 4600. The error dialog keeps the select screen open until it is dismissed;
        // the screen then finishes with RESULT_CANCELED and the balance is untouched.
        kari().funds = 2600;
        RefillActivity_ refill = openRefill("600");
        tapRow(amounts(refill), app().getString(R.string.user_refill_custom_title));
        AlertDialog amount = dialog();
        type(amount.getWindow().getDecorView(), R.id.et_amount, "2000");
        press(amount, AlertDialog.BUTTON_POSITIVE);
        RefillSelectCardActivity_ select = next(refill, RefillSelectCardActivity_.class);
        tapRow((ViewGroup) select.findViewById(R.id.lvRefillCard), "Privat");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        AlertDialog error = dialog();
        assertTrue(text(error).contains("Saldoen på mobilkontoen kan ikke bli høyere enn"));
        assertFalse(select.isFinishing());
        press(error, AlertDialog.BUTTON_POSITIVE);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        assertEquals(2600, kari().funds, 0.001);
    }
}
