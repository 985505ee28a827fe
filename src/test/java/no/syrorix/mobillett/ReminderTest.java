package no.syrorix.mobillett;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Clock;
import java.time.Duration;
import java.util.List;
import java.util.regex.Pattern;

import no.syrorix.mobillett.activity.NotificationsActivity_;
import no.syrorix.mobillett.activity.SplashScreenActivity_;
import no.syrorix.mobillett.utility.NotificationScheduledReceiver;
import no.syrorix.mobillett.utility.NotificationService;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ticket-expiry reminders: scheduled for the next stored reminder, fired and shown; gated by
 * the reminder switch; nothing scheduled once nothing is stored.
 */
public class ReminderTest extends TicketsAppTest {

    /** The reminder ten minutes before the single ticket expires is scheduled, fires and is shown. */
    @Test
    public void reminderIsScheduledFiredAndShown() throws Exception {
        Store.Ticket ticket = tenAndAHalfMinutesLeft();
        startAsKari();

        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
        assertNotNull(alarm);
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis()) < 60000);
        fire(alarm);

        Intent service = startedReminderService();
        assertNotNull(service);
        Robolectric.buildIntentService(NotificationService.class, service).create().handleIntent();
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(KARI_ZONES, shadowOf(shown.get(0)).getContentTitle().toString());
        String[] around = app().getString(R.string.notification_single_message, "@").split("@");
        assertTrue(shadowOf(shown.get(0)).getContentText().toString()
                .matches(Pattern.quote(around[0]) + "\\d\\d:\\d\\d" + Pattern.quote(around[1])));
        // Tapping it opens the app on the ticket.
        assertEquals(ticket.id, shadowOf(shown.get(0).contentIntent).getSavedIntent()
                .getIntExtra(SplashScreenActivity_.SELECTED_TICKET_ID_EXTRA, 0));
        // That was the only reminder stored, so no other is scheduled.
        assertNull(reminderAlarm());
    }

    /** With the single-ticket switch off the due reminder shows nothing; none is left scheduled. */
    @Test
    public void switchedOffReminderShowsNothing() throws Exception {
        tenAndAHalfMinutesLeft();
        startAsKari();
        ActivityController<NotificationsActivity_> settings = Robolectric.buildActivity(NotificationsActivity_.class).setup();
        settings.get().findViewById(R.id.niv_notification_single).findViewById(R.id.checkbOnOff).performClick();
        settings.pause();

        fire(reminderAlarm());
        assertNull(startedReminderService());
        assertNull(reminderAlarm());
    }

    /** A single and a period reminder shown together each open their own ticket. */
    @Test
    public void singleAndPeriodRemindersOpenTheirOwnTickets() throws Exception {
        int single = kariTicket(true).id;
        int period = kariTicket(false).id;
        show("Enkeltbillett", single, NotificationService.EXTRA_IS_SINGLE);
        show("Periodebillett", period, NotificationService.EXTRA_IS_PERIOD);
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            int opened = shadowOf(notification.contentIntent).getSavedIntent()
                    .getIntExtra(SplashScreenActivity_.SELECTED_TICKET_ID_EXTRA, 0);
            assertEquals(shadowOf(notification).getContentTitle().equals("Enkeltbillett") ? single : period, opened);
        }
    }

    /** Shows a reminder through NotificationService, as NotificationScheduledReceiver starts it. */
    private void show(String title, int ticketId, String kind) {
        Intent service = new Intent(app(), NotificationService.class);
        service.putExtra(NotificationService.EXTRA_TITLE, title);
        service.putExtra(NotificationService.EXTRA_TICKET_EXPIRATION_ID, ticketId);
        service.putExtra(kind, true);
        Robolectric.buildIntentService(NotificationService.class, service).create().handleIntent();
    }

    /** Moves the server's clock so that Kari's single ticket has ten and a half minutes left. */
    private Store.Ticket tenAndAHalfMinutesLeft() {
        Store.Ticket ticket = kariTicket(true);
        long validTo = ticket.activatedAt + 90 * 60000L;
        long now = validTo - (10 * 60 + 30) * 1000L;
        server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofMillis(now - System.currentTimeMillis())));
        return ticket;
    }

    /** The alarm set for the reminder receiver, or null. */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && NotificationScheduledReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm, as the alarm manager does when its time comes. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        startedReminderService();
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reminder service started since the last call, or null; other started services are skipped. */
    private Intent startedReminderService() {
        Intent found = null;
        for (Intent started = shadowOf(app()).getNextStartedService(); started != null; started = shadowOf(app()).getNextStartedService()) {
            if (NotificationService.class.getName().equals(started.getComponent().getClassName())) {
                found = started;
            }
        }
        return found;
    }
}
