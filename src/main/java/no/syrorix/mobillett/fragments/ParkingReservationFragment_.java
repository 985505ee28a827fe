/*
 * Subclass of ParkingReservationFragment that fills in its view fields, button clicks, API
 * instance and reservation argument through the AndroidAnnotations view-change API. During
 * onCreate it swaps in its own OnViewChangedNotifier so that init_ registers this fragment as a
 * listener, reads the arguments and fetches the API, and then it restores the previous notifier.
 * onCreateView keeps the root view, and onViewCreated fires notifyViewChanged, which calls
 * onViewChanged to look up the views by id, attach the three button listeners and finally call
 * init(). onDestroyView drops every view reference, and the nested builder puts the reservation
 * into the arguments that injectFragmentArguments_ reads back.
 */
package no.syrorix.mobillett.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.ParkAndRideAPI_;
import no.syrorix.mobillett.model.Reservation;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ParkingReservationFragment_
        extends ParkingReservationFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Key read by injectFragmentArguments_; the builder writes the same literal "reservation", so
     * the two must stay equal.
     */
    public static final String RESERVATION_ARG = "reservation";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds to whichever notifier is current, so this
        // swap has to come before init_ and be undone after super.onCreate so other components
        // keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then leave the
        // fields null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view wins when it supplies one; only a null result falls back to
        // inflating the layout, unattached because the container attaches it later.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.parking_reservation_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the fragment outlive its view hierarchy without holding it; the next
        // onViewChanged assigns them again.
        contentView_ = null;
        this.parkingLotNameView = null;
        this.registrationNumberView = null;
        this.timeTitleView = null;
        this.timeCountdownView = null;
        this.countdownView = null;
        this.expiredView = null;
        this.checkInButton = null;
        this.checkOutWrapper = null;
        this.checkOutButton = null;
        this.cancelButton = null;
        this.progressOverlay = null;
        this.disclaimerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is available here because init_ runs inside onCreate, after the fragment
        // is attached.
        this.api = ParkAndRideAPI_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on each registered listener (here this fragment), passing this as the
        // HasViews source of findViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        parkingLotNameView = (TextView) hasViews.internalFindViewById(R.id.parking_lot_name);
        registrationNumberView = (TextView) hasViews.internalFindViewById(R.id.registration_number);
        timeTitleView = (TextView) hasViews.internalFindViewById(R.id.time_title);
        timeCountdownView = (TextView) hasViews.internalFindViewById(R.id.time_countdown);
        countdownView = (ViewGroup) hasViews.internalFindViewById(R.id.countdown);
        expiredView = (TextView) hasViews.internalFindViewById(R.id.expired);
        checkInButton = (Button) hasViews.internalFindViewById(R.id.check_in);
        checkOutWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.check_out_wrapper);
        checkOutButton = (Button) hasViews.internalFindViewById(R.id.check_out);
        cancelButton = (Button) hasViews.internalFindViewById(R.id.cancel);
        progressOverlay = hasViews.internalFindViewById(R.id.progress_overlay);
        disclaimerView = (TextView) hasViews.internalFindViewById(R.id.disclaimer);

        // A listener is attached only when the id exists in the layout; a missing button stays
        // null and unbound.
        if (checkInButton != null) {
            checkInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParkingReservationFragment_.this.onCheckInButtonClick();
                }
            });
        }

        if (checkOutButton != null) {
            checkOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParkingReservationFragment_.this.onCheckOutButtonClick();
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParkingReservationFragment_.this.onCancelButtonClick();
                }
            });
        }

        // init() runs last, so it sees every field set and every listener attached.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle or no key, reservation is left as it is rather than set to null.
        if (args_ != null) {
            if (args_.containsKey(RESERVATION_ARG)) {
                reservation = ((Reservation) args_.getSerializable(RESERVATION_ARG));
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ParkingReservationFragment> {

        @Override
        public ParkingReservationFragment build() {
            ParkingReservationFragment_ fragment_ = new ParkingReservationFragment_();
            // args holds what setters such as reservation() stored; it becomes the argument bundle
            // read back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ reservation(Reservation reservation) {
            // putSerializable means Reservation travels in serialized form and comes back as a
            // separate object after the cast in injectFragmentArguments_.
            args.putSerializable("reservation", reservation);
            return this;
        }
    }
}
