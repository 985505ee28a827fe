/*
 * Tests push handling without a real push service. Each push builds a message Bundle, passes it to
 * MobillettGcmListenerService.onMessageReceived, and runs the IntentService work that the listener
 * starts, all synchronously inside the test. Results are read from the current user, the app's
 * ticket list, the local broadcasts collected in broadcasts, and the shadow NotificationManager.
 * The reload notices stack under id 0, while the update notice uses id 1. Within a test the stack
 * count and the broadcast list both grow with every push, so the order of pushes matters.
 */
package no.syrorix.mobillett;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.syrorix.mobillett.activity.SideMenuActivity_;
import no.syrorix.mobillett.activity.SplashScreenActivity_;
import no.syrorix.mobillett.network.GcmIntentService_;
import no.syrorix.mobillett.network.MobillettGcmListenerService;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages handed to MobillettGcmListenerService as the push service would, and the
 * work GcmIntentService then does.
 */
public class PushTest extends AppTest {

    /**
     * Actions of the reload broadcasts received, in arrival order; filled only after
     * listenForReloads has registered its receiver.
     */
    private final List<String> broadcasts = new ArrayList<>();

    /**
     * Before each reload command the test changes something in the Store or the app, so the reload
     * can be seen to fetch it: funds set to 500, a new first name, an emptied ticket list.
     */
    @Test
    public void pushCommandsReloadTheirDataAndNotify() throws Exception {
        storeCredentials("41234567", "passord1");
        startApp(SideMenuActivity_.class);
        listenForReloads();
        Store.User kari = server.state().user("47", "41234567");

        kari.funds = 500;
        push("reload_funds", "Mobilkonto", "Kontoen er fylt på.", null);
        assertEquals(500f, app().getCurrentUser().getFunds(), 0.001f);
        assertEquals("Kontoen er fylt på.", text(notification(0)));

        kari.firstname = "Karianne";
        push("reload_userdata", "Profil", "Profilen er endret.", null);
        assertEquals("Karianne", app().getCurrentUser().getFirstname());

        push("reload_subusers", "Underbrukere", "Lise har godtatt forespørselen.", null);

        app().clearTickets();
        push("reload_tickets", "Billett", "Du har fått en billett.", null);
        assertFalse(app().getTickets().isEmpty());
        Notification stacked = notification(0);
        // Four pushes went to id 0 (funds, userdata, subusers, tickets), so the stacked notice
        // counts 4.
        assertEquals(4, stacked.number);
        Intent open = shadowOf(stacked.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity_.class.getName(), open.getComponent().getClassName());
        // The stacked notice opens the splash screen on the newest ticket.
        assertEquals(app().getIdOfLatestTicket(), open.getIntExtra("selectedTicketId", 0));

        assertEquals(Arrays.asList("reload_funds", "reload_userdata", "reload_subusers", "reload_tickets"), broadcasts);

        // The update command posts under its own id 1, and its notice opens the link in a view
        // intent instead of the app.
        push("open_dist_service", "Ny versjon", "Oppdater appen.", "https://example.com/app");
        Intent update = shadowOf(notification(1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://example.com/app", update.getDataString());
    }

    /**
     * With no stored credentials the push leaves no notice. Once the user is logged in, a message
     * with silent set to "true" still reloads the funds but shows nothing.
     */
    @Test
    public void pushIsIgnoredWhenLoggedOutAndSilentOneShowsNoNotice() throws Exception {
        startApp(SideMenuActivity_.class);
        push("reload_funds", "Mobilkonto", "Kontoen er fylt på.", null);
        assertTrue(notifications().getAllNotifications().isEmpty());

        storeCredentials("41234567", "passord1");
        startApp(SideMenuActivity_.class);
        server.state().user("47", "41234567").funds = 500;
        Bundle silent = message("reload_funds", "Mobilkonto", "Kontoen er fylt på.", null);
        silent.putString("silent", "true");
        push(silent);
        assertEquals(500f, app().getCurrentUser().getFunds(), 0.001f);
        assertTrue(notifications().getAllNotifications().isEmpty());

        // A notice swiped away starts a new stack: the next one is plain again.
        push("reload_funds", "Mobilkonto", "Første.", null);
        // Sending the delete intent and idling the main looper let the app handle the swipe before
        // the next push; the new notice then shows only its own text, with number 0.
        notification(0).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        push("reload_funds", "Mobilkonto", "Andre.", null);
        assertEquals("Andre.", text(notification(0)));
        assertEquals(0, notification(0).number);
    }

    /**
     * A failed user-data reload must not log the user out.
     */
    @Test
    public void userDataPushWhileTheServerIsDownKeepsTheUserLoggedIn() throws Exception {
        storeCredentials("41234567", "passord1");
        startApp(SideMenuActivity_.class);
        server.stop();
        push("reload_userdata", "Profil", "Profilen er endret.", null);
        assertTrue(app().isLoggedIn());
    }

    /**
     * Without a link, the update push still posts its notice under id 1.
     */
    @Test
    public void updatePushWithoutLinkShowsTheNotice() throws Exception {
        storeCredentials("41234567", "passord1");
        startApp(SideMenuActivity_.class);
        push("open_dist_service", "Ny versjon", "Oppdater appen.", null);
        assertEquals("Oppdater appen.", text(notification(1)));
    }

    /** Hands the message to the listener service and runs the work it starts. */
    private void push(String cmd, String title, String text, String link) {
        push(message(cmd, title, text, link));
    }

    private void push(Bundle data) {
        // Clearing started services first means the next started service is the one this message
        // caused; if the listener starts none, it is null and no work runs.
        shadowOf(app()).clearStartedServices();
        Robolectric.buildService(MobillettGcmListenerService.class).create().get().onMessageReceived("sender", data);
        Intent work = shadowOf(app()).getNextStartedService();
        if (work != null) {
            // The work runs synchronously through onHandleIntent, so its effects are in place when
            // push returns.
            Robolectric.buildIntentService(GcmIntentService_.class, work).create().get().onHandleIntent(work);
        }
    }

    /**
     * A null link is put in as a null string, which is how tests send a push without a link.
     */
    private static Bundle message(String cmd, String title, String text, String link) {
        Bundle data = new Bundle();
        data.putString("cmd", cmd);
        data.putString("title", title);
        data.putString("message", text);
        data.putString("link", link);
        return data;
    }

    private void listenForReloads() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"reload_funds", "reload_userdata", "reload_subusers", "reload_tickets"}) {
            filter.addAction(action);
        }
        // Only the four reload actions pass the filter, so any other local broadcast is not
        // recorded.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Fails the test and names the missing id instead of returning null, so callers can use the
     * result directly.
     */
    private Notification notification(int id) {
        Notification notification = notifications().getNotification(id);
        assertTrue("no notification " + id, notification != null);
        return notification;
    }

    /**
     * The notice's body text, or null when it has none.
     */
    private static String text(Notification notification) {
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        return text == null ? null : text.toString();
    }
}
