/*
 * Tests extending AccountFlows that open the settings screen as a given user and read back what
 * the app stored through Preferences. The first taps the SMS payment row, checks the stored
 * channel and which rows are checked, then moves to the zone purchase screen to see its buy bar
 * offer the SMS charge. The second turns off a reminder checkbox and pauses the screen, then
 * checks the stored flags. It builds a fresh screen to see the stored state shown again.
 */
package no.syrorix.mobillett;

import android.app.Instrumentation;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import no.syrorix.mobillett.activity.NotificationsActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.utility.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The default payment channel chosen in Settings, and the reminder switches.
 */
public class SettingsTest extends AccountFlows {

    /** The channel is stored and the front page's buy bar charges it. */
    @Test
    public void chosenPaymentChannelIsUsedByTheBuyBar() throws Exception {
        final SideMenuActivity_ main = openSettings("93456789", "passord3");
        ViewGroup channels = main.findViewById(R.id.payment_channels_view);
        // The config offers no MobilePay, so it gets no row.
        assertNull(row(channels, app().getString(R.string.mobilepay)));

        tapRow(channels, app().getString(R.string.paymentoption_sms));
        // A new Preferences over the app context reads back the value the row tap stored.
        assertEquals(PaymentEnum.SMS, new Preferences(app()).getPaymentChannel());
        assertTrue(((Checkable) row(channels, app().getString(R.string.paymentoption_sms))).isChecked());
        assertFalse(((Checkable) row(channels, app().getString(R.string.paymentoption_account))).isChecked());

        // After the switch, purchase_account may not exist yet and its text may arrive later, so
        // both are part of the wait condition.
        chooseSideMenuItem(main, R.id.side_menu_item_automat_zone);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.purchase_account) != null
                        && texts(main.findViewById(R.id.purchase_account)).contains(app().getString(R.string.automat_charge_sms));
            }
        });
    }

    /** Also the test of NotificationsActivity: a switch turned off stays off. */
    @Test
    public void reminderSwitchesAreStored() throws Exception {
        SideMenuActivity_ main = openSettings("41234567", "passord1");
        main.findViewById(R.id.av_notifications).performClick();
        NotificationsActivity_ screen = next(main, NotificationsActivity_.class);
        CheckBox single = box(screen, R.id.niv_notification_single);
        // For this user both reminders start switched on.
        assertTrue(single.isChecked());
        assertTrue(box(screen, R.id.niv_notification_period).isChecked());

        single.performClick();
        // Runs the screen's onPause directly; the flags are asserted right after it, so they are
        // expected in Preferences once the screen has paused.
        new Instrumentation().callActivityOnPause(screen);
        Preferences prefs = new Preferences(app());
        assertFalse(prefs.getNotificationSingle());
        assertTrue(prefs.getNotificationPeriod());

        // A fresh activity has none of the first screen's view state, so its checkboxes can only
        // come from what was stored.
        NotificationsActivity_ again = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        assertFalse(box(again, R.id.niv_notification_single).isChecked());
        assertTrue(box(again, R.id.niv_notification_period).isChecked());
    }

    /**
     * Each reminder row holds its own checkbox with the shared id checkbOnOff, so the row is found
     * first and the box is looked up inside it; a lookup on the whole screen would find the first
     * row's box.
     */
    private static CheckBox box(NotificationsActivity_ screen, int row) {
        return screen.findViewById(row).findViewById(R.id.checkbOnOff);
    }
}
