/*
 * Lets the user pick how many tickets of each type to buy for one zone trip, shows the running
 * total on a buy button and starts the purchase. Prices are loaded in a background job whenever
 * the fragment resumes or a local broadcast arrives. Start, result and end callbacks are then
 * queued to the UI thread, and each one rebinds the screen. The fragment's zone object is shared
 * by every part of the screen: the zone bar, the total, the purchase request and the favorite
 * saved after buying. It changes when a zone is chosen, either from the selection screen's result
 * or from a favorites broadcast.
 */
package no.syrorix.mobillett.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.AbstractSideMenuActivity;
import no.syrorix.mobillett.activity.ActivityRequestCodes;
import no.syrorix.mobillett.activity.MobillettActivity;
import no.syrorix.mobillett.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.adapter.TicketTypeAdapter;
import no.syrorix.mobillett.adapter.layoutmanager.TicketTypeListLayoutManager;
import no.syrorix.mobillett.geo.database.GeoDatabaseManager;
import no.syrorix.mobillett.interfaces.ZoneBarListener;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.model.wrapper.TicketTypeWrapper;
import no.syrorix.mobillett.network.GcmIntentService;
import no.syrorix.mobillett.prefs.MigrationPreferences_;
import no.syrorix.mobillett.prefs.SimpleZonePreferences_;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.Preferences;
import no.syrorix.mobillett.view.BuyButton;
import no.syrorix.mobillett.view.BuyDrawer;
import no.syrorix.mobillett.view.ZoneBarView;
import no.syrorix.mobillett.view.favorites.FavoritesNavigationView;
import no.syrorix.mobillett.wheel.TicketTypeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

@EFragment(R.layout.automat_fragment_zone)
@OptionsMenu(R.menu.automat_menu)
public class AutomatFragmentZone extends AutomatPurchaseFragment implements ZoneBarListener {

    private static final String TAG = AutomatFragmentZone.class.getSimpleName();

    private static final int REQUEST_ZONE_SELECTION = 8819;
    @ViewById(R.id.zone_bar_view) protected ZoneBarView zoneBarView;
    @ViewById(R.id.buy_button) protected BuyButton buyButton;
    @ViewById(R.id.empty_view) protected TextView emptyView;
    @ViewById(R.id.ticket_progress_bar) protected ProgressBar progressBar;
    @ViewById(R.id.buy_drawer) protected BuyDrawer buyDrawer;
    @ViewById(R.id.bottom_sheet) protected ViewGroup bottomSheet;
    @ViewById(R.id.buy_drawer_drag_handle) protected ImageView dragHandle;
    @ViewById(R.id.blur_view) protected View blurView;
    @ViewById(R.id.ticket_type_list) protected RecyclerView ticketTypeList;
    /**
     * Built in init rather than injected, so that showAutomatHint can turn scrolling off while its
     * hints are on screen.
     */
    TicketTypeListLayoutManager ticketTypeListLayoutManager;
    /**
     * Cancelled, when set, at the end of every ticket type download.
     */
    protected ProgressDialog dialog;
    @InstanceState protected ArrayList<TicketType> ticketTypes;
    /**
     * Chooses which ticket category is listed and which default zone is used. Only SINGLE shows
     * the favorites menu item.
     */
    @FragmentArg protected TicketTypeCategoryEnum ticketTypeEnum = TicketTypeCategoryEnum.SINGLE;
    @Bean protected TicketTypeAdapter ticketTypeAdapter;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * True from the start of a download until its end callback runs; while it is set, bind shows 0
     * on the buy button instead of the total.
     */
    private boolean isLoading = false;
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zone restored here is already in place when init runs, so init's default zone does not
        // replace it.
        if (savedInstanceState != null) {
            ZoneDataObject savedZoneDataObject = (ZoneDataObject) savedInstanceState.getSerializable(ZoneDataObject.EXTRA_ZONE_DATA);
            if (savedZoneDataObject != null) {
                zoneDataObject = savedZoneDataObject;
            }
        }

        // The filter lists three actions: reloaded funds, reloaded user status and a zone chosen
        // in the favorites view. The receiver is only active between onResume and onPause.
        intentFilter = new IntentFilter();
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_FUNDS);
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_USERSTATUS);
        intentFilter.addAction(FavoritesNavigationView.ACTION_ZONE_SELECTED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the favorites action carries a zone; for every action, the list and prices
                // are refreshed afterwards.
                if (intent.getAction().equals(FavoritesNavigationView.ACTION_ZONE_SELECTED)) {
                    ZoneDataObject zoneDataObject = (ZoneDataObject)intent.getSerializableExtra(ZoneDataObject.EXTRA_ZONE_DATA);
                    if (zoneDataObject != null) {
                        onZoneSelected(zoneDataObject);
                    }
                }
                updateFromBroadcast();
            }
        };
    }

    /**
     * Runs on the UI thread, so the receiver can call it directly. It rebuilds the list from the
     * stored types, rebinds, and then starts a fresh price download for the current zone.
     */
    @UiThread protected void updateFromBroadcast() {
        updateTicketAdapter();
        bind();
        downloadTicketTypes();
    }

    @AfterViews protected void init() {
        // The item animator is removed so that the notifyItemChanged calls after each tap update
        // the row without a change animation.
        ticketTypeListLayoutManager = new TicketTypeListLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        ticketTypeList.setLayoutManager(ticketTypeListLayoutManager);
        ticketTypeList.setAdapter(ticketTypeAdapter);
        ticketTypeList.setItemAnimator(null);
        // Both row listeners change the tapped type's counter, refresh only that row and rebind,
        // so the buy button total follows every tap. For example, tapping a row twice raises its
        // counter from 0 to 2.
        ticketTypeAdapter.setOnItemRemoveClickListener(new RecyclerViewAdapterBase.OnItemClickListener<TicketType, TicketTypeView>() {
            @Override
            public void onItemClick(int index, TicketTypeView view, TicketType ticketTypeSelected) {
                ticketTypeSelected.decrease();
                ticketTypeAdapter.notifyItemChanged(index);
                bind();
            }
        });
        ticketTypeAdapter.setOnItemClickListener(new RecyclerViewAdapterBase.OnItemClickListener<TicketType, TicketTypeView>() {
            @Override
            public void onItemClick(int index, TicketTypeView view, TicketType ticketTypeSelected) {
                ticketTypeSelected.increase();
                ticketTypeAdapter.notifyItemChanged(index);
                bind();
            }
        });
        ticketTypeAdapter.notifyDataSetChanged();

        // Falls back to the zone bar's default for this category only when onCreate restored no
        // zone.
        if (zoneDataObject == null) {
            zoneDataObject = zoneBarView.getDefaultZoneDataObject(ticketTypeEnum);
        }

        // The zone bar reports taps to this fragment only when the category allows zone selection;
        // otherwise its change and switch callbacks never fire.
        if (zoneBarView.isZoneSelectionEnabled(ticketTypeEnum)) {
            zoneBarView.setListener(this);
        }

        setHasOptionsMenu(true);

        // Setup BottomSheet
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // No need to open bottom sheet if only one payment alternative
        if (mobillettApplication.getConfig().getPaymentChannels().size() > 1) {
            bottomSheetBehavior.setBottomSheetCallback(new BuyButtonCallback());
        }

        // Picking a payment channel stores it in the preferences, which every price lookup reads.
        // The whole list is then refreshed and the total is recalculated for the new channel.
        buyDrawer.setListener(new BuyDrawer.OnPaymentSelectedListener() {
            @Override
            public void onPaymentSelected(PaymentEnum paymentEnum) {
                mobillettApplication.getPrefs().setPaymentChannel(paymentEnum);
                ticketTypeAdapter.notifyDataSetChanged();
                bind();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts only update the screen while
        // it is in the foreground. The refresh that follows runs on every resume, including the
        // one after returning from zone selection.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
        updateTicketAdapter();
        bind();
        downloadTicketTypes();

        // The behavior is null until init has run; the sheet is reopened collapsed and the blur
        // overlay is hidden.
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        blurView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mobillettApplication).unregisterReceiver(receiver);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.findItem(R.id.zone_action_menu_favorite);
        // The item is shown only when the is_favorites resource is true and the category is
        // SINGLE.
        item.setVisible(hasFavoritesDrawer(getContext()) && ticketTypeEnum.equals(TicketTypeCategoryEnum.SINGLE));
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static boolean hasFavoritesDrawer(Context context) {
        return context.getResources().getBoolean(R.bool.is_favorites);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before the superclass saves its state; onCreate reads the zone back under the
        // same key.
        outState.putSerializable(ZoneDataObject.EXTRA_ZONE_DATA, zoneDataObject);
        super.onSaveInstanceState(outState);
    }

    @Click(R.id.buy_drawer_drag_handle)
    protected void onBuyDrawerDragHandleClick() {
        // Any state other than collapsed, such as expanded or dragging, toggles the sheet to
        // collapsed.
        if (bottomSheetBehavior != null) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void onDownloadTicketTypesStart() {
        // Hides the list and clears any earlier error text before the request runs, so an old
        // message does not stay visible during a new load.
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        ticketTypeList.setVisibility(View.GONE);
        emptyView.setText("");
        bind();
    }

    @Background
    public void downloadTicketTypes() {
        onDownloadTicketTypesStart();
        try {
            TicketTypeWrapper ticketTypeWrapper = mobillettAPI.checkSinglePrices(zoneDataObject);
            // A null wrapper, or a missing list without an error, shows the generic message. A
            // server error shows the server's own text.
            if (ticketTypeWrapper == null || ticketTypeWrapper.ticketTypes == null && ticketTypeWrapper.error == null) {
                onDownloadTicketTypesError(R.string.error_fetch_tickettypes);
            } else if (ticketTypeWrapper.error != null) {
                onDownloadTicketTypesError(ticketTypeWrapper.error);
            } else {
                onDownloadTicketTypesSuccess(ticketTypeWrapper.ticketTypes);
            }
        } catch (RestServiceException e) {
            onDownloadTicketTypesError(R.string.error_fetch_tickettypes);
        }
        onDownloadTicketTypesEnd();
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void onDownloadTicketTypesSuccess(List<TicketType> ticketTypes) {
        // Keeps the quantities the user already chose: each downloaded type that equals a type in
        // the current list takes over that type's counter. For example, if a type's old counter is
        // 2, the new copy also starts at 2.
        for (TicketType ticketType : ticketTypes) {
            if (this.ticketTypes.contains(ticketType)) {
                ticketType.setCounter(this.ticketTypes.get(this.ticketTypes.indexOf(ticketType)).getCounter());
            }
        }
        this.ticketTypes = new ArrayList<>(ticketTypes);
        updateTicketAdapter();
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void onDownloadTicketTypesError(@StringRes int error) {
        // Only the text is set here; bind shows the empty view when the list has no types.
        emptyView.setText(error);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void onDownloadTicketTypesError(String error) {
        emptyView.setText(error);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void onDownloadTicketTypesEnd() {
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        ticketTypeList.setVisibility(View.VISIBLE);
        if (dialog != null) {
            dialog.cancel();
        }
        bind();
        // Posted to a later message, so the list has a chance to lay out its rows first. With no
        // rows, getChildAt(0) returns null and showAutomatHint shows nothing.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showAutomatHint();
            }
        });
    }

    @Override
    protected void clearViews() {
        // Sets every counter back to zero, and bind then recalculates the total as 0.
        if (ticketTypes != null) {
            for (TicketType type : ticketTypes) {
                type.resetCounter();
            }
        }
        bind();
    }

    @OptionsItem(R.id.zone_action_menu_favorite)
    protected void onFavoriteActionClick() {
        // The side view is toggled only when the host is an AbstractSideMenuActivity and the
        // fragment is still attached.
        if (getActivity() instanceof AbstractSideMenuActivity && isAdded()) {
            ((AbstractSideMenuActivity) getActivity()).toggleFavoriteSideView();
        }
    }

    private void updateTicketAdapter() {
        // Does nothing before the views are injected. The list is rebuilt from the filtered types,
        // and the adapter gets zone distance 0 when there is no zone, and 1 for a stor zone area.
        if (ticketTypeList != null) {
            ticketTypes = getFilteredTicketTypes();
            ticketTypeAdapter.clear();
            // Each type is re-added one by one after the clear, so the adapter's contents always
            // match the filtered list.
            ticketTypeAdapter.setZoneDistance(zoneDataObject == null ? 0 : getPricedZoneDistance());
            for (TicketType ticketType : ticketTypes) {
                ticketTypeAdapter.add(ticketType);
            }
        }
    }

    @Override
    protected List<TicketType> getTypes() {
        return ticketTypes;
    }

    @Override
    protected String getAccumulatedSum() {
        return FormatTools.monetary(accumulatedSum);
    }

    protected ArrayList<TicketType> getFilteredTicketTypes() {
        // Passes the current list together with two categories: the fragment's own and
        // BOAT_FERRY_SINGLE.
        return mobillettApplication.getTicketTypes(ticketTypes,
                Arrays.asList(ticketTypeEnum, TicketTypeCategoryEnum.BOAT_FERRY_SINGLE));
    }

    public void bind() {
        // Does nothing while the fragment is detached, because background callbacks and broadcasts
        // can arrive then. The total is calculated first, so the buy button gets the new sum.
        if (isAdded()) {
            calculateTotalSum();

            zoneBarView.bind(zoneDataObject);

            // The empty view, which holds any download error text, is visible only when the list
            // has no types.
            emptyView.setVisibility(getTypes().size() == 0 ? View.VISIBLE : View.GONE);

            if (isLoading) {
                buyButton.bind(0f);
            } else {
                buyButton.bind(accumulatedSum, mobillettApplication.getCurrentUser(),
                        mobillettApplication.getPrefs().getPaymentChannel());
            }

            buyDrawer.bind();
        }
    }

    /** The zone count a trip is priced for: a stor zone area counts as one zone, as in calculateTotalSum. */
    private int getPricedZoneDistance() {
        return zoneDataObject.isStorZoneArea() ? 1 : zoneDataObject.getZoneDistance();
    }

    protected void calculateTotalSum() {
        // With map zone support, each price depends on the number of zones in the trip. Otherwise
        // only the payment channel matters.
        final boolean isMapZone = getResources().getBoolean(R.bool.is_map_zone_support);
        if (isMapZone && ticketTypes != null) {
            accumulatedSum = 0f;
            // Iterates over a copy, so replacing or changing the field during the loop cannot
            // affect this pass.
            ArrayList<TicketType> types = new ArrayList<>(ticketTypes);
            for (TicketType tt : types) {
                // A type adds nothing when the zone is missing or its zone distance is negative.
                if (tt != null && zoneDataObject != null && zoneDataObject.getZoneDistance() >= 0) {
                    final String zoneDistance;

                    // A stor zone area is always priced as one zone, whatever its distance.
                    if (zoneDataObject.isStorZoneArea()) {
                        zoneDistance = "1";
                    } else {
                        zoneDistance = String.valueOf(zoneDataObject.getZoneDistance());
                    }

                    final PaymentEnum preferredPayment = (mobillettApplication.getPrefs().getPaymentChannel());
                    // -1 means there is no price for this channel and zone count. Example: a
                    // distance of 3 with no price for zone "3" falls back to the price for zone
                    // "1". If that is missing too, it falls back to the plain channel price, and
                    // the result is multiplied by the counter.
                    float sum = tt.getPriceForChannelAndZoneNumber(zoneDistance,
                            preferredPayment);

                    // Check if we have a price for the payment method and a zone - else fall back to price for zone 1
                    if (sum == -1f) {
                        sum = tt.getPriceForChannelAndZoneNumber("1", preferredPayment);
                        // If no price for zone 1 for the payment method - also fall back to the price without zone
                        if (sum == -1f) {
                            sum = tt.getPriceForChannel(preferredPayment);
                        }
                        sum = sum * tt.getCounter();
                    } else {
                        // Set the sum as the value for the ZoneDistance
                        sum = tt.getPriceForChannelAndZoneNumber(zoneDistance,
                                preferredPayment) * tt.getCounter();
                    }
                    accumulatedSum += sum;
                }
            }
        } else {
            accumulatedSum = 0f;
            // The price depends on the selected payment method
            if (ticketTypes != null) {
                for (TicketType tt : ticketTypes) {
                    if (tt != null) {
                        // Without map zones, the total is the sum of channel price times counter.
                        // For example, 30 × 1 + 20 × 2 gives 70.
                        accumulatedSum += tt.getPriceForChannel(mobillettApplication.getPrefs()
                                .getPaymentChannel()) * tt.getCounter();
                    }
                }
            }
        }
    }

    @Override
    protected String getPurchaseItemsString(List<TicketType> types) {
        String itemTemplate = getResources().getString(R.string.msg_purchase_item_template);
        Preferences prefs = mobillettApplication.getPrefs();
        String itemsTotal = "";
        // Builds one template line for each type with a positive counter, but only while a zone is
        // selected. Prices use the same zone distance and the same zone 1 and channel fallbacks as
        // the total.
        for (int i = 0; i < types.size(); i++) {
            TicketType type = types.get(i);
            if (type.getCounter() > 0 && zoneDataObject.isZoneSelected()) {
                float price;
                if (zoneDataObject.isZoneSelected()) {
                    price = type.getPriceForChannelAndZoneNumber(String.valueOf(getPricedZoneDistance()),
                            prefs.getPaymentChannel());
                    // Check if we have a price for the payment method and a zone - else fall back to price for zone 1
                    if (price == -1f) {
                        price = type.getPriceForChannelAndZoneNumber("1", prefs.getPaymentChannel());
                        // If no price for zone 1 for the payment method - also fall back to the price without zone
                        if (price == -1f) {
                            price = type.getPriceForChannel(prefs.getPaymentChannel());
                        }
                    }
                } else {
                    price = type.getPriceForChannelAndZoneNumber("1", prefs.getPaymentChannel());

                    if (price == -1f) {
                        price = type.getPriceForChannel(prefs.getPaymentChannel());
                    }
                }
                // The template gets the count, the name and the formatted price; a price still at
                // -1 after every fallback is written as "0,00".
                itemsTotal += String.format(itemTemplate,
                        "" + type.getCounter(),
                        type.getName(),
                        price != -1f ? FormatTools.monetary(price) : "0,00");
            }
        }
        return itemsTotal;
    }

    /**
     * Called after purchase to clean up everything.
     */
    @Override
    protected void finalizeAfterPurchasing(Context context) {
        super.finalizeAfterPurchasing(context);

        // Clears the application's single zone and rebuilds the list before the favorite is saved;
        // the fragment's own zone is kept for the copy.
        mobillettApplication.setSingleZoneDataObject(null);
        updateTicketAdapter();
        // Add favorite
        GeoDatabaseManager geoDatabaseManager = GeoDatabaseManager.getInstance(context);
        if (zoneDataObject != null) {
            ZoneDataObject zoneDataObject = this.zoneDataObject.copy();
            // Boat transport zones keep their names as they are; other zones get their from and to
            // names looked up from the stored zone ids.
            if (!zoneDataObject.isBoatTransport()) {
                // Get the zone names
                zoneDataObject.setZoneFromName(geoDatabaseManager.getZoneName(zoneDataObject.getZoneFromId()));
                zoneDataObject.setZoneToName(geoDatabaseManager.getZoneName(zoneDataObject.getZoneToId()));
            }
            // Saves the named copy of the zone used for this purchase as a favorite, after the
            // application's single zone has been cleared. Favorites are stored per activity, so
            // none is saved when the purchase ends after the fragment has left its activity.
            if (isAdded()) {
                geoDatabaseManager.insertFavorite(zoneDataObject, getContext());
            }
        }
    }

    @Override
    protected void startPurchasingProcess(boolean isCreditCard, List<TicketType> types) {
        // The old dialog is closed first, then a new loading dialog is created before the request
        // starts.
        cancelDialog();

        // The request carries the selected types, the stored payment channel and the current zone;
        // a card is added only for credit card purchases.
        PaymentDataObject.PaymentDataObjectBuilder builder = new PaymentDataObject.PaymentDataObjectBuilder()
                .types(TicketType.createPaymentList(types))
                .paymentChannel(mobillettApplication.getPrefs().getPaymentChannel())
                .zoneObject(zoneDataObject);

        if (isCreditCard) {
            builder.card(selectedCard);
        }

        progressDialog = MobillettActivity.createLoadingDialog(getActivity());
        buyTicketRequest(getActivity().getApplicationContext(), builder.build());
    }

    /**
     * ZoneBarListener interface implementations
     */
    @Override
    public void onZoneSwitchDirectionClicked() {
        // Switches the shared zone object in place, and only when a zone is selected; nothing here
        // rebinds the zone bar.
        if (zoneDataObject.isZoneSelected()) {
            zoneDataObject.switchDirection();
        }
    }

    @Override
    public void onZoneChangeClicked() {
        // A null intent means this zone bar offers no selection screen, and then nothing is
        // started.
        Intent zoneSelectionIntent = zoneBarView.getZoneSelectionIntent(getActivity(), zoneDataObject, ticketTypeEnum);
        if (zoneSelectionIntent != null) {
            startActivityForResult(zoneSelectionIntent, REQUEST_ZONE_SELECTION);
        }
    }

    @OnActivityResult(REQUEST_ZONE_SELECTION)
    protected void onZoneSelected(int resultCode, Intent intent) {
        // The zone is taken only from a RESULT_OK result that contains one; a cancelled selection
        // keeps the current zone.
        if (resultCode == AppCompatActivity.RESULT_OK && zoneBarView.getZoneDataObject(intent) != null) {
            onZoneSelected(zoneBarView.getZoneDataObject(intent));
        }
    }

    /**
     * Both entry points arrive here: the selection screen's result and the favorites broadcast.
     * Prices for the new zone are downloaded afterwards, either by onResume or by
     * updateFromBroadcast.
     */
    public void onZoneSelected(ZoneDataObject zoneDataObject) {
        Log.d(TAG, zoneDataObject.toString());
        this.zoneDataObject = zoneDataObject;
        // The application's single zone and the preferences are updated as well. The preferences
        // keep the from id and stor zone name as the last used zone, and the whole zone as JSON.
        mobillettApplication.setSingleZoneDataObject(zoneDataObject);
        // Add as last used zone
        new SimpleZonePreferences_(getContext()).edit().lastUsedSimpleZoneId().put(zoneDataObject.getZoneFromId()).lastUsedSimpleZoneName().put(zoneDataObject.getStorZoneName()).apply();
        new SimpleZonePreferences_(getContext()).edit().zoneDataObject().put(GsonSingleton.getInstance().toJson(zoneDataObject)).apply();

    }

    @OnActivityResult(REQUEST_CARD_LIST)
    public void onCreditCardListResult(int resultCode) {
        if (resultCode == AppCompatActivity.RESULT_OK) {
            // A purchase is retried with the current types once a card has been chosen or funds
            // refilled. The second argument is true only for a boat transport zone.
            doSinglePurchase(this.ticketTypes, zoneDataObject != null && zoneDataObject.isBoatTransport());
        }
    }

    @OnActivityResult(ActivityRequestCodes.REFILL_ACTIVITY_CODE)
    public void onRefillResult(int resultCode) {
        if (resultCode == AppCompatActivity.RESULT_OK) {
            doSinglePurchase(this.ticketTypes, zoneDataObject != null && zoneDataObject.isBoatTransport());
        }
    }

    class BuyButtonCallback extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // The blur overlay covers the screen in every state except collapsed.
            blurView.setVisibility(newState == BottomSheetBehavior.STATE_COLLAPSED ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The overlay alpha is 70% of the slide offset, scaled to 0–255: offset 0.5 gives 89,
            // and offset 1 gives 178. The drag handle turns from 0 to 180 degrees over the same
            // range.
            blurView.setBackgroundColor(Color.argb((int)(255f * slideOffset * 0.7), 0,0,0));
            dragHandle.setRotation(slideOffset * 180f);
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    public void showAutomatHint() {
        // The first row on screen is the target; when the list has no laid-out rows, no hint is
        // shown.
        final View firstTicketType = ticketTypeList.getChildAt(0);
        final FragmentActivity activity = getActivity();
        final MigrationPreferences_ migrationPrefs = new MigrationPreferences_(getActivity());

        // The hints are shown while the preference is true, and scrolling is off while they are
        // visible. The first prompt points at the row to add a ticket. When it closes, a second
        // prompt points at the row's remove button.
        if (migrationPrefs.displayNewTicketWheelHints().get()) {
            if (firstTicketType != null) {
                ticketTypeListLayoutManager.setScrollEnabled(false);

                new MaterialTapTargetPrompt.Builder(activity)
                        .setTarget(firstTicketType)
                        .setPrimaryText(R.string.new_ticket_wheel_add_hint)
                        .setFocalRadius(R.dimen.focus_radius)
                        .setFocalColour(ContextCompat.getColor(activity, R.color.white))
                        .setBackgroundColour(ContextCompat.getColor(activity, R.color.accent_color))
                        .setPrimaryTextColour(ContextCompat.getColor(activity, R.color.accent_contrast_text_color))
                        .setSecondaryTextColour(ContextCompat.getColor(activity, R.color.accent_contrast_text_color))
                        .setOnHidePromptListener(new PromptListener() {
                            @Override
                            public void onHidePromptComplete() {
                                final View minusButton = firstTicketType.findViewById(R.id.remove_button);
                                if (minusButton != null) {
                                    new MaterialTapTargetPrompt.Builder(activity)
                                            .setTarget(minusButton)
                                            .setPrimaryText(R.string.new_ticket_wheel_remove_hint)
                                            .setFocalColour(ContextCompat.getColor(activity, R.color.white))
                                            .setIcon(R.drawable.ic_remove_black_48dp)
                                            .setBackgroundColour(ContextCompat.getColor(activity, R.color.accent_color))
                                            .setPrimaryTextColour(ContextCompat.getColor(activity, R.color.accent_contrast_text_color))
                                            .setSecondaryTextColour(ContextCompat.getColor(activity, R.color.accent_contrast_text_color))
                                            .setOnHidePromptListener(new PromptListener() {
                                                @Override
                                                public void onHidePromptComplete() {
                                                    // Only after the second prompt closes is scrolling
                                                    // turned back on and the preference set to false, so
                                                    // the pair does not appear again.
                                                    ticketTypeListLayoutManager.setScrollEnabled(true);
                                                    migrationPrefs.edit().displayNewTicketWheelHints().put(false).apply();
                                                }
                                            })
                                    .show();
                            }
                        }
                    })
                    .show();
            }
        }
    }

    /**
     * Implements both prompt callbacks as no-ops, so the anonymous listeners above only need to
     * override onHidePromptComplete.
     */
    class PromptListener implements MaterialTapTargetPrompt.OnHidePromptListener {
        @Override
        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {

        }

        @Override
        public void onHidePromptComplete() {

        }
    }
}
