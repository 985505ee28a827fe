package no.syrorix.mobillett.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.MobillettActivity;
import no.syrorix.mobillett.activity.SendTicketActivity;
import no.syrorix.mobillett.activity.SendTicketActivity_;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.api.ParkAndRideAPI;
import no.syrorix.mobillett.customviews.overlays.ticket.InactiveTicketOverlay;
import no.syrorix.mobillett.customviews.overlays.ticket.UnownedTicketOverlay;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.dialog.OnUserDialogClickListener;
import no.syrorix.mobillett.interfaces.InactiveTicketInterface;
import no.syrorix.mobillett.interfaces.TicketItemListener;
import no.syrorix.mobillett.interfaces.UnownedTicketInterface;
import no.syrorix.mobillett.listener.SimplePurchaseCodeListener;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.wrapper.ActivateTicketWrapper;
import no.syrorix.mobillett.model.wrapper.ReBuyTicketWrapper;
import no.syrorix.mobillett.model.wrapper.UserDialogWrapper;
import no.syrorix.mobillett.model.wrapper.WrapperObject;
import no.syrorix.mobillett.network.GcmIntentService;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.NotificationCheckTicketsUtility;
import no.syrorix.mobillett.utility.NotificationScheduledReceiver;
import no.syrorix.mobillett.utility.NotificationStorage;
import no.syrorix.mobillett.view.CountDown;
import no.syrorix.mobillett.view.TicketElementsView;
import no.syrorix.mobillett.view.TicketPaymentDetailsView;
import no.syrorix.mobillett.view.TicketPendingView;
import no.syrorix.mobillett.view.TicketProgressBarView;
import no.syrorix.mobillett.view.TicketTypeView;
import no.syrorix.mobillett.view.TicketZoneView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Main fragment class with annotation for code generation
 */
@EFragment(R.layout.ticket_item_fragment)
public class TicketItemFragment extends Fragment implements Runnable, InactiveTicketInterface, UnownedTicketInterface {
    /**
     * Time to wait before attempting to update a pending ticket
     */
    private static final int PENDING_TICKET_INTERVAL_MS = 2000;

    /**
     * View injected by code generation, used to toggle content and menu popup
     */
    @ViewById(R.id.ticket_content)
    protected ViewGroup ticketContent;

    /**
     * Anchor for for popup menu
     */
    @ViewById(R.id.button_anchor)
    protected View popupMenuAnchor;

    /**
     * Button listener for menu
     */
    @ViewById(R.id.ticket_menu)
    protected ImageButton popupMenuButton;

    /**
     * View injected by code generation
     */
    @ViewById(R.id.countdown)
    protected CountDown countDown;

    /**
     * View injected by code generation
     */
    @ViewById(R.id.ticket_zone_view)
    protected TicketZoneView ticketZoneView;

    /**
     * View injected by code generation
     */
    @ViewById(R.id.progress_bar)
    protected TicketProgressBarView progressBar;

    /**
     * View injected by code generation
     */
    @ViewById(R.id.ticket_pending_view)
    protected TicketPendingView pendingView;

    /**
     * View injected by code generation
     */
    @ViewById(R.id.ticket_elements)
    protected TicketElementsView ticketElements;

    /**
     * View injected by code generation
     */
    @ViewById(R.id.ticket_type_view)
    protected TicketTypeView ticketTypeView;

    /**
     * View injected by code generation
     */
    @ViewById(R.id.payment_details_view)
    protected TicketPaymentDetailsView paymentDetailsView;

    /**
     * View injected by code generation
     */
    @ViewById(R.id.white_blur_overlay)
    protected ViewGroup whiteBlurOverlay;

    /**
     * View injected by code generation
     */
    @ViewById(R.id.inactive_overlay)
    protected InactiveTicketOverlay inactiveTicketOverlay;

    /**
     * View injected by code generation
     */
    @ViewById(R.id.unowned_overlay)
    protected UnownedTicketOverlay unownedTicketOverlay;

    /**
     * View injected by code generation, text showing the disclaimer of this ticket
     */
    @ViewById(R.id.the_fine_print)
    protected TextView theFinePrint;

    /**
     * Handler for seconds left to start before the ticket will be activated
     */
    private Handler handler;

    /**
     * The ticket that will be used in this fragment
     */
    @FragmentArg
    protected Ticket ticket;

    /**
     * Proxy for MobillettAPI interface
     */
    @Bean
    public MobillettAPI mobillettAPI;

    /**
     * Proxy for ParkAndRideAPI interface
     */
    @Bean
    public ParkAndRideAPI parkAndRideAPI;

    /**
     * Handler for the progress bar
     */
    private ProgressBarHandler mProgressBarHandler;

    /**
     * Listener for events in this class
     */
    private TicketItemListener mTicketItemListener;

    /**
     * Repeating task that triggers updates of pending tickets
     */
    private SafeRunnable mPendingTicketUpdateTask;

    /**
     * A progressbar that is to be displayed while waiting for server responses
     */
    private ProgressDialog progress;

    /**
     * Pending ticket handler
     */
    private PendingTicketHandler mPendingTicketHandler;

    /**
     * Flag that identifies if fragment is paused
     */
    private boolean isOnPause;

    /**
     * Set listener for current ticket
     *
     * @param ticketItemListener listener
     */
    public void setTicketItemListener( TicketItemListener ticketItemListener) {
        mTicketItemListener = ticketItemListener;
    }

    /**
     * Initialize handler
     */
    @AfterInject
    protected void afterInject() {
        // @AfterInject runs after the @FragmentArg is injected, so a fragment created without a
        // ticket fails here, before any view is touched.
        handler = new Handler();
        if (ticket == null) {
            throw new IllegalArgumentException("Ticket can not be null");
        }
    }

    /**
     * Initialize remaining fields
     */
    @AfterViews
    protected void init() {
        // These are created in @AfterViews; onResume posts to mPendingTicketHandler and so relies
        // on this having run first.
        mProgressBarHandler = new ProgressBarHandler(this);
        mPendingTicketHandler = new PendingTicketHandler(this);
        mPendingTicketUpdateTask = new SafeRunnable(this) {
            @Override
            public void runWithParent(TicketItemFragment parent) {
                // isOnPause is checked here as well as removed in onPause, so a run that was
                // already dequeued when the fragment paused does nothing.
                if (!parent.isOnPause && TicketItemFragment.this.isAdded() && parent.ticket != null && parent.ticket.typeIs(Ticket.TYPE_PENDING) && parent.ticket.statusIs(Ticket.STATUS_PENDING)) {
                    // The message is taken from mProgressBarHandler, but sendMessage on another
                    // Handler retargets it. It is therefore delivered to
                    // PendingTicketHandler.handleMessage, which calls updatePendingTicket, not
                    // updateTicket.
                    Message msg = parent.mProgressBarHandler.obtainMessage();
                    parent.mPendingTicketHandler.sendMessage(msg);
                    // The task reposts itself every 2000 ms. The chain ends only when one of the
                    // checks above fails: paused, detached, or the ticket no longer of type
                    // "pending" with status "PENDING". onResume starts a new chain.
                    parent.mPendingTicketHandler.postAtTime(this, SystemClock.uptimeMillis() + PENDING_TICKET_INTERVAL_MS);
                }
            }
        };
    }

    /**
     * Public entry point for this class that will act as a trigger to update all views.
     * Bindings will already be in place by using annotations.
     *
     * @param ticket                  ticket that will be rendered
     * @param inactiveTicketInterface overlay listener
     * @param unownedTicketInterface  overlay listener
     */
    public void bind(Ticket ticket, InactiveTicketInterface inactiveTicketInterface, UnownedTicketInterface unownedTicketInterface) {
        // bind dereferences the injected views, so it may only be called after @AfterViews.
        if (ticket == null) {
            throw new IllegalArgumentException("Ticket can not be null");
        }
        this.ticket = ticket;
        ticketZoneView.bind(ticket);
        progressBar.bind(ticket);
        countDown.bind(ticket);
        ticketElements.bind(ticket);
        ticketTypeView.bind(ticket);
        paymentDetailsView.bind(ticket);

        // An empty disclaimer hides the fine print. A null one throws here, because equals is
        // called on it.
        boolean hasDisclaimer = !ticket.getDisclaimer().equals("");
        theFinePrint.setVisibility(hasDisclaimer ? View.VISIBLE : View.GONE);
        if (hasDisclaimer) {
            // For example, a disclaimer of "Valid in zone 1" is shown as "* Valid in zone 1".
            theFinePrint.setText("* " + ticket.getDisclaimer());
        }

        inactiveTicketOverlay.bind(ticket, inactiveTicketInterface);
        unownedTicketOverlay.bind(ticket, unownedTicketInterface);
        // The blur stays while the ticket has not started yet; run() hides it when the seconds
        // left reach zero.
        whiteBlurOverlay.setVisibility(ticket.getSecondsLeftToStart() > 0 ? View.VISIBLE : View.GONE);
        pendingView.bind(ticket);
        // Only "normal" tickets show the main content; other types rely on the overlays and the
        // pending view bound above.
        ticketContent.setVisibility(ticket.typeIs(Ticket.TYPE_NORMAL) ? View.VISIBLE : View.GONE);
        // This starts the one-second poll that hides the blur overlay once the ticket has started.
        // Every bind posts another run, and unbind clears them.
        run();
    }

    /**
     * Unbind from all views and halt all updates
     */
    public void unbind() {
        if (progressBar != null) {
            progressBar.unbind();
        }
        if (countDown != null) {
            countDown.unbind();
        }
        // This clears only this handler, which means the one-second run() chain. The
        // pending-ticket and progress handlers are left alone; onPause removes the pending task.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Unbind everything and cancel any active dialogs
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling the dialog here means a background result that arrives after detach does not
        // leave a loading dialog on screen.
        unbind();
        cancelDialog();
    }

    /**
     * Rebind everything in case of a screen rotation
     */
    @Override
    public void onResume() {
        super.onResume();
        isOnPause = false;
        bind(ticket, this, this);
        // The first pending-ticket check runs 2000 ms after resume, not at once.
        mPendingTicketHandler.postDelayed(mPendingTicketUpdateTask, PENDING_TICKET_INTERVAL_MS);
    }

    /**
     * Remove task that will check for changes in a pending ticket
     */
    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
        mPendingTicketHandler.removeCallbacks(mPendingTicketUpdateTask);
    }

    /**
     * Update ticket views
     */
    private void updateTicket() {
        if (isAdded()) {
            bind(ticket, this, this);
        }
    }

    /**
     * Run inside handler for this class, will wait until ticket is active before hiding the blur overlay.
     */
    @Override
    public void run() {
        // This polls once per second and only stops when the ticket starts or unbind clears the
        // handler.
        if (ticket.getSecondsLeftToStart() > 0) {
            //wait another second, then maybe start the counter
            handler.postDelayed(this, 1000);
        } else {
            //we are done here
            //do not call unbind() because we still want the progress bar to run
            whiteBlurOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Show popup menu in right hand corner
     */
    @Click(R.id.ticket_menu)
    protected void onTicketMenuClick() {
        PopupMenu popup = new PopupMenu(getContext(), popupMenuAnchor, Gravity.RIGHT | Gravity.TOP);
        popup.getMenuInflater().inflate(R.menu.ticket_popup_menu, popup.getMenu());
        // The rebuy and send entries are only offered when the ticket allows them.
        popup.getMenu().findItem(R.id.popup_action_rebuy).setVisible(ticket.isReBuyable());
        popup.getMenu().findItem(R.id.popup_action_send_ticket).setVisible(ticket.isSendable());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;
                // Clicks arriving after detach are ignored, because the actions need getContext
                // and getActivity.
                if (isAdded()) {
                    switch (item.getItemId()) {
                        case R.id.popup_action_send_ticket:
                            TicketItemFragment.this.onSendTicketClick();
                            handled = true;
                            break;
                        case R.id.popup_action_send_receipt:
                            TicketItemFragment.this.onSendReceiptClick();
                            handled = true;
                            break;
                        case R.id.popup_action_rebuy:
                            TicketItemFragment.this.onReBuyTicketClick();
                            handled = true;
                            break;
                        default:
                            break;
                    }
                }
                return handled;
            }
        });
        popup.show();
    }

    /**
     * Display a dialog for requesting email of ticket receipt
     */
    private void onSendReceiptClick() {
        if (ticket != null) {
            MobillettApplication app = (MobillettApplication) getContext().getApplicationContext();
            AlertDialog receiptDialog = DialogFactory.createTicketReceiptDialog(getActivity(), app.getCurrentUser().getEmail(), new OnUserDialogClickListener() {
                @Override
                public void onUserDialogClick(UserDialogWrapper userDialogWrapper) {
                    TicketItemFragment.this.onSendReceiptRequest(ticket, userDialogWrapper.getUserEmail());
                }
            });
            receiptDialog.show();
            // The soft input mode keeps the keyboard visible while this dialog is shown.
            receiptDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Send an email containing a copy of the receipt
     *
     * @param ticket ticket whose receipt is sent
     * @param email  recipient address
     */
    @Background
    protected void onSendReceiptRequest(Ticket ticket, String email) {
        // When the request throws, its message goes to onSendReceiptFinished as the error.
        WrapperObject wrapperObject = null;
        try {
            wrapperObject = mobillettAPI.sendEmail(ticket.getId(), email);
        } catch (RestServiceException e) {
            e.printStackTrace();
            wrapperObject = new WrapperObject();
            wrapperObject.error = e.getMessage();
        }
        onSendReceiptFinished(wrapperObject);
    }

    /**
     * Skipped when detached, since getString and getContext need an attached fragment.
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    protected void onSendReceiptFinished(WrapperObject wrapperObject) {
        // A non-null error text from the server is shown as-is in a longer toast.
        if (wrapperObject != null) {
            if (wrapperObject.error == null) {
                Toast.makeText(getContext(), getString(R.string.msg_receipt_sent), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), wrapperObject.error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Create screen that will allow a user to modify stop value before re buying ticket.
     *
     * @see #onReBuyTicketRequest(no.syrorix.mobillett.utility.MobillettApplication, no.syrorix.mobillett.model.Ticket, boolean)
     */
    private void onReBuyTicketClick() {
        if (ticket != null) {
            MobillettApplication mobillettApplication = (MobillettApplication) getActivity().getApplicationContext();
            // A null purchase code skips the code prompt. Otherwise the rebuy dialog only appears
            // after a valid code is entered.
            if (mobillettApplication.getPrefs().getPurchaseCode() == null) {
                displayReBuyDialog();
            } else {
                Dialog purchaseCodeDialog = DialogFactory.createPurchaseCodeDialog(getActivity(), new SimplePurchaseCodeListener(getContext()) {
                    @Override
                    public void onPurchaseCodeValid() {
                        displayReBuyDialog();
                    }
                });
                purchaseCodeDialog.show();
                purchaseCodeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    /**
     * Displays a dialog asking if the user wishes to rebuy this ticket. Only show option to reverse stops if ticket
     * covers at least two stops.
     */
    private void displayReBuyDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.rebuy_dialog_layout, null);
        final CheckBox reverse = (CheckBox) view.findViewById(R.id.rebuy_check_box);
        // The reverse option is hidden when the from and to stops are the same id.
        reverse.setVisibility(ticket.getZoneStopFromId() == ticket.getZoneStopToId() ? View.GONE : View.VISIBLE);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.context_rebuy)
                .setPositiveButton(R.string.context_rebuy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ticket != null && isAdded()) {
                            // Any earlier loading dialog is cancelled first, so progress only ever
                            // refers to one dialog.
                            cancelDialog();
                            progress = MobillettActivity.createLoadingDialog(getActivity());
                            MobillettApplication app = (MobillettApplication) getContext().getApplicationContext();
                            // The checkbox state is read when the button is pressed, not when the
                            // dialog is built.
                            onReBuyTicketRequest(app, ticket, reverse.isChecked());
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setView(view)
                .show();
    }

    /**
     * Send a request to the server for buying a new ticket based on this ticket
     *
     * @param app     application context
     * @param ticket  the ticket that is to be rebought
     * @param reverse flag used to check if ticket stops will be reversed
     */
    @Background
    protected void onReBuyTicketRequest(MobillettApplication app, Ticket ticket, boolean reverse) {
        ReBuyTicketWrapper wrapperObject = null;
        List<Reservation> reservations = null;
        // Both calls share one try block. If reBuyTicket succeeds and getReservations throws, the
        // wrapper is kept and reservations stay null.
        try {
            //request to server
            wrapperObject = mobillettAPI.reBuyTicket(ticket.getId(), reverse);
            //update reservation list
            reservations = parkAndRideAPI.getReservations();
        } catch (RestServiceException e) {
            e.printStackTrace();
        }
        onReBuyFinished(app, wrapperObject, reservations);
    }

    /**
     * Inform the user and broadcaster that the process of re buying tickets has finished
     *
     * @param app           application context
     * @param wrapperObject wrapper object returned from server with a list of tickets and other values
     * @param reservations  latest list of reservations
     */
    @UiThread
    protected void onReBuyFinished(MobillettApplication app, ReBuyTicketWrapper wrapperObject, List<Reservation> reservations) {
        // There is no IgnoreWhen here, so the app state below is updated even after detach. Only
        // the dialog cleanup is skipped then, and onDetach has already cancelled the dialog.
        safeCancelDialog();
        if (wrapperObject != null && wrapperObject.isSuccess && wrapperObject.ticketList != null) {
            app.setUser(wrapperObject.user);
            app.setTickets(wrapperObject.ticketList, reservations);
            // Notifications are rebuilt from the new ticket list before the timer is rescheduled,
            // so the next one-time timer is based on the replaced set.
            NotificationStorage.getInstance(app).replaceTicketNotifications(NotificationCheckTicketsUtility.getTicketNotifications(app, wrapperObject.ticketList));
            // Reschedule
            NotificationScheduledReceiver.setNextOneTimeTimer(app);
            // The bought ticket id travels with the broadcast so receivers of "reload_tickets" can
            // pick out the new ticket.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(GcmIntentService.ACTION_RELOAD_TICKETS).putExtra(Ticket.EXTRA_TICKET_ID, wrapperObject.boughtTicketId));
        } else {
            onReBuyError(wrapperObject);
        }
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    void onReBuyError(ReBuyTicketWrapper wrapperObject) {
        // A null wrapper means the request threw, so a generic unknown error is shown instead of
        // the server text.
        if (wrapperObject != null) {
            new CustomDialog(getContext(),
                    getResources().getString(R.string.msg_error_title),
                    wrapperObject.error, getResources()
                    .getString(R.string.btn_ok)
                    , null, null, null);
        } else {
            new CustomDialog(getContext(),
                    getString(R.string.msg_error_title),
                    getString(R.string.unknown_error),
                    getString(R.string.btn_ok),
                    null,
                    null, null);
        }
    }

    /**
     * Start new activity for dealing with sending a ticket to another recipient
     */
    private void onSendTicketClick() {
        // The request code must match the one in @OnActivityResult on onSendTicketResult.
        SendTicketActivity_.intent(this).mTicketId(ticket.getId()).startForResult(SendTicketActivity.SEND_TICKET_ACTIVITY_REQUEST);
    }

    /**
     * @param resultCode result of the send ticket activity
     */
    @OnActivityResult(SendTicketActivity.SEND_TICKET_ACTIVITY_REQUEST)
    public void onSendTicketResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            MobillettApplication app = (MobillettApplication) getContext().getApplicationContext();
            // After a successful send the ticket is removed locally, and the broadcast carries id
            // 0, so no single ticket is picked out.
            app.removeTicket(ticket.getId());
            LocalBroadcastManager.getInstance(app).sendBroadcast(
                    new Intent(GcmIntentService.ACTION_RELOAD_TICKETS).
                            putExtra(Ticket.EXTRA_TICKET_ID, 0));
        }
    }

    /**
     * Forwards state change method from overlay ticket that will alert the server to transfer this.
     */
    @Override
    public void onOwnTicketPressed(Ticket ticket) {
        // Same order as rebuy: cancel the old dialog, show a new one, then start the background
        // request.
        cancelDialog();
        progress = MobillettActivity.createLoadingDialog(getActivity());
        moveTicketRequest(ticket);
    }

    /**
     * Alert the server that it is the users special responsibility to move this ticket to the currently used device.
     *
     * @param ticket Ticket that is to be transferred to current device
     */
    @Background
    protected void moveTicketRequest(Ticket ticket) {
        WrapperObject ticketResponseWrapper = null;
        try {
            ticketResponseWrapper = mobillettAPI.moveTicket(ticket.getId());
        } catch (RestServiceException e) {
            e.printStackTrace();
        }
        onMoveTicketFinished(ticketResponseWrapper, ticket);
    }

    /**
     * Inform listener if set, that the server is now updated and a list of tickets should be downloaded again.
     *
     * @param ticketResponseWrapper wrapper for possible errors
     * @param ticket                ticket that was moved
     */
    @UiThread
    protected void onMoveTicketFinished(WrapperObject ticketResponseWrapper, Ticket ticket) {
        safeCancelDialog();
        if (mTicketItemListener != null) {
            // The listener gets a null wrapper when the request threw, and the ticket id either
            // way.
            mTicketItemListener.onMoveTicketProcessFinished(ticketResponseWrapper, ticket.getId());
        }
    }

    /**
     * Only do this if fragment is attached
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    void safeCancelDialog() {
        cancelDialog();
    }

    /**
     * Cancel and clear the progress dialog
     */
    private void cancelDialog() {
        if (progress != null) {
            progress.cancel();
            progress = null;
        }
    }

    /**
     * Forwards state change method from overlay ticket that will alert server to activate this ticket.
     *
     * @param ticket ticket that is to be activated
     */
    @Override
    public void onActivateTicketPressed(Ticket ticket) {
        cancelDialog();
        progress = MobillettActivity.createLoadingDialog(getActivity());
        activateTicket(ticket.getId());
    }

    /**
     * Alert the server that this ticket should now be activated.
     *
     * @param ticketId ticket that should be activated
     */
    @Background
    protected void activateTicket(int ticketId) {
        ActivateTicketWrapper ticketWrapper = null;
        try {
            ticketWrapper = mobillettAPI.activateTicket(ticketId);
        } catch (RestServiceException e) {
            e.printStackTrace();
        }
        onActivateTicketFinished(ticketWrapper);
    }

    /**
     * Inform TicketItemListener that this process has been completed
     *
     * @param ticketResponseWrapper wrapper for possible errors
     */
    @UiThread
    protected void onActivateTicketFinished(ActivateTicketWrapper ticketResponseWrapper) {
        safeCancelDialog();
        if (mTicketItemListener != null) {
            // The wrapper is null when the request threw; the listener has to handle that.
            mTicketItemListener.onActivateTicketProcessFinished(ticketResponseWrapper);
        }
    }

    /**
     * Send a request to the server for an update of a pending ticket.
     */
    private void updatePendingTicket() {
        // Requests stop after 30 attempts. At 2000 ms between runs that is about 60 seconds of
        // polling per ticket object, but the task keeps rescheduling itself after the cap.
        if (ticket != null && isAdded() && ticket.attempts() < 30) {
            //we should get finite amount of values from the server
            MobillettApplication app = (MobillettApplication) getActivity().getApplicationContext();
            downloadPendingTicket(app, ticket.getId());
            // The counter goes up when a request is dispatched, not when it succeeds, so failed
            // requests also use up attempts.
            ticket.updateAttempts();
        }
    }

    /**
     * Download a list of tickets, hopefully containing the required pending ticket
     *
     * @param app      application context
     * @param ticketId the pending ticket id
     */
    @Background
    protected void downloadPendingTicket(MobillettApplication app, int ticketId) {
        try {
            List<Ticket> tickets = mobillettAPI.getPendingTicket(ticketId);
            List<Reservation> reservations = parkAndRideAPI.getReservations();
            // A null list is ignored. An exception drops only this attempt, and the next scheduled
            // run tries again if attempts remain.
            if (tickets != null) {
                onPendingTicketDownloadSuccess(app, tickets, reservations);
            }
        } catch (RestServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Store the downloaded tickets in the application and ask the listener to update the ticket adapter.
     *
     * @param app          application context
     * @param tickets      new list of tickets
     * @param reservations updated reservation list
     */
    @UiThread
    protected void onPendingTicketDownloadSuccess(MobillettApplication app, List<Ticket> tickets, List<Reservation> reservations) {
        // There is no IgnoreWhen here, so the application's tickets are replaced even if the
        // fragment has detached meanwhile.
        app.setTickets(tickets, reservations);
        if (mTicketItemListener != null) {
            mTicketItemListener.onUpdateTicketAdapterRequest();
        }
    }

    /**
     * Handler used to force a progress animation event
     */
    private static class ProgressBarHandler extends Handler {
        /**
         * No strong references here, new parent reference will be injected with constructor
         */
        private final WeakReference<TicketItemFragment> mFragment;

        /**
         * Constructor for creating a ProgressBarHandler with a no strong references
         *
         * @param fragment parent fragment
         */
        public ProgressBarHandler(TicketItemFragment fragment) {
            // A weak reference keeps queued messages from holding the fragment alive; once it is
            // collected, messages are dropped.
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mFragment != null) {
                TicketItemFragment fragment = mFragment.get();
                if (fragment != null) {
                    fragment.updateTicket();
                }
            }
        }
    }

    /**
     * Receives the messages sent by the pending-ticket task and turns each one into an update
     * request.
     */
    private static class PendingTicketHandler extends Handler {

        private final WeakReference<TicketItemFragment> reference;

        public PendingTicketHandler( TicketItemFragment ticketFragment) {
            reference = new WeakReference<>(ticketFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment may already be collected, in which case the message does nothing.
            TicketItemFragment ticketFragment = reference.get();
            if (ticketFragment != null) {
                ticketFragment.updatePendingTicket();
            }
        }
    }

    /**
     * Base for tasks that must not run once their fragment is gone. runWithParent is only called
     * while the fragment is still reachable.
     */
    public static abstract class SafeRunnable implements Runnable {
        private final WeakReference<TicketItemFragment> parentReference;

        public SafeRunnable(TicketItemFragment parent) {
            this.parentReference = new WeakReference<>(parent);
        }

        @Override
        public void run() {
            // The reference is read once, so runWithParent works on a strong local for the whole
            // run.
            TicketItemFragment parent = parentReference.get();
            if (parent != null) {
                runWithParent(parent);
            }
        }

        public abstract void runWithParent(TicketItemFragment parent);
    }

}
