/*
 * Shows a park-and-ride reservation screen. On each resume it checks the login state. If logged
 * in, it starts two background loads: the user's vehicles into a selectable list, and the parking
 * lot's free and total places into the disclaimer text. The buy button posts a reservation for the
 * selected vehicle and then moves to the tickets screen. selectedCarIndex is shared across these
 * steps: it is saved on pause and written back after each vehicle reload, so a refill of the list
 * keeps the user's choice. View setup in init must run before any of the loads touch the views.
 */
package no.syrorix.mobillett.fragments;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.CarsListActivity_;
import no.syrorix.mobillett.activity.MainActivity;
import no.syrorix.mobillett.activity.SideMenuActivity;
import no.syrorix.mobillett.adapter.CarRadioAdapter;
import no.syrorix.mobillett.adapter.layoutmanager.TicketTypeListLayoutManager;
import no.syrorix.mobillett.api.ParkAndRideAPI;
import no.syrorix.mobillett.model.ParkingLot;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.ReservationRequest;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.Vehicle;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.task.BackgroundLoader;
import no.syrorix.mobillett.task.BackgroundTask;
import no.syrorix.mobillett.view.BuyButton;
import no.syrorix.mobillett.view.ZoneBarView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.automat_park_and_ride_fragment)
public class AutomatParkAndRideFragment extends MobillettFragment {

    @ViewById(R.id.ticket_progress_bar)
    protected ProgressBar progressBar;
    @ViewById(R.id.zone_bar_view)
    protected ZoneBarView zoneBarView;
    @ViewById(R.id.disclaimer)
    protected TextView disclaimerView;
    @ViewById(R.id.empty_view)
    protected TextView emptyView;
    @ViewById(R.id.ticket_type_list)
    protected RecyclerView carList;
    @ViewById(R.id.buy_button)
    protected BuyButton buyButton;
    @ViewById(R.id.content_wrapper)
    protected ViewGroup contentWrapper;
    @ViewById(R.id.progress_overlay)
    protected ViewGroup progressOverlay;

    @FragmentArg
    protected ZoneDataObject zoneDataObject;
    /**
     * This default stays in effect unless the fragment arguments carry a ticket type, because the
     * injector only overwrites fields whose key is present.
     */
    @FragmentArg
    protected TicketTypeCategoryEnum ticketTypeEnum = TicketTypeCategoryEnum.PARK_AND_RIDE;

    @Bean
    protected CarRadioAdapter carAdapter;

    /**
     * Holds the adapter's selected position across a pause and resume and across recreation. It is
     * 0 when nothing was saved.
     */
    @InstanceState
    protected int selectedCarIndex;

    @Bean
    protected ParkAndRideAPI prApi;

    @AfterViews
    protected void init() {
        // Whether the disclaimer shows is decided once here by the zone bar. Its text is filled in
        // later by loadParkingLot.
        disclaimerView.setVisibility(zoneBarView.isDisclaimerVisible(ticketTypeEnum) ? View.VISIBLE : View.GONE);
        carList.setLayoutManager(new TicketTypeListLayoutManager(getContext(), LinearLayout.VERTICAL, false));
        carList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        carList.setAdapter(carAdapter);
        // With no item animator, rows redraw at once when the list is refilled or the selection
        // changes.
        carList.setItemAnimator(null);
        carAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Captured here because onResume reloads the list, and that reload clears the adapter. The
        // value is reapplied in the vehicle load's onLoadEnd.
        selectedCarIndex = carAdapter.getSelectedIndex();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out, the content is hidden and no load starts; only the login dialog
        // appears.
        if (!mobillettApplication.isLoggedIn()) {
            contentWrapper.setVisibility(View.GONE);
            showLoginDialog(getActivity(), getString(R.string.msg_tl_nologin_title), getString(R.string.msg_tl_nologin));
        } else {
            // Binding first shows the button and zone bar at once. The empty-view state here
            // reflects the old list and is recomputed when the vehicle load ends.
            bind();
            loadCars();
            loadParkingLot();
            contentWrapper.setVisibility(View.VISIBLE);
        }
    }

    private void loadCars() {
        new BackgroundLoader<List<Vehicle>>(getContext(), new BackgroundTask<List<Vehicle>>() {
            @Override
            public void onLoadStart() {
                // The list and empty view are hidden while the spinner shows; onLoadEnd reverses
                // this.
                carList.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public List<Vehicle> onLoadExecute() throws Exception {
                return prApi.getVehicles();
            }

            @Override
            public void onLoadSuccess(List<Vehicle> data) {
                // Clearing before adding replaces the list rather than appending to it on every
                // resume.
                carAdapter.clear();
                carAdapter.addAll(data);
            }

            @Override
            public void onLoadError(Exception e) {
                // Skipped when the fragment has left its activity meanwhile, as the toast needs it.
                if (isAdded()) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadEnd(Context context) {
                // Views are touched only while attached; they are gone once the fragment has left.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    carList.setVisibility(View.VISIBLE);
                }
                // The selection is restored only after the data is replaced, so the index refers
                // to the new list. bind then sets the empty view from the new item count.
                carAdapter.setSelectedIndex(selectedCarIndex);
                bind();
            }
        }).start();
    }

    private void loadParkingLot() {
        new BackgroundLoader<ParkingLot>(getContext(), new BackgroundTask<ParkingLot>() {
            @Override
            public void onLoadStart() {
                // This placeholder is overwritten by either the capacity text or the not-available
                // message.
                disclaimerView.setText(R.string.loading);
            }

            @Override
            public ParkingLot onLoadExecute() throws Exception {
                // The same lot id is sent in the reservation request in onBuyButtonClick.
                return prApi.getParkingLot("1");
            }

            @Override
            public void onLoadSuccess(ParkingLot parkingLot) {
                // Format arguments are available places first, then total capacity. Skipped when
                // the fragment has left its activity meanwhile, as getString needs it.
                if (isAdded()) {
                    disclaimerView.setText(getString(R.string.parking_lot_capacity, parkingLot.getAvailablePlaces(),
                            parkingLot.getCapacity()));
                }
            }

            @Override
            public void onLoadError(Exception e) {
                if (isAdded()) {
                    disclaimerView.setText(R.string.parking_lot_capacity_not_available);
                }
            }

            @Override
            public void onLoadEnd(Context context) {

            }
        }).start();
    }

    /**
     * Called both from onResume and from a background callback, so the isAdded guard skips all
     * view work once the fragment has left its activity. The empty view shows only when the
     * adapter holds zero vehicles.
     */
    public void bind() {
        if (isAdded()) {
            buyButton.bind(R.string.reserve_place, 0.0F, true);
            zoneBarView.bind( zoneDataObject);
            emptyView.setVisibility(carAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the content behind the progress overlay, then posts a reservation. The request is
     * built inside onLoadExecute from the lot id and the id of the vehicle the adapter reports as
     * selected.
     */
    @Click(R.id.buy_button)
    protected void onBuyButtonClick() {
        new BackgroundLoader<Reservation>(getContext(), new BackgroundTask<Reservation>() {
            @Override
            public void onLoadStart() {
                contentWrapper.setVisibility(View.GONE);
                progressOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public Reservation onLoadExecute() throws Exception {
                return prApi.postReservationRequest(new ReservationRequest("1",
                    carAdapter.getSelected().getId()));
            }

            @Override
            public void onLoadSuccess(Reservation data) {
                // The hosting activity is cast to both MainActivity and SideMenuActivity, so it
                // must be both. The tickets flag is set before navigating so the tickets screen
                // refetches.
                if (isAdded()) {
                    ((MainActivity) getActivity()).setTicketsFetchNeeded(true);
                    ((SideMenuActivity) getActivity()).navigateTo(R.id.side_menu_item_tickets);
                }
            }

            // Only the error path restores the content. On success the overlay stays up while the
            // app navigates to tickets. Both are skipped once the fragment has left its activity.
            @Override
            public void onLoadError(Exception e) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    contentWrapper.setVisibility(View.VISIBLE);
                    progressOverlay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadEnd(Context context) {

            }
        }).start();

    }

    /**
     * Vehicle edits made there show up on return, because onResume reloads the vehicles.
     */
    @Click(R.id.edit_cars)
    protected void onEditCarsClick() {
        CarsListActivity_.intent(getContext()).start();
    }
}
