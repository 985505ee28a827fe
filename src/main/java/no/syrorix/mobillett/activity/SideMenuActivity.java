/*
 * Supplies the fragment for each side menu item to the base side menu activity. A map from menu
 * item id to fragment instance is built on create and rebuilt by clearState. When the application
 * holds a ForceUpdate with its flag set, all five items map to one shared force update fragment
 * instead of their ticket screens. navigateTo swaps in the mapped fragment before delegating to
 * the base class, and navigateToFrontPage uses navigateTo to return to the zone automat item.
 */
package no.syrorix.mobillett.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.fragments.AutomatFragmentZone_;
import no.syrorix.mobillett.fragments.AutomatNightTicketsFragment_;
import no.syrorix.mobillett.fragments.AutomatParkAndRideFragment_;
import no.syrorix.mobillett.fragments.AutomatPeriodTicketFragment_;
import no.syrorix.mobillett.fragments.AutomatPeriodTicketTypeChooserFragment_;
import no.syrorix.mobillett.fragments.ForceUpdateFragment;
import no.syrorix.mobillett.fragments.ForceUpdateFragment_;
import no.syrorix.mobillett.model.ForceUpdate;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;
import no.syrorix.mobillett.model.TransMeansEnum;
import no.syrorix.mobillett.model.ZoneDataObject;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.EActivity;

/**
 * Maps side menu items to their fragments. If a forced update is required,
 * every item shows the force update fragment.
 */

@EActivity(R.layout.activity_zone_main)
public class SideMenuActivity extends AbstractSideMenuActivity {

    private static final String TAG = SideMenuActivity.class.getSimpleName();

    /**
     * Fragments are created once per build of the map, so revisiting an item reuses the same
     * instance until clearState runs.
     */
    private Map<Integer, Fragment> map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHashMap();
    }

    private void initHashMap() {
        Log.i(TAG, "initHashMap()");
        map = new HashMap<>();
        // The force update state is read only when the map is built, so a later change takes
        // effect on the next clearState or create.
        ForceUpdate forceUpdate = ((MobillettApplication) getApplicationContext()).getForceUpdate();
        if (forceUpdate != null && forceUpdate.forceUpdate) {
            // One instance is stored under every key, so every menu item shows this same fragment.
            ForceUpdateFragment forceUpdateFragment = ForceUpdateFragment_.builder().build();
            map.put(R.id.side_menu_item_automat_zone, forceUpdateFragment);
            map.put(R.id.side_menu_item_automat_period_chooser, forceUpdateFragment);
            map.put(R.id.side_menu_item_automat_special, forceUpdateFragment);
            map.put(R.id.side_menu_item_automat_night, forceUpdateFragment);
            map.put(R.id.side_menu_item_park_and_ride, forceUpdateFragment);
        } else {
            map.put(R.id.side_menu_item_automat_zone, AutomatFragmentZone_.builder().build());
            map.put(R.id.side_menu_item_automat_period_chooser, AutomatPeriodTicketTypeChooserFragment_.builder().build()
            );
            // The special ticket item reuses the period ticket fragment, given a bus zone data
            // object built with storZone() and the SPECIAL_TICKET category.
            map.put(R.id.side_menu_item_automat_special,
                    AutomatPeriodTicketFragment_.builder()
                            .zoneDataObject(new ZoneDataObject.Builder()
                                    .transportMean(TransMeansEnum.BUS)
                                    .storZone()
                                    .build())
                            .ticketTypeEnum(TicketTypeCategoryEnum.SPECIAL_TICKET)
                            .build());
            map.put(R.id.side_menu_item_automat_night, AutomatNightTicketsFragment_.builder().build());
            map.put(R.id.side_menu_item_park_and_ride, AutomatParkAndRideFragment_.builder().build());
        }
    }

    @Override
    public void navigateTo(@IdRes int menuItemId) {

        // Choose fragment for the menu item
        Fragment fragment = map.get(menuItemId);

        // An id with no entry changes no fragment but is still passed on to the base class.
        if (fragment != null) {
            changeFragment(fragment, menuItemId);
        }

        super.navigateTo(menuItemId);
    }

    @Override
    protected boolean navigateToFrontPage() {
        // Returns true only when a switch to the zone item was made; being on that item already
        // returns false, so the caller can tell the two cases apart.
        boolean backToAutomat = false;

        // start the default page
        Integer navId = getSelectedMenuItemId();
        if (navId != R.id.side_menu_item_automat_zone) {
            navigateTo(R.id.side_menu_item_automat_zone);

            // Go back to the default page
            backToAutomat = true;
        }
        return backToAutomat;
    }

    @Override
    protected void clearState() {
        // Rebuilding drops the old fragment instances and reads the force update flag again.
        initHashMap();
    }

}
