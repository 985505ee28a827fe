/*
 * Holds a numeric transport means id, from and to zone ids and a distance between the zones. The
 * no-argument constructor sets every value to -1 as "not set". Unlike ZoneDataObject, the
 * transport means here is a plain int and not TransMeansEnum.
 */
package no.syrorix.mobillett.model;

public class ZoneRelation {

    private int distance;
    private int fromzoneid, tozoneid;
    private int transportmeansid;

    /**
     * Here the distance also starts at -1, whereas ZoneDataObject defaults its distance to 0.
     */
    public ZoneRelation() {
        this.distance = -1;
        this.fromzoneid = -1;
        this.tozoneid = -1;
        this.transportmeansid = -1;
    }

    /**
     * The transport means id comes first, then from, to and distance, which is not the order the
     * fields are declared in. Callers must pass arguments in this order.
     */
    public ZoneRelation(int transportmeansid, int fromzoneid, int tozoneid, int distance) {
        this.transportmeansid = transportmeansid;
        this.fromzoneid = fromzoneid;
        this.tozoneid = tozoneid;
        this.distance = distance;
    }

    public int getDistance() {
        return this.distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getFromZoneId() {
        return this.fromzoneid;
    }

    public void setFromZoneId(int fromzoneid) {
        this.fromzoneid = fromzoneid;
    }

    public int getToZoneId() {
        return this.tozoneid;
    }

    public void setToZoneId(int tozoneid) {
        this.tozoneid = tozoneid;
    }

    public int getTransportmeansId() {
        return this.transportmeansid;
    }

    public void setTransportmeansId(int transportmeansid) {
        this.transportmeansid = transportmeansid;
    }

}
