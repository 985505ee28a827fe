package no.syrorix.mobillett.geo;

/**
 * One row of the zone and bus stop search. A zone row has bus stop id -1 and no second line; a
 * stop row carries the stop and, as its second line, the name of the zone it lies in.
 */
public class SearchStopsData {

    private final String name;
    private final String busStopName;
    private final int busStopId;
    private final int zoneId;

    public SearchStopsData(String name, String busStopName, int busStopId, int zoneId) {
        this.name = name;
        this.busStopName = busStopName;
        this.busStopId = busStopId;
        this.zoneId = zoneId;
    }

    /**
     * The zone name for a zone row, the stop name for a stop row.
     */
    public String getName() {
        return name;
    }

    /**
     * The second line of a stop row: the zone the stop lies in. Empty for a zone row.
     */
    public String getBusStopName() {
        return busStopName;
    }

    /**
     * -1 for a zone row.
     */
    public int getBusStopId() {
        return busStopId;
    }

    public int getZoneId() {
        return zoneId;
    }

    @Override
    public String toString() {
        return name;
    }
}
