/*
 * Stand-in for the app's backend: a replacement server written for this project. It has no
 * relation to the real backend; it only answers the calls the app makes.
 */
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import stubserver.Catalog.Refusal;
import stubserver.Catalog.TicketType;
import stubserver.Catalog.Trip;
import stubserver.Store.Card;
import stubserver.Store.Invitation;
import stubserver.Store.Line;
import stubserver.Store.Message;
import stubserver.Store.Ticket;
import stubserver.Store.User;

/**
 * The ticket backend: one method per POST /api/&lt;name&gt;. Every answer is a JSON object whose
 * "error" is null on success and otherwise a text the app shows as it is.
 */
public class TicketApi {

    static final ZoneId OSLO = ZoneId.of("Europe/Oslo");
    static final String WRONG_LOGIN = "Feil mobilnummer eller passord. Logg inn på nytt.";
    /** An SMS purchase is paid after this long, or on the second poll for it. */
    static final long PENDING_MILLIS = 5000;
    /** Ended tickets stay in the list this long. */
    static final long SHOW_ENDED_MILLIS = 24 * 3600 * 1000L;
    /** Sub-user invitations not answered in this time have timed out. */
    static final long INVITATION_MILLIS = 7 * 24 * 3600 * 1000L;

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final Store store;
    private final Catalog catalog;
    private final ParkAndRide parkAndRide;
    private final String baseUrl;
    private final Map<LocalDate, String> securityGifs = new HashMap<>();

    public TicketApi(Store store, Catalog catalog, ParkAndRide parkAndRide, String baseUrl) {
        this.store = store;
        this.catalog = catalog;
        this.parkAndRide = parkAndRide;
        this.baseUrl = baseUrl;
    }

    /**
     * Answers one call; null for an unknown method. basic is the HTTP Basic user and password, or
     * null; the form fields are used when they are there.
     */
    public JsonElement handle(String method, Map<String, String> f, String[] basic) {
        Answer answer = answer(method, f, basic);
        return answer != null ? answer.json : null;
    }

    private Answer answer(String method, Map<String, String> f, String[] basic) {
        try {
            switch (method) {
                case "getSetup":
                    return setup(f, basic);
                case "getCountryCodes":
                    return ok().with("countrycodes", catalog.countryCodes());
                case "getAuthentication":
                    return authentication(f);
                case "authenticateMobile":
                    return authenticateMobile(f);
                case "unregisterToken":
                    return unregisterToken(f);
                default:
                    break;
            }
            User u = login(f, basic);
            switch (method) {
                case "getTerms":
                    return ok().with("terms", catalog.terms());
                case "getTicketType":
                    return ticketTypes(f);
                case "checkSinglePrices":
                    return checkPrices(f, false);
                case "checkPeriodPrices":
                    return checkPrices(f, true);
                case "getBoatRoutes":
                    return ok().with("routes", catalog.boatRoutes(false));
                case "getBoatRoutesPeriod":
                    return ok().with("routes", catalog.boatRoutes(true));
                case "registerToken":
                    return registerToken(u, f);
                default:
                    break;
            }
            if (u == null) {
                throw new Refusal("Du må logge inn først.");
            }
            switch (method) {
                case "getAcceptTerms":
                    u.acceptedTerms = true;
                    return ok().with("user", userJson(u));
                case "setNewPassword":
                    return setNewPassword(u, f);
                case "storeUserData":
                    return storeUserData(u, f);
                case "fetchFunds":
                    return ok().with("authed", true).with("user", userJson(u));
                case "getTicket":
                    return ok().with("tickets", tickets(u, f.get("device_id")));
                case "getCheckPendingTickets":
                    return checkPendingTickets(u, f);
                case "buyTicket":
                    return buyTicket(u, f);
                case "reBuyTicket":
                    return reBuyTicket(u, f);
                case "activateTicket":
                    return activateTicket(u, f);
                case "moveTicket":
                    return moveTicket(u, f);
                case "sendTicketToUser":
                    return sendTicketToUser(u, f);
                case "sendEmail":
                    return sendEmail(u, f);
                case "fetchCreditCards":
                    return cardsAnswer(u);
                case "storeCreditCard":
                    return storeCreditCard(u, f);
                case "removeCreditCard":
                    return removeCreditCard(u, f);
                case "refillAccount":
                    return refillAccount(u, f);
                case "fetchSubUsers":
                    return ok().with("subusers", subUsersJson(u));
                case "addSubUser":
                    return addSubUser(u, f);
                case "deleteSubUser":
                    return deleteSubUser(u, f);
                case "removeSuperUser":
                    return removeSuperUser(u);
                case "setExtendMessageRead":
                    return setExtendMessageRead(u, f);
                case "checkCompanySinglePrices":
                    return checkCompanySinglePrices(u, f);
                case "checkCompanyPeriodPrices":
                    return checkCompanyPeriodPrices(u, f);
                case "getCars":
                    return new Answer(parkAndRide.vehiclesJson(u));
                default:
                    return null;
            }
        } catch (Refusal r) {
            return error(r.getMessage());
        }
    }

    // ---- JSON helpers ----

    /** An answer; an object answer can be filled in one expression. */
    static final class Answer {
        final JsonElement json;

        Answer(JsonElement json) {
            this.json = json;
        }

        Answer with(String key, JsonElement value) {
            ((JsonObject) json).add(key, value != null ? value : JsonNull.INSTANCE);
            return this;
        }

        Answer with(String key, String value) {
            return with(key, value != null ? new JsonPrimitive(value) : null);
        }

        Answer with(String key, Number value) {
            return with(key, new JsonPrimitive(value));
        }

        Answer with(String key, boolean value) {
            return with(key, new JsonPrimitive(value));
        }
    }

    static Answer ok() {
        return new Answer(new JsonObject()).with("error", (JsonElement) null);
    }

    static Answer error(String text) {
        return new Answer(new JsonObject()).with("error", text);
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static int num(Map<String, String> f, String key, int fallback) {
        try {
            return Integer.parseInt(f.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String text(Map<String, String> f, String key) {
        String value = f.get(key);
        return value == null ? null : value.trim();
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(OSLO).toLocalDate();
    }

    static String dateTime(long millis) {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), OSLO).format(DATE_TIME);
    }

    // ---- users and login ----

    /**
     * The user the stored credentials name (form fields, else HTTP Basic with country code 47);
     * null when none were sent (logged out). Wrong credentials are refused.
     */
    User login(Map<String, String> f, String[] basic) throws Refusal {
        boolean inForm = f.containsKey("mobile_number");
        String number = digits(inForm ? f.get("mobile_number") : basic != null ? basic[0] : null);
        String password = inForm ? f.get("password") : basic != null ? basic[1] : null;
        String cc = digits(f.get("mobile_cc"));
        if (number.isEmpty()) {
            return null;
        }
        User u = store.user(cc.isEmpty() ? "47" : cc, number);
        if (u == null || !passwordMatches(u, password)) {
            throw new Refusal(WRONG_LOGIN);
        }
        return u;
    }

    /** The personal password, or the one-time code while it is pending. */
    static boolean passwordMatches(User u, String password) {
        return password != null && !password.isEmpty() && (password.equals(u.password) || password.equals(u.pin));
    }

    JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("firstname", u.firstname);
        o.addProperty("lastname", u.lastname);
        o.addProperty("email", u.email);
        o.addProperty("funds", store.fundsOf(u));
        o.addProperty("is_subuser", u.superUserId != null);
        o.addProperty("is_company_user", u.isCompanyUser());
        o.addProperty("company_user_company_id", u.companyId);
        o.addProperty("company_user_company_name", u.companyName);
        o.addProperty("accepted_terms", u.acceptedTerms);
        o.addProperty("last_refill", u.lastRefill);
        o.addProperty("used_personal_password", u.usedPersonalPassword);
        return o;
    }

    JsonElement superUserJson(User u) {
        User superUser = u.superUserId != null ? store.user(u.superUserId) : null;
        if (superUser == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", superUser.displayName());
        return o;
    }

    private Answer setup(Map<String, String> f, String[] basic) {
        User u;
        try {
            u = login(f, basic);
        } catch (Refusal r) {
            u = null;
        }
        String deviceId = f.get("device_id");
        JsonArray types = new JsonArray();
        for (TicketType t : catalog.types) {
            types.add(catalog.typeJson(t, null));
        }
        String stamp = f.get("info_page_time_stamp");
        boolean sendPages;
        try {
            sendPages = Long.parseLong(stamp.trim()) < catalog.infoPagesUpdateTime;
        } catch (RuntimeException e) {
            sendPages = true;
        }
        return ok()
                .with("authed", u != null)
                .with("user", u != null ? userJson(u) : null)
                .with("superuser", u != null ? superUserJson(u) : null)
                .with("subusers", u != null ? subUsersJson(u) : null)
                .with("config", catalog.config(u, baseUrl))
                .with("tickettypes", types)
                .with("tickets", u != null ? tickets(u, deviceId) : null)
                .with("creditcards", u != null ? cardsJson(u) : null)
                .with("infopages", sendPages ? catalog.infopages() : null)
                .with("infopagesections", sendPages ? catalog.infopageSections() : null)
                .with("msg", store.welcomeMessage)
                .with("forceUpdate", store.forceUpdateLink != null)
                .with("forceUpdateText", store.forceUpdateText)
                .with("forceUpdateLink", store.forceUpdateLink)
                .with("messages", u != null ? unreadMessages(u) : null)
                .with("time", store.now())
                .with("ticketZonesSimple", catalog.simpleZones())
                .with("geo_zone_clusters", catalog.zoneClusters())
                .with("geo_file_exceptions", catalog.geoFileExceptions());
    }

    private JsonArray unreadMessages(User u) {
        JsonArray list = new JsonArray();
        for (Message m : store.messages) {
            if (m.userId == u.id && !m.read) {
                JsonObject o = new JsonObject();
                o.addProperty("user_message_id", m.id);
                o.addProperty("title", m.title);
                o.addProperty("message", m.text);
                list.add(o);
            }
        }
        return list;
    }

    private Answer authenticateMobile(Map<String, String> f) throws Refusal {
        String cc = digits(f.get("mobile_cc"));
        String number = digits(f.get("mobile_number"));
        if (number.length() < 4 || number.length() > 15) {
            throw new Refusal("Skriv inn et gyldig mobilnummer.");
        }
        User u = store.findOrCreateUser(cc.isEmpty() ? "47" : cc, number);
        u.pin = store.randomDigits(4);
        // No SMS here: the code goes to the log (and GET /dev/pin).
        System.out.println("[server] PIN for +" + u.cc + " " + u.number + ": " + u.pin);
        return ok().with("authed", false);
    }

    private Answer authentication(Map<String, String> f) throws Refusal {
        String cc = digits(f.get("mobile_cc"));
        User u = store.user(cc.isEmpty() ? "47" : cc, digits(f.get("mobile_number")));
        String password = f.get("password");
        boolean registration = "1".equals(f.get("is_registration"));
        boolean ok = u != null && password != null && !password.isEmpty()
                && password.equals(registration ? u.pin : u.password);
        if (!ok) {
            throw new Refusal(registration ? "Feil kode. Sjekk koden i SMS-en og prøv igjen." : "Feil mobilnummer eller passord.");
        }
        return ok().with("authed", true).with("user", userJson(u)).with("superuser", superUserJson(u))
                .with("creditcards", cardsJson(u));
    }

    private Answer setNewPassword(User u, Map<String, String> f) throws Refusal {
        String pass = f.get("pass");
        if (pass == null || pass.length() < 6) {
            throw new Refusal("Passordet må ha minst 6 tegn.");
        }
        u.password = pass;
        u.pin = null;
        u.usedPersonalPassword = true;
        return ok().with("authed", true);
    }

    private Answer storeUserData(User u, Map<String, String> f) throws Refusal {
        String email = text(f, "email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal("E-postadressen er ikke gyldig.");
        }
        // A field sent without a value is left as it is; an empty one is cleared.
        if (f.get("firstname") != null) {
            u.firstname = emptyToNull(text(f, "firstname"));
        }
        if (f.get("lastname") != null) {
            u.lastname = emptyToNull(text(f, "lastname"));
        }
        if (email != null) {
            u.email = emptyToNull(email);
        }
        return ok().with("user", userJson(u));
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private Answer registerToken(User u, Map<String, String> f) throws Refusal {
        String deviceId = f.get("device_id");
        String token = f.get("device_token");
        if (deviceId == null || deviceId.isEmpty() || token == null || token.isEmpty()) {
            throw new Refusal("Telefonen kunne ikke registreres for varsler.");
        }
        removeTokens(deviceId);
        store.pushTokens.add(new Store.PushToken(deviceId, token, u != null ? u.id : null, store.now()));
        return ok();
    }

    private Answer unregisterToken(Map<String, String> f) {
        String deviceId = f.get("device_id");
        if (deviceId != null) {
            removeTokens(deviceId);
        }
        return ok();
    }

    private void removeTokens(String deviceId) {
        for (Iterator<Store.PushToken> it = store.pushTokens.iterator(); it.hasNext(); ) {
            if (it.next().deviceId.equals(deviceId)) {
                it.remove();
            }
        }
    }

    private Answer setExtendMessageRead(User u, Map<String, String> f) throws Refusal {
        int id = num(f, "user_message_id", -1);
        for (Message m : store.messages) {
            if (m.id == id && m.userId == u.id) {
                m.read = true;
                store.readMessages.add(new Store.ReadMessage(u.id, id, f.get("device_id"), store.now()));
                return ok();
            }
        }
        throw new Refusal("Fant ikke meldingen.");
    }

    // ---- prices ----

    private Trip tripFromForm(Map<String, String> f, String suffix, int transportMeans, boolean period) throws Refusal {
        return catalog.resolve(transportMeans, num(f, "from_zone_id" + suffix, -1), num(f, "to_zone_id" + suffix, -1),
                num(f, "from_stop_id" + suffix, -1), num(f, "to_stop_id" + suffix, -1), period);
    }

    private Answer ticketTypes(Map<String, String> f) throws Refusal {
        Trip trip = f.containsKey("from_zone_id") && f.containsKey("to_zone_id") ? tripFromForm(f, "", Catalog.BUS, false) : null;
        JsonArray list = new JsonArray();
        for (TicketType t : catalog.types) {
            list.add(catalog.typeJson(t, t.isBoat() ? null : trip));
        }
        return ok().with("tickettypes", list);
    }

    /** Single or period types for the trip asked for, priced for it. */
    private Answer checkPrices(Map<String, String> f, boolean period) throws Refusal {
        int means = num(f, "transportmeans_id", -1);
        Trip trip = tripFromForm(f, "", means, period);
        int category = trip.isBoat() ? (period ? Catalog.BOAT_FERRY_PERIOD : Catalog.BOAT_FERRY_SINGLE)
                : (period ? Catalog.ZONE_PERIOD : Catalog.SINGLE);
        JsonArray list = new JsonArray();
        for (TicketType t : catalog.types(category, trip.transportMeans)) {
            list.add(catalog.typeJson(t, trip));
        }
        return ok().with("tickettypes", list);
    }

    private int discount(User u) {
        return u.isCompanyUser() ? u.companyDiscount : 0;
    }

    private JsonObject companyType(User u, TicketType t, Trip trip) {
        JsonObject o = catalog.typeJson(t, trip);
        o.addProperty("companyDiscount", discount(u));
        return o;
    }

    private Answer checkCompanySinglePrices(User u, Map<String, String> f) throws Refusal {
        int means = num(f, "transportmeans_id", -1);
        Trip trip = tripFromForm(f, "", means, false);
        int category = num(f, "tickettypeCategoryId", trip.isBoat() ? Catalog.BOAT_FERRY_SINGLE : Catalog.SINGLE);
        JsonArray list = new JsonArray();
        for (TicketType t : catalog.types(category, trip.transportMeans)) {
            list.add(companyType(u, t, trip));
        }
        if (list.size() == 0) {
            throw new Refusal("Det finnes ingen billetter for dette valget.");
        }
        return ok().with("tickettypes", list).with("canBuyWithCompany", u.isCompanyUser());
    }

    private Answer checkCompanyPeriodPrices(User u, Map<String, String> f) throws Refusal {
        TicketType t = catalog.type(num(f, "ticketTypeId", -1));
        if (t == null) {
            throw new Refusal("Billettypen finnes ikke.");
        }
        Trip trip = t.isPricedByTrip()
                ? tripFromForm(f, "", num(f, "transportmeans_id", -1), t.category == Catalog.BOAT_FERRY_PERIOD)
                : null;
        return ok().with("tickettype", companyType(u, t, trip)).with("canBuyWithCompany", u.isCompanyUser());
    }

    // ---- tickets ----

    /** An SMS purchase is paid after a short time, or on the second poll for it. */
    private void settlePending(Ticket t, long now) {
        if (t.pending && (t.pendingPolls >= 2 || now - t.purchasedAt >= PENDING_MILLIS)) {
            t.pending = false;
            if (catalog.type(t.typeId()).activatesOnPurchase) {
                t.activatedAt = now;
            }
        }
    }

    private long validTo(Ticket t) {
        return t.activatedAt + catalog.type(t.typeId()).durationMinutes * 60000L;
    }

    /**
     * The user's tickets as the calling device sees them, newest first. A ticket that belongs to
     * no device yet (seeded or sent to the user) is taken by the first device that fetches it.
     */
    JsonArray tickets(User u, String deviceId) {
        long now = store.now();
        List<Ticket> mine = new ArrayList<>();
        for (Ticket t : store.tickets) {
            if (t.ownerId != u.id) {
                continue;
            }
            settlePending(t, now);
            if (t.deviceId == null && deviceId != null && !deviceId.isEmpty()) {
                t.deviceId = deviceId;
            }
            if (t.activatedAt == null || validTo(t) > now - SHOW_ENDED_MILLIS) {
                mine.add(t);
            }
        }
        Collections.sort(mine, new Comparator<Ticket>() {
            @Override
            public int compare(Ticket a, Ticket b) {
                return Long.compare(b.purchasedAt, a.purchasedAt);
            }
        });
        JsonArray list = new JsonArray();
        for (Ticket t : mine) {
            list.add(ticketJson(t, deviceId, now));
        }
        return list;
    }

    private JsonObject ticketJson(Ticket t, String deviceId, long now) {
        TicketType type = catalog.type(t.typeId());
        int seconds = type.durationMinutes * 60;
        Long validTo = t.activatedAt != null ? validTo(t) : null;
        ZonedDateTime end = validTo != null ? ZonedDateTime.ofInstant(Instant.ofEpochMilli(validTo), OSLO) : null;
        LocalDate today = day(now);
        int[] colour = Catalog.controlColour(today);
        double base = Catalog.round(t.amount / (1 + Catalog.VAT));

        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("type", t.pending ? "pending" : "normal");
        o.addProperty("status", t.pending ? "PENDING" : "COMPLETED");
        // A pending ticket has no activation step of its own; it shows its progress instead.
        o.addProperty("activated", t.activatedAt != null || t.pending);
        o.addProperty("ticketBelongsOnAnotherDevice", t.deviceId != null && !t.deviceId.equals(deviceId));
        o.addProperty("timeLeftWhenLoaded", validTo != null ? (int) Math.max(0, (validTo - now) / 1000) : seconds);
        o.addProperty("timeLeftWhenPurchased", seconds);
        o.addProperty("timeLeftToStartWhenLoaded", 0);
        o.addProperty("timeLeftToStartText", "");
        o.addProperty("refunded", "NO");
        o.addProperty("zone", t.trip.text());
        o.addProperty("disclaimer", type.disclaimer);
        o.addProperty("validTo", end != null ? end.format(DATE_TIME) : null);
        o.addProperty("validToShort", end != null ? end.format(TIME) : "");
        o.addProperty("validToDate", end != null ? end.format(DATE) : "");
        o.addProperty("tickettypeCategoryId", type.category);
        o.addProperty("ticketTypeId", type.id);
        JsonArray elements = new JsonArray();
        for (Line line : t.lines) {
            TicketType lineType = catalog.type(line.typeId);
            JsonObject e = new JsonObject();
            e.addProperty("quantity", line.quantity);
            e.addProperty("amount", line.amount());
            e.addProperty("typeName", lineType.name);
            e.addProperty("personCategoryName", lineType.personCategory);
            e.addProperty("typeFullName", catalog.productName(lineType) + ", " + lineType.name);
            e.addProperty("tickettype", lineType.id);
            elements.add(e);
        }
        o.add("elements", elements);
        o.addProperty("amount", t.amount);
        o.addProperty("mva", Catalog.round(t.amount - base));
        o.addProperty("mva_base", base);
        o.addProperty("mva_percentage", Catalog.VAT);
        o.addProperty("paymentMethod", t.paymentText);
        o.addProperty("purchasetime", dateTime(t.purchasedAt));
        o.addProperty("purchasetimestamp", String.valueOf(t.purchasedAt / 1000));
        o.addProperty("paymentchannel", t.channel);
        o.addProperty("card", t.cardMask);
        o.addProperty("companyName", t.companyName);
        o.addProperty("companyOrgNr", t.companyOrgNr);
        o.addProperty("numberOfZones", t.trip.count);
        o.addProperty("fromZoneId", t.trip.fromZone);
        o.addProperty("toZoneId", t.trip.toZone);
        o.addProperty("fromStopId", t.trip.fromStop);
        o.addProperty("toStopId", t.trip.toStop);
        o.addProperty("productName", catalog.productName(type));
        o.addProperty("ticket_pictogram_url", "");
        o.addProperty("duration", type.durationString);
        o.addProperty("duration_minutes", type.durationMinutes);
        o.addProperty("discountPercentage", t.discountPercentage);
        o.addProperty("transportmeans_id", t.trip.transportMeans);
        o.addProperty("canBeSent", !t.pending && t.activatedAt == null);
        o.addProperty("canRebuy", !t.pending && t.buyerId == t.ownerId);
        o.addProperty("canBeMoved", t.moves < Catalog.MAX_MOVES);
        o.addProperty("number_of_moves", t.moves);
        o.addProperty("maximum_number_of_moves", Catalog.MAX_MOVES);
        o.addProperty("controlcode", Catalog.controlWord(today));
        JsonArray rgb = new JsonArray();
        for (int c : colour) {
            rgb.add(c);
        }
        o.add("controlcode_color", rgb);
        o.addProperty("security_animation", securityGif(today, colour));
        o.addProperty("serial", t.serial);
        JsonObject qr = new JsonObject();
        qr.addProperty("image", TicketImages.qrPng("T1;" + t.serial + ";" + type.id + ";"
                + (validTo != null ? validTo / 1000 : "-")));
        o.add("qrcode", qr);
        User owner = store.user(t.ownerId);
        o.addProperty("ticketUserName", owner != null ? owner.displayName() : null);
        return o;
    }

    private String securityGif(LocalDate day, int[] colour) {
        String gif = securityGifs.get(day);
        if (gif == null) {
            gif = TicketImages.securityGif(colour);
            securityGifs.put(day, gif);
        }
        return gif;
    }

    private Answer checkPendingTickets(User u, Map<String, String> f) {
        Ticket t = store.ticket(u, num(f, "id", -1));
        if (t != null && t.pending) {
            t.pendingPolls++;
        }
        return ok().with("tickets", tickets(u, f.get("device_id")));
    }

    /**
     * Checks and makes one purchase: the lines (type id, quantity), priced for the trip on the
     * channel, paid from the account, a stored card, by SMS or by the company. Nothing changes
     * when it is refused.
     */
    Ticket purchase(User u, String deviceId, int channel, Card card, List<int[]> wanted, Trip trip) throws Refusal {
        if (!catalog.paymentChannels(u).contains(channel)) {
            throw new Refusal(channel == Catalog.COMPANY ? "Du er ikke registrert som bedriftskunde."
                    : "Denne betalingsmåten kan ikke brukes.");
        }
        if (wanted.isEmpty()) {
            throw new Refusal("Velg minst én billett.");
        }
        long now = store.now();
        List<Line> lines = new ArrayList<>();
        double total = 0;
        TicketType first = catalog.type(wanted.get(0)[0]);
        for (int[] w : wanted) {
            TicketType type = catalog.type(w[0]);
            if (type == null) {
                throw new Refusal("Billettypen finnes ikke.");
            }
            if (w[1] < 1 || w[1] > 9) {
                throw new Refusal("Du kan kjøpe fra 1 til 9 billetter av hver type.");
            }
            if (type.isBoat() != trip.isBoat() || (type.isBoat() && type.transportMeans != trip.transportMeans)
                    || type.isPricedByTrip() != first.isPricedByTrip()) {
                throw new Refusal(type.name + " gjelder ikke for denne reisen.");
            }
            if (!Catalog.insideWindow(type, ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), OSLO).toLocalTime())) {
                throw new Refusal(type.name + " kan bare kjøpes mellom " + type.availableFrom.substring(0, 5)
                        + " og " + type.availableTo.substring(0, 5) + ".");
            }
            double unit = catalog.unitPrice(type, channel, type.isPricedByTrip() ? trip.count : 1);
            unit = Catalog.round(unit * (100 - discount(u)) / 100.0);
            Line line = new Line(type.id, w[1], unit);
            lines.add(line);
            total += line.amount();
        }
        total = Catalog.round(total);

        User payer = store.payer(u);
        String paymentText;
        switch (channel) {
            case Catalog.SMS:
                if (total > Catalog.MAX_SMS_AMOUNT) {
                    throw new Refusal("Beløpet er for høyt for betaling med SMS. Grensen er "
                            + Catalog.money(Catalog.MAX_SMS_AMOUNT) + ".");
                }
                paymentText = "SMS";
                break;
            case Catalog.ACCOUNT:
                if (payer.funds + 0.001 < total) {
                    throw new Refusal(payer == u ? "Du har ikke nok penger på mobilkontoen."
                            : "Det er ikke nok penger på mobilkontoen til " + payer.displayName() + ".");
                }
                paymentText = payer == u ? "Mobilkonto" : "Mobilkonto (" + payer.displayName() + ")";
                break;
            case Catalog.CREDIT_CARD:
                if (card == null) {
                    throw new Refusal("Velg et av dine lagrede betalingskort.");
                }
                checkNotExpired(card);
                paymentText = "Betalingskort " + card.mask;
                break;
            default:
                paymentText = "Faktura til " + u.companyName;
                break;
        }
        if (channel == Catalog.ACCOUNT) {
            payer.funds = Catalog.round(payer.funds - total);
        }
        Ticket t = new Ticket(store.nextId(), u.id, deviceId, lines, trip, channel, card, u, discount(u), now);
        t.paymentText = paymentText;
        t.pending = channel == Catalog.SMS;
        if (!t.pending && first.activatesOnPurchase) {
            t.activatedAt = now;
        }
        store.tickets.add(t);
        System.out.println("[server] ticket " + t.id + " (" + first.name + ", " + t.trip.text() + ", "
                + Catalog.money(t.amount) + ", " + paymentText + ") for +" + u.cc + " " + u.number);
        return t;
    }

    private void checkNotExpired(Card card) throws Refusal {
        LocalDate today = day(store.now());
        if (card.expiryYear < today.getYear() || (card.expiryYear == today.getYear() && card.expiryMonth < today.getMonthValue())) {
            throw new Refusal("Betalingskortet " + card.mask + " er utløpt.");
        }
    }

    private Answer buyTicket(User u, Map<String, String> f) throws Refusal {
        int channel = "true".equals(f.get("charge_company")) ? Catalog.COMPANY : num(f, "paymenttype", -1);
        Card card = null;
        if (f.get("card") != null) {
            card = store.card(u, num(f, "card", -1));
            if (card == null && channel == Catalog.CREDIT_CARD) {
                throw new Refusal("Betalingskortet finnes ikke blant dine kort.");
            }
        }
        List<int[]> wanted = new ArrayList<>();
        for (int i = 1; f.containsKey("type_" + i); i++) {
            wanted.add(new int[]{num(f, "type_" + i, -1), num(f, "quantity_" + i, 0)});
        }
        TicketType first = wanted.isEmpty() ? null : catalog.type(wanted.get(0)[0]);
        if (first == null) {
            throw new Refusal(wanted.isEmpty() ? "Velg minst én billett." : "Billettypen finnes ikke.");
        }
        Trip trip;
        if (!first.isPricedByTrip()) {
            trip = catalog.flatTrip(first);
        } else {
            // Every line carries the same zone fields; without any the app has chosen the cluster.
            trip = tripFromForm(f, "_1", -1, first.category == Catalog.BOAT_FERRY_PERIOD);
        }
        Ticket t = purchase(u, f.get("device_id"), channel, card, wanted, trip);
        return ok().with("success", true).with("ticketId", t.id).with("user", userJson(u));
    }

    private Answer reBuyTicket(User u, Map<String, String> f) throws Refusal {
        Ticket old = ownTicket(u, f, "ticketId");
        if (old.buyerId != old.ownerId) {
            throw new Refusal("Billetter du har fått av andre, kan ikke kjøpes på nytt.");
        }
        Card card = null;
        if (old.cardId != null) {
            card = store.card(u, old.cardId);
            if (card == null && old.channel == Catalog.CREDIT_CARD) {
                throw new Refusal("Betalingskortet som ble brukt, er fjernet. Kjøp billetten på vanlig måte.");
            }
        }
        List<int[]> wanted = new ArrayList<>();
        for (Line line : old.lines) {
            wanted.add(new int[]{line.typeId, line.quantity});
        }
        Trip trip = "true".equals(f.get("reverseTicketDirection")) ? old.trip.reversed() : old.trip;
        Ticket t = purchase(u, f.get("device_id"), old.channel, card, wanted, trip);
        return ok().with("success", true).with("ticketId", t.id).with("user", userJson(u))
                .with("tickets", tickets(u, f.get("device_id")));
    }

    private Ticket ownTicket(User u, Map<String, String> f, String key) throws Refusal {
        Ticket t = store.ticket(u, num(f, key, -1));
        if (t == null) {
            throw new Refusal("Fant ikke billetten.");
        }
        return t;
    }

    private Answer activateTicket(User u, Map<String, String> f) throws Refusal {
        Ticket t = ownTicket(u, f, "ticketId");
        settlePending(t, store.now());
        if (t.pending) {
            throw new Refusal("Billetten er ikke betalt ennå.");
        }
        if (t.activatedAt != null) {
            throw new Refusal("Billetten er allerede aktivert.");
        }
        String deviceId = f.get("device_id");
        if (t.deviceId != null && !t.deviceId.equals(deviceId)) {
            throw new Refusal("Billetten ligger på en annen telefon. Flytt den hit før du aktiverer den.");
        }
        t.activatedAt = store.now();
        return ok().with("ticketId", t.id);
    }

    private Answer moveTicket(User u, Map<String, String> f) throws Refusal {
        Ticket t = ownTicket(u, f, "ticketId");
        String deviceId = f.get("device_id");
        if (deviceId == null || deviceId.isEmpty() || deviceId.equals(t.deviceId)) {
            return ok();
        }
        if (t.moves >= Catalog.MAX_MOVES) {
            throw new Refusal("Billetten er allerede flyttet " + Catalog.MAX_MOVES + " ganger og kan ikke flyttes flere ganger.");
        }
        t.deviceId = deviceId;
        t.moves++;
        return ok();
    }

    private Answer sendTicketToUser(User u, Map<String, String> f) throws Refusal {
        Ticket t = ownTicket(u, f, "ticketId");
        settlePending(t, store.now());
        if (t.pending || t.activatedAt != null) {
            throw new Refusal("Bare billetter som ikke er aktivert, kan sendes.");
        }
        String cc = digits(f.get("sendto_mobile_cc"));
        String number = digits(f.get("sendto_mobile_number"));
        if (number.length() < 4 || number.length() > 15) {
            throw new Refusal("Skriv inn et gyldig mobilnummer.");
        }
        if (cc.isEmpty()) {
            cc = "47";
        }
        if (cc.equals(u.cc) && number.equals(u.number)) {
            throw new Refusal("Du kan ikke sende billetten til deg selv.");
        }
        User to = store.findOrCreateUser(cc, number);
        t.ownerId = to.id;
        t.deviceId = null;
        System.out.println("[server] ticket " + t.id + " sent from +" + u.cc + " " + u.number + " to +" + cc + " " + number);
        return ok();
    }

    private Answer sendEmail(User u, Map<String, String> f) throws Refusal {
        Ticket t = ownTicket(u, f, "id");
        String email = text(f, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal("E-postadressen er ikke gyldig.");
        }
        TicketType type = catalog.type(t.typeId());
        StringBuilder body = new StringBuilder();
        body.append("Kvittering for billett ").append(t.serial).append('\n');
        body.append(catalog.productName(type)).append(", ").append(t.trip.text()).append('\n');
        for (Line line : t.lines) {
            body.append(line.quantity).append(" x ").append(catalog.type(line.typeId).name).append(": ")
                    .append(Catalog.money(line.amount())).append('\n');
        }
        double base = Catalog.round(t.amount / (1 + Catalog.VAT));
        body.append("Sum: ").append(Catalog.money(t.amount)).append(" (mva 12 %: ")
                .append(Catalog.money(Catalog.round(t.amount - base))).append(")\n");
        body.append("Kjøpt: ").append(dateTime(t.purchasedAt)).append(", betalt med ").append(t.paymentText).append('\n');
        String subject = "Kvittering for billett " + t.serial;
        store.sentEmails.add(new Store.SentEmail(u.id, t.id, email, subject, body.toString(), store.now()));
        System.out.println("[server] e-mail to " + email + ": " + subject + "\n" + body);
        return ok();
    }

    // ---- cards and funds ----

    JsonArray cardsJson(User u) {
        JsonArray list = new JsonArray();
        for (Card c : store.cardsOf(u)) {
            JsonObject o = new JsonObject();
            o.addProperty("card_id", c.id);
            o.addProperty("nickname", c.nickname);
            o.addProperty("mask", c.mask);
            o.addProperty("expiry_month", c.expiryMonth);
            o.addProperty("expiry_year", c.expiryYear);
            list.add(o);
        }
        return list;
    }

    private Answer cardsAnswer(User u) {
        return ok().with("creditcards", cardsJson(u)).with("user", userJson(u));
    }

    private Card ownCard(User u, Map<String, String> f) throws Refusal {
        Card card = store.card(u, num(f, "card", -1));
        if (card == null) {
            throw new Refusal("Fant ikke betalingskortet.");
        }
        return card;
    }

    private Answer storeCreditCard(User u, Map<String, String> f) throws Refusal {
        ownCard(u, f).nickname = emptyToNull(text(f, "nickname"));
        return cardsAnswer(u);
    }

    private Answer removeCreditCard(User u, Map<String, String> f) throws Refusal {
        store.cards.remove(ownCard(u, f));
        return cardsAnswer(u);
    }

    /** Stores a card the user entered on the card page. */
    Card addCard(User u, String cardNumber, int month, int year) {
        String mask = "**** **** **** " + cardNumber.substring(cardNumber.length() - 4);
        Card card = new Card(store.nextId(), u.id, mask, month, year);
        store.cards.add(card);
        return card;
    }

    /** Puts money on the account the user spends from (the super user's for a sub user). */
    void refill(User u, int amount, Card card) throws Refusal {
        if (amount < Catalog.REFILL_MIN || amount > Catalog.REFILL_MAX) {
            throw new Refusal("Beløpet må være mellom " + Catalog.REFILL_MIN + " og " + Catalog.REFILL_MAX + " kr.");
        }
        User payer = store.payer(u);
        if (payer.funds + amount > Catalog.MAX_FUNDS) {
            throw new Refusal("Saldoen på mobilkontoen kan ikke bli høyere enn " + Catalog.money(Catalog.MAX_FUNDS) + ".");
        }
        checkNotExpired(card);
        payer.funds = Catalog.round(payer.funds + amount);
        payer.lastRefill = dateTime(store.now());
        System.out.println("[server] refill " + amount + " kr for +" + payer.cc + " " + payer.number + " with " + card.mask);
    }

    private Answer refillAccount(User u, Map<String, String> f) throws Refusal {
        refill(u, num(f, "amount", 0), ownCard(u, f));
        return ok().with("user", userJson(u));
    }

    // ---- sub users ----

    private void timeOutInvitations() {
        long now = store.now();
        for (Invitation i : store.invitations) {
            if ("PENDING".equals(i.status) && now - i.createdAt > INVITATION_MILLIS) {
                i.status = "TIMEDOUT";
            }
        }
    }

    JsonArray subUsersJson(User u) {
        timeOutInvitations();
        JsonArray list = new JsonArray();
        for (Invitation i : store.invitations) {
            User sub = store.user(i.subUserId);
            if (i.superUserId == u.id && sub != null) {
                JsonObject o = new JsonObject();
                o.addProperty("user_id", sub.id);
                o.addProperty("mobile", sub.number);
                o.addProperty("mobile_cc", "+" + sub.cc);
                o.addProperty("status", i.status);
                list.add(o);
            }
        }
        return list;
    }

    private Invitation invitation(int superUserId, int subUserId) {
        for (Invitation i : store.invitations) {
            if (i.superUserId == superUserId && i.subUserId == subUserId) {
                return i;
            }
        }
        return null;
    }

    private Answer addSubUser(User u, Map<String, String> f) throws Refusal {
        timeOutInvitations();
        if (u.superUserId != null) {
            throw new Refusal("En underbruker kan ikke legge til egne underbrukere.");
        }
        String cc = digits(f.get("subuser_cc"));
        String number = digits(f.get("mobile"));
        if (number.length() < 4 || number.length() > 15) {
            throw new Refusal("Skriv inn et gyldig mobilnummer.");
        }
        if (cc.isEmpty()) {
            cc = "47";
        }
        if (cc.equals(u.cc) && number.equals(u.number)) {
            throw new Refusal("Du kan ikke legge til deg selv.");
        }
        User sub = store.user(cc, number);
        if (sub != null) {
            Invitation old = invitation(u.id, sub.id);
            if (old != null && "ACCEPTED".equals(old.status)) {
                throw new Refusal("Nummeret er allerede lagt til.");
            }
            if (sub.superUserId != null) {
                throw new Refusal("Nummeret er allerede underbruker hos en annen.");
            }
            if (!store.subUsersOf(sub).isEmpty()) {
                throw new Refusal("Nummeret har egne underbrukere og kan ikke bli underbruker.");
            }
            store.invitations.remove(old);
        } else {
            sub = store.createUser(cc, number);
        }
        store.invitations.add(new Invitation(u.id, sub.id, store.now()));
        System.out.println("[server] sub-user invitation from +" + u.cc + " " + u.number + " to +" + cc + " " + number
                + " (accept: GET /dev/acceptInvitation?cc=" + cc + "&number=" + number + ")");
        return ok().with("subusers", subUsersJson(u));
    }

    private Answer deleteSubUser(User u, Map<String, String> f) throws Refusal {
        int subId = num(f, "sub_user_id", -1);
        Invitation i = invitation(u.id, subId);
        if (i == null) {
            throw new Refusal("Fant ikke underbrukeren.");
        }
        store.invitations.remove(i);
        User sub = store.user(subId);
        if (sub != null && sub.superUserId != null && sub.superUserId == u.id) {
            sub.superUserId = null;
        }
        return ok().with("subusers", subUsersJson(u));
    }

    private Answer removeSuperUser(User u) throws Refusal {
        if (u.superUserId == null) {
            throw new Refusal("Du er ikke underbruker hos noen.");
        }
        store.invitations.remove(invitation(u.superUserId, u.id));
        u.superUserId = null;
        return ok().with("user", userJson(u)).with("superuser", (JsonElement) null);
    }

    /** The invited user accepts the newest open invitation and becomes that user's sub user. */
    Answer acceptInvitation(String cc, String number) throws Refusal {
        timeOutInvitations();
        User u = store.user(cc, number);
        Invitation newest = null;
        if (u != null) {
            for (Invitation i : store.invitations) {
                if (i.subUserId == u.id && "PENDING".equals(i.status) && (newest == null || i.createdAt >= newest.createdAt)) {
                    newest = i;
                }
            }
        }
        if (newest == null) {
            throw new Refusal("Ingen ventende invitasjon til dette nummeret.");
        }
        if (u.superUserId != null) {
            throw new Refusal("Nummeret er allerede underbruker hos en annen.");
        }
        for (Invitation i : store.invitations) {
            if (i.subUserId == u.id && "PENDING".equals(i.status)) {
                i.status = i == newest ? "ACCEPTED" : "REJECTED";
            }
        }
        u.superUserId = newest.superUserId;
        User superUser = store.user(newest.superUserId);
        return ok().with("accepted", true).with("superuser", superUser.displayName());
    }
}
