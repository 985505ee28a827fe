/*
 * Posts one notification from the title, message and ticket id carried in the incoming intent;
 * tapping it opens the splash screen with that ticket selected. Flag extras choose one of three
 * fixed notification ids, so a new notification of the same kind replaces the previous one. The
 * wakeful receiver's wake lock is released once the notification is posted.
 */
package no.syrorix.mobillett.utility;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.SplashScreenActivity_;

public class NotificationService extends IntentService {

    private static final int ID_SINGLE = 35478;
    private static final int ID_PERIOD = 35479;
    private static final int ID_CREDIT = 35480;

    public static final String EXTRA_TITLE = "not_title";
    public static final String EXTRA_MESSAGE = "not_message";
    public static final String EXTRA_TICKET_EXPIRATION_ID = "ticket_expiration_id";

    public static final String EXTRA_IS_SINGLE = "is_single";
    public static final String EXTRA_IS_PERIOD = "is_period";
    public static final String EXTRA_IS_CREDIT = "is_credit";


    public NotificationService(String name) {
        super(name);
    }

    public NotificationService() {
        super(NotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String title = "";
        String message = "";
        // Single is the default; the credit flag overrides it, and the period flag, checked last,
        // wins if both are present. Only whether each extra is present matters, not its value.
        int notId = ID_SINGLE;

        if (intent.hasExtra(EXTRA_TITLE)) {
            title = intent.getExtras().getString(EXTRA_TITLE);
        }
        if (intent.hasExtra(EXTRA_MESSAGE)) {
            message = intent.getExtras().getString(EXTRA_MESSAGE);
        }

        if (intent.hasExtra(EXTRA_IS_CREDIT)) {
            notId = ID_CREDIT;
        }

        if (intent.hasExtra(EXTRA_IS_PERIOD)) {
            notId = ID_PERIOD;
        }


        // A missing ticket id extra reads as 0 from getInt.
        Intent resultIntent = SplashScreenActivity_.intent(this)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .selectedTicketId(intent.getExtras().getInt(EXTRA_TICKET_EXPIRATION_ID))
                .get();

        // Using notId as the request code keeps one PendingIntent per kind, and
        // FLAG_UPDATE_CURRENT replaces its extras with the latest ticket id.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, notId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setColor(ContextCompat.getColor(this, R.color.notification_color))
                        .setContentIntent(resultPendingIntent);


        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with the same id replaces any visible notification of that kind.
        nMgr.notify(notId, mBuilder.build());

        // release the wake lock provided by the WakefulBroadcastReceiver.
        NotificationScheduledReceiver.completeWakefulIntent(intent);
    }
}
