/*
 * Payment settings section with a PaymentChannelsView plus refill and add-card actions, all hidden
 * when no user is logged in. refreshView toggles the wrapper and asks the channels view to refresh
 * itself. It runs on each resume and on any local ACTION_RELOAD_FUNDS or ACTION_RELOAD_USERSTATUS
 * broadcast received while resumed. Refill is started through the parent fragment so that its
 * result reaches that fragment.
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
import no.syrorix.mobillett.activity.ActivityRequestCodes;
import no.syrorix.mobillett.activity.CreditCardsListActivity_;
import no.syrorix.mobillett.activity.RefillActivity_;
import no.syrorix.mobillett.network.GcmIntentService;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.PaymentChannelsView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_payment_settings)
public class SettingsPaymentFragment extends Fragment {

    @ViewById(R.id.ll_wrapper)
    protected LinearLayout layoutWrapper;

    @ViewById(R.id.payment_channels_view)
    protected PaymentChannelsView paymentChannelsView;

    private IntentFilter intentFilter;
    private BroadcastReceiver receiver;

    @AfterViews
    protected void afterViews() {
        intentFilter = new IntentFilter();
        // Either action triggers the same full refresh, so a funds change and a user-status change
        // are handled alike.
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_FUNDS);
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_USERSTATUS);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshView();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshView();

        // Registered after the initial refresh and removed in onPause, so updates arrive only
        // while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Calls made after the view is destroyed are dropped, since layoutWrapper and
     * paymentChannelsView would no longer be usable.
     */
    @IgnoreWhen(value = IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void refreshView() {
        MobillettApplication appContext = (MobillettApplication) getActivity().getApplicationContext();

        if(appContext == null || appContext.getCurrentUser() == null) {
            layoutWrapper.setVisibility(View.GONE);
        } else {
            layoutWrapper.setVisibility(View.VISIBLE);
            // The channels view reloads its own content; this method only decides whether the
            // section is visible.
            paymentChannelsView.refreshView();
        }

    }

    /**
     * The request is made from the parent fragment, so the refill result is delivered to it under
     * REFILL_ACTIVITY_CODE, which SettingsFragment handles in onRefillResult.
     */
    @Click(R.id.acb_refill)
    protected void onRefillClick() { RefillActivity_.intent(getParentFragment()).startForResult(ActivityRequestCodes.REFILL_ACTIVITY_CODE); }

    /**
     * doAddCard(true) asks the card list to go straight to adding a card; no result is expected
     * back.
     */
    @Click(R.id.rl_card)
    protected void onAddCardClick() { CreditCardsListActivity_.intent(this).doAddCard(true).start(); }
}
