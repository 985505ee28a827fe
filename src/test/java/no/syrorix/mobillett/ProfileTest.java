/*
 * Tests the Settings profile screen for user 41234567, whose record in the stub server's Store the
 * kari() helper reads back. Each test opens the profile through openProfile and drives the edit
 * dialogs by typing into their fields and pressing their buttons. It then checks the Store and,
 * for the password and purchase code, the phone's Preferences too, so a change has to reach both
 * places where it is kept. The failure cases are a stopped server, passwords that are too short or
 * mismatched, and a malformed email. Each of these leaves the stored values as they were.
 */
package no.syrorix.mobillett;

import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.UserDataActivity_;
import no.syrorix.mobillett.utility.Preferences;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Editing the profile (name, email), the password and the purchase code from Settings.
 */
public class ProfileTest extends AccountFlows {

    /**
     * Opens Settings as Kari, taps the profile entry and asserts that the next activity shows her
     * full name, so later edits start from a known profile.
     */
    private UserDataActivity_ openProfile() throws Exception {
        SideMenuActivity_ main = openSettings("41234567", "passord1");
        main.findViewById(R.id.av_user_profile).performClick();
        UserDataActivity_ profile = next(main, UserDataActivity_.class);
        assertTrue(texts(profile.getWindow().getDecorView()).contains("Kari Nordmann"));
        return profile;
    }

    /** Opens the profile's password dialog and types the new password twice, without sending it. */
    private AlertDialog typeNewPassword(UserDataActivity_ profile, String newPassword) throws Exception {
        // The dialog is returned still open so each caller chooses when to press OK, for instance
        // after stopping the server.
        profile.findViewById(R.id.av_password).performClick();
        AlertDialog password = dialog();
        type(password.getWindow().getDecorView(), R.id.et_new_password, newPassword);
        type(password.getWindow().getDecorView(), R.id.et_confirm_password, newPassword);
        return password;
    }

    /**
     * Looked up on every call rather than kept, so each assertion reads the Store's current
     * record.
     */
    private Store.User kari() {
        return server.state().user("47", "41234567");
    }

    /** The new password is stored on the phone, so the calls after it still log in. */
    @Test
    public void editNamePasswordAndEmail() throws Exception {
        UserDataActivity_ profile = openProfile();

        profile.findViewById(R.id.av_user_profile).performClick();
        AlertDialog name = dialog();
        type(name.getWindow().getDecorView(), R.id.et_first_name, "Karianne");
        press(name, AlertDialog.BUTTON_POSITIVE);
        // Checking the Store only after the toast keeps the assertion from running before the edit
        // has been handled.
        waitForToast(app().getString(R.string.toast_userdata_changed));
        assertEquals("Karianne", kari().firstname);
        // The profile screen joins the new first name with the unchanged surname.
        assertTrue(texts(profile.getWindow().getDecorView()).contains("Karianne Nordmann"));

        AlertDialog password = typeNewPassword(profile, "nyttpass");
        press(password, AlertDialog.BUTTON_POSITIVE);
        waitForToast(app().getString(R.string.toast_password_changed));
        assertEquals("nyttpass", kari().password);
        assertEquals("nyttpass", new Preferences(app()).getPassword());

        profile.findViewById(R.id.av_email).performClick();
        AlertDialog email = dialog();
        type(email.getWindow().getDecorView(), R.id.et_email, "kari@example.no");
        press(email, AlertDialog.BUTTON_POSITIVE);
        waitForToast(app().getString(R.string.toast_userdata_changed));
        assertEquals("kari@example.no", kari().email);
    }

    /**
     * The server is stopped only after the dialog is filled, so the failure hits the sending
     * itself; the phone must keep the old password because the server never took the new one.
     */
    @Test
    public void passwordNotChangedWithoutNetworkSaysSo() throws Exception {
        UserDataActivity_ profile = openProfile();

        AlertDialog password = typeNewPassword(profile, "nyttpass");
        server.stop();
        press(password, AlertDialog.BUTTON_POSITIVE);
        waitForToast(app().getString(R.string.could_not_connect));
        assertEquals("passord1", new Preferences(app()).getPassword());
    }

    /**
     * Switching the purchase code on opens a dialog for the code and reveals the change button,
     * which replaces the code. Switching off again removes the stored code, so getPurchaseCode
     * returns null, and hides the button.
     */
    @Test
    public void setChangeAndClearPurchaseCode() throws Exception {
        UserDataActivity_ profile = openProfile();
        Preferences prefs = new Preferences(app());
        View change = profile.findViewById(R.id.btnPurchaseItemChange);

        profile.findViewById(R.id.tbOnOff).performClick();
        AlertDialog code = dialog();
        type(code.getWindow().getDecorView(), R.id.et_purchase_code, "1234");
        press(code, AlertDialog.BUTTON_POSITIVE);
        assertEquals("1234", prefs.getPurchaseCode());
        assertEquals(View.VISIBLE, change.getVisibility());

        change.performClick();
        code = dialog();
        type(code.getWindow().getDecorView(), R.id.et_purchase_code, "5678");
        press(code, AlertDialog.BUTTON_POSITIVE);
        assertEquals("5678", prefs.getPurchaseCode());

        profile.findViewById(R.id.tbOnOff).performClick();
        assertNull(prefs.getPurchaseCode());
        assertEquals(View.GONE, change.getVisibility());
    }

    /**
     * The password rules are applied in the dialog, and the dialog stays open after each refusal
     * so the user can correct the input.
     */
    @Test
    public void shortOrUnequalPasswordAndBadEmailAreRefused() throws Exception {
        UserDataActivity_ profile = openProfile();

        profile.findViewById(R.id.av_password).performClick();
        AlertDialog password = dialog();
        press(password, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.msg_pass_tooshort), ShadowToast.getTextOfLatestToast());
        // Four letters are refused as too short, while "langtpass" below and "nyttpass" elsewhere
        // pass the length check, so the minimum lies between five and eight characters.
        type(password.getWindow().getDecorView(), R.id.et_new_password, "kort");
        type(password.getWindow().getDecorView(), R.id.et_confirm_password, "kort");
        press(password, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.msg_pass_tooshort), ShadowToast.getTextOfLatestToast());
        type(password.getWindow().getDecorView(), R.id.et_new_password, "langtpass");
        type(password.getWindow().getDecorView(), R.id.et_confirm_password, "langtpas");
        press(password, AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.msg_pass_unequal), ShadowToast.getTextOfLatestToast());
        assertTrue(password.isShowing());
        // Cancelling after the refusals must leave the server and the phone with the old password.
        press(password, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("passord1", kari().password);
        assertEquals("passord1", new Preferences(app()).getPassword());

        profile.findViewById(R.id.av_email).performClick();
        AlertDialog email = dialog();
        type(email.getWindow().getDecorView(), R.id.et_email, "ikke en adresse");
        press(email, AlertDialog.BUTTON_POSITIVE);
        // A text that is not an address is refused with this message, and the Store keeps her
        // original email.
        waitForToast("E-postadressen er ikke gyldig.");
        assertEquals("kari.nordmann@example.com", kari().email);
    }
}
