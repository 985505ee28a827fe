/*
 * Settings block of admin rows (cards, sub users, notifications, profile, cars), where each row
 * opens its own activity when clicked. refreshViews hides the whole block when there is no current
 * user. Otherwise it shows the block, sets each row's title and decides which optional rows are
 * visible. It runs on every onResume and again on each local ACTION_RELOAD_USERSTATUS broadcast
 * that arrives while the fragment is resumed.
 */
package no.syrorix.mobillett.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.CarsListActivity_;
import no.syrorix.mobillett.activity.CreditCardsListActivity_;
import no.syrorix.mobillett.activity.NotificationsActivity_;
import no.syrorix.mobillett.activity.SubUsersActivity_;
import no.syrorix.mobillett.activity.UserDataActivity_;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.network.GcmIntentService;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.AdministerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.settings_admin_fragment)
public class SettingsAdminFragment extends Fragment {

    @ViewById(R.id.ll_admin_wrapper)
    protected LinearLayout adminWrapper;

    @ViewById(R.id.av_credit_cards)
    protected AdministerView creditCardView;

    @ViewById(R.id.av_child_users)
    protected AdministerView childUserView;

    @ViewById(R.id.av_notifications)
    protected AdministerView notificationsView;

    @ViewById(R.id.av_user_profile)
    protected AdministerView userProfileView;

    @ViewById(R.id.av_cars)
    protected AdministerView carView;

    private IntentFilter intentFilter;
    private BroadcastReceiver receiver;

    @AfterViews
    protected void afterViews() {
        // The filter and receiver are built once the views are bound; onResume registers them, so
        // this must have run before the first onResume.
        intentFilter = new IntentFilter();
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_USERSTATUS);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any user-status reload rebuilds all rows from the current user rather than
                // patching one row.
                refreshViews();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshViews();
        // Registered after the first refresh and removed in onPause, so broadcasts only update the
        // rows while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * The subclass override queues this on the main thread, so the receiver or any other caller
     * can trigger it without touching views off that thread.
     */
    @UiThread
    protected void refreshViews() {
        // The queued task may run after the fragment has been detached, when getActivity() would
        // be null; the whole refresh is then skipped.
        if (isAdded()) {
            MobillettApplication appContext = (MobillettApplication) getActivity().getApplicationContext();
            User user = appContext.getCurrentUser();

            if (getActivity().getApplicationContext() == null || user == null) {
                // No logged-in user means every admin row disappears together with the wrapper.
                adminWrapper.setVisibility(View.GONE);
            } else {
                adminWrapper.setVisibility(View.VISIBLE);

                // Sub users show only for a config with the ACCOUNT payment channel and a main
                // user, e.g. ACCOUNT present but user.isSubuser() true gives GONE.
                childUserView.setVisibility(appContext.getConfig().hasPaymentChannel(PaymentEnum.ACCOUNT) && !user.isSubuser() ? View.VISIBLE : View.GONE);

                creditCardView.setTitles(getResources().getString(R.string.userprofile_cards_title), null);
                childUserView.setTitles(getResources().getString(R.string.userprofile_subusers_title), null);
                notificationsView.setTitles(getResources().getString(R.string.userprofile_notifications_title), null);
                // Only the profile row gets a subtitle, the user's profile name; every other row
                // passes null.
                userProfileView.setTitles(getResources().getString(R.string.userprofile_myprofile_title), user.getProfileName(appContext));
                carView.setTitles(getResources().getString(R.string.my_cars), null);

                // The cars row depends on the build's has_park_and_ride boolean resource, not on
                // the user.
                carView.setVisibility(getResources().getBoolean(R.bool.has_park_and_ride) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Click(R.id.av_credit_cards)
    protected void onCreditCardClick()  {
        // Card and sub-user screens are started from the fragment; the other rows start from the
        // activity.
        CreditCardsListActivity_.intent(this).start();
    }

    @Click(R.id.av_child_users)
    protected void onChildUserClick() {
        SubUsersActivity_.intent(this).start();
    }

    @Click(R.id.av_notifications)
    protected void onNotificationClick() { NotificationsActivity_.intent(getActivity()).start(); }

    @Click(R.id.av_user_profile)
    protected void onUserProfileClick() { UserDataActivity_.intent(getActivity()).start(); }

    @Click(R.id.av_cars)
    protected void onCarsClick() { CarsListActivity_.intent(getActivity()).start(); }
}
