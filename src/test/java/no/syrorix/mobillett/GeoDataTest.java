package no.syrorix.mobillett;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import no.syrorix.mobillett.activity.ZoneMapSelectionActivity_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The geo data the start-up loads into the database, as the zone search of the map screen finds it. */
public class GeoDataTest extends BuyFlows {

    @Test
    public void searchFindsStopsByPartOfTheirName() throws Exception {
        start("93456789", "passord3");
        ShadowActivity.IntentForResult request = changeZone();
        ZoneMapSelectionActivity_ map = chooseVehicle(request, 0, ZoneMapSelectionActivity_.class);
        ListView results = map.findViewById(R.id.zone_search_list);

        // A zone's name finds the zone and the stops in it; each stop row names its zone.
        search(map, R.id.zone_from_search_view, "storv");
        assertEquals("[Storvik, Storvik torg, Storvik, Storvik stasjon, Storvik, Rådhuset, Storvik]", texts(results).toString());
        search(map, R.id.zone_from_search_view, "rådh");
        assertEquals("[Rådhuset, Storvik]", texts(results).toString());
        results.getChildAt(0).performClick();

        search(map, R.id.zone_to_search_view, "kai");
        assertEquals("[Nordvik kai, Nordvik]", texts(results).toString());
        results.getChildAt(0).performClick();
        map.onBackPressed();
        assertEquals("[3 soner]", footer(map));

        shadowOf(map).clickMenuItem(R.id.menu_ok_btn);
        returnTo(request, map);
        assertTrue(shown(), shown().startsWith("[Rådhuset, Nordvik kai, Buss, Voksen, Kr 80.00"));
    }

    /** Taps the search field and types the text. */
    private void search(ZoneMapSelectionActivity_ map, int field, String text) throws Exception {
        EditText edit = map.findViewById(field);
        edit.requestFocus();
        edit.setText(text);
        settle();
    }
}
