package no.syrorix.mobillett.utility;

import no.syrorix.mobillett.model.GeoZoneCluster;
import no.syrorix.mobillett.model.ZoneDataObject;

public class FavoriteTicketsHandler {

  /**
   * Determine whether the zone ticket which corresponds to 'item' belongs to a zone cluster,
   * and if so mark it as a cluster ticket.
   *
   * @param item       Abstract transport ticket.
   * @param mobillettApplication Application instance holding the current zone cluster.
   */
  public static void handleClusterZoneTicket(ZoneDataObject item, MobillettApplication mobillettApplication) {
    GeoZoneCluster geoZoneCluster = mobillettApplication.getGeoZoneCluster();
    // A match on either the zone pair or the stop pair is enough. With no cluster or no match the
    // item is left unchanged. This method only sets these fields, never clears them.
    if (geoZoneCluster != null && (isZonesInsideCluster(item, geoZoneCluster) || isStopsInsideCluster(item, geoZoneCluster))) {
      item.setStorZoneArea(true);
      item.setStorZoneName(geoZoneCluster.getZoneClusterName());
      item.setZoneDistance(geoZoneCluster.getNumberOfZones());
    }
  }

  private static boolean isStopsInsideCluster(ZoneDataObject item, GeoZoneCluster geoZoneCluster) {
    return geoZoneCluster.containsZones(item.getStopFromId(), item.getStopToId());
  }

  private static boolean isZonesInsideCluster(ZoneDataObject item, GeoZoneCluster geoZoneCluster) {
    return geoZoneCluster.containsZones(item.getZoneFromId(), item.getZoneToId());
  }
}
