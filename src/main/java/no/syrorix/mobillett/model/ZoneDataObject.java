/*
 * Describes a trip selection: from and to zones or stops, a stor-zone alternative, the transport
 * means and the zone distance. It is Serializable and uses Gson key names. The value -1 marks an
 * unset zone or stop id, and isZoneSelected, clearFrom and clearTo all rely on that. Builder and
 * copy produce new instances through the same setters. switchDirection reverses the trip in place.
 * equals and hashCode use only the four zone and stop ids.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ZoneDataObject implements Serializable {

    /**
     * Constant key string that names this class's zone-data extra, for code that stores an
     * instance under a key.
     */
    public static final String EXTRA_ZONE_DATA = "no.syrorix.mobillett.model.ZoneDataObject.extra.ZONE_DATA_OBJECT";
    @SerializedName("storZoneName")
    private String storZoneName;
    private long timeStamp;
    @SerializedName("transportMeansDescription")
    private String transportMeanDescription;
    @SerializedName("zoneFromName")
    private String zoneFromName;
    @SerializedName("zoneToName")
    private String zoneToName;
    private int favoriteCounter = 0;
    @SerializedName("isStorZone")
    private boolean isStorZoneArea = false;
    /**
     * Gson can leave this null when the JSON value matches no enum constant, and Builder.build
     * passes null when transportMean was never called. getTransportMean therefore substitutes
     * UNKNOWN.
     */
    @SerializedName("transportMeans")
    private TransMeansEnum mTransportMeansid = TransMeansEnum.UNKNOWN;
    /**
     * A value of -1 here, and in the three ids below, means nothing is selected on that side.
     */
    @SerializedName("zoneFromId")
    private int zoneFromId = -1;
    @SerializedName("zoneToId")
    private int zoneToId = -1;
    @SerializedName("stopFromId")
    private int stopFromId = -1;
    @SerializedName("stopToId")
    private int stopToId = -1;
    @SerializedName("zoneDistance")
    private int zoneDistance = 0;

    /**
     * Fresh objects start with "" names rather than null. Gson keeps these values unless the JSON
     * provides the keys.
     */
    public ZoneDataObject() {
        setZoneFromName("");
        setZoneToName("");
        setStorZoneName("");
    }

    public int getZoneFromId() {
        return zoneFromId;
    }

    public void setZoneFromId(int zoneFromId) {
        this.zoneFromId = zoneFromId;
    }

    public int getZoneToId() {
        return zoneToId;
    }

    public void setZoneToId(int zoneToId) {
        this.zoneToId = zoneToId;
    }

    public String getZoneFromName() {
        return zoneFromName;
    }

    public void setZoneFromName(String zoneFromName) {
        this.zoneFromName = zoneFromName;
    }

    public String getZoneToName() {
        return zoneToName;
    }

    public void setZoneToName(String zoneToName) {
        this.zoneToName = zoneToName;
    }

    public int getZoneDistance() {
        return zoneDistance;
    }

    public void setZoneDistance(int zoneDistance) {
        this.zoneDistance = zoneDistance;
    }

    public int getFavoriteCounter() {
        return favoriteCounter;
    }

    public void setFavoriteCounter(int favoriteCounter) {
        this.favoriteCounter = favoriteCounter;
    }

    public int getStopFromId() {
        return stopFromId;
    }

    public void setStopFromId(int stopFromId) {
        this.stopFromId = stopFromId;
    }

    public int getStopToId() {
        return stopToId;
    }

    public void setStopToId(int stopToId) {
        this.stopToId = stopToId;
    }

    /**
     * Neither timeStamp nor transportMeanDescription is carried over, so the copy has timestamp 0
     * and its description getter returns "".
     */
    public ZoneDataObject copy() {

        ZoneDataObject zoneDataObject = new ZoneDataObject();

        zoneDataObject.setStopFromId(getStopFromId());
        zoneDataObject.setStopToId(getStopToId());
        zoneDataObject.setZoneDistance(getZoneDistance());
        zoneDataObject.setFavoriteCounter(getFavoriteCounter());
        zoneDataObject.setZoneFromId(getZoneFromId());
        zoneDataObject.setZoneToId(getZoneToId());
        zoneDataObject.setZoneFromName(getZoneFromName());
        zoneDataObject.setZoneToName(getZoneToName());
        zoneDataObject.setStorZoneArea(isStorZoneArea());
        zoneDataObject.setStorZoneName(getStorZoneName());
        // Copying goes through getTransportMean, so a null transport means in the source becomes
        // UNKNOWN in the copy.
        zoneDataObject.setTransportMeansId(getTransportMean());
        zoneDataObject.setStopFromId(getStopFromId());
        zoneDataObject.setStopToId(getStopToId());
        return zoneDataObject;
    }


    public boolean isStorZoneArea() {
        return isStorZoneArea;
    }

    public void setStorZoneArea(boolean storZoneArea) {
        isStorZoneArea = storZoneArea;
    }

    public String getStorZoneName() {
        return storZoneName;
    }

    public void setStorZoneName(String storZoneName) {
        this.storZoneName = storZoneName;
    }

    /**
     * Reads the field directly, so a null transport means yields false and not an exception.
     */
    public boolean isBoatTransport() {
        return (mTransportMeansid == TransMeansEnum.FERRY || mTransportMeansid == TransMeansEnum.FAST_BOAT);
    }

    /**
     * Clearing either end also drops the stor-zone flag. After that, isZoneSelected depends only
     * on the ids.
     */
    public void clearFrom() {
        setZoneFromName("");
        setStopFromId(-1);
        setZoneFromId(-1);
        setStorZoneArea(false);
    }

    public void clearTo() {
        setZoneToName("");
        setStopToId(-1);
        setZoneToId(-1);
        setStorZoneArea(false);
    }

    /**
     * Example: zones "A" 3 to "B" 7 with no stops give "A(3/-1) -> B(7/-1) 2 zones [Storsone?
     * false: ] Travel by UNKNOWN", here with distance 2, an empty stor-zone name and UNKNOWN as
     * the mode.
     */
    public String toString() {
        return getZoneFromName() + "(" + getZoneFromId() + "/" + getStopFromId() + ") -> " + getZoneToName() + "(" + getZoneToId() + "/" + getStopToId() + ") "
                + getZoneDistance() + " zones [Storsone? " + isStorZoneArea() + ": " + getStorZoneName() + "] Travel by " + getTransportMean().toString();
    }

    public TransMeansEnum getTransportMean() {
        return mTransportMeansid != null ? mTransportMeansid : TransMeansEnum.UNKNOWN;
    }

    public void setTransportMeansId(TransMeansEnum transportMeansid) {
        this.mTransportMeansid = transportMeansid;
    }

    /**
     * Swaps zone ids, names and stop ids, so a trip from zone 3 to 7 becomes 7 to 3. Distance,
     * stor-zone state and transport means stay unchanged.
     */
    public void switchDirection() {
        int fromId = getZoneFromId();
        setZoneFromId(getZoneToId());
        setZoneToId(fromId);
        String fromName = getZoneFromName();
        setZoneFromName(getZoneToName());
        setZoneToName(fromName);
        // This reuses the fromId temporary for the stop swap, after the zone ids have already been
        // exchanged.
        fromId = getStopFromId();
        setStopFromId(getStopToId());
        setStopToId(fromId);
    }

    /**
     * True if both zone ids are set, or both stop ids are set, or the stor-zone flag is on. For
     * example, zoneFrom 2, zoneTo -1, stopFrom 5, stopTo 9 passes through the stop pair.
     */
    public boolean isZoneSelected() {
        return (((getZoneFromId() != -1) && (getZoneToId() != -1)) || ((getStopToId() != -1) && (getStopFromId() != -1))) || isStorZoneArea();
    }

    /**
     * A null description, for example one absent from the JSON, is returned as "".
     */
    public String getTransportMeanDescription() {
        return transportMeanDescription == null ? "" : transportMeanDescription;
    }

    public void setTransportMeanDescription(String transportMeanDescription) {
        this.transportMeanDescription = transportMeanDescription;

    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Equality ignores names, distance, transport means and the stor-zone fields. Two trips with
     * the same four ids are equal even if their transport means differ.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ZoneDataObject)
            return ((this.zoneFromId == ((ZoneDataObject) obj).zoneFromId) &&
                    (this.zoneToId == ((ZoneDataObject) obj).zoneToId) &&
                    (this.stopFromId == ((ZoneDataObject) obj).stopFromId) &&
                    (this.stopToId == ((ZoneDataObject) obj).stopToId));
        else
            return false;
    }

    /**
     * Combines the same four ids that equals compares, so equal objects hash alike. With all ids
     * -1: ((-31-1)*31-1)*31-1 = -30784.
     */
    public int hashCode() {
        return ((zoneFromId * 31 + zoneToId) * 31 + stopFromId) * 31 + stopToId;
    }

    /**
     * Builder defaults match an unset ZoneDataObject: ids -1, names "", distance 0. The transport
     * means default is null, which reads as UNKNOWN.
     */
    public static class Builder {
        private TransMeansEnum transMeansEnum;
        private int zoneFromId = -1;
        private int zoneToId = -1;
        private String zoneFromName = "";
        private String zoneToName = "";
        private int stopFromId = -1;
        private int stopToId = -1;
        private boolean isStorZone = false;
        private String storZoneAreaName = "";
        private String transMeanDescription = "";
        private int zoneDistance = 0;

        public Builder zoneFromId(int zoneFromId) {
            this.zoneFromId = zoneFromId;
            return this;
        }

        public Builder zoneToId(int zoneToId) {
            this.zoneToId = zoneToId;
            return this;
        }

        public Builder zoneFromName(String zoneFromName) {
            this.zoneFromName = zoneFromName;
            return this;
        }

        public Builder zoneToName(String zoneToName) {
            this.zoneToName = zoneToName;
            return this;
        }

        public Builder stopFromId(int stopFromId) {
            this.stopFromId = stopFromId;
            return this;
        }

        public Builder stopToId(int stopToId) {
            this.stopToId = stopToId;
            return this;
        }

        /**
         * Only sets the flag to true; leaving this call out keeps the default false.
         */
        public Builder storZone() {
            this.isStorZone = true;
            return this;
        }

        public Builder storZoneName(String name) {
            this.storZoneAreaName = name;
            return this;
        }

        public Builder transportMean(TransMeansEnum transMeansEnum) {
            this.transMeansEnum = transMeansEnum;
            return this;
        }

        public Builder transportMeanDescription(String transMeanDescription) {
            this.transMeanDescription = transMeanDescription;
            return this;
        }

        public Builder zoneDistance(int distance) {
            this.zoneDistance = distance;
            return this;
        }

        /**
         * Each field goes through the public setters. timeStamp and favoriteCounter stay 0 because
         * the Builder has no fields for them.
         */
        public ZoneDataObject build() {
            ZoneDataObject zdo = new ZoneDataObject();

            zdo.setZoneFromId(this.zoneFromId);
            zdo.setZoneToId(this.zoneToId);
            zdo.setZoneFromName(this.zoneFromName);
            zdo.setZoneToName(this.zoneToName);
            zdo.setStopFromId(this.stopFromId);
            zdo.setStopToId(this.stopToId);
            zdo.setTransportMeansId(this.transMeansEnum);
            zdo.setTransportMeanDescription(this.transMeanDescription);
            zdo.setStorZoneArea(this.isStorZone);
            zdo.setStorZoneName(this.storZoneAreaName);
            zdo.setZoneDistance(this.zoneDistance);

            return zdo;
        }
    }

}
