/*
 * Serializable request body pairing a parking lot id with a vehicle id under fixed JSON keys, with
 * no getters.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReservationRequest implements Serializable {
    @SerializedName("parkingLotId")
    private String parkingLotId;

    @SerializedName("vehicleId")
    private String vehicleId;

    public ReservationRequest(String parkingLotId, String vehicleId) {
        this.parkingLotId = parkingLotId;
        this.vehicleId = vehicleId;
    }
}
