/*
 * Tests the app's start through SplashScreenActivity_ against the stub server. A logged-out start
 * reaches the zone purchase fragment, which shows the setup's ticket types. A logged-in start sets
 * the current user and opens the ticket list. A welcome message holds the splash until it is
 * dismissed, and a changed phone language fetches the info pages again. A failed setup shows an
 * error dialog whose button retries. setupErrorMessage and tryAgain read and press the latest
 * error dialog, and content returns the current fragment.
 */
package no.syrorix.mobillett;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.SplashScreenActivity_;
import no.syrorix.mobillett.fragments.AutomatFragmentZone;
import no.syrorix.mobillett.fragments.TicketPagerFragment;
import no.syrorix.mobillett.utility.InfopageFileHandler;
import no.syrorix.mobillett.utility.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash runs the setup call and opens the side-menu screen with the setup data; with the
 * server down it shows the setup error and can try again.
 */
public class StartTest extends AppTest {

    /** Also the test that SplashScreenActivity_ starts under Robolectric and reaches the next screen. */
    @Test
    public void startLoggedOutShowsFrontPageWithSetupTicketTypes() throws Exception {
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        settle();

        // No credentials were stored, so there is no current user.
        assertNull(app().getCurrentUser());
        assertTrue(content(main) instanceof AutomatFragmentZone);
        List<String> shown = texts(main.getWindow().getDecorView());
        // These type names come from the server's setup data.
        assertTrue(shown.toString(), shown.contains("Voksen") && shown.contains("Barn"));
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        assertTrue(menu.findItem(R.id.side_menu_items_login).isVisible());
        assertFalse(menu.findItem(R.id.side_menu_items_logout).isVisible());
    }

    @Test
    public void startLoggedInSetsUserAndOpensActiveTickets() throws Exception {
        // The stored credentials belong to the user whose first name is Kari.
        storeCredentials("41234567", "passord1");

        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        settle();

        assertEquals("Kari", app().getCurrentUser().getFirstname());
        assertTrue(content(main) instanceof TicketPagerFragment);
        List<String> shown = texts(main.getWindow().getDecorView());
        // The server holds an active ticket for this user, which the ticket list shows.
        assertTrue(shown.toString(), shown.contains("Nordvik – Storvik"));
    }

    @Test
    public void welcomeMessageIsShownBeforeTheFrontPage() throws Exception {
        // Set before the splash is built, so its setup already carries the message.
        server.state().welcomeMessage = "Nye ruter fra mandag.";
        Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        AlertDialog dialog = dialog();
        assertEquals("Nye ruter fra mandag.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The splash waits on the dialog and does not start the next screen yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        settle();
        next(splash, SideMenuActivity_.class);
    }

    /** The info pages were fetched in Norwegian; the phone now speaks English, so they are fetched again. */
    @Test
    public void changedLanguageFetchesTheInfoPagesAgain() throws Exception {
        Preferences prefs = new Preferences(app());
        prefs.setStoredLanguageLocale("nb");
        // The update time is now, so only the changed language can make the pages be fetched
        // again.
        prefs.setInfopagesUpdatetime((int) (System.currentTimeMillis() / 1000));

        startApp(SideMenuActivity_.class);

        // The stored language now follows the phone's, which is English here.
        assertEquals("en", prefs.getStoredLanguageLocale());
        assertFalse(InfopageFileHandler.loadInfopages(app()).isEmpty());
    }

    @Test
    public void setupErrorTellsWhyAndTryAgainContinues() throws Exception {
        server.stop();
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected state is kept so that it can be put back later.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        final Activity splash = Robolectric.buildActivity(SplashScreenActivity_.class).setup().get();
        // With no active network the dialog gives the network-disabled text, not the general setup
        // error.
        assertEquals(app().getString(R.string.network_disabled_message), setupErrorMessage(1));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // The network is back but the server is still down, so the second attempt gives the
        // general error.
        shadowOf(network).setActiveNetworkInfo(connected);
        tryAgain();
        assertEquals(app().getString(R.string.initialization_error_message), setupErrorMessage(2));

        // With the server up, the third attempt reaches the next screen and the splash finishes.
        server.start();
        tryAgain();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        next(splash, SideMenuActivity_.class);
        assertTrue(splash.isFinishing());
    }

    /** The message of the count-th setup error dialog, once it is shown. */
    private String setupErrorMessage(final int count) throws Exception {
        // Waiting for the exact count tells a new error dialog apart from the earlier one, which
        // stays in the list of shown dialogs.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getShownDialogs().size() == count;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title view has the appcompat id, because the support AlertDialog uses its own
        // layout.
        assertEquals(app().getString(R.string.initialization_error_title),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The error dialog's positive button is its try-again action.
     */
    private static void tryAgain() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The fragment currently in the fragment_content container.
     */
    private static Fragment content(SideMenuActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }
}
