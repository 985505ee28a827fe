/*
 * Handles incoming GCM push messages and turns them into notifications and background refreshes.
 * onMessageReceived reads cmd, title, message, silent and link from the payload. It drops the
 * message unless a user is loaded and a number and password are stored, then either shows an
 * update prompt or starts a GcmIntentService_ action. Message notifications share one list
 * persisted as JSON in NotificationsPreferences_, appended on each notify and reset to an empty
 * array on dismissal. Message notifications and update prompts use ids 0 and 1, so neither
 * replaces the other.
 */
package no.syrorix.mobillett.network;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.SplashScreenActivity_;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.prefs.NotificationsPreferences_;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

public class MobillettGcmListenerService extends GcmListenerService {

    private final String TAG = MobillettGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle extras) {

        Log.d(TAG, "GCM message received: " + extras);

        String cmd = null;
        String title = null;
        String message = null;
        boolean silent = false;
        String link = null;

        if (extras != null) {
            cmd = (String) extras.get("cmd");
            title = (String) extras.get("title");
            message = (String) extras.get("message");
            try {
                // A missing value, or any value other than "true", yields false, so the message is
                // shown by default.
                silent = Boolean.parseBoolean(extras.getString("silent"));
            } catch (NullPointerException e) {
                Log.d(TAG, "Could not parse silent flag from GCM message");
            }
            link = extras.getString("link", null);
        }

        MobillettApplication data = (MobillettApplication) getApplicationContext();

        if (data == null)
            return;

        Preferences prefs = data.getPrefs();
        User user = data.getCurrentUser();

        // Pushes are ignored unless someone is logged in, so a logged-out device shows nothing and
        // fetches nothing.
        if (user == null || prefs == null || prefs.getNumber() == null || prefs.getPassword() == null) {
            return;
        }

        if (GcmIntentService.ACTION_UPDATE_APP.equals(cmd)) {
            notifyUpdate(this, title, message, link);

        } else if (GcmIntentService.ACTION_RELOAD_SUBUSERS.equals(cmd)) {

            if (!silent) {
                // The notification is shown before the refresh starts, so its text does not wait
                // for the download.
                notify(this, title, message, -1);
            }
            GcmIntentService_.intent(this).downloadSubUsers().start();


        } else if (GcmIntentService.ACTION_RELOAD_FUNDS.equals(cmd)) {
            if (!silent) {
                notify(this, title, message, -1);
            }
            GcmIntentService_.intent(this).downloadFunds().start();

        } else if (GcmIntentService.ACTION_RELOAD_USERSTATUS.equals(cmd)) {
            if (!silent) {
                notify(this, title, message, -1);
            }
            GcmIntentService_.intent(this).downloadSetup().start();

        } else if (GcmIntentService.ACTION_RELOAD_TICKETS.equals(cmd)) {

            // Tickets ignore the silent flag: the service always notifies after the download,
            // using the newest ticket id.
            GcmIntentService_.intent(this)
                    .downloadTickets(title, message)
                    .start();

        }
    }


    public static void dismissNotifications(Context context) {
        // Writing an empty JSON array makes the next notify build a list of one, so it shows as
        // plain big text again.
        new NotificationsPreferences_(context).edit().notifications().put("[]").apply();
    }


    public static void notify(Context context, String title, String message, int ticketId) {

        // The message is stored before the notification is built, so the returned list already
        // includes it and its size counts this message.
        List<NotificationMessage> notifications = updateNotifications(context, title, message);

        Intent openAppIntent = SplashScreenActivity_.intent(context)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .selectedTicketId(ticketId)
                .get();

        NotificationCompat.Builder builder = getNotificationBuilder(context, title, message);

        Intent intent = new Intent(context, ClearNotificationsBroadcastReceiver.class);
        intent.setAction("no.syrorix.mobillett.action.CLEAR_NOTIFICATIONS");

        // The delete intent clears the stored messages when the user dismisses the notification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setDeleteIntent(pendingIntent);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 0. Tapping therefore opens the latest ticket id rather than one from an earlier
        // notification.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // With more than one stored message, the notification lists every message line and shows
        // the count. For example, while messages A and B are still pending, a third call shows
        // three lines and the number 3. Only messages are listed, not the stored titles.
        if (notifications.size() > 1) {
            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle().setBigContentTitle(title);
            for (NotificationMessage m : notifications) {
                inbox.addLine(m.getMessage());
            }
            builder.setStyle(inbox).setNumber(notifications.size());
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message));
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each call replace the previous message notification instead of
        // adding another.
        manager.notify(0, builder.build());
    }

    @NonNull
    private static List<NotificationMessage> updateNotifications(Context context, String title, String message) {
        NotificationsPreferences_ notificationPrefs = new NotificationsPreferences_(context);
        Type listType = new TypeToken<ArrayList<NotificationMessage>>() {
        }.getType();
        // The stored JSON is parsed into a new ArrayList, appended to and written back with apply,
        // which saves to disk asynchronously.
        List<NotificationMessage> notifications = GsonSingleton.getInstance().fromJson(notificationPrefs.notifications().get(), listType);
        notifications.add(new NotificationMessage(title, message));
        notificationPrefs.edit().notifications().put(GsonSingleton.getInstance().toJson(notifications)).apply();
        return notifications;
    }

    private static NotificationCompat.Builder getNotificationBuilder(Context context, String title, String message) {
        return new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.notification_color))
                .setTicker(message);
    }

    public static void notifyUpdate(Context context, String title, String message, String link) {
        // Without a link, the prompt has no tap target and no update button but still shows its
        // text.
        PendingIntent updateIntent = link == null ? null : PendingIntent.getActivity(context, 0, getViewIntent(link), 0);

        NotificationCompat.Builder builder = getNotificationBuilder(context, title, message);

        builder.setContentIntent(updateIntent);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(title);
        bigText.bigText(message);
        builder.setStyle(bigText);

        if (updateIntent != null) {
            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_notification,
                    context.getString(R.string.update),
                    updateIntent
            ));
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 keeps the update prompt apart from the message notification at id 0, and a newer
        // prompt replaces an older one.
        manager.notify(1, builder.build());

    }

    public static Intent getViewIntent(@NonNull String link) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The view intent is launched from a notification, outside any activity, so it asks for a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(link));
        return intent;
    }

}
