/*
 * Base screen for buying tickets. On every resume it loads card, price and zone data in the
 * background, then shows only the payment options that apply. A chosen option goes through
 * onPaymentMethodSelected, then an optional active-ticket warning, then an optional stored
 * purchase-code dialog, then continuePayment. That step builds a PaymentDataObject, asks for
 * confirmation and, on confirm, sends buyTicketRequest off the main thread. Subclasses supply the
 * resume data, the item text of the confirmation message and the binding of ticket details.
 * progressDialog is shared between the UI and background methods, and a successful purchase
 * returns RESULT_OK with refresh extras and finishes.
 */
package no.syrorix.mobillett.activity.payment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import dk.danskebank.mobilepay.sdk.MobilePay;
import dk.danskebank.mobilepay.sdk.ResultCallback;
import dk.danskebank.mobilepay.sdk.model.FailureResult;
import dk.danskebank.mobilepay.sdk.model.Payment;
import dk.danskebank.mobilepay.sdk.model.SuccessResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.MobillettActivity;
import no.syrorix.mobillett.activity.web.CreditCardAddActivity_;
import no.syrorix.mobillett.activity.web.CreditCardWebActivity;
import no.syrorix.mobillett.adapter.PaymentCardAdapter;
import no.syrorix.mobillett.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.geo.database.GeoDatabaseManager;
import no.syrorix.mobillett.geo.database.SearchBoatStopVirtualTable;
import no.syrorix.mobillett.interfaces.PaymentMethodClickListener;
import no.syrorix.mobillett.listener.SimplePurchaseCodeListener;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.PaymentTicketType;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.model.wrapper.BuyTicketWrapper;
import no.syrorix.mobillett.model.wrapper.CompanyPeriodResponseWrapper;
import no.syrorix.mobillett.model.wrapper.CompanySingleResponseWrapper;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.AccountPaymentOptionView;
import no.syrorix.mobillett.view.CompanyPaymentOptionView;
import no.syrorix.mobillett.view.CreditCardPaymentOptionView;
import no.syrorix.mobillett.view.PaymentOptionView;
import no.syrorix.mobillett.view.SmsPaymentOptionView;
import no.syrorix.mobillett.view.TicketTypeView;
import no.syrorix.mobillett.view.TransportSingleTypeDetailsView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * No layout is given here, so the concrete subclass's annotation supplies it, and each subclass
 * layout must contain every view id bound below.
 */
@EActivity
public abstract class PaymentActivity extends MobillettActivity implements PaymentMethodClickListener {

    /**
     * These three keys are put on the result intent by refreshTicketView so the calling screen
     * knows to refresh, to refetch and which ticket to show.
     */
    public static final String EXTRA_REFRESH_TICKET_VIEW_NEEDED = "refresh_ticket_view_needed";
    public static final String EXTRA_FETCH_TICKETS_NEEDED = "fetch_tickets_needed";
    public static final String EXTRA_TICKET_ID_TO_SHOW = "ticket_id_to_show";
    public static final int ACTIVITY_REQUEST_CODE = 21476;
    private static final int REQUEST_ADD_CREDIT_CARD = 1;
    private static final int REQUEST_MOBILEPAY_PAYMENT = 2;
    @Bean
    protected MobillettAPI mobillettAPI;
    @Bean
    protected PaymentCardAdapter paymentCardAdapter;
    @ViewById(R.id.lv_payment_card)
    protected RecyclerView paymentCardsList;
    @ViewById(R.id.povh_account_view)
    protected AccountPaymentOptionView paymentAccountView;
    @ViewById(R.id.povh_company_view)
    protected CompanyPaymentOptionView paymentCompany;
    @ViewById(R.id.povh_sms_view)
    protected SmsPaymentOptionView paymentSmsView;
    @ViewById(R.id.ticket_type_view)
    protected TicketTypeView ticketTypeView;
    @Extra(ZoneDataObject.EXTRA_ZONE_DATA)
    protected ZoneDataObject zoneDataObject;
    /**
     * May be absent from the launching intent; onCreate replaces null with an empty list so later
     * size() and get() calls do not hit null.
     */
    @Extra
    protected List<PaymentTicketType> ticketTypeList = null;
    @Extra
    protected boolean isBoat = false;
    /**
     * Set by the subclass in getResumeData and handed to the chosen option view in
     * continuePayment.
     */
    protected String priceString = null;
    /**
     * Replaced on each resume and each purchase; the background method that started it dismisses
     * it when done.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ticketTypeList == null) {
            ticketTypeList = new ArrayList<>();
        }
    }

    @AfterViews
    public void init() {
        MobillettApplication app = (MobillettApplication) getApplicationContext();
        // The card list is shown only when the app config offers the CREDIT_CARD payment channel.
        paymentCardsList.setVisibility(app.getConfig().hasPaymentChannel(PaymentEnum.CREDIT_CARD) ? View.VISIBLE : View.GONE);
        paymentCardsList.setAdapter(paymentCardAdapter);
        paymentCardsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Turns off the list's own nested scrolling so it moves together with any enclosing scroll
        // parent.
        paymentCardsList.setNestedScrollingEnabled(false);
        // A tapped card enters the same selection path as the fixed option views, so the
        // active-ticket and purchase-code checks apply to cards too.
        paymentCardAdapter.setOnItemClickListener(new RecyclerViewAdapterBase.OnItemClickListener<CreditCard, CreditCardPaymentOptionView>() {
            @Override
            public void onItemClick(int position, CreditCardPaymentOptionView view, CreditCard item) {
                onPaymentMethodSelected(view);
            }
        });
    }

    /**
     * One handler serves the three fixed option views; the clicked view arrives as a
     * PaymentOptionView.
     */
    @Click({R.id.povh_company_view, R.id.povh_account_view, R.id.povh_sms_view})
    protected void onPaymentClick(PaymentOptionView paymentOptionView) {
        onPaymentMethodSelected(paymentOptionView);
    }

    @Click(R.id.povh_add_card_option)
    protected void onAddCardClick() {
        // The outcome returns through REQUEST_ADD_CREDIT_CARD to onCreditCardAddResult.
        CreditCardAddActivity_.intent(this).startForResult(REQUEST_ADD_CREDIT_CARD);
    }

    @Click(R.id.povh_mobilpay_view)
    protected void onMobilePayClick() {
        // If the MobilePay app is installed, a payment intent is started for the summed price;
        // otherwise the SDK's download intent is opened instead.
        if (MobilePay.getInstance().isMobilePayInstalled(getApplicationContext())) {
            PaymentDataObject.PaymentDataObjectBuilder paymentBuilder = (new PaymentDataObject.PaymentDataObjectBuilder())
                    .types(ticketTypeList)
                    .zoneObject(zoneDataObject)
                    .paymentChannel(PaymentEnum.MOBILE_PAY);

            Payment payment = new Payment();
            // The price comes from the builder's calculateSum over the ticket types and zone, with
            // MOBILE_PAY set as the channel.
            payment.setProductPrice(new BigDecimal(paymentBuilder.calculateSum()));
            payment.setOrderId("foobar");

            Intent paymentIntent = MobilePay.getInstance().createPaymentIntent(payment);
            startActivityForResult(paymentIntent, REQUEST_MOBILEPAY_PAYMENT);
        } else {
            Intent downloadMobilePay = MobilePay.getInstance().createDownloadMobilePayIntent(getApplicationContext());
            startActivity(downloadMobilePay);
        }
    }

    @OnActivityResult(REQUEST_MOBILEPAY_PAYMENT)
    protected void onMobilePayResult(int resultCode, Intent data) {
        // The SDK decodes the returned intent and calls exactly one of the callbacks below.
        MobilePay.getInstance().handleResult(resultCode, data, new ResultCallback() {
            @Override
            public void onSuccess(SuccessResult result) {
            }

            @Override
            public void onFailure(FailureResult result) {
                // The payment failed - show the error message from the result
                Toast.makeText(PaymentActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                // User pressed cancel in the MobilePay App - no error
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new loading dialog is created on every resume, so returning from the card or MobilePay
        // screens reloads the data.
        progressDialog = createRegisteredLoadingDialog();
        // A fresh holder is used each time, so values from an earlier load are never reused.
        fetchResumeDataBackground(new ResumePaymentData());
    }

    @Background
    protected void fetchResumeDataBackground(ResumePaymentData resumeData) {

        try {
            // The subclass fills cards, sum and price text; a RestServiceException skips the zone
            // lookup and goes to onResumeDataError.
            resumeData = getResumeData(resumeData);

            //Look up from and to names for zones or stops.
            if (null != zoneDataObject) {
                String fromZone = "";
                String toZone = "";

                GeoDatabaseManager geoDatabaseManager = GeoDatabaseManager.getInstance(getApplicationContext());

                // -1 marks an unset id. Zone ids take precedence over stop ids, and if neither
                // pair is fully set both names stay empty.
                if (zoneDataObject.getZoneFromId() != -1 && zoneDataObject.getZoneToId() != -1) {
                    fromZone = geoDatabaseManager.getZoneName(zoneDataObject.getZoneFromId());
                    toZone = geoDatabaseManager.getZoneName(zoneDataObject.getZoneToId());

                } else if (zoneDataObject.getStopFromId() != -1 && zoneDataObject.getStopToId() != -1) {
                    fromZone = geoDatabaseManager.getBusStopName(zoneDataObject.getStopFromId());
                    // An empty bus-stop name means the id was not found there, so the boat-stop
                    // table is tried next.
                    if (fromZone.equals("")) {
                        fromZone = SearchBoatStopVirtualTable.getInstance(getApplicationContext()).getStopNameById(zoneDataObject.getStopFromId());
                    }

                    toZone = geoDatabaseManager.getBusStopName(zoneDataObject.getStopToId());
                    if (toZone.equals("")) {
                        toZone = SearchBoatStopVirtualTable.getInstance(getApplicationContext()).getStopNameById(zoneDataObject.getStopToId());
                    }
                }
                // zoneNames is set only when both names were found, for example "A - B"; otherwise
                // it stays null.
                if (!fromZone.equals("") && !toZone.equals("")) {
                    resumeData.zoneNames = fromZone + " - " + toZone;
                }
            }
            onResumeDataSuccess(resumeData);
        } catch (RestServiceException e) {
            onResumeDataError(e);
        }
        // Reached after both the success and the error path, so the loading dialog is dismissed
        // either way.
        dismissAndUnregisterDialog(progressDialog);
    }

    @UiThread
    protected void onResumeDataSuccess(ResumePaymentData data) {
        // A null card list leaves the adapter's existing cards in place.
        if (null != data.cards) {
            paymentCardAdapter.clear();
            paymentCardAdapter.addAll(data.cards);
            paymentCardAdapter.notifyDataSetChanged();
        }

        // SMS is offered only if enabled and the sum is within the SMS limit; for example, a sum
        // of 500 with a limit of 400 hides it.
        paymentSmsView.setVisibility(paymentSmsView.isPaymentMethodEnabled()
                && data.sum <= mobillettApplication.getConfig().getMaxSmsAmount() ? View.VISIBLE : View.GONE);

        // The account option follows the same rule, with the maximum funds as the limit.
        paymentAccountView.setVisibility((paymentAccountView.isPaymentMethodEnabled()
                && data.sum <= mobillettApplication.getConfig().getMaxFunds()) ? View.VISIBLE : View.GONE);

        // Runs after the base visibility rules, so a subclass can add its own views and options.
        bind(data);
    }

    @UiThread
    protected void onResumeDataError(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        // The screen closes because it cannot offer payment without its resume data.
        finish();
    }

    /**
     * Final so that every option, whether a card or a fixed view, passes the same checks. When the
     * app holds active tickets, the user must first confirm continuing.
     */
    @Override
    public final void onPaymentMethodSelected(final PaymentOptionView paymentOptionView) {
        if (mobillettApplication.hasActiveTickets()) {
            showExistTicketDialog(paymentOptionView);
        } else {
            checkPurchaseCodeBeforePayment(paymentOptionView);
        }
    }

    protected final void showExistTicketDialog(final PaymentOptionView paymentMethod) {
        // Only the OK button continues the payment; cancel has no listener and ends the flow.
        new CustomDialog(this,
                getResources().getString(R.string.ticket_exists_title),
                getResources().getString(R.string.ticket_exists_message),
                getResources().getString(R.string.btn_ok),
                getResources().getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        checkPurchaseCodeBeforePayment(paymentMethod);
                    }
                }, null
        );
    }

    protected void checkPurchaseCodeBeforePayment(final PaymentOptionView paymentOptionView) {
        // Without a stored purchase code the payment goes straight on.
        if (mobillettApplication.getPrefs().getPurchaseCode() == null) {
            continuePayment(paymentOptionView);
        } else {
            //Check purchase code if device has one stored
            Dialog purchaseCodeDialog = DialogFactory.createPurchaseCodeDialog(this, new SimplePurchaseCodeListener(this) {
                @Override
                public void onPurchaseCodeValid() {
                    continuePayment(paymentOptionView);
                }
            });
            purchaseCodeDialog.show();
            // Keeps the soft keyboard open so the code can be typed at once.
            purchaseCodeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    protected void continuePayment(PaymentOptionView paymentOptionView) {
        // An empty ticket list does nothing, and no dialog appears.
        if (ticketTypeList != null && ticketTypeList.size() > 0) {
            // The confirmation message starts with a title string followed by the subclass's item
            // lines.
            final PaymentDataObject.PaymentDataObjectBuilder paymentBuilder = (new PaymentDataObject.PaymentDataObjectBuilder())
                    .types(ticketTypeList)
                    .zoneObject(zoneDataObject)
                    .appendMessage(getResources().getString(R.string.msg_purchase_current_payment_title)
                            + getPurchaseItemsString(ticketTypeList));
            try {
                // The option view adds its channel-specific data using priceString. Any
                // RuntimeException ends the flow before the confirmation dialog.
                paymentOptionView.preparePaymentDataObject(paymentBuilder, priceString);
            } catch (RuntimeException e) {
                //Payment data could not be prepared, abort.
                return;
            }

            // The disclaimer is added only when the resource flag is set and the screen was opened
            // for a boat.
            if (this.getResources().getBoolean(R.bool.is_payment_disclaimer_included) && isBoat) {
                //Add disclaimer for boat tickets
                paymentBuilder.appendMessage(getString(R.string.msg_purchase_disclaimer_text));
            }

            new AlertDialog.Builder(this)
                    .setTitle(R.string.msg_purchase_title)
                    .setMessage(paymentBuilder.getMessage())
                    .setPositiveButton(R.string.btn_purchase_complete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The data object is built only on confirmation; the cancel button
                            // just closes the dialog.
                            executePayment(paymentBuilder.build());
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .show();

        }
    }

    @OnActivityResult(REQUEST_ADD_CREDIT_CARD)
    public void onCreditCardAddResult(int resultCode, @OnActivityResult.Extra(CreditCardWebActivity.EXTRA_CREDIT_CARD_ID)
            Integer creditCardId) {
        // Only RESULT_OK is checked. If the returned card id is not known to the application, an
        // error toast is shown.
        if (resultCode == RESULT_OK) {
            //Check that the added card is known to the application.
            CreditCard creditCard = mobillettApplication.getCreditCardById(creditCardId);

            if (creditCard == null) {
                Toast.makeText(this, getResources().getString(R.string.error_add_card), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void executePayment(PaymentDataObject paymentDataObject) {
        // A new loading dialog covers the purchase; onBuyTicketFinished dismisses it.
        progressDialog = createRegisteredLoadingDialog();
        buyTicketRequest(paymentDataObject);
    }

    @Background
    protected void buyTicketRequest(PaymentDataObject paymentDataObject) {
        BuyTicketWrapper buyTicketWrapper = null;
        try {
            // On a RestServiceException the wrapper stays null, so after the toast
            // onBuyTicketFinished still runs, showing the error dialog and dismissing the loading
            // dialog.
            buyTicketWrapper = mobillettAPI.buyTicket(paymentDataObject);
        } catch (RestServiceException e) {
            onBuyError(e);
        }
        onBuyTicketFinished(buyTicketWrapper);
    }

    @UiThread
    protected void onBuyError(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @UiThread
    public void onBuyTicketFinished(final BuyTicketWrapper buyTicketWrapper) {
        // Any of three conditions counts as failure: no response, a false success flag, or an
        // error text.
        if (buyTicketWrapper == null || !buyTicketWrapper.isSuccess || buyTicketWrapper.error != null) {
            //Something went wrong, display error(unknown or specific server error)
            onBuyTicketError(buyTicketWrapper);
        } else {
            // The user returned by the server replaces the stored one, so values such as funds
            // shown elsewhere are current.
            mobillettApplication.setUser(buyTicketWrapper.user);
            // Asks the caller to refetch tickets and show the one just bought.
            refreshTicketView(true, buyTicketWrapper.boughtTicketId);
        }
        dismissAndUnregisterDialog(progressDialog);
    }

    void onBuyTicketError(BuyTicketWrapper buyTicketWrapper) {
        //Something went wrong, display error(unknown or specific server error)
        //Don't show dialogs on a finishing activity
        if (!isFinishing()) {
            // With no error text available, the generic unknown-error message is shown; otherwise
            // the server's text is used.
            if (buyTicketWrapper == null || buyTicketWrapper.error == null) {
                //Fallback if error message cannot be extracted -> show unknown error
                new CustomDialog(this,
                        getResources().getString(R.string.msg_error_title),
                        getString(R.string.unknown_error),
                        getResources().getString(R.string.btn_ok),
                        null,
                        null, null
                );
            } else {
                new CustomDialog(this,
                        getResources().getString(R.string.msg_error_title),
                        buyTicketWrapper.error,
                        getResources().getString(R.string.btn_ok),
                        null,
                        null, null
                );
            }
        }
    }

    /**
     * Returns the refresh extras to the caller and closes the screen; a ticketId of -1 leaves out
     * the ticket-to-show extra.
     */
    private void refreshTicketView(boolean fetch, int ticketId) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_REFRESH_TICKET_VIEW_NEEDED, true);
        intent.putExtra(EXTRA_FETCH_TICKETS_NEEDED, fetch);
        if (ticketId != -1) {
            intent.putExtra(EXTRA_TICKET_ID_TO_SHOW, ticketId);
        }
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Called on the UI thread after the visibility of the base payment options has been set.
     */
    protected abstract void bind(ResumePaymentData data);

    /**
     * Supplies the item lines appended to the confirmation message.
     */
    protected abstract String getPurchaseItemsString(List<PaymentTicketType> ticketTypeWrappers);

    /**
     * Runs on the background thread and should fill cards, sum, priceText and priceString; a
     * RestServiceException makes the screen close.
     */
    protected abstract ResumePaymentData getResumeData(ResumePaymentData resumePaymentData) throws RestServiceException;

    /**
     * Mutable holder carried from the background load to the UI binding; null fields mean the
     * value was not loaded.
     */
    public static class ResumePaymentData {
        public List<CreditCard> cards = null;
        public String zoneNames = null;
        public String priceText = null;
        /**
         * Compared against the SMS and account limits in onResumeDataSuccess.
         */
        public float sum = 0;
        public CompanyPeriodResponseWrapper companyPeriodData;
        public CompanySingleResponseWrapper companySingleData;
        public List<TransportSingleTypeDetailsView.OrderElementData> orderElements = null;
        public String ticketTypeText = null;
    }
}
