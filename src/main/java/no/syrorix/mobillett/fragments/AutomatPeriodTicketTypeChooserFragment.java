/*
 * Lets the user pick a period ticket kind and opens the period ticket screen with the matching
 * TicketTypeCategoryEnum. Combi and youth choices open that screen at once. Bus/train and boat
 * choices first start a zone selection activity for a result, and open the screen only when that
 * activity returns RESULT_OK with a ZoneDataObject. Every screen switch goes through the host
 * AbstractSideMenuActivity, which is cached in onAttach and cleared in onDetach, so the click and
 * result handlers rely on the fragment being attached.
 */
package no.syrorix.mobillett.fragments;

import android.app.Activity;
import android.content.Context;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.AbstractSideMenuActivity;
import no.syrorix.mobillett.activity.ZoneListSelectionActivity_;
import no.syrorix.mobillett.activity.ZoneMapSelectionActivity_;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.TransMeansEnum;
import no.syrorix.mobillett.model.ZoneDataObject;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;

/**
 * Fragment that updates the fragment after inner ticket type option (bus/train, boat, combi- or youth ticket) is selected.
 */
@EFragment(R.layout.automat_period_ticket_type_chooser_fragment)
public class AutomatPeriodTicketTypeChooserFragment extends MobillettFragment {

    /**
     * These request codes tell the two zone selection results apart; onMapZoneSelected and
     * onListItemSelected each listen for one of them.
     */
    public static final int REQUEST_ZONE_MAP_SELECTION = 0;
    public static final int REQUEST_ZONE_LIST_SELECTION = 1;

    /**
     * Host activity cached by onAttach and set back to null by onDetach.
     */
    private AbstractSideMenuActivity activity;

    public AutomatPeriodTicketTypeChooserFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not an AbstractSideMenuActivity turns the ClassCastException into a
        // RuntimeException that names the required host type, so the mismatch surfaces at attach
        // time rather than on the first click.
        try {
            activity = (AbstractSideMenuActivity) getActivity();
        } catch (ClassCastException cce) {
            throw new RuntimeException(AutomatPeriodTicketTypeChooserFragment.class.getSimpleName() +
                    " can only be attachced to " + AbstractSideMenuActivity.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    @Click(R.id.bt_period_bus_train)
    protected void onBusTrainButtonClick() {
        // Starts the map picker with only the BUS_TRAIN transport set; the chosen zones come back
        // in onMapZoneSelected.
        ZoneMapSelectionActivity_.intent(this)
                .zoneDataObject(new ZoneDataObject.Builder()
                        .transportMean(TransMeansEnum.BUS_TRAIN)
                .build())
                .startForResult(REQUEST_ZONE_MAP_SELECTION);
    }

    @Click(R.id.bt_period_boat)
    protected void onBoatButtonClick() {
        // Boat uses the list picker with an empty ZoneDataObject and limits the listed transport
        // means to FAST_BOAT and FERRY; the result arrives in onListItemSelected.
        ZoneListSelectionActivity_.intent(this)
                .zoneDataObject(new ZoneDataObject.Builder()
                        .build())
                .transMeanToShow(TransMeansEnum.asArrayList(TransMeansEnum.FAST_BOAT, TransMeansEnum.FERRY))
                .startForResult(REQUEST_ZONE_LIST_SELECTION);
    }

    @Click(R.id.bt_period_combi_ticket)
    protected void onCombiButtonClick() {
        // Combi and youth tickets need no zone, so the period ticket screen opens directly under
        // the automat period side menu item with only the ticket category set.
        activity.changeFragment(
                AutomatPeriodTicketFragment_.builder()
                        .ticketTypeEnum(TicketTypeCategoryEnum.COMBI_TICKET)
                        .build(),
                R.id.side_menu_item_automat_period_chooser,
                getString(R.string.tickettype_selection_combi_ticket),
                true);
    }

    @Click(R.id.bt_period_youth)
    protected void onYouthButtonClick() {
        activity.changeFragment(
                AutomatPeriodTicketFragment_.builder()
                        .ticketTypeEnum(TicketTypeCategoryEnum.YOUTH_IN_PERIOD)
                        .build(),
                R.id.side_menu_item_automat_period_chooser,
                getString(R.string.tickettype_selection_youth_ticket),
                true);
    }

    @OnActivityResult(REQUEST_ZONE_MAP_SELECTION)
    protected void onMapZoneSelected(int resultCode, @OnActivityResult.Extra(value = ZoneDataObject.EXTRA_ZONE_DATA) ZoneDataObject zoneDataObject) {
        // Any result other than RESULT_OK, such as a cancelled picker, leaves the chooser on
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            activity.changeFragment(AutomatPeriodTicketFragment_.builder()
                            .zoneDataObject(zoneDataObject)
                            .ticketTypeEnum(TicketTypeCategoryEnum.ZONE_PERIOD)
                            .build(),
                    R.id.side_menu_item_automat_period_chooser,
                    getString(R.string.tickettype_selection_period_ticket_bus_train),
                    true);
        }
    }

    @OnActivityResult(REQUEST_ZONE_LIST_SELECTION)
    protected void onListItemSelected(int resultCode, @OnActivityResult.Extra(value = ZoneDataObject.EXTRA_ZONE_DATA) ZoneDataObject zoneDataObject) {
        if (resultCode == Activity.RESULT_OK) {
            // Works like the map result, but the period ticket screen is typed BOAT_FERRY_PERIOD
            // and given the boat title.
            activity.changeFragment(AutomatPeriodTicketFragment_.builder()
                            .zoneDataObject(zoneDataObject)
                            .ticketTypeEnum(TicketTypeCategoryEnum.BOAT_FERRY_PERIOD)
                            .build(),
                    R.id.side_menu_item_automat_period_chooser,
                    getString(R.string.tickettype_selection_period_ticket_boat),
                    true);
        }
    }
}
