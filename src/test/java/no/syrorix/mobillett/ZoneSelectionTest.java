/*
 * Tests the zone choice of the buy screen. changeZone asks for a new choice, and chooseVehicle
 * opens the map for index 0 (bus) or the stop list for index 1 (boat). returnTo hands the
 * chooser's result back to the buy screen, whose texts shown then reads. The map's footer gives
 * the number of zones or a prompt for the missing end, and the OK menu item finishes the chooser
 * only when both ends are set and chosen.
 */
package no.syrorix.mobillett;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import no.syrorix.mobillett.activity.ZoneListSelectionActivity_;
import no.syrorix.mobillett.activity.ZoneMapSelectionActivity_;
import no.syrorix.mobillett.model.ZoneDataObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing zones on the map, choosing boat stops from the list, and the rules of the zone choice. */
public class ZoneSelectionTest extends BuyFlows {

    @Test
    public void choosesZonesOnTheMap() throws Exception {
        start("93456789", "passord3");
        ShadowActivity.IntentForResult request = changeZone();
        ZoneMapSelectionActivity_ map = chooseVehicle(request, 0, ZoneMapSelectionActivity_.class);
        // Before any tap the map already holds a choice inside the Storvik zone cluster, so the
        // footer shows the cluster and one zone.
        assertEquals("[Storvik storsone, 1 sone]", footer(map));

        tap(map, NORDVIK);
        // With only a from-zone chosen, the footer asks for the to-zone.
        assertEquals("[1 sone, Trykk på kartet for å velge til-sone]", footer(map));
        tap(map, AUSTMARKA);
        assertEquals("[4 soner]", footer(map));
        assertTrue(texts(map.findViewById(R.id.zone_list_search_view)).containsAll(Arrays.asList("Nordvik", "Austmarka")));

        shadowOf(map).clickMenuItem(R.id.menu_ok_btn);
        returnTo(request, map);
        // The four-zone trip Nordvik–Austmarka costs Kr 100.00 for an adult bus ticket.
        assertTrue(shown(), shown().startsWith("[Nordvik, Austmarka, Buss, Voksen, Kr 100.00"));
    }

    @Test
    public void zoneGraphGivesTheNumberOfZones() throws Exception {
        start("93456789", "passord3");
        ShadowActivity.IntentForResult request = changeZone();
        ZoneMapSelectionActivity_ map = chooseVehicle(request, 0, ZoneMapSelectionActivity_.class);
        tap(map, NORDVIK, FJELLSTAD);
        assertEquals("[2 soner]", footer(map));
        map.findViewById(R.id.zone_clear_to_layout).performClick();
        tap(map, NORDVIK);
        // From and to in the same zone give one zone, and the prompt line is left empty.
        assertEquals("[1 sone, ]", footer(map));
        map.findViewById(R.id.zone_clear_to_layout).performClick();
        tap(map, LINDELAND);
        assertEquals("[4 soner]", footer(map));
        // Both ends in the zone cluster give the cluster.
        map.findViewById(R.id.zone_clear_from_layout).performClick();
        tap(map, VESTBYGD);
        assertEquals("[Storvik storsone, 1 sone]", footer(map));

        // No bus path reaches the island: the trip has no number of zones, and nothing can be bought.
        map.findViewById(R.id.zone_clear_to_layout).performClick();
        map.findViewById(R.id.zone_clear_from_layout).performClick();
        // The two zones are tapped as from and then to.
        tap(map, NORDVIK, HOLMOY);
        shadowOf(map).clickMenuItem(R.id.menu_ok_btn);
        // The chooser returns the trip as a serializable ZoneDataObject in its result intent; a
        // zone distance of -1 marks a trip with no bus path.
        ZoneDataObject trip = (ZoneDataObject) shadowOf(map).getResultIntent().getSerializableExtra(ZoneDataObject.EXTRA_ZONE_DATA);
        assertEquals(-1, trip.getZoneDistance());
        returnTo(request, map);
        tapType(0);
        // Without a number of zones the total stays at 0.00 and buying stays disabled.
        assertTrue(shown(), shown().contains("Totalt 0.00 kr"));
        assertFalse(view(R.id.buy_button).isEnabled());
    }

    @Test
    public void clearingAndSwitchingKeepTheChoiceInStep() throws Exception {
        start("93456789", "passord3");
        ShadowActivity.IntentForResult request = changeZone();
        ZoneMapSelectionActivity_ map = chooseVehicle(request, 0, ZoneMapSelectionActivity_.class);
        tap(map, NORDVIK, AUSTMARKA);
        map.findViewById(R.id.zone_switch_button).performClick();
        // Switching swaps the two ends, so Austmarka is now the from-zone.
        assertEquals("[Fra, Austmarka, Tøm, Til, Nordvik, Tøm]", texts(map.findViewById(R.id.zone_list_search_view)).toString());

        map.findViewById(R.id.zone_clear_to_layout).performClick();
        assertEquals("[1 sone, Trykk på kartet for å velge til-sone]", footer(map));
        shadowOf(map).clickMenuItem(R.id.menu_ok_btn);
        // With only one end left, OK does not finish the map.
        assertFalse(map.isFinishing());

        tap(map, FJELLSTAD);
        assertEquals("[3 soner]", footer(map));
        shadowOf(map).clickMenuItem(R.id.menu_ok_btn);
        returnTo(request, map);
        // The three-zone trip Austmarka–Fjellstad costs Kr 80.00, against Kr 100.00 for four
        // zones.
        assertTrue(shown(), shown().startsWith("[Austmarka, Fjellstad, Buss, Voksen, Kr 80.00"));
    }

    @Test
    public void choosesBoatStopsFromTheList() throws Exception {
        start("93456789", "passord3");
        ShadowActivity.IntentForResult request = changeZone();
        ZoneListSelectionActivity_ list = chooseVehicle(request, 1, ZoneListSelectionActivity_.class);
        ListView stops = list.findViewById(R.id.zone_search_list);
        assertEquals("[Holmøy brygge, Holmøy ferjekai, Kvitsand brygge, Nordvik ferjekai, Storvik ferjekai, Storvik hurtigbåtkai]", names(stops));

        pick(stops, "Holmøy brygge");
        // Settling lets the list take in the narrowed set of stops before it is read.
        settle();
        // From a fast boat quay only the other quays of its line are offered.
        assertEquals("[Kvitsand brygge, Storvik hurtigbåtkai]", names(stops));
        shadowOf(list).clickMenuItem(R.id.menu_ok_btn);
        // As on the map, OK with only the from-stop chosen keeps the list open.
        assertFalse(list.isFinishing());

        pick(stops, "Storvik hurtigbåtkai");
        shadowOf(list).clickMenuItem(R.id.menu_ok_btn);
        returnTo(request, list);
        assertTrue(shown(), shown().startsWith("[Holmøy brygge, Storvik hurtigbåtkai, Hurtigbåt, Hurtigbåt voksen, Kr 90.00"));
    }
}
