/*
 * Checks how failed server calls reach the user, by driving app screens against the test's stub
 * server. The first test logs in, asks on the sub-user screens to add the user's own number, and
 * expects the server's own refusal text in a toast. The second stops the server so that the
 * country-code picker shows its connection error. It then starts the server again and taps the
 * error view to load the list. Each result is polled with waitUntil, because it is not there right
 * after the click.
 */
package no.syrorix.mobillett;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.AddSubUserActivity_;
import no.syrorix.mobillett.activity.CountryCodeActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.SubUsersActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The REST library (no.syrorix.android.restserviceutils) through its callers: RestServiceAPI.call()
 * keeps the server's error text of a failed call and maps a refused connection to could_not_connect.
 */
public class RestLibraryTest extends AppTest {

    @Test
    public void serverErrorOfWrapperCallReachesTheUser() throws Exception {
        storeCredentials("41234567", "passord1");
        startApp(SideMenuActivity_.class);
        // The sub-user screen is built separately, after startApp has run with the stored
        // credentials.
        final SubUsersActivity_ subUsers = Robolectric.buildActivity(SubUsersActivity_.class).setup().get();
        settle();

        subUsers.findViewById(R.id.btnAddSubuser).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the main-thread work queued by the dialog click, so that the started activity is in
        // place before next() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        AddSubUserActivity_ add = next(subUsers, AddSubUserActivity_.class);
        ((EditText) add.findViewById(R.id.phoneNumber)).setText("41234567");
        add.findViewById(R.id.add_subuser_button).performClick();
        // Hands the add screen's result back to the sub-user screen, which then asks for
        // confirmation in a dialog; its positive button sends the request.
        returnResult(add, subUsers);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The latest toast text stays null until a toast has been shown, so this waits for the
        // first one and not for a fixed time.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The server's exact sentence is expected, not a generic error string.
        assertEquals("Du kan ikke legge til deg selv.", ShadowToast.getTextOfLatestToast());
    }

    /** Also the country-code picker's error path: the country list shows the error, and tapping it tries again. */
    @Test
    public void refusedConnectionShowsCouldNotConnectAndTapRetries() throws Exception {
        // With the server stopped, the picker's first load cannot connect.
        server.stop();
        CountryCodeActivity_ picker = Robolectric.buildActivity(CountryCodeActivity_.class).setup().get();
        final TextView empty = picker.findViewById(R.id.empty_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(app().getString(R.string.could_not_connect), empty.getText().toString());

        // The server is started before the tap, so the retry can succeed.
        server.start();
        empty.performClick();
        final RecyclerView list = picker.findViewById(R.id.country_code_list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        // On success the error view is gone and the list holds the server's countries.
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(texts(list).contains("Norge"));
    }
}
