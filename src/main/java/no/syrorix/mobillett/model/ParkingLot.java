package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import no.syrorix.android.restserviceutils.resource.Resource;

/**
 * A park-and-ride parking lot resource, with its capacity and the places free right now.
 */
public class ParkingLot extends Resource {

    @SerializedName("parkingLotId")
    private String parkingLotId;

    @SerializedName("name")
    private String name;

    @SerializedName("capacity")
    private int capacity;

    @SerializedName("availablePlaces")
    private int availablePlaces;

    public String getName() {
        return name;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getAvailablePlaces() {
        return availablePlaces;
    }
}
