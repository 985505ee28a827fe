/*
 * Linked REST resource for a parking reservation, with its id, times and status held as strings
 * from JSON. The time getters parse those strings with one shared date format and fall back to the
 * current time when a field is absent. Status is mapped to the State enum, and the link getters
 * look up named relations for self, check-in, check-out, cancel, vehicle and parking lot. Expiry
 * is the reservation time plus a fixed two hours.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.resource.Link;
import no.syrorix.android.restserviceutils.resource.Resource;

/**
 * A linked resource representing a reservation
 */
public class Reservation extends Resource {
   /**
    * Read by getReservationExpiryTime; changing it moves every computed expiry.
    */
   public static final int RESERVATION_TIME_IN_HOURS = 2;

   public enum State {
      UNKNOWN("Unknown"),
      RESERVED("Reserved"),
      CHECKED_IN("CheckedIn"),
      CHECKED_OUT("CheckedOut"),
      EXPIRED("Expired");

      private final String stateName;
      State(String stateName) {
         this.stateName = stateName;
      }

      /**
       * Matches the server spelling exactly and case-sensitively; a null or unrecognized name
       * gives UNKNOWN.
       */
      public static State fromString(String stateName) {
         for(State s : State.values()) {
            if(s.stateName.equals(stateName)) return s;
         }
         return UNKNOWN;
      }
   }


   @SerializedName("reservationId")
   private String reservationId;

   @SerializedName("reservationTime")
   private String reservationTimeString;

   @SerializedName("enterAt")
   private String enterAtTimeString;

   @SerializedName("exitAt")
   private String exitAtTimeString;

   @SerializedName("reservationStatus")
   private String reservationStatus;

   /**
    * The pattern requires milliseconds and a numeric zone offset such as +0100; strings without
    * them make the getters throw ParseException. SimpleDateFormat is not thread-safe, and all
    * three time getters share this one instance.
    */
   private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

   public static final String EXTRA_RESERVATION = "no.syrorix.mobillett.extra.RESERVATION";

   public String getId(){
      return reservationId;
   }

   public Date getReservationTime() throws ParseException {
      // An absent value yields the current moment rather than null, so callers cannot tell a
      // missing time from the present.
      return reservationTimeString != null ? dateFormat.parse(reservationTimeString) : new Date();
   }

   public Date getEnterTime() throws ParseException {
      return enterAtTimeString != null ? dateFormat.parse(enterAtTimeString) : new Date();
   }

   public Date getExitTime() throws ParseException {
      return exitAtTimeString != null ? dateFormat.parse(exitAtTimeString) : new Date();
   }

   public Link<Reservation> getSelfLink() throws NoSuchLinkException {
      return getLink(Reservation.class, "self");
   }

   /**
    * Check-in is reached through the relation named confirm.
    */
   public Link<Reservation> getCheckInLink() throws NoSuchLinkException {
      return getLink(Reservation.class, "confirm");
   }

   public Link<Reservation> getCheckOutLink() throws NoSuchLinkException {
      return getLink(Reservation.class, "checkout");
   }

   public Link<Reservation> getCancelLink() throws NoSuchLinkException {
      return getLink(Reservation.class, "cancel");
   }

   public Link<Vehicle> getVehicleLink() throws NoSuchLinkException {
      return getLink(Vehicle.class, "vehicle");
   }

   public Link<ParkingLot> getParkingLotLink() throws NoSuchLinkException {
      return getLink(ParkingLot.class, "parkinglot");
   }

   public State getState() {
      return State.fromString(reservationStatus);
   }
   public long getReservationExpiryTime() throws ParseException {
      // Adds 2 hours as 7,200,000 ms; the int product fits easily before it is widened and added
      // to the long.
      return getReservationTime().getTime() + (RESERVATION_TIME_IN_HOURS * 60 * 60 * 1000);
   }

   public void setState(State state) {
      // Stores the server spelling so that a later getState returns the same constant; UNKNOWN is
      // stored as Unknown.
      reservationStatus = state.stateName;
   }
}
