/*
 * Declares the park-and-ride REST calls as an interface. AndroidAnnotations generates the client,
 * which sends each request to the root URL plus the path in the method's annotation and converts
 * request and response bodies with Gson. Reservations and vehicles can each be listed and created,
 * and one parking lot can be fetched by its id.
 */
package no.syrorix.mobillett.api;

import no.syrorix.mobillett.model.ParkingLot;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.ReservationRequest;
import no.syrorix.mobillett.model.Vehicle;

import org.androidannotations.rest.spring.annotations.Body;
import org.androidannotations.rest.spring.annotations.Get;
import org.androidannotations.rest.spring.annotations.Path;
import org.androidannotations.rest.spring.annotations.Post;
import org.androidannotations.rest.spring.annotations.Rest;
import org.androidannotations.rest.spring.api.RestClientRootUrl;
import org.androidannotations.rest.spring.api.RestClientSupport;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * The park-and-ride backend, JSON both ways. The root URL is set by ParkAndRideAPI. Calls that
 * follow a resource's links go through the rest template directly.
 */
@Rest(converters = {GsonHttpMessageConverter.class})
public interface ParkAndRideService extends RestClientRootUrl, RestClientSupport {

    // Answers with the whole JSON array, read into a ReservationList.
    @Get("/reservations")
    ReservationList getReservations();

    @Post("/reservations")
    Reservation postReservationRequest(@Body ReservationRequest request);

    @Get("/vehicles")
    VehicleList getVehicles();

    @Post("/vehicles")
    Vehicle postVehicle(@Body Vehicle vehicle);

    // The id argument fills the {id} segment of the path.
    @Get("/parkinglots/{id}")
    ParkingLot getParkingLot(@Path String id);
}
