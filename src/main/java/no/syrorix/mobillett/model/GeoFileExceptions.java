package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Corrections to the geo data file, from the setup "geo_file_exceptions". When the version
 * differs from the stored one, the geo database is rebuilt.
 */
public class GeoFileExceptions implements Serializable {

    @SerializedName("version")
    private int version;

    /**
     * Bus stops and boat stops to leave out of the geo data.
     */
    @SerializedName("removed_stop_ids")
    private ArrayList<Integer> removedStopIds;

    public int getVersion() {
        return version;
    }

    /**
     * True when the stop with this id is to be left out.
     */
    public boolean isStopRemoved(int stopId) {
        return removedStopIds != null && removedStopIds.contains(stopId);
    }
}
