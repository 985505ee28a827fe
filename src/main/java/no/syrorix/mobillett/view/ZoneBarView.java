/*
 * Sets the zone bar's rules for each ticket category on top of AbstractZoneBarView: which
 * categories show the disclaimer and the zone bar, which screen picks zones, and which zones are
 * preselected. Each rule is a switch over TicketTypeCategoryEnum that either answers directly or,
 * for unlisted categories, falls back to the base view. Direction switching, transport means and
 * zone selection are always on here.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.VehicleSelectionActivity_;
import no.syrorix.mobillett.activity.ZoneListSelectionActivity_;
import no.syrorix.mobillett.activity.ZoneMapSelectionActivity_;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.TransMeansEnum;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.zone_bar_view_layout)
public class ZoneBarView extends AbstractZoneBarView {

    public ZoneBarView(Context context) {
        this(context, null, 0);
    }

    public ZoneBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoneBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isDirectionReversible() {
        return true;
    }

    @Override
    public boolean isDisclaimerVisible(TicketTypeCategoryEnum type) {
        boolean isVisible = true;
        // PERIOD and BOAT_FERRY_PERIOD always hide the disclaimer. Every other category keeps the
        // base view's answer.
        switch (type) {
            case PERIOD:
            case BOAT_FERRY_PERIOD:
                isVisible = false;
                break;
            default:
                isVisible = super.isDisclaimerVisible(type);
                break;
        }
        return isVisible;
    }

    @Override
    protected boolean isTransportMeanVisible() {
        return true;
    }

    @Override
    public boolean isZoneBarVisible(TicketTypeCategoryEnum type) {
        boolean zoneBarVisible = true;
        // These four categories hide the zone bar outright, whatever the base view would say.
        switch (type) {
            case COMBI_TICKET:
            case PERIOD_YOUTH:
            case YOUTH_IN_PERIOD:
            case SPECIAL_TICKET:
                zoneBarVisible = false;
                break;
            default:
                zoneBarVisible = super.isZoneBarVisible(type);
                break;
        }
        return zoneBarVisible;
    }

    @Override
    public boolean isZoneSelectionEnabled(TicketTypeCategoryEnum type) {
        // Returns true for every category, even those with no selection screen, for which
        // getZoneSelectionIntent returns null.
        return true;
    }

    /**
     * Builds the intent for the screen where zones are selected for the given ticket type.
     *
     * @param context context used to build the intent
     * @param zoneDataObject zone data passed on to the selection screen
     * @param ticketTypeCategory ticket type deciding which selection screen to use
     * @return the selection intent, or null if the ticket type has no selection screen
     */
    @Override
    public Intent getZoneSelectionIntent(Context context, ZoneDataObject zoneDataObject, TicketTypeCategoryEnum ticketTypeCategory) {
        Intent intent = null;
        // Categories not listed, such as PERIOD_YOUTH or SPECIAL_TICKET, fall through with the
        // intent still null, so callers get null back.
        switch (ticketTypeCategory) {
            case PERIOD:
            case COMBI_TICKET:
            case ZONE_PERIOD:
                // map view selection
                intent = ZoneMapSelectionActivity_.intent(context)
                        .zoneDataObject(zoneDataObject)
                        .get();
                break;
            case BOAT_FERRY_PERIOD:
                // The list screen is limited to fast boat and ferry, the two transport means
                // passed in.
                intent = ZoneListSelectionActivity_.intent(context)
                        .zoneDataObject(zoneDataObject)
                        .transMeanToShow(TransMeansEnum.asArrayList(TransMeansEnum.FAST_BOAT, TransMeansEnum.FERRY))
                        .get();
                break;
            case SINGLE:
                intent = VehicleSelectionActivity_.intent(context)
                        .zoneDataObject(zoneDataObject)
                        .get();
                break;
        }

        return intent;
    }

    @Override
    public ZoneDataObject getDefaultZoneDataObject(TicketTypeCategoryEnum ticketTypeCategoryEnum) {
        ZoneDataObject zoneDataObject = null;
        // Period-style categories share the zone object held by the application. The three
        // wide-area categories get a fresh object marked as the large zone area. SINGLE defers to
        // the base view, and any other category returns null.
        switch (ticketTypeCategoryEnum) {
            case PERIOD:
            case BOAT_FERRY_PERIOD:
            case PERIOD_YOUTH:
            case ZONE_PERIOD:
            case PERIOD_HOURS:
            case SIMPLE_ZONE_PERIOD:
            case STUDENT_PERIOD:
                try {
                    // If the application context is not a MobillettApplication, the cast throws.
                    // The exception is swallowed and the result stays null.
                    MobillettApplication application = (MobillettApplication) getContext().getApplicationContext();
                    zoneDataObject = application.getPeriodZoneDataObject();
                } catch (Exception e) {
                    // just catch so we dont crash if not correct type..
                }
                break;
            case COMBI_TICKET:
            case YOUTH_IN_PERIOD:
            case SPECIAL_TICKET:
                // use the large zone area as default
                zoneDataObject = new ZoneDataObject();
                zoneDataObject.setStorZoneArea(true);
                break;
            case SINGLE:
                zoneDataObject = super.getDefaultZoneDataObject(ticketTypeCategoryEnum);
                break;
        }

        return zoneDataObject;
    }
}
