/*
 * Shows period ticket prices for a zone, lets the user pick a duration and a ticket type, and
 * starts payment for the chosen ticket. Views and beans are injected by the generated subclass,
 * which calls init once the views exist. onResume then starts fetchPricesRequest on a background
 * thread, whose start, success or error, and end callbacks run on the UI thread. Prices arrive as
 * a list of per-duration arrays: the chosen duration index picks one array for the price list, and
 * the chosen ticket drives the disclaimer, the zone bar and the buy button. The zone object is
 * stored on the application and replaced when a zone selection activity returns.
 */
package no.syrorix.mobillett.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.MainActivity;
import no.syrorix.mobillett.activity.SideMenuActivity;
import no.syrorix.mobillett.activity.payment.PaymentActivity;
import no.syrorix.mobillett.activity.payment.PeriodPaymentActivity_;
import no.syrorix.mobillett.adapter.DurationAdapter;
import no.syrorix.mobillett.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.adapter.TicketTypePriceArrayAdapter;
import no.syrorix.mobillett.adapter.decoration.DurationItemDecoration;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.interfaces.ZoneBarListener;
import no.syrorix.mobillett.model.Duration;
import no.syrorix.mobillett.model.PaymentTicketType;
import no.syrorix.mobillett.model.PeriodTicketTypeArray;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.model.wrapper.TicketTypeWrapper;
import no.syrorix.mobillett.view.BuyButton;
import no.syrorix.mobillett.view.DurationItemView;
import no.syrorix.mobillett.view.PeriodTicketItemView;
import no.syrorix.mobillett.view.ZoneBarView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.automat_period_tickets)
public class AutomatPeriodTicketFragment extends MobillettFragment implements ZoneBarListener {

    /**
     * The generated subclass routes request code 0 to onListZoneSelected, so this value must stay
     * distinct from the payment request code PaymentActivity.ACTIVITY_REQUEST_CODE.
     */
    private static final int REQUEST_ZONE_SELECTION = 0;

    @ViewById(R.id.zb_period_layout)
    protected ZoneBarView zoneBarView;

    @ViewById(R.id.disclaimer)
    protected TextView disclaimerView;

    @ViewById(R.id.automat_period_no_period_ticket_available_textview)
    protected TextView noPeriodTicketAvailableTextView;

    @ViewById(R.id.duration_list)
    protected RecyclerView durationList;

    @Bean
    protected MobillettAPI mobillettAPI;

    @ViewById(R.id.price_list)
    protected RecyclerView priceList;

    @ViewById(R.id.automat_period_buy_Layout)
    protected BuyButton buyButton;

    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;

    @ViewById(R.id.content_wrapper)
    protected ViewGroup contentWrapper;

    /**
     * Index of the chosen duration, used both as the duration adapter position and as the index
     * into ticketTypeArrays. The generated subclass saves and restores it across recreation, so a
     * refetch reselects the same duration.
     */
    @InstanceState
    protected int chosenDuration;
    @Bean
    protected DurationAdapter durationAdapter;
    @Bean
    protected TicketTypePriceArrayAdapter priceAdapter;

    /**
     * Price arrays whose positions match the duration adapter's positions. A successful fetch
     * replaces them and a fetch error empties them; whether they are empty decides if the buy
     * button is enabled and the price list is shown.
     */
    private List<PeriodTicketTypeArray> ticketTypeArrays = new ArrayList<>();
    /**
     * Stays null until init fills it with the zone bar's default for the category, unless a
     * fragment argument or saved state supplied one.
     */
    @FragmentArg
    protected ZoneDataObject zoneDataObject = null;

    @FragmentArg
    protected TicketTypeCategoryEnum ticketTypeEnum = TicketTypeCategoryEnum.PERIOD;

    @FragmentArg
    protected Boolean filterByTicketTypeEnum = false;

    DurationItemDecoration decor = new DurationItemDecoration();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the generated subclass has injected the fragment arguments, so a zone saved
        // in the instance state replaces the one passed as an argument.
        if (savedInstanceState != null) {
            Serializable dataObject = savedInstanceState.getSerializable(ZoneDataObject.EXTRA_ZONE_DATA);
            if (dataObject != null) {
                zoneDataObject = (ZoneDataObject) dataObject;
            }
        }
    }

    @AfterViews
    protected void init() {

        // Visibility here depends only on the ticket category; onTicketTypeSelected can still hide
        // the disclaimer when the chosen ticket has no text.
        zoneBarView.setVisibility(zoneBarView.isZoneBarVisible(ticketTypeEnum) ? View.VISIBLE : View.GONE);
        disclaimerView.setVisibility(zoneBarView.isDisclaimerVisible(ticketTypeEnum) ? View.VISIBLE : View.GONE);

        if (zoneDataObject == null) {
            zoneDataObject = zoneBarView.getDefaultZoneDataObject(ticketTypeEnum);
        }

        // Stores the resolved zone on the application object; onListZoneSelected does the same
        // after a new selection.
        mobillettApplication.setPeriodZoneDataObject(zoneDataObject);

        zoneBarView.bind(zoneDataObject);
        // Without the listener, the zone bar's change and switch callbacks never reach this
        // fragment, so zone selection stays off for categories that do not allow it.
        if (zoneBarView.isZoneSelectionEnabled(ticketTypeEnum)) {
            zoneBarView.setListener(this);
        }

        durationList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Removing the shared decor before adding it keeps the duration list from carrying it
        // twice if init runs again on the same list.
        durationList.removeItemDecoration(decor);
        durationList.addItemDecoration(decor);
        durationList.setAdapter(durationAdapter);

        durationAdapter.setOnItemClickListener(new RecyclerViewAdapterBase.OnItemClickListener<Duration, DurationItemView>() {
            @Override
            public void onItemClick(int position, DurationItemView view, Duration data) {
                onDurationSelected(position);
            }
        });
        durationAdapter.notifyDataSetChanged();

        priceList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        priceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        priceList.setAdapter(priceAdapter);

        priceAdapter.setOnItemClickListener(new RecyclerViewAdapterBase.OnItemClickListener<TicketType, PeriodTicketItemView>() {
            @Override
            public void onItemClick(int position, PeriodTicketItemView view, TicketType data) {
                // The tapped row is marked chosen first, so getChosenTicketType returns the tapped
                // ticket.
                priceAdapter.setChosenPosition(position);
                onTicketTypeSelected(priceAdapter.getChosenTicketType());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prices are refetched on every resume, including after returning from zone selection or
        // payment, so the list follows the current zone.
        if (isAdded()) {
            fetchPricesRequest(zoneDataObject);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The zone is written before the superclass call; the generated subclass adds
        // chosenDuration after its own super call.
        outState.putSerializable(ZoneDataObject.EXTRA_ZONE_DATA, zoneDataObject);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clamps the index to the duration adapter's range. With 3 durations, index 5 becomes 2; with
     * none, min gives -1 and max lifts it to 0. The price list is then rebuilt from the matching
     * array, and the ticket selection is evaluated again.
     */
    public void onDurationSelected(int selectedDurationIndex) {
        chosenDuration = Math.max(0, Math.min(selectedDurationIndex, durationAdapter.getItemCount() - 1));

        durationAdapter.setChosenPosition(chosenDuration);

        // The person category is read before clear and reapplied after addAll, so the category
        // chosen for the old duration carries over to the new one.
        final String oldPersonCategory = priceAdapter.getChosenPersonCategory();
        priceAdapter.clear();

        // With no arrays the price list stays empty; this guard keeps get(0) from failing after
        // the clamp to 0.
        if (ticketTypeArrays.size() > 0) {
            priceAdapter.addAll(ticketTypeArrays.get(chosenDuration));
        }

        priceAdapter.setChosenPersonCategory(oldPersonCategory);

        onTicketTypeSelected(priceAdapter.getChosenTicketType());
    }

    /**
     * Copies the chosen ticket's transport means into the zone object, sets the disclaimer text
     * and refreshes the dependent views. A null ticket leaves the zone untouched and the
     * disclaimer empty and hidden.
     */
    private void onTicketTypeSelected(TicketType selectedTicketType) {

        String disclaimer = "";

        if (selectedTicketType != null) {

            if (zoneDataObject != null) {
                zoneDataObject.setTransportMeanDescription(selectedTicketType.getTransportMeanDescription());
                zoneDataObject.setTransportMeansId(selectedTicketType.getTransportMeans());
            }
            disclaimer = selectedTicketType.getDisclaimer();
        }
        disclaimerView.setText(disclaimer);
        // The disclaimer is shown only when the category allows one and the chosen ticket has text
        // for it.
        disclaimerView.setVisibility(zoneBarView.isDisclaimerVisible(ticketTypeEnum) && !disclaimer.isEmpty() ? View.VISIBLE : View.GONE);
        updateViews();
    }

    private void updateViews() {

        // Rebinding shows the transport means that onTicketTypeSelected copied into the zone
        // object.
        zoneBarView.bind(zoneDataObject);

        buyButton.bind(priceAdapter != null ? priceAdapter.getChosenTicketPrice() : 0.0F);
        // Enabled only with prices and a selected zone; onPayButtonClick checks this state again.
        buyButton.setEnabled(hasZoneAndPrices());

        priceList.setVisibility(hasZoneAndPrices() ? View.VISIBLE : View.GONE);
        // Durations appear only with prices and a selected zone, while the no-ticket message
        // depends on prices alone. So both are hidden when prices exist but no zone is chosen.
        durationList.setVisibility(ticketTypeArrays != null && ticketTypeArrays.size() > 0 && zoneDataObject != null && zoneDataObject.isZoneSelected() ? View.VISIBLE : View.GONE);
        boolean showNoPeriodTicketAvailable = ticketTypeArrays == null || ticketTypeArrays.isEmpty();
        noPeriodTicketAvailableTextView.setVisibility(showNoPeriodTicketAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * Only these four categories ask the server for prices; every other category uses the arrays
     * stored on the application.
     */
    private boolean shouldFetchTicketPricesOnline() {
        switch (ticketTypeEnum) {
            case ZONE_PERIOD:
            case PERIOD:
            case BOAT_FERRY_PERIOD:
            case SIMPLE_ZONE_PERIOD:
                return true;
            default:
                return false;
        }
    }

    /**
     * The generated subclass runs this on a background thread. The start, result and end callbacks
     * are each queued to the UI thread in that order, so the progress bar covers the content until
     * the result has been applied. Online prices need both an online category and a selected zone.
     * With filtering on, tickets of other categories are dropped before sorting into per-duration
     * arrays. Only RestServiceException becomes an error callback; any other throwable goes to the
     * generated wrapper.
     */
    @Background
    protected void fetchPricesRequest(ZoneDataObject zoneDataObject) {

        onFetchPricesStart();

        try {
            if (shouldFetchTicketPricesOnline() && zoneBarView.isZoneSelected(zoneDataObject)) {
                final List<TicketType> ticketTypes = mobillettAPI.checkPeriodPrices(zoneDataObject);
                if (filterByTicketTypeEnum) {
                    onFetchPricesSuccess(mobillettApplication.sortTicketsFromArray(TicketTypeWrapper.getTicketTypesByTicketTypeCategory(ticketTypes, ticketTypeEnum)));
                } else {
                    onFetchPricesSuccess(mobillettApplication.sortTicketsFromArray(ticketTypes));
                }
            } else {
                onFetchPricesSuccess(mobillettApplication.getTicketTypesArray(ticketTypeEnum));
            }
        } catch (RestServiceException e) {
            onFetchPricesError(e);
        }

        onFetchPricesEnd();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onFetchPricesStart() {
        // The shown price is reset to zero while loading.
        buyButton.bind(0.0F);
        contentWrapper.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onFetchPricesEnd() {
        progressBar.setVisibility(View.GONE);
        contentWrapper.setVisibility(View.VISIBLE);
        // The buy state is set again here because hasZoneAndPrices depends on the arrays that were
        // just stored.
        buyButton.setEnabled(hasZoneAndPrices());
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
        public void onFetchPricesSuccess(List<PeriodTicketTypeArray> ticketTypes) {
        this.ticketTypeArrays = ticketTypes;
        durationAdapter.init(ticketTypeArrays);
        onDurationSelected(chosenDuration);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onFetchPricesError(Exception e) {
        // Emptying the arrays before selecting index 0 clears the price list and, through
        // updateViews, disables buying and shows the no-ticket message.
        ticketTypeArrays = new ArrayList<>();
        onDurationSelected(0);
        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * True only with at least one price array and a zone whose selection flag is set.
     */
    private boolean hasZoneAndPrices() {
        return !ticketTypeArrays.isEmpty() && zoneDataObject != null && zoneDataObject.isZoneSelected();
    }

    @Click(R.id.automat_period_buy_Layout)
    protected void onPayButtonClick() {
        if (!buyButton.isEnabled()) {
            return;
        }
        // Without a logged-in user, a login dialog is shown instead of starting payment.
        if (mobillettApplication.getCurrentUser() == null) {
            showLoginDialog(getActivity(), getString(R.string.msg_buy_nologin_title), getString(R.string.msg_buy_nologin));
            return;
        }

        final TicketType chosenTicketType = priceAdapter.getChosenTicketType();
        final PaymentTicketType paymentTicketType;
        // With no chosen ticket, an empty payment object is sent. Either way the price comes from
        // the adapter and the count is fixed at one.
        if (chosenTicketType != null) {
            paymentTicketType = chosenTicketType.createPaymentObject();
        } else {
            paymentTicketType = new PaymentTicketType();
        }
        paymentTicketType.setPrice(priceAdapter.getChosenTicketPrice());
        paymentTicketType.setCounter(1);

        // The request code must match onPaymentResult and the dispatch in the generated
        // subclass.
        PeriodPaymentActivity_.intent(this).ticketTypeList(new ArrayList<>(Collections.singletonList(paymentTicketType))).zoneDataObject(zoneDataObject).startForResult(PaymentActivity.ACTIVITY_REQUEST_CODE);
    }

    /**
     * On success, takes the new zone from the result, stores it on the application and reselects
     * the first duration from the current arrays. Prices for the new zone come from the fetch that
     * onResume starts afterwards.
     */
    @OnActivityResult(REQUEST_ZONE_SELECTION)
    protected void onListZoneSelected(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            zoneDataObject = zoneBarView.getZoneDataObject(data);
            mobillettApplication.setPeriodZoneDataObject(zoneDataObject);

            durationAdapter.init(ticketTypeArrays);
            onDurationSelected(0);
        }
    }

    /**
     * Extras may be missing, and the generated subclass passes null for each one that is, so every
     * flag is null-checked. The fetch flag marks tickets for refetch on the activity. The refresh
     * flag together with a ticket id opens the tickets screen on that ticket, but only while the
     * fragment is attached.
     */
    @OnActivityResult(PaymentActivity.ACTIVITY_REQUEST_CODE)
    protected void onPaymentResult(int resultCode, @OnActivityResult.Extra(value = "fetch_tickets_needed") Boolean fetchTicketsNeeded,
                                   @OnActivityResult.Extra(value = "refresh_ticket_view_needed") Boolean refreshTicketsNeeded,
                                   @OnActivityResult.Extra(value = "ticket_id_to_show") Integer ticketId) {
        if (resultCode == Activity.RESULT_OK) {
            if (fetchTicketsNeeded != null && fetchTicketsNeeded) {
                ((MainActivity) getActivity()).setTicketsFetchNeeded(true);
            }
            if (refreshTicketsNeeded != null && ticketId != null && refreshTicketsNeeded && isAdded()) {
                SideMenuActivity activity = (SideMenuActivity) getActivity();
                activity.setSelectedTicketId(ticketId);
                activity.navigateTo(R.id.side_menu_item_tickets);
            }
        }
    }

    @Override
    public void onZoneSwitchDirectionClicked() {
        // No rebind happens here; updateViews rebinds the zone bar on the next selection change.
        zoneDataObject.switchDirection();
    }

    @Override
    public void onZoneChangeClicked() {
        Intent zoneSelectionIntent = zoneBarView.getZoneSelectionIntent(getActivity(), zoneDataObject, ticketTypeEnum);
        // A null intent means the category has no selection screen, and the click does nothing.
        if (zoneSelectionIntent != null) {
            startActivityForResult(zoneSelectionIntent, REQUEST_ZONE_SELECTION);
        }
    }
}
