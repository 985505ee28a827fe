package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A boat route between two boat stops, from the server's route lists. A route runs both ways.
 */
public class StopRelation implements Serializable {

    @SerializedName("from_stop_id")
    private int fromStopId;

    @SerializedName("to_stop_id")
    private int toStopId;

    public int getFromStopId() {
        return fromStopId;
    }

    public int getToStopId() {
        return toStopId;
    }
}
