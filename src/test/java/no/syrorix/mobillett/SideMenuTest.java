/*
 * Tests the navigation drawer of SideMenuActivity_ against the stub server. The first test walks a
 * table that pairs each menu item id with the fragment class expected in fragment_content, and
 * checks the item's visibility, the fragment and the activity title. Two more items start separate
 * activities. The second test sets a forced-update text and link on the server, checks that every
 * purchase item shows ForceUpdateFragment, and follows both of its buttons. The third checks that
 * a server message dialog is shown and reported read, and that it does not come back on a second
 * start.
 */
package no.syrorix.mobillett;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import no.syrorix.mobillett.activity.LocalGuideActivity_;
import no.syrorix.mobillett.activity.OtherAppsActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.fragments.AutomatFragmentZone;
import no.syrorix.mobillett.fragments.AutomatNightTicketsFragment;
import no.syrorix.mobillett.fragments.AutomatParkAndRideFragment;
import no.syrorix.mobillett.fragments.AutomatPeriodTicketFragment;
import no.syrorix.mobillett.fragments.AutomatPeriodTicketTypeChooserFragment;
import no.syrorix.mobillett.fragments.ForceUpdateFragment;
import no.syrorix.mobillett.fragments.InfoAndPricesFragment;
import no.syrorix.mobillett.fragments.SettingsFragment;
import no.syrorix.mobillett.fragments.TicketPagerFragment;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The side menu and its screens, the forced update and the server's messages.
 */
public class SideMenuTest extends AppTest {

    /**
     * The five menu items that open purchase screens, each of which the forced-update test expects
     * to be replaced.
     */
    private static final int[] PURCHASE_ITEMS = {R.id.side_menu_item_automat_zone,
            R.id.side_menu_item_automat_period_chooser, R.id.side_menu_item_automat_special,
            R.id.side_menu_item_automat_night, R.id.side_menu_item_park_and_ride};

    @Test
    public void everyMenuItemOpensItsScreen() throws Exception {
        storeCredentials("41234567", "passord1");
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        // Each row is {menu item id, expected fragment class}; Object lets ids and classes share
        // one array, and the loop casts them back.
        Object[][] screens = {
                {R.id.side_menu_item_automat_zone, AutomatFragmentZone.class},
                {R.id.side_menu_item_automat_period_chooser, AutomatPeriodTicketTypeChooserFragment.class},
                {R.id.side_menu_item_automat_special, AutomatPeriodTicketFragment.class},
                {R.id.side_menu_item_automat_night, AutomatNightTicketsFragment.class},
                {R.id.side_menu_item_park_and_ride, AutomatParkAndRideFragment.class},
                {R.id.side_menu_item_tickets, TicketPagerFragment.class},
                {R.id.side_menu_item_settings, SettingsFragment.class},
                {R.id.side_menu_items_info, InfoAndPricesFragment.class},
        };
        for (Object[] screen : screens) {
            MenuItem item = item(main, (Integer) screen[0]);
            // The item's title is the assertion message, so a failing row names itself.
            assertTrue(item.getTitle().toString(), item.isVisible());
            chooseSideMenuItem(main, item.getItemId());
            assertTrue(item.getTitle().toString(), ((Class<?>) screen[1]).isInstance(content(main)));
            assertEquals(item.getTitle(), main.getTitle());
        }

        // These two items start their own activities; the check on InfoAndPricesFragment shows the
        // content fragment is still the last one chosen in the table.
        chooseSideMenuItem(main, R.id.side_menu_item_other_apps);
        next(main, OtherAppsActivity_.class);
        chooseSideMenuItem(main, R.id.side_menu_item_local_guide);
        next(main, LocalGuideActivity_.class);
        assertTrue(content(main) instanceof InfoAndPricesFragment);
        // With credentials stored, the login item is hidden.
        assertFalse(item(main, R.id.side_menu_items_login).isVisible());
    }

    @Test
    public void forcedUpdateReplacesEveryPurchaseScreen() throws Exception {
        // Set before startApp, so the update demand is in force from the app's start.
        server.state().forceUpdateText = "Last ned den nye versjonen av appen.";
        server.state().forceUpdateLink = "https://example.com/app";
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);

        for (int itemId : PURCHASE_ITEMS) {
            chooseSideMenuItem(main, itemId);
            assertTrue(content(main) instanceof ForceUpdateFragment);
            assertTrue(texts(content(main).getView()).contains("Last ned den nye versjonen av appen."));
        }

        content(main).getView().findViewById(R.id.update_button).performClick();
        // The update button starts a VIEW intent on the configured link, read from the shadow's
        // record of started activities.
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://example.com/app", update.getDataString());
        content(main).getView().findViewById(R.id.to_ticket_list_button).performClick();
        // Lets the fragment change queued by the button run before content() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof TicketPagerFragment);
    }

    @Test
    public void serverMessageIsShownOnceAndMarkedRead() throws Exception {
        storeCredentials("41234567", "passord1");
        // The first stored message is taken before the app starts, to compare with what the dialog
        // shows.
        Store.Message message = server.state().messages().get(0);
        startApp(SideMenuActivity_.class);

        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(message.title) && shown.contains(message.text));
        dialog.findViewById(R.id.btn_extended_message_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // After the dialog closes, settle gives the read report time to reach the server, whose
        // first read record must carry this message's id.
        settle();
        assertEquals(message.id, server.state().readMessages().get(0).messageId);

        // The count of shown dialogs must stay the same across a second start, so a message
        // already read is not shown again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        startApp(SideMenuActivity_.class);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Looks the item up in the drawer's menu, where its visibility and title are set.
     */
    private static MenuItem item(SideMenuActivity_ main, int id) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id);
    }

    /**
     * The fragment currently in the fragment_content container.
     */
    private static Fragment content(SideMenuActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
