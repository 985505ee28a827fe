/*
 * A mutable holder filled one field at a time through setters, which check nothing.
 */
package no.syrorix.mobillett.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A bus stop, as stored in geostop_table: id, name, zone, UTM position and GPS position.
 */
public class BusStop {

    /**
     * Stays -1 until set, so an unfilled stop can be told from a read one.
     */
    private int stopId = -1;
    private String name = "";
    /**
     * Stays -1 while no zone has been assigned.
     */
    private int zoneId = -1;
    /**
     * Whole-number UTM coordinates, 0 until set; they are kept apart from stopLatLng, and neither
     * is computed from the other, so each must be set on its own.
     */
    private int geoX;
    private int geoY;
    /**
     * Null on a default-constructed stop.
     */
    private LatLng stopLatLng;

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getGeoX() {
        return geoX;
    }

    public void setGeoX(int geoX) {
        this.geoX = geoX;
    }

    public int getGeoY() {
        return geoY;
    }

    public void setGeoY(int geoY) {
        this.geoY = geoY;
    }

    public LatLng getStopLatLng() {
        return stopLatLng;
    }

    public void setStopLatLng(LatLng stopLatLng) {
        this.stopLatLng = stopLatLng;
    }
}
