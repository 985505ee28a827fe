package no.syrorix.mobillett.interfaces;

import no.syrorix.mobillett.geo.SearchStopsData;

/**
 * Called when a zone or stop row of the search results is clicked.
 */
public interface BusStopsAndZonesListener {

    void onStopItemClicked(SearchStopsData searchStopsData);
}
