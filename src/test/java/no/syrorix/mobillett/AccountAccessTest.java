/*
 * Robolectric tests that drive the account screens against the stub server of AppTest and check
 * the results on both sides: the stored preferences, the app's current user and the server's Store
 * records. Each test clicks a button, then polls with waitUntil (or settle) for the background
 * work to finish. It then takes the started screen with next and hands a finished screen's result
 * back to its caller with returnResult, in that order. The private helpers at the end wrap these
 * steps for typing, waiting for dialogs and screens, finding list rows and reading side menu
 * items.
 */
package no.syrorix.mobillett;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.CountryCodeActivity_;
import no.syrorix.mobillett.activity.LoginActivity_;
import no.syrorix.mobillett.activity.PersonalPasswordActivity_;
import no.syrorix.mobillett.activity.RegisterActivity_;
import no.syrorix.mobillett.activity.RegisterPinActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.TermsActivity_;
import no.syrorix.mobillett.network.GcmIntentService_;
import no.syrorix.mobillett.utility.Preferences;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in, registering (with the country-code picker), the terms and logging out, each from
 * where the user starts it.
 */
public class AccountAccessTest extends AppTest {

    /** Also the test of LoginActivity's main action. */
    @Test
    public void loginFromSideMenuStoresCredentialsAndShowsLogout() throws Exception {
        // loginFromSideMenu returns only after the login result has reached the side menu.
        SideMenuActivity_ main = loginFromSideMenu();

        Preferences prefs = new Preferences(app());
        assertEquals("41234567", prefs.getNumber());
        assertEquals("passord1", prefs.getPassword());
        assertEquals("Kari", app().getCurrentUser().getFirstname());
        // The tickets are awaited first. The menu is then read after a pause and resume, the path
        // a user takes back to this screen.
        waitUntilTicketsLoaded();
        resume(main);
        assertTrue(menuItem(main, R.id.side_menu_items_logout).isVisible());
        assertFalse(menuItem(main, R.id.side_menu_items_login).isVisible());
    }

    @Test
    public void loginRefusesEmptyPasswordAndShowsServerErrorForWrongOne() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.phoneNumber, "41234567");

        // With only the number typed, submit sets the empty-password error on the field and no
        // dialog is opened.
        login.findViewById(R.id.btn_login_submit).performClick();
        assertEquals(app().getString(R.string.screens_login_password_empty),
                ((EditText) login.findViewById(R.id.et_login_password)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // "feil" is a wrong password: the server's error text comes back in an alert, the screen
        // stays open and nothing is stored.
        type(login, R.id.et_login_password, "feil");
        login.findViewById(R.id.btn_login_submit).performClick();
        waitForAlert();
        assertTrue(alertTexts().contains("Feil mobilnummer eller passord."));
        assertFalse(login.isFinishing());
        assertNull(app().getCurrentUser());
        assertFalse(new Preferences(app()).credentialsExist());
    }

    @Test
    public void registerWithPickedCountryCodePinAndOwnPassword() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // Nine digits without a prefix; the country code is picked afterwards on the register
        // screen.
        type(login, R.id.phoneNumber, "701234567");
        login.findViewById(R.id.btn_login_register).performClick();
        RegisterActivity_ register = next(login, RegisterActivity_.class);

        register.findViewById(R.id.cc).performClick();
        final CountryCodeActivity_ picker = next(register, CountryCodeActivity_.class);
        // The country list fills in the background, and row returns null until the "Sverige" row
        // is laid out.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(picker, "Sverige") != null;
            }
        });
        row(picker, "Sverige").performClick();
        // The picker's result reaches the register screen only through returnResult, which then
        // shows "+46".
        returnResult(picker, register);
        assertEquals("+46", ((TextView) register.findViewById(R.id.cc)).getText().toString());

        register.findViewById(R.id.register_button).performClick();
        waitUntilStarted(register);
        RegisterPinActivity_ pin = next(register, RegisterPinActivity_.class);
        // The Store keys users by the country code without "+" and the number. The PIN it holds
        // for this user is typed as if it had been read from the SMS.
        Store.User user = server.state().user("46", "701234567");
        type(pin, R.id.etUserprofilePin, user.pin);
        pin.findViewById(R.id.btnUserprofileNext).performClick();
        waitUntilStarted(pin);

        PersonalPasswordActivity_ password = next(pin, PersonalPasswordActivity_.class);
        type(password, R.id.etPassword, "hemmelig1");
        type(password, R.id.etPasswordConfirm, "hemmelig1");
        password.findViewById(R.id.btnSetPassword).performClick();
        waitUntilStarted(password);
        // The new password is checked on both sides: the server's user record and the local
        // preferences.
        assertEquals("hemmelig1", user.password);
        assertEquals("hemmelig1", new Preferences(app()).getPassword());

        acceptTerms(next(password, TermsActivity_.class), password);
        assertTrue(user.acceptedTerms);
        assertTrue(password.isFinishing());
    }

    @Test
    public void registrationRefusesBadNumberWrongPinAndPoorPasswords() throws Exception {
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        type(register, R.id.phoneNumber, "0123");
        // The user count is taken before the click, so an unchanged count shows that "0123" never
        // created a user on the server.
        int users = server.state().users().size();
        register.findViewById(R.id.register_button).performClick();
        settle();
        assertNull(shadowOf(register).peekNextStartedActivity());
        assertEquals(users, server.state().users().size());

        // The PIN screen is started directly with an intent carrying the country code and number,
        // so "0000" is checked as a wrong code for that number.
        RegisterPinActivity_ pin = Robolectric.buildActivity(RegisterPinActivity_.class,
                RegisterPinActivity_.intent(app()).countryCode("47").mobileNumber("95678901").get()).setup().get();
        type(pin, R.id.etUserprofilePin, "0000");
        pin.findViewById(R.id.btnUserprofileNext).performClick();
        waitForAlert();
        assertTrue(alertTexts().toString(), alertTexts().contains("Feil kode. Sjekk koden i SMS-en og prøv igjen."));
        assertNull(shadowOf(pin).peekNextStartedActivity());

        PersonalPasswordActivity_ password = Robolectric.buildActivity(PersonalPasswordActivity_.class).setup().get();
        type(password, R.id.etPassword, "kort");
        type(password, R.id.etPasswordConfirm, "kort");
        password.findViewById(R.id.btnSetPassword).performClick();
        assertTrue(alertTexts().contains(app().getString(R.string.msg_pass_tooshort)));
        // The confirmation is changed before the password is made long enough, so only the
        // mismatch rule can fail on this click.
        type(password, R.id.etPasswordConfirm, "annerledes");
        type(password, R.id.etPassword, "hemmelig1");
        password.findViewById(R.id.btnSetPassword).performClick();
        assertTrue(alertTexts().contains(app().getString(R.string.msg_pass_unequal)));
        assertNull(shadowOf(password).peekNextStartedActivity());
    }

    @Test
    public void personalPasswordNotSetWithoutNetworkSaysSo() throws Exception {
        // With the server stopped before the screen starts, setting the password cannot connect: a
        // toast says so and no next screen opens.
        server.stop();
        PersonalPasswordActivity_ password = Robolectric.buildActivity(PersonalPasswordActivity_.class).setup().get();
        type(password, R.id.etPassword, "hemmelig1");
        type(password, R.id.etPasswordConfirm, "hemmelig1");
        password.findViewById(R.id.btnSetPassword).performClick();
        waitForToast(app().getString(R.string.could_not_connect));
        assertNull(shadowOf(password).peekNextStartedActivity());
    }

    @Test
    public void termsAfterLoginAreShownAndAcceptedOnServer() throws Exception {
        // The flag is changed on the record that user returns, and the later check reads that same
        // object. The test relies on this being the server's own record, so the login is sent on
        // to the terms.
        Store.User kari = server.state().user("47", "41234567");
        kari.acceptedTerms = false;
        SideMenuActivity_ main = loginFromSideMenu();

        acceptTerms(next(main, TermsActivity_.class), main);
        assertTrue(kari.acceptedTerms);
        assertTrue(app().getCurrentUser().isTermsAccepted());
        waitUntilTicketsLoaded();
    }

    @Test
    public void decliningTermsAfterLoginLogsOut() throws Exception {
        server.state().user("47", "41234567").acceptedTerms = false;
        SideMenuActivity_ main = loginFromSideMenu();
        TermsActivity_ terms = next(main, TermsActivity_.class);

        // Declining is handed back to the side menu, which must then log out and clear the stored
        // credentials.
        terms.findViewById(R.id.btnDeclineTerms).performClick();
        returnResult(terms, main);
        assertNull(app().getCurrentUser());
        assertFalse(new Preferences(app()).credentialsExist());
    }

    @Test
    public void logoutAfterConfirmClearsCredentialsAndUnregistersPush() throws Exception {
        // The app starts logged in from stored credentials. The push service is run by hand so
        // that one token exists on the server for logout to remove.
        storeCredentials("41234567", "passord1");
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        settle();
        GcmIntentService_ gcm = Robolectric.buildIntentService(GcmIntentService_.class).create().get();
        gcm.onHandleIntent(GcmIntentService_.intent(app()).registerGcmToken().get());
        assertEquals(1, server.state().pushTokens().size());

        chooseSideMenuItem(main, R.id.side_menu_items_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(new Preferences(app()).credentialsExist());

        chooseSideMenuItem(main, R.id.side_menu_items_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The token is removed in the background, so the test waits for the server's token list to
        // empty before checking the local state.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.state().pushTokens().isEmpty();
            }
        });
        assertNull(app().getCurrentUser());
        assertFalse(new Preferences(app()).credentialsExist());
        assertTrue(menuItem(main, R.id.side_menu_items_login).isVisible());
        assertFalse(menuItem(main, R.id.side_menu_items_logout).isVisible());
    }

    // ---- helpers ----

    private SideMenuActivity_ loginFromSideMenu() throws Exception {
        // Kari's credentials, as seeded in the stub server.
        SideMenuActivity_ main = startApp(SideMenuActivity_.class);
        chooseSideMenuItem(main, R.id.side_menu_items_login);
        LoginActivity_ login = next(main, LoginActivity_.class);
        type(login, R.id.phoneNumber, "41234567");
        type(login, R.id.et_login_password, "passord1");
        login.findViewById(R.id.btn_login_submit).performClick();
        // The login screen finishes on success, and its result is then delivered to the side menu
        // as onActivityResult would be.
        waitUntilFinishing(login);
        returnResult(login, main);
        return main;
    }

    /** Reads the terms once they are loaded, accepts them and hands the result back. */
    private void acceptTerms(final TermsActivity_ terms, Activity caller) throws Exception {
        // Lets delayed main-thread work on the terms screen run before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The accept and decline buttons become visible only once the terms text is
                // loaded.
                return terms.findViewById(R.id.buttons).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(((TextView) terms.findViewById(R.id.terms)).getText().toString().startsWith("Vilkår"));
        terms.findViewById(R.id.btnAcceptTerms).performClick();
        waitUntilFinishing(terms);
        // RESULT_OK is what the caller receives as acceptance.
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        returnResult(terms, caller);
    }

    private void waitUntilTicketsLoaded() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ticket list is filled after login; it may be null before that.
                return app().getTickets() != null && !app().getTickets().isEmpty();
            }
        });
    }

    /**
     * Sets the text directly, with no key events, so any validation runs only on the later click.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void waitUntilStarted(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the started intent in place, so next can still
                // take it afterwards.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
    }

    private void waitForAlert() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLatestDialog is null before any dialog opens, and instanceof is false on
                // null, so the wait goes on.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
    }

    private static List<String> alertTexts() {
        // Needs a dialog to exist, and reads every text in that dialog's window.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The row of the country list that shows the name. */
    private static View row(Activity picker, String name) {
        // Only rows that are laid out are searched, so a name not yet shown gives null.
        RecyclerView list = picker.findViewById(R.id.country_code_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Items are read from the navigation view's menu, whose visibility flags the side menu sets
     * for the logged-in or logged-out state.
     */
    private static android.view.MenuItem menuItem(Activity main, int id) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(id);
    }

    /** Pauses and resumes the screen, as when the user comes back to it from another one. */
    private static void resume(Activity activity) {
        // Separate Instrumentation objects are fine here, since each call just drives the
        // activity's lifecycle.
        new Instrumentation().callActivityOnPause(activity);
        new Instrumentation().callActivityOnResume(activity);
    }
}
