package no.syrorix.mobillett.activity;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.view.NotificationItemView;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Switches for the reminders before single and period tickets expire. The choices are stored when
 * the screen is left.
 */
@EActivity(R.layout.notifications_activity)
public class NotificationsActivity extends MobillettActivity {

    @ViewById(R.id.niv_notification_single)
    protected NotificationItemView singleNotificationView;

    @ViewById(R.id.niv_notification_period)
    protected NotificationItemView periodNotificationView;

    /**
     * Read here rather than when the views are bound: both rows hold a check box with the same id,
     * so the view state restored after recreation would give both the same value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        singleNotificationView.setCheckBox(getPreferences().getNotificationSingle());
        periodNotificationView.setCheckBox(getPreferences().getNotificationPeriod());
    }

    @Override
    protected void onPause() {
        getPreferences().setNotificationSingle(singleNotificationView.isCheckBoxChecked());
        getPreferences().setNotificationPeriod(periodNotificationView.isCheckBoxChecked());
        super.onPause();
    }
}
