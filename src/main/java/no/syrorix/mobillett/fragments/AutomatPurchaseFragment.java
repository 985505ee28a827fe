/*
 * Drives a ticket purchase from the purchase button through validation, payment channel handling
 * and confirmation to a background buy request, whose result then updates the host activity.
 * Subclasses supply the ticket types and their description text. For regular users the steps run
 * purchaseButtonClicked, doSinglePurchase, checkExistingTicketsAndContinue,
 * showConfirmationDialog, startPurchasingProcess, then buyTicketRequest off the UI thread and
 * onBuyTicketFinished back on it. Company users instead leave at doSinglePurchase for
 * SinglePaymentActivity and return through onPaymentResult. selectedCard and progressDialog are
 * shared across the steps, so a credit card purchase needs a card chosen before the confirmation
 * dialog is built.
 */
package no.syrorix.mobillett.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.ActivityRequestCodes;
import no.syrorix.mobillett.activity.CreditCardsListActivity_;
import no.syrorix.mobillett.activity.MainActivity;
import no.syrorix.mobillett.activity.MobillettActivity;
import no.syrorix.mobillett.activity.RefillActivity_;
import no.syrorix.mobillett.activity.SideMenuActivity;
import no.syrorix.mobillett.activity.payment.PaymentActivity;
import no.syrorix.mobillett.activity.payment.SinglePaymentActivity_;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.listener.SimplePurchaseCodeListener;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.PaymentTicketType;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.model.wrapper.BuyTicketWrapper;
import no.syrorix.mobillett.utility.FormatTools;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;

/**
 * Base fragment for ticket purchases; subclasses provide the ticket types and their description.
 */
@EFragment
public abstract class AutomatPurchaseFragment extends MobillettFragment {

    /**
     * Request code for CreditCardsListActivity when the user agrees to add a card before buying;
     * it is started with doPurchaseAfter set.
     */
    public static final int REQUEST_CARD_LIST = 5;

    @Bean
    protected MobillettAPI mobillettAPI;
    /**
     * Loading dialog shown while the buy request runs; it is created in startPurchasingProcess and
     * cancelled and nulled by cancelDialog.
     */
    protected ProgressDialog progressDialog;
    /**
     * Card used for a CREDIT_CARD purchase. It is set by the single-card or card-picker branch of
     * doSinglePurchase and read when building the confirmation text and the payment data.
     */
    protected CreditCard selectedCard;
    /**
     * Returns the item description that is appended to the confirmation dialog body.
     */
    protected abstract String getPurchaseItemsString(List<TicketType> types);
    protected abstract List<TicketType> getTypes();
    @InstanceState
    protected float accumulatedSum = -1;

    /**
     * Zone selection passed as a fragment argument. It is null for purchases without zones, which
     * skips the zone check and counts as non-boat.
     */
    @FragmentArg
    protected ZoneDataObject zoneDataObject = null;

    @Click(R.id.bt_purchase)
    protected void onPurchaseButtonClick() {
        // isBoat is true only when a zone object exists and reports boat transport; it later
        // decides whether the disclaimer text is shown.
        purchaseButtonClicked(getTypes(), zoneDataObject != null && zoneDataObject.isBoatTransport());
    }
    protected void purchaseButtonClicked(final List<TicketType> types, final boolean isBoat) {
        // The checks run in order: logged in, non-zero sum, zone chosen when a zone object exists,
        // then the optional purchase code. The first failing check shows a message and stops the
        // purchase.
        if (mobillettApplication.getCurrentUser() == null) {
            showLoginDialog(getActivity(), getResources().getString(R.string.msg_buy_nologin_title),
                    getResources().getString(R.string.msg_buy_nologin));
        } else {
            if (accumulatedSum == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_buy_notype), Toast.LENGTH_LONG).show();
            } else if (zoneDataObject != null && !zoneDataObject.isZoneSelected()) {
                Toast.makeText(getActivity(), getResources().getString(R.string.msg_buy_no_zone), Toast.LENGTH_LONG).show();
            } else {
                // With no stored purchase code the purchase continues at once; otherwise it
                // continues only from the dialog's valid-code callback.
                if (mobillettApplication.getPrefs().getPurchaseCode() == null) {
                    doSinglePurchase(types, isBoat);
                } else {
                    Dialog purchaseCodeDialog = DialogFactory.createPurchaseCodeDialog(getActivity(),
                            new SimplePurchaseCodeListener(getContext()) {
                        @Override
                        public void onPurchaseCodeValid() {
                            doSinglePurchase(types, isBoat);
                        }
                    });
                    purchaseCodeDialog.show();
                    // Forces the soft keyboard open on the code dialog's window so the code can be
                    // typed straight away.
                    purchaseCodeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }
    }

    /**
     * The null check lets this run on any exit path, including onDetach, even when no loading
     * dialog exists.
     */
    protected void cancelDialog(){
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Company users pay through SinglePaymentActivity, using the stored channel or ACCOUNT when no
     * prefs exist. Its result returns to onPaymentResult under PaymentActivity.ACTIVITY_REQUEST_CODE.
     */
    protected void doSinglePurchase(final List<TicketType> types, final boolean isBoat) {
        // Company users skip the channel switch below. Their payment list carries the stored
        // channel, falling back to ACCOUNT when prefs are absent.
        if (mobillettApplication.getCurrentUser().isCompanyUser()) {
            final ArrayList<PaymentTicketType> typeList = TicketType.createPaymentList(types, zoneDataObject,
                    mobillettApplication != null && mobillettApplication.getPrefs() != null ? mobillettApplication.getPrefs().getPaymentChannel() : PaymentEnum.ACCOUNT);

            SinglePaymentActivity_.intent(AutomatPurchaseFragment.this)
                    .isBoat(isBoat)
                    .zoneDataObject(zoneDataObject)
                    .ticketTypeList(typeList)
                    .startForResult(PaymentActivity.ACTIVITY_REQUEST_CODE);
        } else {
            // Other users branch on the stored channel; each branch reaches
            // checkExistingTicketsAndContinue only once the channel can pay.
            switch (mobillettApplication.getPrefs().getPaymentChannel()) {
                case CREDIT_CARD: {
                    // With no saved card the user can switch to SMS. This stores SMS as the
                    // payment channel before continuing, so the confirmation step does not read
                    // selectedCard in this case.
                    if (mobillettApplication.getCreditCards().size() == 0) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.no_card_use_sms)
                                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mobillettApplication.getPrefs().setPaymentChannel(PaymentEnum.SMS);
                                        checkExistingTicketsAndContinue(types, isBoat);
                                    }
                                })
                                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Declining SMS offers to add a card; accepting starts the
                                        // card list in add mode and asks it to continue the
                                        // purchase afterwards.
                                        new CustomDialog(getActivity(), getResources().getString(R.string.msg_cc_required_title),
                                                getResources().getString(R.string.msg_cc_required), getResources().getString(R.string.btn_yes),
                                                getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                CreditCardsListActivity_.intent(AutomatPurchaseFragment.this)
                                                        .doAddCard(true)
                                                        .doPurchaseAfter(true)
                                                        .startForResult(REQUEST_CARD_LIST);
                                            }
                                        }, null);
                                    }
                                })
                                .show();

                    } else if (mobillettApplication.getCreditCards().size() == 1) {
                        // A single saved card is chosen without asking the user.
                        selectedCard = mobillettApplication.getCreditCards().get(0);
                        checkExistingTicketsAndContinue(types, isBoat);
                    } else {
                        final List<CreditCard> cards = mobillettApplication.getCreditCards();
                        AlertDialog alert = DialogFactory.createSelectCreditcardAlertDialog(getActivity(), cards, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the picked row index, used directly as the index into
                                // the same card list that was passed to the dialog.
                                selectedCard = cards.get(which);
                                checkExistingTicketsAndContinue(types, isBoat);
                            }
                        });
                        alert.show();
                    }
                }
                break;
                case SMS: {
                    checkExistingTicketsAndContinue(types, isBoat);
                }
                break;
                case ACCOUNT: {
                    // Example: a sum of 50 with funds of 30 offers a regular user a refill,
                    // started for REFILL_ACTIVITY_CODE with isPurchaseAfter set, while a subuser
                    // gets only an informational dialog. A sum of 30 with funds of 30 passes,
                    // since the test is strictly greater than.
                    if (accumulatedSum > mobillettApplication.getCurrentUser().getFunds() && !mobillettApplication.getCurrentUser().isSubuser()) {
                        new CustomDialog(getActivity(),
                                getResources().getString(R.string.msg_funds_required_title),
                                getResources().getString(R.string.msg_funds_required),
                                getResources().getString(R.string.btn_yes),
                                getResources().getString(R.string.btn_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RefillActivity_.intent(AutomatPurchaseFragment.this)
                                                .isPurchaseAfter(true)
                                                .startForResult(ActivityRequestCodes.REFILL_ACTIVITY_CODE);
                                    }
                                }, null);

                    } else if (accumulatedSum > mobillettApplication.getCurrentUser().getFunds()) {
                        new CustomDialog(getActivity(),
                                getResources().getString(R.string.msg_funds_required_title),
                                getResources().getString(R.string.msg_funds_subuser_required),
                                getResources().getString(R.string.btn_ok),
                                null, null, null);

                    } else {
                        checkExistingTicketsAndContinue(types, isBoat);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDetach() {
        // Dismisses any loading dialog before the fragment loses its activity.
        cancelDialog();
        super.onDetach();

    }

    protected void checkExistingTicketsAndContinue(final List<TicketType> types, final boolean isBoat) {
        // An active ticket triggers a warning. Only its OK button goes on to confirmation; cancel
        // has no listener, so nothing further happens.
        if (mobillettApplication.hasActiveTickets()) {
            new CustomDialog(getContext(),
                    getString(R.string.ticket_exists_title),
                    getString(R.string.ticket_exists_message),
                    getString(R.string.btn_ok),
                    getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showConfirmationDialog(types, isBoat);
                        }
                    }, null);
        } else {
            showConfirmationDialog(types, isBoat);
        }

    }

    private void showConfirmationDialog(final List<TicketType> types, final boolean isBoat) {
        // The body is built as the title, then the subclass item text, then price text for the
        // current channel with the formatted sum.
        String body = getResources().getString(R.string.msg_purchase_current_payment_title) + getPurchaseItemsString(types);

        boolean isCreditCard = false;

        switch(mobillettApplication.getPrefs().getPaymentChannel()) {
            case SMS:
                body += String.format(getResources().getString(R.string.msg_purchase_sms_confirm), getAccumulatedSum());
                break;
            case CREDIT_CARD:
                isCreditCard = true;
                // Shows the nickname with the mask in parentheses, or the mask alone when the
                // nickname is null or empty. This relies on selectedCard having been set in
                // doSinglePurchase.
                String creditCardInfo = selectedCard.getNickname();
                if(creditCardInfo == null || creditCardInfo.equals("")){
                    creditCardInfo = selectedCard.getMask();
                } else{
                    creditCardInfo += " (" + selectedCard.getMask() + ")";
                }
                body += String.format(getResources().getString(R.string.msg_purchase_credit_card_confirm), getAccumulatedSum(), creditCardInfo);
                break;
            case ACCOUNT:
                if (mobillettApplication.getCurrentUser().isSubuser()) {
                    body += String.format(getResources().getString(R.string.msg_purchase_mobile_acc_parent_confirm), getAccumulatedSum());
                } else {
                    body += String.format(getResources().getString(R.string.msg_purchase_mobile_acc_confirm), getAccumulatedSum());
                }
                break;
        }


        // The disclaimer is added only when the resource flag is on and the purchase is a boat
        // purchase.
        if (getResources().getBoolean(R.bool.is_payment_disclaimer_included)) {
            if (isBoat) {
                body += getResources().getString(R.string.msg_purchase_disclaimer_text);
            }
        }
        // An effectively final copy, so the anonymous click listener can capture the credit card
        // flag.
        final boolean isCredit = isCreditCard;
        new CustomDialog(getActivity(),
                getResources().getString(R.string.msg_purchase_title),
                body,
                getResources().getString(R.string.btn_purchase_complete),
                getResources().getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation dialog can outlive the fragment, so a click after
                        // detach starts nothing.
                        if (isAdded()) {
                            startPurchasingProcess(isCredit, types);
                        }
                    }
                }, null);
    }

    protected void startPurchasingProcess(boolean isCreditCard, List<TicketType> types) {
        // Clears any previous loading dialog before a new one is assigned below.
        cancelDialog();
        PaymentDataObject.PaymentDataObjectBuilder builder = new PaymentDataObject.PaymentDataObjectBuilder()
                .types(TicketType.createPaymentList(types))
                .paymentChannel(mobillettApplication.getPrefs().getPaymentChannel());
        // The card is attached only for credit card payments; other channels send no card.
        if (isCreditCard) {
            builder.card(selectedCard);
        }

        progressDialog = MobillettActivity.createLoadingDialog(getActivity());
       // The application context is passed so the background request holds no reference to the
       // activity.
       buyTicketRequest(getActivity().getApplicationContext(), builder.build());
    }

    /**
     * AndroidAnnotations runs this method off the UI thread.
     */
    @Background
    protected void buyTicketRequest(Context context, PaymentDataObject paymentDataObject) {
        BuyTicketWrapper buyTicketWrapper = null;
        try {
            // A RestServiceException leaves the wrapper null, which onBuyTicketFinished treats as
            // an unknown outcome rather than as an error.
            buyTicketWrapper = mobillettAPI.buyTicket(paymentDataObject);
        } catch (RestServiceException e) {
            e.printStackTrace();

        }
        onBuyTicketFinished(context, buyTicketWrapper);
    }

    /**
     * Empty hook, run after a purchase succeeds or after the user acknowledges an unknown outcome;
     * subclasses may override it.
     */
    protected void finalizeAfterPurchasing(Context context) {
    }

    protected String getAccumulatedSum() {
        return FormatTools.monetary(accumulatedSum);
    }

    /**
     * Empty hook for resetting input after a successful purchase.
     */
    protected void clearViews() {}

    /**
     * Called with the result of the buy-ticket request. On success clears all views and navigates to the ticket list.
     *
     * @param buyTicketWrapper result of the purchase request, or null if the request failed.
     */
    @UiThread
    public void onBuyTicketFinished(final Context context, final BuyTicketWrapper buyTicketWrapper) {
        try {
            // There are three outcomes: success with no error, a server error message, or no
            // result at all. With no result the ticket may or may not exist, so the user is told
            // that tickets will be refetched.
            if (buyTicketWrapper != null && buyTicketWrapper.isSuccess && buyTicketWrapper.error == null) {
                finalizeAfterPurchasing(context);
                // The user is updated even when the fragment is detached, so the new user data is
                // kept; only the navigation needs the activity.
                mobillettApplication.setUser(buyTicketWrapper.user);
                if (isAdded()) {
                    final SideMenuActivity sideMenuActivity = (SideMenuActivity) getActivity();
                    // Tickets are marked for refetch before navigating, so the ticket list shows
                    // the new ticket, which is preselected by its id.
                    sideMenuActivity.setTicketsFetchNeeded(true);

                    clearViews();

                    sideMenuActivity.setSelectedTicketId(buyTicketWrapper.boughtTicketId);
                    sideMenuActivity.navigateTo(R.id.side_menu_item_tickets);
                }
            } else if (buyTicketWrapper != null && buyTicketWrapper.error != null) {
                if (isAdded()) {
                    new CustomDialog(getActivity(),
                            getResources().getString(R.string.msg_error_title),
                            buyTicketWrapper.error,
                            getResources().getString(R.string.btn_ok),
                            null, null, null);
                }
            } else {
                if (isAdded()) {
                    final SideMenuActivity sideMenuActivity = (SideMenuActivity) getActivity();
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finalizeAfterPurchasing(context);
                            if (isAdded()) {
                                sideMenuActivity.setTicketsFetchNeeded(true);
                                sideMenuActivity.navigateTo(R.id.side_menu_item_tickets);
                            }
                        }
                    };
                    new CustomDialog(getActivity(),
                            getResources().getString(R.string.msg_refetch_tickets_title),
                            getResources().getString(R.string.msg_refetch_tickets_message),
                            getResources().getString(R.string.btn_ok),
                            null, positiveListener, null);
                }
            }
        } catch (IllegalStateException ise) {
            // An IllegalStateException raised in these UI steps is logged and the host activity is
            // finished.
            ise.printStackTrace();
            if(getActivity() != null) {
                getActivity().finish();
            }
        }
        // Runs after each branch and after the catch, so the loading dialog closes once a result
        // arrives.
        cancelDialog();
    }

    /**
     * The request code is the one used to start SinglePaymentActivity for company users.
     */
    @OnActivityResult(PaymentActivity.ACTIVITY_REQUEST_CODE)
    public void onPaymentResult(int result, @OnActivityResult.Extra(value = "fetch_tickets_needed") Boolean fetchTicketsNeeded,
                                @OnActivityResult.Extra(value = "refresh_ticket_view_needed") Boolean refreshTicketsNeeded,
                                @OnActivityResult.Extra(value = "ticket_id_to_show") Integer ticketId) {
        // A result other than RESULT_OK leaves the screen unchanged.
        if(result == Activity.RESULT_OK){
            // The finishing hook runs and tickets are marked for refetch on any OK result; the
            // extras only add navigation.
            finalizeAfterPurchasing(getContext().getApplicationContext());


            ((MainActivity) getActivity()).setTicketsFetchNeeded(true);
            clearViews();

            if(fetchTicketsNeeded != null && fetchTicketsNeeded){
                ((MainActivity) getActivity()).setTicketsFetchNeeded(true);
            }
            // Navigates to the ticket list only when the refresh flag is true and a ticket id came
            // back; null extras count as absent.
            if(refreshTicketsNeeded != null && ticketId != null && refreshTicketsNeeded){
                final SideMenuActivity sideMenuActivity = (SideMenuActivity) getActivity();
                sideMenuActivity.setSelectedTicketId(ticketId);
                sideMenuActivity.navigateTo(R.id.side_menu_item_tickets);
            }
        }
    }
}
