/*
 * Shows one parking reservation and lets the user check in, check out or cancel it. Each button
 * starts a BackgroundLoader whose task makes HTTP calls through the reservation's links in
 * onLoadExecute. On success the task replaces the reservation field; onLoadEnd hides the progress
 * overlay, redraws with bind and broadcasts a reload. bind turns the reservation's state into
 * button visibility, texts and a countdown. The fragment is its own Runnable: between onResume and
 * onPause, run calls bind and reschedules itself every ten seconds.
 */
package no.syrorix.mobillett.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Calendar;

import no.syrorix.android.restserviceutils.exceptions.LinkNotResolvedException;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.ParkAndRideAPI;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.network.GcmIntentService;
import no.syrorix.mobillett.task.BackgroundLoader;
import no.syrorix.mobillett.task.BackgroundTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.parking_reservation_fragment)
public class ParkingReservationFragment extends Fragment implements Runnable {
    /**
     * Supplies the RestTemplate that every link call below goes through.
     */
    @Bean
    protected ParkAndRideAPI api;

    /**
     * Received as a fragment argument and replaced by each successful action; bind does nothing
     * while it is null.
     */
    @FragmentArg
    protected Reservation reservation;

    @ViewById(R.id.progress_overlay)
    protected View progressOverlay;

    @ViewById(R.id.parking_lot_name)
    protected TextView parkingLotNameView;

    @ViewById(R.id.registration_number)
    protected TextView registrationNumberView;

    @ViewById(R.id.check_in)
    protected Button checkInButton;

    @ViewById(R.id.check_out)
    protected Button checkOutButton;

    @ViewById(R.id.check_out_wrapper)
    protected ViewGroup checkOutWrapper;

    @ViewById(R.id.cancel)
    protected Button cancelButton;

    @ViewById(R.id.countdown)
    protected ViewGroup countdownView;

    @ViewById(R.id.time_title)
    protected TextView timeTitleView;

    @ViewById(R.id.time_countdown)
    protected TextView timeCountdownView;

    @ViewById(R.id.expired)
    protected TextView expiredView;

    @ViewById(R.id.disclaimer)
    protected TextView disclaimerView;

    /**
     * Created with the fragment, so it posts to the thread that built the fragment; it drives the
     * ten-second refresh loop.
     */
    private Handler handler = new Handler();

    @AfterViews
    protected void init() {
        // Re-enabled after the views are bound; the check-in and check-out tasks disable their
        // button while they run.
        checkInButton.setEnabled(true);
    }

    @Click(R.id.check_in)
    protected void onCheckInButtonClick() {
        new BackgroundLoader<>(getContext(), new BackgroundTask<Reservation>() {
            @Override
            public void onLoadStart() {
                progressOverlay.setVisibility(View.VISIBLE);
                checkInButton.setEnabled(false);
            }

            @Override
            public Reservation onLoadExecute() throws Exception {
                // The response of the check-in POST is discarded; the fresh reservation is fetched
                // through the self link on the next line instead.
                reservation.getCheckInLink().httpPost(api.getRestTemplate(), null);

                final Reservation newReservation = reservation.getSelfLink().httpGet(api.getRestTemplate());

                // Update all links
                newReservation.getVehicleLink().httpGet(api.getRestTemplate());
                // This GET and the vehicle GET before it are made so bind can read the parking lot
                // and vehicle resources; if a link is still unresolved, bind shows "?" for it.
                newReservation.getParkingLotLink().httpGet(api.getRestTemplate());

                return newReservation;
            }

            @Override
            public void onLoadSuccess(Reservation data) {
                // Only a successful load replaces the reservation; after an error, bind redraws
                // the previous state.
                reservation = data;
            }

            @Override
            public void onLoadError(Exception e) {
                // The callback may arrive after the fragment has been detached, when getContext
                // would be null, so the toast is shown only while it is added.
                if (isAdded()) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadEnd(Context context) {
                if (isAdded()) {
                    checkInButton.setEnabled(true);
                    progressOverlay.setVisibility(View.GONE);

                    bind();
                }

                // Runs even when the fragment is no longer added, using the context handed to
                // onLoadEnd; reloadReservations skips the broadcast when that context is null.
                reloadReservations(context, reservation);
            }
        }).start();
    }

    @Click(R.id.check_out)
    protected void onCheckOutButtonClick() {
        new BackgroundLoader<>(getContext(), new BackgroundTask<Reservation>() {
            @Override
            public void onLoadStart() {
                progressOverlay.setVisibility(View.VISIBLE);
                checkOutButton.setEnabled(false);
            }

            @Override
            public Reservation onLoadExecute() throws Exception {
                // Same sequence as check-in: POST, refetch through the self link, then GET the
                // vehicle and parking lot links.
                reservation.getCheckOutLink().httpPost(api.getRestTemplate(), null);

                final Reservation newReservation = reservation.getSelfLink().httpGet(api.getRestTemplate());

                // Update all links
                newReservation.getVehicleLink().httpGet(api.getRestTemplate());
                newReservation.getParkingLotLink().httpGet(api.getRestTemplate());

                return newReservation;
            }

            @Override
            public void onLoadSuccess(Reservation data) {
                reservation = data;
            }

            @Override
            public void onLoadError(Exception e) {
                // Unlike the other two actions, a check-out failure is also printed with its stack
                // trace.
                e.printStackTrace();

                if (isAdded()) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadEnd(Context context) {
                if (isAdded()) {
                    progressOverlay.setVisibility(View.GONE);
                    checkOutButton.setEnabled(true);

                    bind();
                }

                reloadReservations(context, reservation);
            }
        }).start();
    }

    @Click(R.id.cancel)
    protected void onCancelButtonClick() {
        new BackgroundLoader<>(getContext(), new BackgroundTask<Reservation>() {
            @Override
            public void onLoadStart() {
                progressOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public Reservation onLoadExecute() throws Exception {
                // Here the POST response itself becomes the new reservation; there is no refetch
                // and no link resolution.
                return reservation.getCancelLink().httpPost(api.getRestTemplate(), null);
            }

            @Override
            public void onLoadSuccess(Reservation data) {
                reservation = data;
            }

            @Override
            public void onLoadError(Exception e) {
                if (isAdded()) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadEnd(Context context) {
                // Cancel broadcasts a forced ticket reload instead of a reservation reload, and
                // does so before the isAdded check, so it is sent even after the fragment has
                // left.
                forceReloadTickets(context);

                if (isAdded()) {
                    progressOverlay.setVisibility(View.GONE);
                }
            }
        }).start();
    }

    /**
     * Force a reload of tickets
     * @param context the context handed to onLoadEnd, which stays set after the fragment has left
     */
    private void forceReloadTickets(Context context) {
        Intent intent = new Intent();
        intent.setAction(GcmIntentService.ACTION_RELOAD_TICKETS);
        intent.putExtra("no.syrorix.mobillett.extra.FORCE_RELOAD_TICKETS", true);
        // sendBroadcastSync delivers the intent to registered receivers before returning, on the
        // calling thread.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcastSync(intent);
    }

    /**
     * Reload reservations, notify active fragments on new reservation
     * @param context
     * @param newReservation
     */
    private void reloadReservations(Context context, Reservation newReservation) {
        // A null context skips the broadcast entirely.
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(GcmIntentService.ACTION_RELOAD_RESERVATIONS);
            intent.putExtra(Reservation.EXTRA_RESERVATION, newReservation);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcastSync(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting the runnable starts the ten-second loop, while bind draws immediately.
        handler.post(this);
        bind();
    }

    @Override
    public void onPause() {
        // Removes the pending run so the loop stops while the fragment is paused; onResume starts
        // it again.
        handler.removeCallbacks(this);

        super.onPause();
    }

    public void bind() {
        if (reservation == null) return;

        try {
            parkingLotNameView.setText(reservation.getParkingLotLink().getResource().getName());
        } catch (LinkNotResolvedException | NoSuchLinkException e) {
            // "?" is shown when the link is missing or its resource was never fetched.
            parkingLotNameView.setText("?");
        }

        try {
            registrationNumberView.setText(reservation.getVehicleLink().getResource().getLicenseNumber());
        } catch (LinkNotResolvedException | NoSuchLinkException e) {
            registrationNumberView.setText("?");
        }

        // Visibility
        Reservation.State state = reservation.getState();

        // Check expired
        try {
            // A RESERVED reservation whose expiry time has passed is marked EXPIRED on the model
            // and shown so below. A failure to parse the time leaves it unchanged.
            if (state.equals(Reservation.State.RESERVED) && reservation.getReservationExpiryTime() < Calendar.getInstance().getTimeInMillis()) {
                // The state is changed on the reservation object itself, so later binds and
                // broadcasts carry EXPIRED as well.
                reservation.setState(Reservation.State.EXPIRED);
                state = Reservation.State.EXPIRED;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Buttons
        checkInButton.setVisibility(state.equals(Reservation.State.CHECKED_IN) || state.equals(Reservation.State.RESERVED) ? View.VISIBLE : View.GONE);
        // With the check-in line above, this gives: RESERVED shows check-in, cancel, countdown and
        // disclaimer; CHECKED_IN shows check-in, check-out and countdown; CHECKED_OUT shows
        // check-out and the expired text; EXPIRED shows only the expired text.
        checkOutWrapper.setVisibility(state.equals(Reservation.State.CHECKED_IN) || state.equals(Reservation.State.CHECKED_OUT) ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(state.equals(Reservation.State.RESERVED) ? View.VISIBLE : View.GONE);

        // Views
        countdownView.setVisibility(state.equals(Reservation.State.RESERVED) || state.equals(Reservation.State.CHECKED_IN) ? View.VISIBLE : View.GONE);
        expiredView.setVisibility((state.equals(Reservation.State.CHECKED_OUT) || state.equals(Reservation.State.EXPIRED)) ? View.VISIBLE : View.GONE);
        disclaimerView.setVisibility(state.equals(Reservation.State.RESERVED) ? View.VISIBLE : View.GONE);

        if (state.equals(Reservation.State.RESERVED)) {
            timeTitleView.setText(R.string.time_left_of_reservation);

            try {
                long expiryTime = reservation.getReservationExpiryTime();

                // diff holds the whole seconds left before expiry. For example, 5,430,000 ms left
                // gives 5430 s, so minute = 90 % 60 = 30 and hour = 90 / 60 = 1, shown as 1 hour
                // 30 minutes.
                long diff = (int)((expiryTime - Calendar.getInstance().getTimeInMillis()) / 1000);
                long minute = (diff / 60) % 60;
                long hour = (diff / 60) / 60;

                timeCountdownView.setText(getString(R.string.time_left_time_string, hour, minute));
            } catch (ParseException e) {
                timeCountdownView.setText("-");
            }
        } else if (state.equals(Reservation.State.CHECKED_IN)) {
            checkInButton.setBackgroundResource(R.drawable.button_outline_background);
            checkInButton.setTextColor(ContextCompat.getColor(getContext(), R.color.accent_color));
            timeTitleView.setText(R.string.parking_lot_closes_at);
            // The closing time shown is the fixed text "23:59", not a value read from the
            // reservation.
            timeCountdownView.setText("23:59");

            try {
                long sinceEnter = Calendar.getInstance().getTime().getTime() - reservation.getEnterTime().getTime();

                // The restyled check-in button stays visible only for the first five minutes
                // (300,000 ms) after entry; entered 4 minutes ago it shows, 6 minutes ago it
                // hides. If the entry time cannot be parsed, the button is hidden.
                checkInButton.setVisibility(sinceEnter > 5 * 60 * 1000 ? View.GONE : View.VISIBLE);
            } catch (ParseException e) {
                checkInButton.setVisibility(View.GONE);
            }
        } else if (state.equals(Reservation.State.CHECKED_OUT)) {
            checkOutButton.setBackgroundResource(R.drawable.button_outline_background);
            checkOutButton.setTextColor(ContextCompat.getColor(getContext(), R.color.accent_color));

            try {
                long sinceExit = Calendar.getInstance().getTime().getTime() - reservation.getExitTime().getTime();

                // Same five-minute window as check-in, measured from the exit time.
                checkOutButton.setVisibility(sinceExit > 5 * 60 * 1000 ? View.GONE : View.VISIBLE);
            } catch (ParseException e) {
                checkOutButton.setVisibility(View.GONE);
            }

            // For CHECKED_OUT, the expired text view shows a thank-you message instead of the
            // expiry notice.
            expiredView.setText(R.string.thank_you_for_visiting);
        } else if (state.equals(Reservation.State.EXPIRED)) {
            expiredView.setText(R.string.reservation_expired);
        }
    }

    @Override
    public void run() {
        Log.d("TICKTACK", ".");

        bind();

        // Reschedules itself 10,000 ms later, so the countdown can lag by up to ten seconds; the
        // loop runs until onPause removes the callback.
        handler.postDelayed(this, 10000);
    }
}
