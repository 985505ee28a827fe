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
        User u = basic != null ? userFor(basic[0], basic[1]) : null;
        if (u == null) {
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
                return Reply.json(200, reservationsJson(u));
            case "POST reservations":
                return reserve(u, request);
            case "GET reservations {id}":
            case "POST reservations {id} confirm":
            case "POST reservations {id} checkout":
            case "POST reservations {id} cancel":
                return reservation(u, id, action);
            case "GET vehicles":
                return Reply.json(200, vehiclesJson(u));
            case "POST vehicles":
                return saveVehicle(u, null, request);
            case "GET vehicles {id}":
            case "PUT vehicles {id}":
            case "DELETE vehicles {id}":
                return vehicle(u, method, id, request);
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
        for (User u : store.users) {
            if (u.number.equals(digits) && TicketApi.passwordMatches(u, password)) {
                return u;
            }
        }
        return null;
    }

    private void expireReservations() {
        long now = store.now();
        for (Reservation r : store.reservations) {
            if ("Reserved".equals(r.status) && now >= r.reservationTime + RESERVATION_MILLIS) {
                r.status = "Expired";
                r.endedAt = r.reservationTime + RESERVATION_MILLIS;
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

    private static String string(JsonObject o, String key) {
        JsonElement e = o != null ? o.get(key) : null;
        return e != null && !e.isJsonNull() ? e.getAsString().trim() : null;
    }

    private static JsonObject link(String rel, String href) {
        JsonObject o = new JsonObject();
        o.addProperty("rel", rel);
        o.addProperty("href", href);
        return o;
    }

    private static String time(Long millis) {
        return millis == null ? null : Instant.ofEpochMilli(millis).atZone(TicketApi.OSLO).format(TIME);
    }

    // ---- parking lot ----

    private int availablePlaces() {
        int taken = 0;
        for (Reservation r : store.reservations) {
            if (r.isActive() && LOT_ID.equals(r.parkingLotId)) {
                taken++;
            }
        }
        return CAPACITY - taken;
    }

    private JsonObject parkingLotJson() {
        JsonObject o = new JsonObject();
        o.addProperty("parkingLotId", LOT_ID);
        o.addProperty("name", LOT_NAME);
        o.addProperty("capacity", CAPACITY);
        o.addProperty("availablePlaces", availablePlaces());
        JsonArray links = new JsonArray();
        links.add(link("self", root + "/parkinglots/" + LOT_ID));
        o.add("links", links);
        return o;
    }

    // ---- vehicles ----

    private JsonObject vehicleJson(Vehicle v) {
        JsonObject o = new JsonObject();
        o.addProperty("vehicleId", String.valueOf(v.id));
        o.addProperty("licenseCountry", v.licenseCountry);
        o.addProperty("licenseNumber", v.licenseNumber);
        JsonArray links = new JsonArray();
        links.add(link("self", root + "/vehicles/" + v.id));
        o.add("links", links);
        return o;
    }

    JsonArray vehiclesJson(User u) {
        JsonArray list = new JsonArray();
        for (Vehicle v : store.vehicles) {
            if (v.userId == u.id) {
                list.add(vehicleJson(v));
            }
        }
        return list;
    }

    /** Adds a vehicle (v null) or changes one. */
    private Reply saveVehicle(User u, Vehicle v, JsonObject request) {
        String number = string(request, "licenseNumber");
        number = number != null ? number.replace(" ", "").toUpperCase() : "";
        if (number.isEmpty()) {
            return error(400, "Skriv inn registreringsnummeret.");
        }
        String country = string(request, "licenseCountry");
        country = country == null || country.isEmpty() ? "N" : country.toUpperCase();
        if (v == null) {
            v = new Vehicle(store.nextId(), u.id, country, number);
            store.vehicles.add(v);
        } else {
            v.licenseCountry = country;
            v.licenseNumber = number;
        }
        return Reply.json(200, vehicleJson(v));
    }

    private Reply vehicle(User u, String method, String id, JsonObject request) {
        Vehicle v = store.vehicle(u, parseId(id));
        if (v == null) {
            return error(404, "Fant ikke bilen.");
        }
        if ("GET".equals(method)) {
            return Reply.json(200, vehicleJson(v));
        }
        if ("PUT".equals(method)) {
            return saveVehicle(u, v, request);
        }
        for (Reservation r : store.reservations) {
            if (r.vehicleId == v.id && r.isActive()) {
                return error(409, "Bilen har en aktiv reservasjon og kan ikke slettes.");
            }
        }
        store.vehicles.remove(v);
        return Reply.empty(204);
    }

    // ---- reservations ----

    private JsonObject reservationJson(Reservation r) {
        String self = root + "/reservations/" + r.id;
        JsonObject o = new JsonObject();
        o.addProperty("reservationId", String.valueOf(r.id));
        o.addProperty("reservationTime", time(r.reservationTime));
        o.addProperty("enterAt", time(r.enterAt));
        o.addProperty("exitAt", time(r.exitAt));
        o.addProperty("reservationStatus", r.status);
        JsonArray links = new JsonArray();
        links.add(link("self", self));
        links.add(link("confirm", self + "/confirm"));
        links.add(link("checkout", self + "/checkout"));
        links.add(link("cancel", self + "/cancel"));
        links.add(link("vehicle", root + "/vehicles/" + r.vehicleId));
        links.add(link("parkinglot", root + "/parkinglots/" + r.parkingLotId));
        o.add("links", links);
        return o;
    }

    /** The user's current reservations and those ended in the last day, newest first; not cancelled ones. */
    private JsonArray reservationsJson(User u) {
        long now = store.now();
        List<Reservation> list = new ArrayList<>();
        for (Reservation r : store.reservations) {
            if (r.userId == u.id && !"Cancelled".equals(r.status)
                    && (r.isActive() || r.endedAt > now - SHOW_ENDED_MILLIS)) {
                list.add(r);
            }
        }
        Collections.sort(list, new Comparator<Reservation>() {
            @Override
            public int compare(Reservation a, Reservation b) {
                return Long.compare(b.reservationTime, a.reservationTime);
            }
        });
        JsonArray array = new JsonArray();
        for (Reservation r : list) {
            array.add(reservationJson(r));
        }
        return array;
    }

    private Reply reserve(User u, JsonObject request) {
        if (!LOT_ID.equals(string(request, "parkingLotId"))) {
            return error(404, "Fant ikke parkeringsplassen.");
        }
        Vehicle v = store.vehicle(u, parseId(string(request, "vehicleId")));
        if (v == null) {
            return error(400, "Velg en av dine biler.");
        }
        for (Reservation r : store.reservations) {
            if (r.vehicleId == v.id && r.isActive()) {
                return error(409, "Bilen " + v.licenseNumber + " har allerede en aktiv reservasjon.");
            }
        }
        if (availablePlaces() <= 0) {
            return error(409, "Det er ingen ledige plasser på " + LOT_NAME + ".");
        }
        Reservation r = new Reservation(store.nextId(), u.id, v.id, LOT_ID, store.now());
        store.reservations.add(r);
        return Reply.json(200, reservationJson(r));
    }

    /** Reads a reservation (action null) or checks in, checks out or cancels it. */
    private Reply reservation(User u, String id, String action) {
        Reservation r = store.reservation(u, parseId(id));
        if (r == null) {
            return error(404, "Fant ikke reservasjonen.");
        }
        long now = store.now();
        if ("confirm".equals(action)) {
            if (!"Reserved".equals(r.status)) {
                return error(409, "Reservasjonen kan ikke sjekkes inn nå.");
            }
            r.status = "CheckedIn";
            r.enterAt = now;
        } else if ("checkout".equals(action)) {
            if (!"CheckedIn".equals(r.status)) {
                return error(409, "Du kan bare sjekke ut etter at du har sjekket inn.");
            }
            r.status = "CheckedOut";
            r.exitAt = now;
            r.endedAt = now;
        } else if ("cancel".equals(action)) {
            if (!"Reserved".equals(r.status)) {
                return error(409, "Bare en reservasjon du ikke har sjekket inn på, kan avbestilles.");
            }
            r.status = "Cancelled";
            r.endedAt = now;
        }
        return Reply.json(200, reservationJson(r));
    }
}
