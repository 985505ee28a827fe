/*
 * Completes the fragment's setup around the annotated base class. onCreate injects the fragment
 * arguments, the two beans and the saved selection index. Once the view exists, onViewCreated
 * fires a notifier that calls onViewChanged, which looks up every view by id, attaches the two
 * click handlers and then runs init. onDestroyView drops all view references, and the next view
 * creation sets them again through the same path. The nested builder packs the arguments into a
 * Bundle and returns an instance of this subclass, so all of this wiring applies.
 */
package no.syrorix.mobillett.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.CarRadioAdapter_;
import no.syrorix.mobillett.api.ParkAndRideAPI_;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.view.BuyButton;
import no.syrorix.mobillett.view.ZoneBarView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AutomatParkAndRideFragment_ extends AutomatParkAndRideFragment implements HasViews, OnViewChangedListener {

    /**
     * These keys are shared by the builder setters and injectFragmentArguments_, so changing one
     * side alone loses the argument.
     */
    public final static String TICKET_TYPE_ENUM_ARG = "ticketTypeEnum";
    public final static String ZONE_DATA_OBJECT_ARG = "zoneDataObject";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only for the duration of init_, so the static
        // registration inside it lands here. The previous notifier is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments, beans and saved state are all set before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made outside that
        // window yield null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may return no view; in that case the layout is inflated here.
        // attachToRoot is false because the fragment's container adds the returned view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.automat_park_and_ride_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are cleared after super so the fragment, which can outlive its view, holds no
        // destroyed views.
        contentView_ = null;
        zoneBarView = null;
        carList = null;
        progressBar = null;
        disclaimerView = null;
        emptyView = null;
        buyButton = null;
        contentWrapper = null;
        progressOverlay = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Both beans are obtained per activity through getInstance_ rather than constructed here.
        carAdapter = CarRadioAdapter_.getInstance_(getActivity());
        prApi = ParkAndRideAPI_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is what triggers onViewChanged. init therefore runs after every view creation, not
        // once per fragment instance.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AutomatParkAndRideFragment_.FragmentBuilder_ builder() {
        return new AutomatParkAndRideFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        zoneBarView = (ZoneBarView) hasViews.internalFindViewById(R.id.zone_bar_view);
        carList = (RecyclerView) hasViews.internalFindViewById(R.id.ticket_type_list);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.ticket_progress_bar);
        disclaimerView = (TextView) hasViews.internalFindViewById(R.id.disclaimer);
        emptyView = (TextView) hasViews.internalFindViewById(R.id.empty_view);
        buyButton = (BuyButton) hasViews.internalFindViewById(R.id.buy_button);
        contentWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.content_wrapper);
        progressOverlay = (ViewGroup) hasViews.internalFindViewById(R.id.progress_overlay);
        View view_edit_cars = hasViews.internalFindViewById(R.id.edit_cars);
        // The null checks skip a listener when the layout lacks that id.
        if (buyButton!= null) {
            buyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AutomatParkAndRideFragment_.this.onBuyButtonClick();
                }
            });
        }
        if (view_edit_cars!= null) {
            view_edit_cars.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AutomatParkAndRideFragment_.this.onEditCarsClick();
                }
            });
        }
        // init is called last so that every view field it uses is already set.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Absent keys leave the field defaults: PARK_AND_RIDE for the ticket type and null for
            // the zone data.
            if (args_.containsKey(TICKET_TYPE_ENUM_ARG)) {
                ticketTypeEnum = ((TicketTypeCategoryEnum) args_.getSerializable(TICKET_TYPE_ENUM_ARG));
            }
            if (args_.containsKey(ZONE_DATA_OBJECT_ARG)) {
                zoneDataObject = ((ZoneDataObject) args_.getSerializable(ZONE_DATA_OBJECT_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The key must match the one read in restoreSavedInstanceState_.
        bundle_.putInt("selectedCarIndex", selectedCarIndex);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // On first creation the bundle is null and the index keeps its value of 0.
            selectedCarIndex = savedInstanceState.getInt("selectedCarIndex");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AutomatParkAndRideFragment_.FragmentBuilder_, AutomatParkAndRideFragment> {


        @Override
        public AutomatParkAndRideFragment build() {
            // Building the generated subclass, rather than the base class, is what gives the
            // instance the injection and view wiring above.
            AutomatParkAndRideFragment_ fragment_ = new AutomatParkAndRideFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores into the shared args bundle and returns the builder for chaining.
         */
        public AutomatParkAndRideFragment_.FragmentBuilder_ ticketTypeEnum(TicketTypeCategoryEnum ticketTypeEnum) {
            args.putSerializable(TICKET_TYPE_ENUM_ARG, ticketTypeEnum);
            return this;
        }

        public AutomatParkAndRideFragment_.FragmentBuilder_ zoneDataObject(ZoneDataObject zoneDataObject) {
            args.putSerializable(ZONE_DATA_OBJECT_ARG, zoneDataObject);
            return this;
        }

    }

}
