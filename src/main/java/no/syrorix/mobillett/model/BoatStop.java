package no.syrorix.mobillett.model;

/**
 * A ferry or fast boat stop: id, name and the transport means that serves it.
 */
public class BoatStop {

    private final int stopId;
    private final String name;
    private final TransMeansEnum transMeans;

    public BoatStop(int stopId, String name, TransMeansEnum transMeans) {
        this.stopId = stopId;
        this.name = name;
        this.transMeans = transMeans;
    }

    public int getStopId() {
        return stopId;
    }

    public String getName() {
        return name;
    }

    public TransMeansEnum getTransMeansId() {
        return transMeans;
    }

    @Override
    public String toString() {
        return name;
    }
}
