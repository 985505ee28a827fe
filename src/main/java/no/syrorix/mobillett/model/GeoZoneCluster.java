package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of zones sold as one area ("stor zone"), from the setup "geo_zone_clusters".
 */
public class GeoZoneCluster implements Serializable {

    @SerializedName("zone_cluster_name")
    private String zoneClusterName;

    @SerializedName("number_of_zones")
    private int numberOfZones;

    @SerializedName("center_zone_id")
    private int centerZoneId;

    @SerializedName("zones")
    private ArrayList<Integer> zoneClusterList;

    public String getZoneClusterName() {
        return zoneClusterName;
    }

    public int getNumberOfZones() {
        return numberOfZones;
    }

    public int getCenterZoneId() {
        return centerZoneId;
    }

    /**
     * The ids of the zones in the cluster. Never null.
     */
    public List<Integer> getZoneClusterList() {
        if (zoneClusterList == null) {
            zoneClusterList = new ArrayList<>();
        }
        return zoneClusterList;
    }

    /**
     * True when both ids belong to the cluster.
     */
    public boolean containsZones(int fromId, int toId) {
        List<Integer> zones = getZoneClusterList();
        return zones.contains(fromId) && zones.contains(toId);
    }
}
