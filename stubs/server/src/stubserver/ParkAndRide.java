/*
 * Stand-in for the app's backend: a replacement server written for this project. It has no
 * relation to the real backend; it only answers the calls the app makes.
 */
package stubserver;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.BackendServer.Reply;
import stubserver.Store.Reservation;
import stubserver.Store.User;
import stubserver.Store.Vehicle;

/**
 * The park-and-ride backend under /parkandride: the user's vehicles, parking lot "1" and
 * reservations of a place there. JSON both ways; resources carry absolute links by relation.
 * Requests authenticate with HTTP Basic (national number : password); errors are non-2xx answers
 * with an "error" text.
 */
public class ParkAndRide {

    static final String LOT_ID = "1";
    static final String LOT_NAME = "Storvik innfartsparkering";
    static final int CAPACITY = 120;
    /** A reservation not checked in within this time has expired. */
    static final long RESERVATION_MILLIS = 2 * 3600 * 1000L;
    /** Ended reservations stay in the list this long. */
    static final long SHOW_ENDED_MILLIS = 24 * 3600 * 1000L;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private final Store store;
    private final String root;

    public ParkAndRide(Store store, String root) {
        this.store = store;
        this.root = root;
    }

    /** One request; path is the part after /parkandride, e.g. "/reservations/17/confirm". */
    public Reply handle(String method, String path, String body, String[] basic) {
        User user = basic != null ? userFor(basic[0], basic[1]) : null;
        if (user == null) {
            return error(401, "Feil mobilnummer eller passord. Logg inn på nytt.");
        }
        expireReservations();
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        String resource = parts[0];
        String id = parts.length > 1 ? parts[1] : null;
        String action = parts.length > 2 ? parts[2] : null;
        if (parts.length > 3) {
            return error(404, "Fant ikke siden.");
        }
        JsonObject request = null;
        if (body != null && !body.trim().isEmpty()) {
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                return error(400, "Ugyldig forespørsel.");
            }
        }
        switch (method + " " + resource + (id != null ? " {id}" : "") + (action != null ? " " + action : "")) {
            case "GET reservations":
                return Reply.json(200, reservationsJson(user));
            case "POST reservations":
                return reserve(user, request);
            case "GET reservations {id}":
            case "POST reservations {id} confirm":
            case "POST reservations {id} checkout":
            case "POST reservations {id} cancel":
                return reservation(user, id, action);
            case "GET vehicles":
                return Reply.json(200, vehiclesJson(user));
            case "POST vehicles":
                return saveVehicle(user, null, request);
            case "GET vehicles {id}":
            case "PUT vehicles {id}":
            case "DELETE vehicles {id}":
                return vehicle(user, method, id, request);
            case "GET parkinglots {id}":
                return LOT_ID.equals(id) ? Reply.json(200, parkingLotJson()) : error(404, "Fant ikke parkeringsplassen.");
            default:
                return error(404, "Fant ikke siden.");
        }
    }

    static Reply error(int status, String text) {
        return Reply.json(status, TicketApi.error(text).json);
    }

    private User userFor(String number, String password) {
        String digits = TicketApi.digits(number);
        for (User user : store.users) {
            if (user.number.equals(digits) && TicketApi.passwordMatches(user, password)) {
                return user;
            }
        }
        return null;
    }

    private void expireReservations() {
        long now = store.now();
        for (Reservation reservation : store.reservations) {
            if ("Reserved".equals(reservation.status) && now >= reservation.reservationTime + RESERVATION_MILLIS) {
                reservation.status = "Expired";
                reservation.endedAt = reservation.reservationTime + RESERVATION_MILLIS;
            }
        }
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json != null ? json.get(key) : null;
        return value != null && !value.isJsonNull() ? value.getAsString().trim() : null;
    }

    private static JsonObject link(String rel, String href) {
        JsonObject json = new JsonObject();
        json.addProperty("rel", rel);
        json.addProperty("href", href);
        return json;
    }

    private static String time(Long millis) {
        return millis == null ? null : Instant.ofEpochMilli(millis).atZone(TicketApi.OSLO).format(TIME);
    }

    // ---- parking lot ----

    private int availablePlaces() {
        int taken = 0;
        for (Reservation reservation : store.reservations) {
            if (reservation.isActive() && LOT_ID.equals(reservation.parkingLotId)) {
                taken++;
            }
        }
        return CAPACITY - taken;
    }

    private JsonObject parkingLotJson() {
        JsonObject json = new JsonObject();
        json.addProperty("parkingLotId", LOT_ID);
        json.addProperty("name", LOT_NAME);
        json.addProperty("capacity", CAPACITY);
        json.addProperty("availablePlaces", availablePlaces());
        JsonArray links = new JsonArray();
        links.add(link("self", root + "/parkinglots/" + LOT_ID));
        json.add("links", links);
        return json;
    }

    // ---- vehicles ----

    private JsonObject vehicleJson(Vehicle vehicle) {
        JsonObject json = new JsonObject();
        json.addProperty("vehicleId", String.valueOf(vehicle.id));
        json.addProperty("licenseCountry", vehicle.licenseCountry);
        json.addProperty("licenseNumber", vehicle.licenseNumber);
        JsonArray links = new JsonArray();
        links.add(link("self", root + "/vehicles/" + vehicle.id));
        json.add("links", links);
        return json;
    }

    JsonArray vehiclesJson(User user) {
        JsonArray list = new JsonArray();
        for (Vehicle vehicle : store.vehicles) {
            if (vehicle.userId == user.id) {
                list.add(vehicleJson(vehicle));
            }
        }
        return list;
    }

    /** Adds a vehicle (vehicle null) or changes one. */
    private Reply saveVehicle(User user, Vehicle vehicle, JsonObject request) {
        String number = string(request, "licenseNumber");
        number = number != null ? number.replace(" ", "").toUpperCase() : "";
        if (number.isEmpty()) {
            return error(400, "Skriv inn registreringsnummeret.");
        }
        String country = string(request, "licenseCountry");
        country = country == null || country.isEmpty() ? "N" : country.toUpperCase();
        if (vehicle == null) {
            vehicle = new Vehicle(store.nextId(), user.id, country, number);
            store.vehicles.add(vehicle);
        } else {
            vehicle.licenseCountry = country;
            vehicle.licenseNumber = number;
        }
        return Reply.json(200, vehicleJson(vehicle));
    }

    private Reply vehicle(User user, String method, String id, JsonObject request) {
        Vehicle vehicle = store.vehicle(user, parseId(id));
        if (vehicle == null) {
            return error(404, "Fant ikke bilen.");
        }
        if ("GET".equals(method)) {
            return Reply.json(200, vehicleJson(vehicle));
        }
        if ("PUT".equals(method)) {
            return saveVehicle(user, vehicle, request);
        }
        for (Reservation reservation : store.reservations) {
            if (reservation.vehicleId == vehicle.id && reservation.isActive()) {
                return error(409, "Bilen har en aktiv reservasjon og kan ikke slettes.");
            }
        }
        store.vehicles.remove(vehicle);
        return Reply.empty(204);
    }

    // ---- reservations ----

    private JsonObject reservationJson(Reservation reservation) {
        String self = root + "/reservations/" + reservation.id;
        JsonObject json = new JsonObject();
        json.addProperty("reservationId", String.valueOf(reservation.id));
        json.addProperty("reservationTime", time(reservation.reservationTime));
        json.addProperty("enterAt", time(reservation.enterAt));
        json.addProperty("exitAt", time(reservation.exitAt));
        json.addProperty("reservationStatus", reservation.status);
        JsonArray links = new JsonArray();
        links.add(link("self", self));
        links.add(link("confirm", self + "/confirm"));
        links.add(link("checkout", self + "/checkout"));
        links.add(link("cancel", self + "/cancel"));
        links.add(link("vehicle", root + "/vehicles/" + reservation.vehicleId));
        links.add(link("parkinglot", root + "/parkinglots/" + reservation.parkingLotId));
        json.add("links", links);
        return json;
    }

    /** The user's current reservations and those ended in the last day, newest first; not cancelled ones. */
    private JsonArray reservationsJson(User user) {
        long now = store.now();
        List<Reservation> list = new ArrayList<>();
        for (Reservation reservation : store.reservations) {
            if (reservation.userId == user.id && !"Cancelled".equals(reservation.status)
                    && (reservation.isActive() || reservation.endedAt > now - SHOW_ENDED_MILLIS)) {
                list.add(reservation);
            }
        }
        Collections.sort(list, new Comparator<Reservation>() {
            @Override
            public int compare(Reservation a, Reservation b) {
                return Long.compare(b.reservationTime, a.reservationTime);
            }
        });
        JsonArray array = new JsonArray();
        for (Reservation reservation : list) {
            array.add(reservationJson(reservation));
        }
        return array;
    }

    private Reply reserve(User user, JsonObject request) {
        if (!LOT_ID.equals(string(request, "parkingLotId"))) {
            return error(404, "Fant ikke parkeringsplassen.");
        }
        Vehicle vehicle = store.vehicle(user, parseId(string(request, "vehicleId")));
        if (vehicle == null) {
            return error(400, "Velg en av dine biler.");
        }
        for (Reservation reservation : store.reservations) {
            if (reservation.vehicleId == vehicle.id && reservation.isActive()) {
                return error(409, "Bilen " + vehicle.licenseNumber + " har allerede en aktiv reservasjon.");
            }
        }
        if (availablePlaces() <= 0) {
            return error(409, "Det er ingen ledige plasser på " + LOT_NAME + ".");
        }
        Reservation reservation = new Reservation(store.nextId(), user.id, vehicle.id, LOT_ID, store.now());
        store.reservations.add(reservation);
        return Reply.json(200, reservationJson(reservation));
    }

    /** Reads a reservation (action null) or checks in, checks out or cancels it. */
    private Reply reservation(User user, String id, String action) {
        Reservation reservation = store.reservation(user, parseId(id));
        if (reservation == null) {
            return error(404, "Fant ikke reservasjonen.");
        }
        long now = store.now();
        if ("confirm".equals(action)) {
            if (!"Reserved".equals(reservation.status)) {
                return error(409, "Reservasjonen kan ikke sjekkes inn nå.");
            }
            reservation.status = "CheckedIn";
            reservation.enterAt = now;
        } else if ("checkout".equals(action)) {
            if (!"CheckedIn".equals(reservation.status)) {
                return error(409, "Du kan bare sjekke ut etter at du har sjekket inn.");
            }
            reservation.status = "CheckedOut";
            reservation.exitAt = now;
            reservation.endedAt = now;
        } else if ("cancel".equals(action)) {
            if (!"Reserved".equals(reservation.status)) {
                return error(409, "Bare en reservasjon du ikke har sjekket inn på, kan avbestilles.");
            }
            reservation.status = "Cancelled";
            reservation.endedAt = now;
        }
        return Reply.json(200, reservationJson(reservation));
    }
}
