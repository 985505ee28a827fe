/*
 * Opens the payment screen from its layout and connects it to the behaviour defined in
 * SinglePaymentActivity. It fills fields from the launching Intent's extras, looks up the layout's
 * views once content is set, wires their click handlers and then calls init(). Ticket purchase,
 * resume-data fetching and logout are sent to a background executor, and their result callbacks
 * are posted back to the main thread. IntentBuilder_ writes the same extra keys that injectExtras_
 * reads, so callers should launch the screen through intent(...).
 */
package no.syrorix.mobillett.activity.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.PaymentCardAdapter_;
import no.syrorix.mobillett.api.MobillettAPI_;
import no.syrorix.mobillett.api.ParkAndRideAPI_;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentTicketType;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.model.wrapper.BuyTicketWrapper;
import no.syrorix.mobillett.view.AccountPaymentOptionView;
import no.syrorix.mobillett.view.CompanyPaymentOptionView;
import no.syrorix.mobillett.view.PaymentOptionView;
import no.syrorix.mobillett.view.SmsPaymentOptionView;
import no.syrorix.mobillett.view.TicketTypeView;
import no.syrorix.mobillett.view.TransportSingleTypeDetailsView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.parceler.Parcels;

public final class SinglePaymentActivity_
    extends SinglePaymentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ when writing and injectExtras_ when reading; the
     * credit-card key carries the same string that CreditCardWebActivity uses for its result
     * extra.
     */
    public final static String IS_BOAT_EXTRA = "isBoat";
    public final static String NO_WTW_TP_EXTRA_CREDITCARDID_EXTRA = "no.syrorix.tp.extra.CREDIT_CARD_ID";
    public final static String TICKET_TYPE_LIST_EXTRA = "ticketTypeList";
    public final static String ZONE_DATA_OBJECT_EXTRA = "no.syrorix.mobillett.model.ZoneDataObject.extra.ZONE_DATA_OBJECT";
    /**
     * Collects listeners registered while this activity is created; onViewChanged runs when any
     * setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so registrations made in init_ and super.onCreate reach
        // this activity's notifier; it is restored afterwards so other objects being created don't
        // register here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the API objects, adapter and extras are already set when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the override below, which binds the views and then calls
        // init(); views are null until this point.
        setContentView(R.layout.single_payment_activity);
    }

    /**
     * Besides registering for view callbacks, this fills the service objects and the adapter from
     * their getInstance_ factories, then copies the Intent extras into fields.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mobillettAPI = MobillettAPI_.getInstance_(this);
        parkAndRideAPI = ParkAndRideAPI_.getInstance_(this);
        mobillettAPI = MobillettAPI_.getInstance_(this);
        paymentCardAdapter = PaymentCardAdapter_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant fires the notifier, so views are rebound whichever overload
        // is used to set content.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for building a launch Intent from a context, a framework fragment or a support
     * fragment; the fragment variants make results go back to that fragment.
     */
    public static SinglePaymentActivity_.IntentBuilder_ intent(Context context) {
        return new SinglePaymentActivity_.IntentBuilder_(context);
    }

    public static SinglePaymentActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SinglePaymentActivity_.IntentBuilder_(fragment);
    }

    public static SinglePaymentActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new SinglePaymentActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * Every lookup can return null when the layout lacks that id, so each listener below is
     * attached only if its view exists.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        ticketTypeView = ((TicketTypeView) hasViews.internalFindViewById(R.id.ticket_type_view));
        paymentAccountView = ((AccountPaymentOptionView) hasViews.internalFindViewById(R.id.povh_account_view));
        paymentCompany = ((CompanyPaymentOptionView)hasViews.internalFindViewById(R.id.povh_company_view));
        paymentSmsView = ((SmsPaymentOptionView) hasViews.internalFindViewById(R.id.povh_sms_view));
        paymentCardsList = ((RecyclerView) hasViews.internalFindViewById(R.id.lv_payment_card));
        transportSingleTypeDetailsView = ((TransportSingleTypeDetailsView) hasViews.internalFindViewById(R.id.ttd_details_view));
        View view_add_card = hasViews.internalFindViewById(R.id.add_card);
        View view_povh_mobilepay_view = hasViews.internalFindViewById(R.id.povh_mobilepay_view);
        if (paymentAccountView!= null) {
            paymentAccountView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The three payment option views share onPaymentClick and hand over the
                    // clicked view cast to PaymentOptionView.
                    SinglePaymentActivity_.this.onPaymentClick(((PaymentOptionView) view));
                }

            });
        }
        if (paymentCompany!= null) {
            paymentCompany.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SinglePaymentActivity_.this.onPaymentClick(((PaymentOptionView) view));
                }

            });
        }
        if (paymentSmsView != null) {
            paymentSmsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SinglePaymentActivity_.this.onPaymentClick(((PaymentOptionView) view));
                }

            });
        }
        if (view_add_card!= null) {
            view_add_card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SinglePaymentActivity_.this.onAddCardClick();
                }

            });
        }
        if (view_povh_mobilepay_view!= null) {
            view_povh_mobilepay_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SinglePaymentActivity_.this.onMobilePayClick();
                }

            });
        }
        // Called last so the base class can rely on the view fields set above.
        init();
    }

    /**
     * Fields change only for keys that are present; a missing extra or a missing extras bundle
     * leaves the field's current value in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ZONE_DATA_OBJECT_EXTRA)) {
                // Read as Serializable, matching how IntentBuilder_.zoneDataObject stores it.
                zoneDataObject = ((ZoneDataObject) extras_.getSerializable(ZONE_DATA_OBJECT_EXTRA));
            }
            if (extras_.containsKey(TICKET_TYPE_LIST_EXTRA)) {
                // The list travels wrapped by Parceler, so it has to be unwrapped here, mirroring
                // Parcels.wrap in ticketTypeList.
                ticketTypeList = ((List<PaymentTicketType> ) Parcels.unwrap(extras_.getParcelable(TICKET_TYPE_LIST_EXTRA)));
            }
            if (extras_.containsKey(IS_BOAT_EXTRA)) {
                isBoat = extras_.getBoolean(IS_BOAT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so a replacement Intent updates the fields as well.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries the add-card result and code 2 the MobilePay result; any other
        // code goes only to the super implementation.
        switch (requestCode) {
            case  1 :
                Bundle extras_;
                if ((data!= null)&&(data.getExtras()!= null)) {
                    extras_ = data.getExtras();
                } else {
                    // An empty bundle stands in for absent data, so creditCardId_ comes out null
                    // rather than throwing, for example when the user cancels.
                    extras_ = new Bundle();
                }
                // The extra is put as an int, which the Bundle stores boxed, so reading it as
                // Serializable gives an Integer.
                Integer creditCardId_ = ((Integer) extras_.getSerializable(NO_WTW_TP_EXTRA_CREDITCARDID_EXTRA));
                onCreditCardAddResult(resultCode, creditCardId_);
                break;
            case  2 :
                onMobilePayResult(resultCode, data);
                break;
        }
    }

    /**
     * Each override in this group posts the super implementation to the main thread with no delay,
     * so background work can call them and the base code still touches views on the UI thread.
     */
    @Override
    protected void dismissAndUnregisterDialog(final Dialog dialog) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SinglePaymentActivity_.super.dismissAndUnregisterDialog(dialog);
            }

        }, 0L);
    }

    @Override
    protected void onResumeDataSuccess(final PaymentActivity.ResumePaymentData data) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SinglePaymentActivity_.super.onResumeDataSuccess(data);
            }

        }, 0L);
    }

    @Override
    protected void onResumeDataError(final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SinglePaymentActivity_.super.onResumeDataError(e);
            }

        }, 0L);
    }

    @Override
    protected void onBuyError(final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SinglePaymentActivity_.super.onBuyError(e);
            }

        }, 0L);
    }

    @Override
    public void onBuyTicketFinished(final BuyTicketWrapper buyTicketWrapper) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SinglePaymentActivity_.super.onBuyTicketFinished(buyTicketWrapper);
            }

        }, 0L);
    }

    /**
     * Each override in this group runs the super implementation on BackgroundExecutor, with empty
     * id and serial and no delay, so the caller returns at once.
     */
    @Override
    protected void logOutFromServer() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SinglePaymentActivity_.super.logOutFromServer();
                } catch (Throwable e) {
                    // Any throwable is passed to the default uncaught-exception handler, so it is
                    // not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void fetchResumeDataBackground(final PaymentActivity.ResumePaymentData resumeData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SinglePaymentActivity_.super.fetchResumeDataBackground(resumeData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void buyTicketRequest(final PaymentDataObject paymentDataObject) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Runs off the main thread; results come back through onBuyTicketFinished or
                    // onBuyError, which post themselves to the UI thread.
                    SinglePaymentActivity_.super.buyTicketRequest(paymentDataObject);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SinglePaymentActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SinglePaymentActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SinglePaymentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // The support-fragment path does not pass lastOptions, so options set on the
                // builder are ignored here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ zoneDataObject(ZoneDataObject zoneDataObject) {
            return super.extra(ZONE_DATA_OBJECT_EXTRA, zoneDataObject);
        }

        public IntentBuilder_ ticketTypeList(List<PaymentTicketType> ticketTypeList) {
            // Wrapped with Parceler because the list itself is not Parcelable; injectExtras_
            // unwraps it.
            return super.extra(TICKET_TYPE_LIST_EXTRA, Parcels.wrap(ticketTypeList));
        }

        public IntentBuilder_ isBoat(boolean isBoat) {
            return super.extra(IS_BOAT_EXTRA, isBoat);
        }

    }

}
