/*
 * Maps the chosen vehicle menu item to a transport means on zoneDataObject and opens the next zone
 * selection screen. Bus leads to map selection. Fast boat leads to list selection offering both
 * fast boat and ferry zones. FLAG_ACTIVITY_FORWARD_RESULT passes the next screen's result straight
 * back to whoever started this activity. Menu ids other than these two do nothing.
 */
package no.syrorix.mobillett.activity;

import android.content.Intent;
import android.support.annotation.IdRes;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.TransMeansEnum;
import no.syrorix.mobillett.model.ZoneDataObject;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.vehicle_selection_activity)
public class VehicleSelectionActivity extends AbstractVehicleSelectionActivity {

    @Override
    protected void onVehicleSelected(@IdRes int menuItemId) {
        switch (menuItemId) {
            case R.id.vehicle_selection_bus:
                zoneDataObject.setTransportMeansId(TransMeansEnum.BUS);
                // The bus path keeps the existing data object whatever means it held before.
                ZoneMapSelectionActivity_.intent(VehicleSelectionActivity.this)
                        .flags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                        .zoneDataObject(zoneDataObject)
                        .start();
                break;
            case R.id.vehicle_selection_fast_boat:
                // Keep the existing data object only if it was already set up for FAST_BOAT
                if (zoneDataObject.getTransportMean() != TransMeansEnum.FAST_BOAT) {
                    // Switching from another means starts from an empty object, dropping zone
                    // choices made for that means.
                    zoneDataObject = new ZoneDataObject();
                }
                zoneDataObject.setTransportMeansId(TransMeansEnum.FAST_BOAT);
                ZoneListSelectionActivity_.intent(VehicleSelectionActivity.this)
                        .flags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                        .zoneDataObject(zoneDataObject)
                        .transMeanToShow(TransMeansEnum.asArrayList(TransMeansEnum.FAST_BOAT, TransMeansEnum.FERRY))
                        .start();
                break;
        }
    }
}
