/*
 * Base screen that lists vehicle types from a VehicleAdapter and passes the picked one to a
 * subclass. AndroidAnnotations injects the zone extra, the adapter and the views, and init
 * connects the list once the views exist. A click makes sure a ZoneDataObject exists, calls
 * onVehicleSelected with the item's id, and then closes the screen.
 */
package no.syrorix.mobillett.activity;

import android.support.annotation.IdRes;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.VehicleAdapter;
import no.syrorix.mobillett.model.ZoneDataObject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class AbstractVehicleSelectionActivity extends MobillettActivity {

    @Extra(ZoneDataObject.EXTRA_ZONE_DATA)
    protected ZoneDataObject zoneDataObject;

    @Bean
    protected VehicleAdapter vehicleAdapter;

    @ViewById(R.id.vehicle_list)
    protected ListView vehicleList;
    @ViewById(R.id.empty_view)
    protected TextView emptyView;

    @AfterViews
    protected void init() {
        // The list switches to emptyView by itself whenever the adapter reports no rows.
        vehicleList.setEmptyView(emptyView);
        vehicleList.setAdapter(vehicleAdapter);
    }

    /**
     * Listener called when selecting a vehicle type in the list.
     *
     * @param menuItem item selected from the list
     */
    @ItemClick(R.id.vehicle_list)
    protected void onVehicleListItemClick(final MenuItem menuItem) {
        // The screen may be started without the zone extra, so one is created here and
        // onVehicleSelected never sees it as null.
        if (zoneDataObject == null) {
            zoneDataObject = new ZoneDataObject();
        }

        onVehicleSelected(menuItem.getItemId());

        // The screen closes after every selection, once the subclass hook has run.
        finish();
    }

    protected abstract void onVehicleSelected(@IdRes final int menuItemId);
}
