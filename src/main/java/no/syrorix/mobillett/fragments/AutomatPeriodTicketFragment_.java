/*
 * Generated subclass that supplies the wiring behind the base fragment's annotations. onCreate
 * reads the fragment arguments, obtains the API and adapter beans and restores chosenDuration
 * before the base onCreate runs. onCreateView inflates the layout, and onViewCreated triggers
 * onViewChanged, which looks up the views, hooks up the buy click and calls init. The price fetch
 * is moved to a background executor, and each fetch callback is posted to the UI thread and
 * dropped once the view is destroyed. Activity results are dispatched by request code, and
 * FragmentBuilder_ packs the arguments under the keys that injection reads back.
 */
package no.syrorix.mobillett.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.DurationAdapter_;
import no.syrorix.mobillett.adapter.TicketTypePriceArrayAdapter_;
import no.syrorix.mobillett.api.MobillettAPI_;
import no.syrorix.mobillett.model.PeriodTicketTypeArray;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.view.BuyButton;
import no.syrorix.mobillett.view.ZoneBarView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AutomatPeriodTicketFragment_
        extends AutomatPeriodTicketFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The builder writes and injectFragmentArguments_ reads the argument keys. onActivityResult
     * reads the extra keys, which must match the names in the base onPaymentResult annotations.
     */
    public final static String ZONE_DATA_OBJECT_ARG = "zoneDataObject";
    public final static String TICKET_TYPE_ENUM_ARG = "ticketTypeEnum";
    public static final String FETCH_TICKETS_NEEDED_EXTRA = "fetch_tickets_needed";
    public static final String REFRESH_TICKET_VIEW_NEEDED_EXTRA = "refresh_ticket_view_needed";
    public static final String TICKET_ID_TO_SHOW_EXTRA = "ticket_id_to_show";
    public static final String FILTER_BY_TICKET_TYPE_ENUM_ARG = "filterByTicketTypeEnum";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Set when the view is destroyed and cleared when a new one is created; the UI-thread wrappers
     * check it before touching views.
     */
    private volatile boolean viewDestroyed_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the listener, so the
        // registration lands on onViewChangedNotifier_. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Arguments and beans come first, so the base onCreate can let saved zone data override
        // the zone argument.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View internalFindViewById(int id) {
        // Returns null before a view exists and after onDestroyView, so any view lookup then
        // yields null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass supplies no view, the annotated layout is inflated without attaching
        // it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.automat_period_tickets, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields and setting the flag stops queued UI tasks from using views of
        // the destroyed layout.
        contentView_ = null;
        zoneBarView = null;
        disclaimerView = null;
        noPeriodTicketAvailableTextView = null;
        durationList = null;
        priceList = null;
        buyButton = null;
        progressBar = null;
        contentWrapper = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration must come before the first onViewCreated, where notifyViewChanged calls
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mobillettAPI = MobillettAPI_.getInstance_(getActivity());
        durationAdapter = DurationAdapter_.getInstance_(getActivity());
        priceAdapter = TicketTypePriceArrayAdapter_.getInstance_(getActivity());
        // Only chosenDuration is restored here; the base onCreate restores the zone data.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base view setup, so init sees every view bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AutomatPeriodTicketFragment_.FragmentBuilder_ builder() {
        return new AutomatPeriodTicketFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        zoneBarView = (ZoneBarView) hasViews.internalFindViewById(R.id.zb_period_layout);
        disclaimerView = (TextView) hasViews.internalFindViewById(R.id.disclaimer);
        noPeriodTicketAvailableTextView = (TextView) hasViews.internalFindViewById(R.id.automat_period_no_period_ticket_available_textview);
        durationList = (RecyclerView) hasViews.internalFindViewById(R.id.duration_list);
        priceList = (RecyclerView) hasViews.internalFindViewById(R.id.price_list);
        buyButton = (BuyButton) hasViews.internalFindViewById(R.id.automat_period_buy_Layout);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.progress_bar);
        contentWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.content_wrapper);
        // The click wiring is skipped if the layout has no buy view; init is still called.
        if (buyButton != null) {
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPayButtonClick();
                }
            });
        }
        init();
    }

    /**
     * A field is replaced only when its key is present, so missing arguments keep the field
     * defaults: a null zone, the PERIOD category and no filtering.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(ZONE_DATA_OBJECT_ARG)) {
                zoneDataObject = ((ZoneDataObject) args_.getSerializable(ZONE_DATA_OBJECT_ARG));
            }
            if (args_.containsKey(TICKET_TYPE_ENUM_ARG)) {
                ticketTypeEnum = ((TicketTypeCategoryEnum) args_.getSerializable(TICKET_TYPE_ENUM_ARG));
            }
            if (args_.containsKey(FILTER_BY_TICKET_TYPE_ENUM_ARG)) {
                filterByTicketTypeEnum = ((Boolean) args_.getSerializable(FILTER_BY_TICKET_TYPE_ENUM_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        // The base class writes the zone data first; chosenDuration goes under its own key.
        super.onSaveInstanceState(bundle_);
        bundle_.putInt("chosenDuration", chosenDuration);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getInt yields 0 when the key is missing, which selects the first duration.
            chosenDuration = savedInstanceState.getInt("chosenDuration");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the zone selection request, 21476 goes to the payment handler, and any other
        // code is ignored.
        switch (requestCode) {
            case 0:
                onListZoneSelected(resultCode, data);
                break;
            case 21476:
                Bundle bundle;
                // A missing intent or extras bundle becomes an empty bundle, so every extra then
                // arrives as null.
                if (data != null && data.getExtras() != null) {
                    bundle = data.getExtras();
                } else {
                    bundle = new Bundle();
                }
                onPaymentResult(resultCode, (Boolean) bundle.getSerializable(FETCH_TICKETS_NEEDED_EXTRA), (Boolean) bundle.getSerializable(REFRESH_TICKET_VIEW_NEEDED_EXTRA), (Integer) bundle.getSerializable(TICKET_ID_TO_SHOW_EXTRA));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFetchPricesStart() {
        // Posted to the UI thread with no delay. The destroyed check runs when the task runs, not
        // when it is posted, so a callback arriving after onDestroyView is dropped.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!AutomatPeriodTicketFragment_.this.viewDestroyed_) {
                    AutomatPeriodTicketFragment_.super.onFetchPricesStart();
                }
            }
        }, 0L);
    }

    @Override
    protected void onFetchPricesEnd() {
        // Same posting and destroyed check as onFetchPricesStart, so the content becomes visible
        // only while the view exists.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!AutomatPeriodTicketFragment_.this.viewDestroyed_) {
                    AutomatPeriodTicketFragment_.super.onFetchPricesEnd();
                }
            }
        }, 0L);
    }

    @Override
    public void onFetchPricesSuccess(final List<PeriodTicketTypeArray> ticketTypes) {
        // The list is captured as final, so the posted task applies exactly the fetched result.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!AutomatPeriodTicketFragment_.this.viewDestroyed_) {
                    AutomatPeriodTicketFragment_.super.onFetchPricesSuccess(ticketTypes);
                }
            }
        }, 0L);
    }

    @Override
    protected void onFetchPricesError(final Exception e) {
        // The exception is captured for the posted task; if the view is gone, neither the cleared
        // list nor the toast appears.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!AutomatPeriodTicketFragment_.this.viewDestroyed_) {
                    AutomatPeriodTicketFragment_.super.onFetchPricesError(e);
                }
            }
        }, 0L);
    }

    @Override
    protected void fetchPricesRequest(final ZoneDataObject zoneDataObject) {
        // Runs the base fetch off the UI thread. Anything it throws is handed to the default
        // uncaught exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AutomatPeriodTicketFragment_.super.fetchPricesRequest(zoneDataObject);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the fragment as this generated subclass so the wiring above applies. Each setter
     * stores its value in the argument bundle and returns the builder for chaining.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<AutomatPeriodTicketFragment_.FragmentBuilder_, AutomatPeriodTicketFragment> {


        @Override
        public AutomatPeriodTicketFragment build() {
            AutomatPeriodTicketFragment_ fragment_ = new AutomatPeriodTicketFragment_();
            // injectFragmentArguments_ reads these arguments in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AutomatPeriodTicketFragment_.FragmentBuilder_ zoneDataObject(ZoneDataObject zoneDataObject) {
            args.putSerializable(ZONE_DATA_OBJECT_ARG, zoneDataObject);
            return this;
        }

        public AutomatPeriodTicketFragment_.FragmentBuilder_ ticketTypeEnum(TicketTypeCategoryEnum ticketTypeEnum) {
            args.putSerializable(TICKET_TYPE_ENUM_ARG, ticketTypeEnum);
            return this;
        }

        public AutomatPeriodTicketFragment_.FragmentBuilder_ filterByTicketTypeEnum(Boolean filterByTicketTypeEnum) {
            args.putSerializable(FILTER_BY_TICKET_TYPE_ENUM_ARG, filterByTicketTypeEnum);
            return this;
        }
    }
}
