package no.syrorix.mobillett.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Date;

import no.syrorix.mobillett.model.NotificationObject;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;

/**
 * Delivers the stored ticket reminders of NotificationStorage one at a time: a one-shot alarm is
 * set for the earliest one, and when it goes off the reminder is shown through
 * NotificationService (if the user's reminder switch for its kind is on), removed from storage,
 * and the alarm is set for the next one.
 */
public class NotificationScheduledReceiver extends WakefulBroadcastReceiver {

    private static final int REQUEST_CODE = 35477;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationStorage storage = NotificationStorage.getInstance(context.getApplicationContext());
        NotificationObject notification = storage.getNextNotification();
        // A blank object (local id -1) means nothing is stored. A reminder whose time has not come
        // yet is left for the alarm set below.
        if (notification.getmLocalDbId() != -1 && isDue(notification)) {
            if (isEnabled(context, notification)) {
                Intent service = new Intent(context, NotificationService.class);
                service.putExtra(NotificationService.EXTRA_TITLE, notification.getmTitle());
                service.putExtra(NotificationService.EXTRA_MESSAGE, notification.getmMessage());
                service.putExtra(NotificationService.EXTRA_TICKET_EXPIRATION_ID, notification.getmTicketId());
                service.putExtra(isSingle(notification) ? NotificationService.EXTRA_IS_SINGLE : NotificationService.EXTRA_IS_PERIOD, true);
                startWakefulService(context, service);
            }
            storage.removeNotificationObjectByLocalId(notification.getmLocalDbId());
        }
        setNextOneTimeTimer(context);
    }

    /**
     * Sets the alarm for the earliest stored reminder, replacing any alarm set before. With
     * nothing stored no alarm is set.
     */
    public static void setNextOneTimeTimer(Context context) {
        Context appContext = context.getApplicationContext();
        cancelAlarm(appContext);
        NotificationObject notification = NotificationStorage.getInstance(appContext).getNextNotification();
        if (notification.getmLocalDbId() == -1 || notification.getmDeliveryTimestamp() == null
                || notification.getmDeliveryTimestamp().isEmpty()) {
            return;
        }
        Date deliveryTime = FormatTools.dateStringToDate(notification.getmDeliveryTimestamp());
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, deliveryTime.getTime(), getAlarmIntent(appContext));
    }

    /**
     * Removes the pending alarm, if any.
     */
    public static void cancelAlarm(Context context) {
        Context appContext = context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getAlarmIntent(appContext);
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, NotificationScheduledReceiver.class);
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static boolean isDue(NotificationObject notification) {
        return !FormatTools.dateStringToDate(notification.getmDeliveryTimestamp()).after(new Date());
    }

    /**
     * Reminders of single and night tickets count as single, all others as period.
     */
    private static boolean isSingle(NotificationObject notification) {
        TicketTypeCategoryEnum category = TicketTypeCategoryEnum.fromInteger(notification.getmTicketTypeCategoryId());
        return category == TicketTypeCategoryEnum.SINGLE
                || category == TicketTypeCategoryEnum.BOAT_FERRY_SINGLE
                || category == TicketTypeCategoryEnum.NIGHT;
    }

    private static boolean isEnabled(Context context, NotificationObject notification) {
        Preferences prefs = new Preferences(context.getApplicationContext());
        return isSingle(notification) ? prefs.getNotificationSingle() : prefs.getNotificationPeriod();
    }
}
