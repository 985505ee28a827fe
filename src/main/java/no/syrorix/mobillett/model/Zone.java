package no.syrorix.mobillett.model;

/**
 * A geo zone: its id and name, as stored in geozone_table.
 */
public class Zone {

    private int zoneId;
    private String name;

    /**
     * An unknown zone: id -1 and an empty name, so callers can test getName().isEmpty().
     */
    public Zone() {
        this(-1, "");
    }

    public Zone(int zoneId, String name) {
        this.zoneId = zoneId;
        this.name = name;
    }

    public int getZoneId() {
        return zoneId;
    }

    public String getName() {
        return name;
    }
}
