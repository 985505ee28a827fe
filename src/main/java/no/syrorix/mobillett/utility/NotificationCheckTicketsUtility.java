/*
 * Turns a list of tickets into reminder notifications, one per qualifying ticket, each timed a
 * configured number of minutes before that ticket expires. getTicketNotifications reads the Config
 * through the MobillettApplication instance and picks the lead time and message text for each
 * ticket. getNotificationForTicket then computes the delivery and expiry times from the seconds
 * left when the ticket was loaded. Tickets that are not activated, belong to another device or
 * have too little time left are skipped.
 */
package no.syrorix.mobillett.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Config;
import no.syrorix.mobillett.model.NotificationObject;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;

public class NotificationCheckTicketsUtility {


    /**
     * Returns an empty list when the context, the tickets or the config is null; the application
     * context must be the MobillettApplication for the cast to succeed.
     */
    public static ArrayList<NotificationObject> getTicketNotifications(Context context, List<Ticket> tickets) {

        ArrayList<NotificationObject> notifications = new ArrayList<>();

        if (context != null && tickets != null) {
            Context applicationContext = context.getApplicationContext();

            Config config = null;
            if (applicationContext != null) {
                config = ((MobillettApplication) applicationContext).getConfig();
            }

            if (config != null) {

                NotificationObject notificationObject;
                // Tickets whose duration in minutes is below this threshold are treated as single
                // tickets.
                int periodMinimumTime = config.getPeriodNotificationMinimum();

                for (Ticket ticket : tickets) {

                    // Youth period tickets use the period lead time and the youth message whatever
                    // their duration.
                    if (ticket.getTicketType().equals(TicketTypeCategoryEnum.PERIOD_YOUTH)) {
                        //Youth
                        notificationObject = getNotificationForTicket(ticket, config.getPeriodTicketNotificationTime(), true, ticket.getZone(), context.getResources().getString(R.string.notification_youth_message));
                    } else if (ticket.getDurationMinutes() < periodMinimumTime) {
                        // Single tickets show only the clock time of expiry, since isDateFormat is
                        // false.
                        notificationObject = getNotificationForTicket(ticket, config.getSingleTicketNotificationTime(), false, ticket.getZone(), context.getResources().getString(R.string.notification_single_message));
                    } else {
                        notificationObject = getNotificationForTicket(ticket, config.getPeriodTicketNotificationTime(), true, ticket.getZone(), context.getResources().getString(R.string.notification_period_message));
                    }


                    if (notificationObject != null) {
                        notifications.add(notificationObject);
                    }
                }
            }
        }

        return notifications;
    }


    /**
     * notificationTime is in minutes and resourceMessage is a format string taking one expiry
     * text; returns null when the ticket is not activated, is owned by another device, or has no
     * more than notificationTime minutes left.
     */
    private static NotificationObject getNotificationForTicket(Ticket ticket, int notificationTime, boolean isDateFormat, String title, String resourceMessage) {

        NotificationObject notificationObject;
        int notificationLimitSeconds = notificationTime * 60;
        if (ticket.getTimeLeftWhenLoaded() > notificationLimitSeconds && ticket.isActivated() && !ticket.isOwnedByOtherDevice()) {
            // Integer division truncates: with 7200 seconds left and a 15-minute lead the limit is
            // 900, so the notification falls in (7200 - 900) / 60 = 105 minutes and expiry in 120
            // minutes.
            int timeOfNotificationMin = (ticket.getTimeLeftWhenLoaded() - notificationLimitSeconds) / 60;
            int timeOfExpirationMin = ticket.getTimeLeftWhenLoaded() / 60;

            // Both times are offsets from the current time, not from when the ticket was loaded.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, timeOfNotificationMin);

            Calendar calendarExpiration = Calendar.getInstance();
            calendarExpiration.add(Calendar.MINUTE, timeOfExpirationMin);

            notificationObject = new NotificationObject();
            notificationObject.setmDeliveryTimestamp(FormatTools.timeToDateTimeString(calendar.getTimeInMillis()));
            notificationObject.setmTitle(title);
            String message;
            if (isDateFormat) {
                message = String.format(resourceMessage, FormatTools.timeToPrettyDateTimeString(calendarExpiration.getTimeInMillis()));
            } else {
                message = String.format(resourceMessage, FormatTools.timeToTimeString(calendarExpiration.getTimeInMillis()));
            }
            notificationObject.setmMessage(message);
            notificationObject.setmTicketTypeCategoryId(ticket.getTicketTypeCategoryId());
            notificationObject.setmTicketId(ticket.getId());

        } else {
            notificationObject = null;
        }


        return notificationObject;
    }


}
