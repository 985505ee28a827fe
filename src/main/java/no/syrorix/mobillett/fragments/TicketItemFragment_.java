/*
 * Adds view binding, argument injection, API beans and thread handoff to TicketItemFragment using
 * AndroidAnnotations. Callers build it with FragmentBuilder_, which stores the Ticket in the
 * arguments. onCreate runs init_ to read that Ticket, fetch the two API singletons and call
 * afterInject. onCreateView keeps the content view, and onViewCreated triggers onViewChanged,
 * which binds every view field and then calls init. Request methods run the parent's code on
 * BackgroundExecutor, and result callbacks run the parent's code on the UI thread through
 * UiThreadExecutor. onDestroyView drops every view reference so a later onCreateView can bind a
 * fresh hierarchy.
 */
package no.syrorix.mobillett.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.MobillettAPI_;
import no.syrorix.mobillett.api.ParkAndRideAPI_;
import no.syrorix.mobillett.customviews.overlays.ticket.InactiveTicketOverlay;
import no.syrorix.mobillett.customviews.overlays.ticket.UnownedTicketOverlay;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.wrapper.ActivateTicketWrapper;
import no.syrorix.mobillett.model.wrapper.ReBuyTicketWrapper;
import no.syrorix.mobillett.model.wrapper.WrapperObject;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.CountDown;
import no.syrorix.mobillett.view.TicketElementsView;
import no.syrorix.mobillett.view.TicketPaymentDetailsView;
import no.syrorix.mobillett.view.TicketPendingView;
import no.syrorix.mobillett.view.TicketProgressBarView;
import no.syrorix.mobillett.view.TicketTypeView;
import no.syrorix.mobillett.view.TicketZoneView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketItemFragment_
    extends TicketItemFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TICKET_ARG = "ticket";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registerOnViewChangedListener
        // call inside init_ registers on it. The previous notifier is put back afterwards, so
        // registrations made outside this onCreate are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so ticket, mobillettAPI and parkAndRideAPI are already
        // set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a view lookup at those
        // times yields null instead of throwing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins if it returns one; otherwise ticket_item_fragment is inflated
        // with attachToRoot false, leaving the fragment manager to add it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ticket_item_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so every field bound in onViewChanged is cleared here
        // and bound again on the next onViewCreated.
        contentView_ = null;
        ticketContent = null;
        popupMenuAnchor = null;
        popupMenuButton = null;
        ticketZoneView = null;
        progressBar = null;
        countDown = null;
        ticketElements = null;
        ticketTypeView = null;
        paymentDetailsView = null;
        theFinePrint = null;
        unownedTicketOverlay = null;
        inactiveTicketOverlay = null;
        whiteBlurOverlay = null;
        pendingView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration must come first, because onViewChanged only fires for listeners registered
        // on onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mobillettAPI = MobillettAPI_.getInstance_(getActivity());
        parkAndRideAPI = ParkAndRideAPI_.getInstance_(getActivity());
        // afterInject runs once the arguments and both APIs are set, but before any view exists.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View fields are bound only now, after super.onViewCreated, so the parent must not touch
        // them earlier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup yields null if the layout lacks that id; only popupMenuButton is null-checked
        // before use here.
        ticketContent = ((ViewGroup) hasViews.internalFindViewById(R.id.ticket_content));
        popupMenuAnchor = hasViews.internalFindViewById(R.id.button_anchor);
        popupMenuButton = ((ImageButton) hasViews.internalFindViewById(R.id.ticket_menu));
        ticketZoneView = ((TicketZoneView) hasViews.internalFindViewById(R.id.ticket_zone_view));
        progressBar = ((TicketProgressBarView) hasViews.internalFindViewById(R.id.progress_bar));
        countDown = ((CountDown) hasViews.internalFindViewById(R.id.countdown));
        ticketElements = ((TicketElementsView) hasViews.internalFindViewById(R.id.ticket_elements));
        ticketTypeView = ((TicketTypeView) hasViews.internalFindViewById(R.id.ticket_type_view));
        paymentDetailsView = ((TicketPaymentDetailsView) hasViews.internalFindViewById(R.id.payment_details_view));
        theFinePrint = ((TextView) hasViews.internalFindViewById(R.id.the_fine_print));
        unownedTicketOverlay = ((UnownedTicketOverlay) hasViews.internalFindViewById(R.id.unowned_overlay));
        inactiveTicketOverlay = ((InactiveTicketOverlay) hasViews.internalFindViewById(R.id.inactive_overlay));
        whiteBlurOverlay = ((ViewGroup) hasViews.internalFindViewById(R.id.white_blur_overlay));
        pendingView = ((TicketPendingView) hasViews.internalFindViewById(R.id.ticket_pending_view));
        if (popupMenuButton!= null) {
            popupMenuButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TicketItemFragment_.this.onTicketMenuClick();
                }

            }
            );
        }
        // init runs only after every view field above has been assigned.
        init();
    }

    private void injectFragmentArguments_() {
        // With no arguments, or no "ticket" key, ticket keeps whatever value it already had.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TICKET_ARG)) {
                ticket = ((Ticket) args_.getSerializable(TICKET_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9920 is routed, to onSendTicketResult; every other code gets only the
        // parent's handling.
        switch (requestCode) {
            case  9920:
                onSendTicketResult(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSendReceiptFinished(final WrapperObject wrapperObject) {
        // Hands the parent's callback to the UI thread with no delay. This callback and the next
        // two are skipped when getActivity() is null by the time they run, so they do nothing once
        // the fragment is detached.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    TicketItemFragment_.super.onSendReceiptFinished(wrapperObject);
                }
            }

        }
        , 0L);
    }

    @Override
    void onReBuyError(final ReBuyTicketWrapper wrapperObject) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    TicketItemFragment_.super.onReBuyError(wrapperObject);
                }
            }

        }
        , 0L);
    }

    @Override
    void safeCancelDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    TicketItemFragment_.super.safeCancelDialog();
                }
            }

        }
        , 0L);
    }

    @Override
    protected void onReBuyFinished(final MobillettApplication app, final ReBuyTicketWrapper wrapperObject, final List<Reservation> reservations) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Unlike the three callbacks above, this callback and the next three call the
                // parent without checking getActivity().
                TicketItemFragment_.super.onReBuyFinished(app, wrapperObject, reservations);
            }

        }
        , 0L);
    }

    @Override
    protected void onMoveTicketFinished(final WrapperObject ticketResponseWrapper, final Ticket ticket) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketItemFragment_.super.onMoveTicketFinished(ticketResponseWrapper, ticket);
            }

        }
        , 0L);
    }

    @Override
    protected void onActivateTicketFinished(final ActivateTicketWrapper ticketResponseWrapper) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketItemFragment_.super.onActivateTicketFinished(ticketResponseWrapper);
            }

        }
        , 0L);
    }

    @Override
    protected void onPendingTicketDownloadSuccess(final MobillettApplication app, final List<Ticket> tickets, final List<Reservation> reservations) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketItemFragment_.super.onPendingTicketDownloadSuccess(app, tickets, reservations);
            }

        }
        , 0L);
    }

    @Override
    protected void onSendReceiptRequest(final Ticket ticket, final String email) {
        // Runs the parent's request on a BackgroundExecutor thread and returns at once. Any
        // Throwable is passed to the default uncaught-exception handler so it is not swallowed by
        // the executor. The next four request methods follow the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TicketItemFragment_.super.onSendReceiptRequest(ticket, email);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void onReBuyTicketRequest(final MobillettApplication app, final Ticket ticket, final boolean reverse) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TicketItemFragment_.super.onReBuyTicketRequest(app, ticket, reverse);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void moveTicketRequest(final Ticket ticket) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TicketItemFragment_.super.moveTicketRequest(ticket);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void activateTicket(final int ticketId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TicketItemFragment_.super.activateTicket(ticketId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void downloadPendingTicket(final MobillettApplication app, final int ticketId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TicketItemFragment_.super.downloadPendingTicket(app, ticketId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments in the inherited args Bundle. build() makes this subclass, so the wiring
     * above applies, and returns it as the parent type.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TicketItemFragment_.FragmentBuilder_, TicketItemFragment>
    {


        @Override
        public TicketItemFragment build() {
            TicketItemFragment_ fragment_ = new TicketItemFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public TicketItemFragment_.FragmentBuilder_ ticket(Ticket ticket) {
            // Stored under TICKET_ARG, the same key injectFragmentArguments_ reads back in
            // onCreate.
            args.putSerializable(TICKET_ARG, ticket);
            return this;
        }

    }

}
