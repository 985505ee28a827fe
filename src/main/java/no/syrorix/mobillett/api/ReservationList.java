package no.syrorix.mobillett.api;

import java.util.ArrayList;

import no.syrorix.mobillett.model.Reservation;

/**
 * A JSON array of reservations. REST methods declare this class instead of List<Reservation>,
 * because the rest template in use cannot read a generic result type.
 */
public class ReservationList extends ArrayList<Reservation> {
}
