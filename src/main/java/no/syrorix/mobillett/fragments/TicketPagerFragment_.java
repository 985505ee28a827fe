/*
 * Subclass of TicketPagerFragment that fills in its arguments, saved state, API instances and
 * views, runs the ticket download on a background executor, and moves the result callbacks onto
 * the UI thread. During onCreate a notifier is swapped in, so this fragment registers as a
 * listener on its own notifier. onViewCreated then fires that notifier, which looks up the four
 * views and calls init(). A volatile viewDestroyed_ flag is set in onDestroyView and cleared in
 * onCreateView, so queued background and UI tasks skip the parent's work once the view is gone.
 * Instances come from builder(), which stores selectedTicketId in the arguments.
 */
package no.syrorix.mobillett.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.MobillettAPI_;
import no.syrorix.mobillett.api.ParkAndRideAPI_;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.wrapper.ActivateTicketWrapper;
import no.syrorix.mobillett.model.wrapper.WrapperObject;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketPagerFragment_ extends TicketPagerFragment
    implements HasViews, OnViewChangedListener
{

    public final static String SELECTED_TICKET_ID_ARG = "selectedTicketId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private volatile boolean viewDestroyed_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back after super.onCreate, so the registration in init_
        // goes to onViewChangedNotifier_ and the global notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so arguments, saved state and both API instances are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so view lookups at those times return
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the parent supplies no view, the fragment's layout is inflated. attachToRoot is false
        // because the framework attaches the returned view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ticket_pager_fragment_layout, container, false);
        }
        // Cleared here so that tasks queued after the view is recreated do their work again.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References to the old views are dropped, and the flag makes pending tasks skip the
        // parent's methods that would touch them.
        contentView_ = null;
        progressBar = null;
        emptyView = null;
        pager = null;
        indicator = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mobillettAPI = MobillettAPI_.getInstance_(getActivity());
        parkAndRideAPI = ParkAndRideAPI_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TicketPagerFragment_.FragmentBuilder_ builder() {
        return new TicketPagerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so a missing id gives null. init() runs
        // only after all four fields are assigned.
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_bar));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.ticket_pager_emptyview));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.ticket_pager));
        indicator = ((CircleIndicator) hasViews.internalFindViewById(R.id.view_pager_indicator));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // The id is overwritten only when the key is present; otherwise selectedTicketId keeps its
        // current value.
        if (args_!= null) {
            if (args_.containsKey(SELECTED_TICKET_ID_ARG)) {
                selectedTicketId = args_.getInt(SELECTED_TICKET_ID_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Saved so that restoreSavedInstanceState_ gives back the same selection on recreation,
        // overriding the argument value read just before it in init_.
        bundle_.putInt(SELECTED_TICKET_ID_ARG, selectedTicketId);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Bundle.getInt returns 0 when the key is absent, so a saved bundle without it sets
            // the selection to 0.
            selectedTicketId = savedInstanceState.getInt(SELECTED_TICKET_ID_ARG);
        }
    }

    @Override
    protected void downloadTickets(final boolean forceReload) {
        // The parent's download runs on a background thread and is skipped if the view was
        // destroyed first. Any throwable goes to the default uncaught exception handler instead of
        // staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    if (!TicketPagerFragment_.this.viewDestroyed_) {
                        TicketPagerFragment_.super.downloadTickets(forceReload);
                    }
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void onDownloadTicketsError(final Exception e) {
        // This and the result callbacks below are posted to the UI thread with no delay, and they
        // call the parent's handler only while the view still exists.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!TicketPagerFragment_.this.viewDestroyed_) {
                    TicketPagerFragment_.super.onDownloadTicketsError(e);
                }
            }

        }, 0L);
    }

    @Override
    protected void onDownloadTicketsStart() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!TicketPagerFragment_.this.viewDestroyed_) {
                    TicketPagerFragment_.super.onDownloadTicketsStart();
                }
            }

        }, 0L);
    }

    @Override
    protected void onDownloadTicketsEnd() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!TicketPagerFragment_.this.viewDestroyed_) {
                    TicketPagerFragment_.super.onDownloadTicketsEnd();
                }
            }

        }, 0L);
    }

    @Override
    protected void onDownloadTicketsSuccess(final List<Ticket> ticketList, final List<Reservation> reservations, final boolean forcedUpdate) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!TicketPagerFragment_.this.viewDestroyed_) {
                    TicketPagerFragment_.super.onDownloadTicketsSuccess(ticketList, reservations, forcedUpdate);
                }
            }

        }, 0L);
    }

    
    @Override
    protected void showError(final  String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Unlike the other callbacks, this one checks that the fragment is still attached
                // to an activity, not the view flag.
                if (getActivity() != null) {
                    TicketPagerFragment_.super.showError(error);
                }
            }

        }, 0L);
    }

    @Override
    public void onUpdateTicketAdapterRequest() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!TicketPagerFragment_.this.viewDestroyed_) {
                    TicketPagerFragment_.super.onUpdateTicketAdapterRequest();
                }
            }

        }, 0L);
    }

    @Override
    public void onActivateTicketProcessFinished(final ActivateTicketWrapper networkResponse) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // This callback and the move callback below run on the UI thread with neither a
                // view check nor an activity check.
                TicketPagerFragment_.super.onActivateTicketProcessFinished(networkResponse);
            }

        }, 0L);
    }

    @Override
    public void onMoveTicketProcessFinished(final WrapperObject ticketResponseWrapper, final int ticketIdToDisplay) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                TicketPagerFragment_.super.onMoveTicketProcessFinished(ticketResponseWrapper, ticketIdToDisplay);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TicketPagerFragment>
    {


        @Override
        public TicketPagerFragment build() {
            // The builder always creates this subclass, so fragments from builder() get the
            // threading and view wiring above.
            TicketPagerFragment_ fragment_ = new TicketPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TicketPagerFragment_.FragmentBuilder_ selectedTicketId(int selectedTicketId) {
            // The same key as SELECTED_TICKET_ID_ARG, which injectFragmentArguments_ reads back.
            args.putInt("selectedTicketId", selectedTicketId);
            return this;
        }

    }

}
