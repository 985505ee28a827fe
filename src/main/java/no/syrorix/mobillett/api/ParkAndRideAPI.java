package no.syrorix.mobillett.api;

import android.content.Context;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import no.syrorix.android.restserviceutils.RestServiceAPI;
import no.syrorix.android.restserviceutils.call.RestCall;
import no.syrorix.android.restserviceutils.exceptions.NoSuchLinkException;
import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.ParkingLot;
import no.syrorix.mobillett.model.Reservation;
import no.syrorix.mobillett.model.ReservationRequest;
import no.syrorix.mobillett.model.Vehicle;
import no.syrorix.mobillett.utility.Preferences;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.rest.spring.annotations.RestService;
import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Facade over ParkAndRideService. Every request carries HTTP Basic authentication with the stored
 * number and password (added by the default interceptor). Each public method runs through call(),
 * so failures reach the caller as RestServiceException.
 */
@EBean
public class ParkAndRideAPI extends RestServiceAPI {

    @RootContext
    protected Context context;
    @RestService
    protected ParkAndRideService service;
    protected Preferences prefs;

    @AfterInject
    protected void init() {
        prefs = new Preferences(context.getApplicationContext());
        // The base URL comes from the park_and_ride_url string resource.
        service.setRootUrl(context.getString(R.string.park_and_ride_url));
        setDefaultErrorHandler();
        setDefaultInterceptor();
    }

    @Override
    public RestTemplate getRestTemplate() {
        // The generated service's template, so links followed with it get the same interceptor
        // and error handler as the service calls.
        return service.getRestTemplate();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public HttpAuthentication getAuthentication() {
        return prefs != null ? new HttpBasicAuthentication(prefs.getNumber(), prefs.getPassword()) : new HttpBasicAuthentication("", "");
    }

    /**
     * The user's reservations, never null. The vehicle and parking lot of each are fetched too, so
     * their names can be shown from the links.
     */
    public List<Reservation> getReservations() throws RestServiceException {
        return call(new RestCall<List<Reservation>>() {
            @Override
            public List<Reservation> run() throws Exception {
                List<Reservation> reservations = service.getReservations();
                if (reservations == null) {
                    return new ArrayList<>();
                }
                for (Reservation reservation : reservations) {
                    try {
                        reservation.getVehicleLink().httpGet(getRestTemplate());
                        reservation.getParkingLotLink().httpGet(getRestTemplate());
                    } catch (NoSuchLinkException e) {
                        // Without the link the name is shown as "?".
                    }
                }
                return reservations;
            }
        });
    }

    public List<Vehicle> getVehicles() throws RestServiceException {
        return call(new RestCall<List<Vehicle>>() {
            @Override
            public List<Vehicle> run() throws Exception {
                List<Vehicle> vehicles = service.getVehicles();
                return vehicles != null ? vehicles : new ArrayList<Vehicle>();
            }
        });
    }

    public ParkingLot getParkingLot(final String id) throws RestServiceException {
        return call(new RestCall<ParkingLot>() {
            @Override
            public ParkingLot run() throws Exception {
                return service.getParkingLot(id);
            }
        });
    }

    public Reservation postReservationRequest(final ReservationRequest reservationRequest) throws RestServiceException {
        return call(new RestCall<Reservation>() {
            @Override
            public Reservation run() throws Exception {
                return service.postReservationRequest(reservationRequest);
            }
        });
    }

    /**
     * Adds a vehicle and returns it as stored, with its id and links.
     */
    public Vehicle postVehicle(final Vehicle vehicle) throws RestServiceException {
        return call(new RestCall<Vehicle>() {
            @Override
            public Vehicle run() throws Exception {
                return service.postVehicle(vehicle);
            }
        });
    }

    /**
     * Stores the changed vehicle at its self link and returns it as stored.
     */
    public Vehicle putVehicle(final Vehicle vehicle) throws RestServiceException {
        return call(new RestCall<Vehicle>() {
            @Override
            public Vehicle run() throws Exception {
                URI uri = URI.create(vehicle.getSelfLink().getHref());
                return getRestTemplate().exchange(uri, HttpMethod.PUT, new HttpEntity<>(vehicle), Vehicle.class).getBody();
            }
        });
    }

    /**
     * Deletes the vehicle at its self link.
     */
    public void deleteVehicle(final Vehicle vehicle) throws RestServiceException {
        call(new RestCall<Void>() {
            @Override
            public Void run() throws Exception {
                getRestTemplate().delete(URI.create(vehicle.getSelfLink().getHref()));
                return null;
            }
        });
    }
}
