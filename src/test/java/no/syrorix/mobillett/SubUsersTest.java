/*
 * Drives the sub-user screens against the stub server's store. In these tests a super user lists,
 * invites, re-invites and deletes sub users, and a sub user removes its payer from Settings.
 * openSubUsers logs in as the super user and fills subUsers and list, which addByNumber,
 * chooseFromRowMenu, waitForRow and status then read, so each test that uses those helpers calls
 * it first. Tests change the store before the app loads and read it afterwards to check what the
 * app's requests did. Rows are found by the spaced number ("945 67 890"), while confirmations show
 * "+47" and the plain digits.
 */
package no.syrorix.mobillett;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.AddSubUserActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.SubUsersActivity_;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A super user manages the users he pays for; a sub user leaves the super user.
 */
public class SubUsersTest extends AccountFlows {

    private SubUsersActivity_ subUsers;
    private ViewGroup list;

    /**
     * Waiting for the row of 945 67 890 makes sure the list has loaded from the server before any
     * caller reads rows or status.
     */
    private void openSubUsers() throws Exception {
        SideMenuActivity_ main = openSettings("93456789", "passord3");
        main.findViewById(R.id.av_child_users).performClick();
        subUsers = next(main, SubUsersActivity_.class);
        list = subUsers.findViewById(R.id.lvSubusersList);
        waitForRow("945 67 890");
    }

    /** Types the number on the add screen and confirms the request. */
    private void addByNumber(String number) throws Exception {
        subUsers.findViewById(R.id.btnAddSubuser).performClick();
        // The add button first shows a dialog; its neutral button leads on to the add screen that
        // next then waits for.
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        AddSubUserActivity_ add = next(subUsers, AddSubUserActivity_.class);
        type(add.getWindow().getDecorView(), R.id.phoneNumber, number);
        add.findViewById(R.id.add_subuser_button).performClick();
        // Handing the add screen's result back is what makes the sub-users screen show the
        // confirmation; for "48123456" its text must contain "+4748123456".
        returnResult(add, subUsers);
        AlertDialog confirm = dialog();
        assertTrue(text(confirm).contains("+47" + number));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
    }

    /** Opens the row's menu and taps the item with the title. */
    private void chooseFromRowMenu(String row, int title) throws Exception {
        row(list, row).findViewById(R.id.popup_menu_button).performClick();
        // The row's menu opens as a popup window, so its list is searched inside the latest
        // popup's content rather than in the activity.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        tapRow(findList(popup.getContentView()), app().getString(title));
    }

    /**
     * Depth-first search for the first ListView under the view. The argument must be a ListView or
     * a ViewGroup, and children that are neither are skipped. It returns null when none is found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup && findList(group.getChildAt(i)) != null) {
                return findList(group.getChildAt(i));
            }
        }
        return null;
    }

    private void waitForRow(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, text) != null;
            }
        });
    }

    /**
     * Joins every text in the row into one string, so tests check with contains; the status word
     * and the number sit in the same string.
     */
    private String status(String row) {
        return texts(row(list, row)).toString();
    }

    @Test
    public void listAddResendAndDeleteSubUsers() throws Exception {
        // The user invited at 95678901 has declined.
        for (Store.Invitation invitation : server.state().invitations()) {
            // Changing the store before openSubUsers means the first list load already shows 956
            // 78 901 as rejected.
            if ("PENDING".equals(invitation.status)) {
                invitation.status = "REJECTED";
            }
        }
        openSubUsers();
        assertTrue(status("945 67 890").contains(app().getString(R.string.subuser_accepted)));
        assertTrue(status("956 78 901").contains(app().getString(R.string.subuser_rejected)));

        // The new number gets its own row with the pending status and the request-sent toast.
        addByNumber("48123456");
        waitForRow("481 23 456");
        assertEquals(app().getString(R.string.toast_subuser_request_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(status("481 23 456").contains(app().getString(R.string.subuser_pending)));

        // Resending turns the rejected row back to pending. The wait is needed because the row
        // changes only after the server answers.
        chooseFromRowMenu("956 78 901", R.string.menu_resend_request);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status("956 78 901").contains(app().getString(R.string.subuser_pending));
            }
        });

        // Deleting the accepted sub user removes its row and clears that user's superUserId in the
        // store.
        chooseFromRowMenu("945 67 890", R.string.btn_delete);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "945 67 890") == null;
            }
        });
        assertEquals(app().getString(R.string.toast_subuser_deleted), ShadowToast.getTextOfLatestToast());
        assertNull(server.state().user("47", "94567890").superUserId);
        int open = 0;
        for (Store.Invitation invitation : server.state().invitations()) {
            open += "PENDING".equals(invitation.status) ? 1 : 0;
        }
        // Two stay pending: the invitation to 48123456 and the resent one to 95678901, since every
        // earlier pending one was set to REJECTED at the start.
        assertEquals(2, open);
    }

    @Test
    public void missingNumberOrOwnNumberIsRefused() throws Exception {
        openSubUsers();
        // Counted after the list has loaded, so both refusals below can be checked to have added
        // no invitation.
        int invitations = server.state().invitations().size();

        // No number typed: libphonenumber cannot read "+47"; its message is shown.
        addByNumber("");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("did not seem to be a phone number"));
        // 93456789 is the number openSubUsers logs in with, so this is the user's own number.
        addByNumber("93456789");
        waitForToast("Du kan ikke legge til deg selv.");
        assertEquals(invitations, server.state().invitations().size());
    }

    /** The sub user's Settings tell who pays; removing the payer ends the link. */
    @Test
    public void subUserRemovesSuperUser() throws Exception {
        // 94567890 is a sub user, so Settings shows the box naming the payer.
        SideMenuActivity_ main = openSettings("94567890", "passord4");
        View box = main.findViewById(R.id.ll_sub_user_wrapper);
        assertTrue(box.isShown());
        assertTrue(texts(box).toString().contains("Per Berg"));

        main.findViewById(R.id.btnRemoveSuperUser).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        waitForToast(app().getString(R.string.toast_superuser_removed));
        // Lets the screen apply the answer before the box and the sub-users entry are checked.
        settle();
        assertTrue(!box.isShown());
        assertNull(server.state().user("47", "94567890").superUserId);
        assertTrue(main.findViewById(R.id.av_child_users).isShown());
    }

    /** The sub user leaves Settings before the removal is answered; the app still takes it in. */
    @Test
    public void subUserLeavesSettingsWhileRemovingSuperUser() throws Exception {
        SideMenuActivity_ main = openSettings("94567890", "passord4");
        // The server answers no request while the test holds its state.
        synchronized (server.state()) {
            // While the lock is held, the click, the confirmation and the switch to another
            // side-menu item all happen before the removal is answered.
            main.findViewById(R.id.btnRemoveSuperUser).performClick();
            press(dialog(), AlertDialog.BUTTON_POSITIVE);
            chooseSideMenuItem(main, R.id.side_menu_items_info);
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only after the lock is released can the answer arrive; the wait ends when the
                // app's current user is no longer a sub user.
                return !app().getCurrentUser().isSubuser();
            }
        });
        settle();
        assertNull(server.state().user("47", "94567890").superUserId);
    }
}
