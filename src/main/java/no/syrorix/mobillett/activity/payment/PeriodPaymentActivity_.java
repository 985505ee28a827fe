/*
 * Subclasses PeriodPaymentActivity and supplies its view wiring, intent extras and threading. In
 * onCreate it fills the API and adapter fields and reads the extras before super.onCreate runs,
 * then sets the layout. Setting any content view fires onViewChanged, which looks up the views,
 * attaches click handlers, and only then calls init and afterPeriodPaymentViews. Several result
 * callbacks hand the superclass method to the UI thread, while logout, resume-data fetching and
 * ticket buying run the superclass body on a background executor. The nested IntentBuilder_ writes
 * extras under the same keys that injectExtras_ reads back.
 */
package no.syrorix.mobillett.activity.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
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
import no.syrorix.mobillett.view.TransportPeriodTypeDetailsView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.parceler.Parcels;

public final class PeriodPaymentActivity_
    extends PeriodPaymentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by injectExtras_ and IntentBuilder_, so changing a value here changes
     * both the writer and the reader together.
     */
    public final static String IS_BOAT_EXTRA = "isBoat";
    public final static String TICKET_TYPE_LIST_EXTRA = "ticketTypeList";
    /**
     * Looked up only in the result bundle for request code 1, never in the launching intent.
     */
    public final static String NO_WTW_TP_EXTRA_CREDITCARDID_EXTRA = "no.syrorix.tp.extra.CREDIT_CARD_ID";
    public final static String ZONE_DATA_OBJECT_EXTRA = "no.syrorix.mobillett.model.ZoneDataObject.extra.ZONE_DATA_OBJECT";
    /**
     * Per-instance notifier; its notifyViewChanged calls reach this activity only because init_
     * registers it while this notifier is the current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ attach to this activity's
        // notifier; the previous notifier is restored right after super.onCreate, so the swap
        // covers only init_ and the superclass onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the APIs, adapter and extras are already set when
        // the superclass onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored; the overridden setContentView still
        // notifies onViewChangedNotifier_, which triggers onViewChanged.
        setContentView(R.layout.period_payment_activity);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mobillettAPI = MobillettAPI_.getInstance_(this);
        parkAndRideAPI = ParkAndRideAPI_.getInstance_(this);
        mobillettAPI = MobillettAPI_.getInstance_(this);
        paymentCardAdapter = PaymentCardAdapter_.getInstance_(this);
        // Extras are read last, after the injected singletons are in place.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so the view fields and handlers are rebound
        // whichever overload is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for launching this activity with typed extras, from a Context, a framework
     * Fragment or a support Fragment.
     */
    public static PeriodPaymentActivity_.IntentBuilder_ intent(Context context) {
        return new PeriodPaymentActivity_.IntentBuilder_(context);
    }

    public static PeriodPaymentActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PeriodPaymentActivity_.IntentBuilder_(fragment);
    }

    public static PeriodPaymentActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PeriodPaymentActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast; if the view's real type differs, the ClassCastException surfaces at the
        // caller's assignment, not here.
        return ((T) this.findViewById(id));
    }

    /**
     * Runs after each content view is set; the view fields it fills are used by the superclass,
     * and the add-card and MobilePay views are kept only long enough to attach handlers.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        ticketTypeView = ((TicketTypeView) hasViews.internalFindViewById(R.id.ticket_type_view));
        paymentAccountView = ((AccountPaymentOptionView) hasViews.internalFindViewById(R.id.povh_account_view));
        paymentCompany = ((CompanyPaymentOptionView) hasViews.internalFindViewById(R.id.povh_company_view));
        paymentSmsView = ((SmsPaymentOptionView) hasViews.internalFindViewById(R.id.povh_sms_view));
        paymentCardsList = ((RecyclerView) hasViews.internalFindViewById(R.id.lv_payment_card));
        transportPeriodTypeDetailsView = ((TransportPeriodTypeDetailsView) hasViews.internalFindViewById(R.id.ttd_details_view));
        View view_add_card = hasViews.internalFindViewById(R.id.add_card);
        View view_povh_mobilepay_view = hasViews.internalFindViewById(R.id.povh_mobilepay_view);
        // Each handler is attached only if its id exists in the current layout; a missing view
        // leaves the field null with no listener.
        if (paymentAccountView!= null) {
            paymentAccountView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The account, company and SMS options share onPaymentClick and pass the
                    // clicked view as a PaymentOptionView, so the handler tells them apart by the
                    // view itself.
                    PeriodPaymentActivity_.this.onPaymentClick(((PaymentOptionView) view));
                }

            });
        }
        if (paymentCompany!= null) {
            paymentCompany.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PeriodPaymentActivity_.this.onPaymentClick(((PaymentOptionView) view));
                }

            });
        }
        if (paymentSmsView!= null) {
            paymentSmsView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PeriodPaymentActivity_.this.onPaymentClick(((PaymentOptionView) view));
                }

            });
        }
        if (view_add_card!= null) {
            view_add_card.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PeriodPaymentActivity_.this.onAddCardClick();
                }

            });
        }
        if (view_povh_mobilepay_view!= null) {
            view_povh_mobilepay_view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PeriodPaymentActivity_.this.onMobilePayClick();
                }

            });
        }
        // init and afterPeriodPaymentViews run only after every view lookup and listener above has
        // been done.
        init();
        afterPeriodPaymentViews();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras, or a missing key, the field keeps whatever value it already had.
        if (extras_!= null) {
            if (extras_.containsKey(ZONE_DATA_OBJECT_EXTRA)) {
                zoneDataObject = ((ZoneDataObject) extras_.getSerializable(ZONE_DATA_OBJECT_EXTRA));
            }
            if (extras_.containsKey(TICKET_TYPE_LIST_EXTRA)) {
                // The list arrives wrapped as a Parcelable by Parceler and is unwrapped back into
                // the list type the builder wrapped.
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
        // A new intent is re-read immediately, overwriting only the fields whose keys it carries.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  1:
                // A null result intent or missing extras becomes an empty Bundle, so creditCardId
                // is then null instead of throwing; e.g. a cancelled add-card screen returning no
                // data calls onCreditCardAddResult(resultCode, null).
                Bundle data_ = ((data == null)||(data.getExtras() == null))?new Bundle():data.getExtras();
                Integer creditCardId = ((Integer) data_.getSerializable(NO_WTW_TP_EXTRA_CREDITCARDID_EXTRA));
                onCreditCardAddResult(resultCode, creditCardId);
                break;
            case  2:
                // Request code 2 passes the raw intent, which may be null; other request codes get
                // only the superclass handling.
                onMobilePayResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void dismissAndUnregisterDialog(final Dialog dialog) {
        // Callers on a background thread can invoke this; the superclass dismissal runs on the UI
        // thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PeriodPaymentActivity_.super.dismissAndUnregisterDialog(dialog);
            }

        }, 0L);
    }

    @Override
    protected void onResumeDataSuccess(final PaymentActivity.ResumePaymentData data) {
        // Resume data is loaded off the main thread, so its success and error callbacks are moved
        // back to the UI thread before touching views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PeriodPaymentActivity_.super.onResumeDataSuccess(data);
            }

        }, 0L);
    }

    @Override
    protected void onResumeDataError(final Exception e) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PeriodPaymentActivity_.super.onResumeDataError(e);
            }

        }, 0L);
    }

    @Override
    protected void onBuyError(final Exception e) {
        // Purchase results are moved to the UI thread in the same way as the resume-data
        // callbacks.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PeriodPaymentActivity_.super.onBuyError(e);
            }

        }, 0L);
    }

    @Override
    public void onBuyTicketFinished(final BuyTicketWrapper buyTicketWrapper) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PeriodPaymentActivity_.super.onBuyTicketFinished(buyTicketWrapper);
            }

        }, 0L);
    }

    @Override
    protected void logOutFromServer() {
        // The superclass logout runs on BackgroundExecutor; any Throwable is passed to the default
        // uncaught-exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PeriodPaymentActivity_.super.logOutFromServer();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void fetchResumeDataBackground(final PaymentActivity.ResumePaymentData resumeData) {
        // The superclass fetch runs on a background thread; its results come back through
        // onResumeDataSuccess or onResumeDataError, which return to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PeriodPaymentActivity_.super.fetchResumeDataBackground(resumeData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void buyTicketRequest(final PaymentDataObject paymentDataObject) {
        // The purchase request runs in the background; completion is reported through
        // onBuyTicketFinished or onBuyError on the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PeriodPaymentActivity_.super.buyTicketRequest(paymentDataObject);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PeriodPaymentActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PeriodPaymentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment must already be
            // attached when the builder is created.
            super(fragment.getActivity(), PeriodPaymentActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PeriodPaymentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The support-fragment branch above passes no lastOptions, while this branch
                    // and the Activity branch do.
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

        public PeriodPaymentActivity_.IntentBuilder_ zoneDataObject(ZoneDataObject zoneDataObject) {
            // Read back in injectExtras_ with getSerializable under the same key.
            return ((PeriodPaymentActivity_.IntentBuilder_) super.extra(PeriodPaymentActivity_.ZONE_DATA_OBJECT_EXTRA, zoneDataObject));
        }

        public PeriodPaymentActivity_.IntentBuilder_ ticketTypeList(List<PaymentTicketType> ticketTypeList) {
            // Parcels.wrap turns the list into a Parcelable so it can travel in the intent;
            // injectExtras_ reverses it with Parcels.unwrap.
            return ((PeriodPaymentActivity_.IntentBuilder_) super.extra(PeriodPaymentActivity_.TICKET_TYPE_LIST_EXTRA, Parcels.wrap(ticketTypeList)));
        }

        public PeriodPaymentActivity_.IntentBuilder_ isBoat(boolean isBoat) {
            return ((PeriodPaymentActivity_.IntentBuilder_) super.extra(PeriodPaymentActivity_.IS_BOAT_EXTRA, isBoat));
        }

    }

}
