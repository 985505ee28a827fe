/*
 * Shows the tickets and reservations cached in mobillettApplication as ViewPager pages, with a
 * CircleIndicator. downloadTickets runs in the background: with forceReload it fetches from both
 * APIs, and without it it reuses the cache. It then calls onDownloadTicketsStart,
 * onDownloadTicketsSuccess and onDownloadTicketsEnd on the UI thread, and End rebuilds the adapter
 * from the cache. selectedTicketId chooses the page shown after each rebuild. It is set from the
 * argument, by swipes, by reload broadcasts and by the activate and move callbacks from page
 * fragments. Both broadcast receivers are registered in onResume and unregistered in onPause.
 */
package no.syrorix.mobillett.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.MainActivity;
import no.syrorix.mobillett.adapter.TicketPagerAdapter;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.api.ParkAndRideAPI;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.interfaces.TicketItemListener;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.wrapper.ActivateTicketWrapper;
import no.syrorix.mobillett.model.wrapper.WrapperObject;
import no.syrorix.mobillett.network.GcmIntentService;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.NotificationCheckTicketsUtility;
import no.syrorix.mobillett.utility.NotificationScheduledReceiver;
import no.syrorix.mobillett.utility.NotificationStorage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment that displays the user's tickets and reservations, each in its
 * own viewpager page fragment
 */
@EFragment(value = R.layout.ticket_pager_fragment_layout)
public class TicketPagerFragment extends MobillettFragment implements TicketItemListener {
    @Bean
    protected MobillettAPI mobillettAPI;
    @Bean
    protected ParkAndRideAPI parkAndRideAPI;
    /**
     * Starts from the fragment argument and is kept in saved state across recreation. It is 0
     * while the shown page has no ticket.
     */
    @FragmentArg
    @InstanceState
    protected int selectedTicketId;
    @ViewById(R.id.view_pager_indicator)
    protected CircleIndicator indicator;
    @ViewById(R.id.ticket_pager_emptyview)
    protected TextView emptyView;
    @ViewById(R.id.ticket_pager)
    protected ViewPager pager;
    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;
    /**
     * Created in init. The reservation receiver uses it, and receivers are only registered in
     * onResume, after the views and init are in place.
     */
    private TicketPagerAdapter pagerAdapter;
    private IntentFilter ticketReloadIntentFilter;
    private BroadcastReceiver ticketReloadReceiver;
    private IntentFilter reservationReloadIntentFilter;
    private BroadcastReceiver reservationReloadReceiver;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ticketReloadIntentFilter = new IntentFilter();
        ticketReloadIntentFilter.addAction(GcmIntentService.ACTION_RELOAD_TICKETS);

        ticketReloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a missing extra; then the current selection is kept, and a present id
                // such as 42 makes the reload land on that ticket's page.
                int ticketId =  intent.getIntExtra(Ticket.EXTRA_TICKET_ID, -1);
                if (ticketId != -1)
                    selectedTicketId = ticketId;
                // Without this extra the broadcast only redraws from the cache and does not fetch.
                boolean forceReload = intent.getBooleanExtra("no.syrorix.mobillett.extra.FORCE_RELOAD_TICKETS", false);
                downloadTickets(forceReload);
            }
        };

        reservationReloadIntentFilter = new IntentFilter();
        reservationReloadIntentFilter.addAction(GcmIntentService.ACTION_RELOAD_RESERVATIONS);

        reservationReloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A changed reservation is swapped into both the application cache and the adapter
                // without a download; a broadcast with no reservation extra does nothing.
                Reservation changedReservation = (Reservation)intent.getSerializableExtra(Reservation.EXTRA_RESERVATION);
                if (changedReservation != null) {
                    mobillettApplication.replaceReservation(changedReservation);
                    pagerAdapter.replaceReservation(changedReservation);
                     pagerAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @AfterViews
    protected void init() {
        // Pages are nested fragments, so they use the child fragment manager.
        pagerAdapter = new TicketPagerAdapter(getChildFragmentManager(), this);

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The listener can fire after the fragment is detached or its view is gone, so the
                // update only happens while everything still exists.
                if (isAdded() && pager != null && pagerAdapter != null) {
                    Ticket selectedTicket = pagerAdapter.getTicketForPosition(pager.getCurrentItem());
                    selectedTicketId = selectedTicket != null ? selectedTicket.getId() : 0;
                }
            }
        });
        indicator.setViewPager(pager);
        // Lets the indicator redraw its dots whenever the adapter calls notifyDataSetChanged.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so broadcasts are only handled while this
        // fragment is resumed.
        LocalBroadcastManager.getInstance(mobillettApplication)
                .unregisterReceiver(ticketReloadReceiver);
        LocalBroadcastManager.getInstance(mobillettApplication)
                .unregisterReceiver(reservationReloadReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        final MainActivity mainActivity = (MainActivity)getActivity();

        LocalBroadcastManager.getInstance(mobillettApplication).registerReceiver(ticketReloadReceiver,
                                                                        ticketReloadIntentFilter);
        LocalBroadcastManager.getInstance(mobillettApplication).registerReceiver(reservationReloadReceiver,
                reservationReloadIntentFilter);

        // There are three cases. A user who is not logged in gets a login dialog and a cache
        // redraw. A fetch flag on the application or on MainActivity forces a network fetch.
        // Otherwise the cache is redrawn.
        if (!mobillettApplication.isLoggedIn()) {
            showLoginDialog(getActivity(), getString(R.string.msg_tl_nologin_title), getString(R.string.msg_tl_nologin));
            downloadTickets(false);
        } else if (MobillettApplication.isTicketFetchRequired() ||
                (mainActivity != null && mainActivity.isTicketFetchRequired())) {
            downloadTickets(true);
        } else {
            downloadTickets(false);
        }
    }

    @Background
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void downloadTickets(boolean forceReload) {
        // Start, Success or Error, and End are handed to the UI thread in that order. All of them
        // are skipped once the view is destroyed.
        onDownloadTicketsStart();
        if (forceReload) {
            // The current cache is kept so it can be put back if the fetch fails.
            List<Ticket> tickets = mobillettApplication.getTickets();
            List<Reservation> reservations = mobillettApplication.getReservations();
            try {
                // The cache is cleared before fetching. If the fetch fails the tickets and
                // reservations held before are put back, and onDownloadTicketsEnd shows them.
                mobillettApplication.setTickets(null, null);
                // Either API call throwing RestServiceException skips onDownloadTicketsSuccess, so
                // a partial result is never stored.
                onDownloadTicketsSuccess(mobillettAPI.getTickets(), parkAndRideAPI.getReservations(), forceReload);
            } catch (RestServiceException e) {
                e.printStackTrace();
                // After the restore, onDownloadTicketsEnd still shows the old tickets, and the
                // error dialog explains the failure.
                mobillettApplication.setTickets(tickets, reservations, false);
                onDownloadTicketsError(e);
            }
        } else {
            // Passes the cached lists back through Success, which stores them again and rebuilds
            // the notifications from them.
            onDownloadTicketsSuccess(mobillettApplication.getTickets(), mobillettApplication.getReservations(), forceReload);
        }
        onDownloadTicketsEnd();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onDownloadTicketsError(Exception e) {
        showError(e.getMessage());
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onDownloadTicketsStart() {
        indicator.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onDownloadTicketsEnd() {
        progressBar.setVisibility(View.GONE);
        // The adapter is rebuilt from the application cache, not from the download result, so it
        // shows what Success or the restore in the catch block left there.
        pagerAdapter.clearAll();
        pagerAdapter.addTickets(mobillettApplication.getTickets());
        pagerAdapter.addReservations(mobillettApplication.getReservations());
        pagerAdapter.notifyDataSetChanged();

        // With no tickets or reservations, only the empty view is shown.
        boolean hasTickets = pagerAdapter.getCount() > 0;
        emptyView.setVisibility(hasTickets ? View.GONE : View.VISIBLE);
        pager.setVisibility(hasTickets ? View.VISIBLE : View.GONE);
        indicator.setVisibility(hasTickets ? View.VISIBLE : View.GONE);
        // Moves to the page of the remembered ticket, for example the one just activated or moved.
        pager.setCurrentItem(pagerAdapter.getPositionForTicketId(selectedTicketId));
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onDownloadTicketsSuccess(List<Ticket> ticketList, List<Reservation> reservations, boolean forcedUpdate) {
        // forcedUpdate is true only for a network fetch, so the cache can tell fresh data from
        // reused data.
        mobillettApplication.setTickets(ticketList, reservations, forcedUpdate);

        // Toss out any pending ticket notifications and re-add based on the new tickets
        NotificationStorage notificationStorage = NotificationStorage.getInstance(mobillettApplication);
        // Pending ticket notifications are replaced as a whole from the newly stored tickets, and
        // the next one-time timer is set from the new list.
        notificationStorage.replaceTicketNotifications(
                NotificationCheckTicketsUtility.getTicketNotifications(mobillettApplication, mobillettApplication.getTickets()));
        NotificationScheduledReceiver.setNextOneTimeTimer(mobillettApplication);
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    protected void showError(String error) {
        // Only skipped when the fragment is detached, so an error can still be shown after the
        // view is destroyed.
        new CustomDialog(this.getContext(),
                getResources().getString(R.string.msg_error_title),
                error,
                getResources().getString(R.string.btn_ok),
                null, null, null);
    }

    @UiThread
    @Override
    public void onActivateTicketProcessFinished(ActivateTicketWrapper networkResponse) {
        // A null response still forces a reload; otherwise the pager moves to the activated
        // ticket, and an error, if any, is shown first.
        if (networkResponse != null) {
            selectedTicketId = networkResponse.activatedTicketId;
            if (networkResponse.error != null) {
                showError(networkResponse.error);
            }
        }
        downloadTickets(true);
    }

    @UiThread
    @Override
    public void onMoveTicketProcessFinished(WrapperObject ticketResponseWrapper, int ticketIdToDisplay) {
        // The forced reload below leaves the pager on this id when onDownloadTicketsEnd runs.
        selectedTicketId = ticketIdToDisplay;
        if (ticketResponseWrapper != null && ticketResponseWrapper.error != null) {
            showError(ticketResponseWrapper.error);
        }
        // Reload the tickets in case some have actually been moved
        downloadTickets(true);
    }

    @Override
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    public void onUpdateTicketAdapterRequest() {
        // Redraws from the cache without a network fetch.
        downloadTickets(false);
    }

}
