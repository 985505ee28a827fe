package no.syrorix.mobillett.api;

import java.util.ArrayList;

import no.syrorix.mobillett.model.Vehicle;

/**
 * A JSON array of vehicles. REST methods declare this class instead of List<Vehicle>, because the
 * rest template in use cannot read a generic result type.
 */
public class VehicleList extends ArrayList<Vehicle> {
}
