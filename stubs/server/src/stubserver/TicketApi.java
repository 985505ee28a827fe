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
    public JsonElement handle(String method, Map<String, String> form, String[] basic) {
        Answer answer = answer(method, form, basic);
        return answer != null ? answer.json : null;
    }

    private Answer answer(String method, Map<String, String> form, String[] basic) {
        try {
            switch (method) {
                case "getSetup":
                    return setup(form, basic);
                case "getCountryCodes":
                    return ok().with("countrycodes", catalog.countryCodes());
                case "getAuthentication":
                    return authentication(form);
                case "authenticateMobile":
                    return authenticateMobile(form);
                case "unregisterToken":
                    return unregisterToken(form);
                default:
                    break;
            }
            User user = login(form, basic);
            switch (method) {
                case "getTerms":
                    return ok().with("terms", catalog.terms());
                case "getTicketType":
                    return ticketTypes(form);
                case "checkSinglePrices":
                    return checkPrices(form, false);
                case "checkPeriodPrices":
                    return checkPrices(form, true);
                case "getBoatRoutes":
                    return ok().with("routes", catalog.boatRoutes(false));
                case "getBoatRoutesPeriod":
                    return ok().with("routes", catalog.boatRoutes(true));
                case "registerToken":
                    return registerToken(user, form);
                default:
                    break;
            }
            if (user == null) {
                throw new Refusal("Du må logge inn først.");
            }
            switch (method) {
                case "getAcceptTerms":
                    user.acceptedTerms = true;
                    return ok().with("user", userJson(user));
                case "setNewPassword":
                    return setNewPassword(user, form);
                case "storeUserData":
                    return storeUserData(user, form);
                case "fetchFunds":
                    return ok().with("authed", true).with("user", userJson(user));
                case "getTicket":
                    return ok().with("tickets", tickets(user, form.get("device_id")));
                case "getCheckPendingTickets":
                    return checkPendingTickets(user, form);
                case "buyTicket":
                    return buyTicket(user, form);
                case "reBuyTicket":
                    return reBuyTicket(user, form);
                case "activateTicket":
                    return activateTicket(user, form);
                case "moveTicket":
                    return moveTicket(user, form);
                case "sendTicketToUser":
                    return sendTicketToUser(user, form);
                case "sendEmail":
                    return sendEmail(user, form);
                case "fetchCreditCards":
                    return cardsAnswer(user);
                case "storeCreditCard":
                    return storeCreditCard(user, form);
                case "removeCreditCard":
                    return removeCreditCard(user, form);
                case "refillAccount":
                    return refillAccount(user, form);
                case "fetchSubUsers":
                    return ok().with("subusers", subUsersJson(user));
                case "addSubUser":
                    return addSubUser(user, form);
                case "deleteSubUser":
                    return deleteSubUser(user, form);
                case "removeSuperUser":
                    return removeSuperUser(user);
                case "setExtendMessageRead":
                    return setExtendMessageRead(user, form);
                case "checkCompanySinglePrices":
                    return checkCompanySinglePrices(user, form);
                case "checkCompanyPeriodPrices":
                    return checkCompanyPeriodPrices(user, form);
                case "getCars":
                    return new Answer(parkAndRide.vehiclesJson(user));
                default:
                    return null;
            }
        } catch (Refusal refusal) {
            return error(refusal.getMessage());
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

    static String digits(String value) {
        return value == null ? "" : value.replaceAll("\\D", "");
    }

    static int num(Map<String, String> form, String key, int fallback) {
        try {
            return Integer.parseInt(form.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String text(Map<String, String> form, String key) {
        String value = form.get(key);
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
    User login(Map<String, String> form, String[] basic) throws Refusal {
        boolean inForm = form.containsKey("mobile_number");
        String number = digits(inForm ? form.get("mobile_number") : basic != null ? basic[0] : null);
        String password = inForm ? form.get("password") : basic != null ? basic[1] : null;
        String cc = digits(form.get("mobile_cc"));
        if (number.isEmpty()) {
            return null;
        }
        User user = store.user(cc.isEmpty() ? "47" : cc, number);
        if (user == null || !passwordMatches(user, password)) {
            throw new Refusal(WRONG_LOGIN);
        }
        return user;
    }

    /** The personal password, or the one-time code while it is pending. */
    static boolean passwordMatches(User user, String password) {
        return password != null && !password.isEmpty() && (password.equals(user.password) || password.equals(user.pin));
    }

    JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.id);
        json.addProperty("firstname", user.firstname);
        json.addProperty("lastname", user.lastname);
        json.addProperty("email", user.email);
        json.addProperty("funds", store.fundsOf(user));
        json.addProperty("is_subuser", user.superUserId != null);
        json.addProperty("is_company_user", user.isCompanyUser());
        json.addProperty("company_user_company_id", user.companyId);
        json.addProperty("company_user_company_name", user.companyName);
        json.addProperty("accepted_terms", user.acceptedTerms);
        json.addProperty("last_refill", user.lastRefill);
        json.addProperty("used_personal_password", user.usedPersonalPassword);
        return json;
    }

    JsonElement superUserJson(User user) {
        User superUser = user.superUserId != null ? store.user(user.superUserId) : null;
        if (superUser == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject json = new JsonObject();
        json.addProperty("name", superUser.displayName());
        return json;
    }

    private Answer setup(Map<String, String> form, String[] basic) {
        User user;
        try {
            user = login(form, basic);
        } catch (Refusal refusal) {
            user = null;
        }
        String deviceId = form.get("device_id");
        JsonArray types = new JsonArray();
        for (TicketType type : catalog.types) {
            types.add(catalog.typeJson(type, null));
        }
        String stamp = form.get("info_page_time_stamp");
        boolean sendPages;
        try {
            sendPages = Long.parseLong(stamp.trim()) < catalog.infoPagesUpdateTime;
        } catch (RuntimeException e) {
            sendPages = true;
        }
        return ok()
                .with("authed", user != null)
                .with("user", user != null ? userJson(user) : null)
                .with("superuser", user != null ? superUserJson(user) : null)
                .with("subusers", user != null ? subUsersJson(user) : null)
                .with("config", catalog.config(user, baseUrl))
                .with("tickettypes", types)
                .with("tickets", user != null ? tickets(user, deviceId) : null)
                .with("creditcards", user != null ? cardsJson(user) : null)
                .with("infopages", sendPages ? catalog.infopages() : null)
                .with("infopagesections", sendPages ? catalog.infopageSections() : null)
                .with("msg", store.welcomeMessage)
                .with("forceUpdate", store.forceUpdateLink != null)
                .with("forceUpdateText", store.forceUpdateText)
                .with("forceUpdateLink", store.forceUpdateLink)
                .with("messages", user != null ? unreadMessages(user) : null)
                .with("time", store.now())
                .with("ticketZonesSimple", catalog.simpleZones())
                .with("geo_zone_clusters", catalog.zoneClusters())
                .with("geo_file_exceptions", catalog.geoFileExceptions());
    }

    private JsonArray unreadMessages(User user) {
        JsonArray list = new JsonArray();
        for (Message message : store.messages) {
            if (message.userId == user.id && !message.read) {
                JsonObject json = new JsonObject();
                json.addProperty("user_message_id", message.id);
                json.addProperty("title", message.title);
                json.addProperty("message", message.text);
                list.add(json);
            }
        }
        return list;
    }

    private Answer authenticateMobile(Map<String, String> form) throws Refusal {
        String cc = digits(form.get("mobile_cc"));
        String number = digits(form.get("mobile_number"));
        if (number.length() < 4 || number.length() > 15) {
            throw new Refusal("Skriv inn et gyldig mobilnummer.");
        }
        User user = store.findOrCreateUser(cc.isEmpty() ? "47" : cc, number);
        user.pin = store.randomDigits(4);
        // No SMS here: the code goes to the log (and GET /dev/pin).
        System.out.println("[server] PIN for +" + user.cc + " " + user.number + ": " + user.pin);
        return ok().with("authed", false);
    }

    private Answer authentication(Map<String, String> form) throws Refusal {
        String cc = digits(form.get("mobile_cc"));
        User user = store.user(cc.isEmpty() ? "47" : cc, digits(form.get("mobile_number")));
        String password = form.get("password");
        boolean registration = "1".equals(form.get("is_registration"));
        boolean ok = user != null && password != null && !password.isEmpty()
                && password.equals(registration ? user.pin : user.password);
        if (!ok) {
            throw new Refusal(registration ? "Feil kode. Sjekk koden i SMS-en og prøv igjen." : "Feil mobilnummer eller passord.");
        }
        return ok().with("authed", true).with("user", userJson(user)).with("superuser", superUserJson(user))
                .with("creditcards", cardsJson(user));
    }

    private Answer setNewPassword(User user, Map<String, String> form) throws Refusal {
        String pass = form.get("pass");
        if (pass == null || pass.length() < 6) {
            throw new Refusal("Passordet må ha minst 6 tegn.");
        }
        user.password = pass;
        user.pin = null;
        user.usedPersonalPassword = true;
        return ok().with("authed", true);
    }

    private Answer storeUserData(User user, Map<String, String> form) throws Refusal {
        String email = text(form, "email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal("E-postadressen er ikke gyldig.");
        }
        // A field sent without a value is left as it is; an empty one is cleared.
        if (form.get("firstname") != null) {
            user.firstname = emptyToNull(text(form, "firstname"));
        }
        if (form.get("lastname") != null) {
            user.lastname = emptyToNull(text(form, "lastname"));
        }
        if (email != null) {
            user.email = emptyToNull(email);
        }
        return ok().with("user", userJson(user));
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private Answer registerToken(User user, Map<String, String> form) throws Refusal {
        String deviceId = form.get("device_id");
        String token = form.get("device_token");
        if (deviceId == null || deviceId.isEmpty() || token == null || token.isEmpty()) {
            throw new Refusal("Telefonen kunne ikke registreres for varsler.");
        }
        removeTokens(deviceId);
        store.pushTokens.add(new Store.PushToken(deviceId, token, user != null ? user.id : null, store.now()));
        return ok();
    }

    private Answer unregisterToken(Map<String, String> form) {
        String deviceId = form.get("device_id");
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

    private Answer setExtendMessageRead(User user, Map<String, String> form) throws Refusal {
        int id = num(form, "user_message_id", -1);
        for (Message message : store.messages) {
            if (message.id == id && message.userId == user.id) {
                message.read = true;
                store.readMessages.add(new Store.ReadMessage(user.id, id, form.get("device_id"), store.now()));
                return ok();
            }
        }
        throw new Refusal("Fant ikke meldingen.");
    }

    // ---- prices ----

    private Trip tripFromForm(Map<String, String> form, String suffix, int transportMeans, boolean period) throws Refusal {
        return catalog.resolve(transportMeans, num(form, "from_zone_id" + suffix, -1), num(form, "to_zone_id" + suffix, -1),
                num(form, "from_stop_id" + suffix, -1), num(form, "to_stop_id" + suffix, -1), period);
    }

    private Answer ticketTypes(Map<String, String> form) throws Refusal {
        Trip trip = form.containsKey("from_zone_id") && form.containsKey("to_zone_id") ? tripFromForm(form, "", Catalog.BUS, false) : null;
        JsonArray list = new JsonArray();
        for (TicketType type : catalog.types) {
            list.add(catalog.typeJson(type, type.isBoat() ? null : trip));
        }
        return ok().with("tickettypes", list);
    }

    /** Single or period types for the trip asked for, priced for it. */
    private Answer checkPrices(Map<String, String> form, boolean period) throws Refusal {
        int means = num(form, "transportmeans_id", -1);
        Trip trip = tripFromForm(form, "", means, period);
        int category = trip.isBoat() ? (period ? Catalog.BOAT_FERRY_PERIOD : Catalog.BOAT_FERRY_SINGLE)
                : (period ? Catalog.ZONE_PERIOD : Catalog.SINGLE);
        JsonArray list = new JsonArray();
        for (TicketType type : catalog.types(category, trip.transportMeans)) {
            list.add(catalog.typeJson(type, trip));
        }
        return ok().with("tickettypes", list);
    }

    private int discount(User user) {
        return user.isCompanyUser() ? user.companyDiscount : 0;
    }

    private JsonObject companyType(User user, TicketType type, Trip trip) {
        JsonObject json = catalog.typeJson(type, trip);
        json.addProperty("companyDiscount", discount(user));
        return json;
    }

    private Answer checkCompanySinglePrices(User user, Map<String, String> form) throws Refusal {
        int means = num(form, "transportmeans_id", -1);
        Trip trip = tripFromForm(form, "", means, false);
        int category = num(form, "tickettypeCategoryId", trip.isBoat() ? Catalog.BOAT_FERRY_SINGLE : Catalog.SINGLE);
        JsonArray list = new JsonArray();
        for (TicketType type : catalog.types(category, trip.transportMeans)) {
            list.add(companyType(user, type, trip));
        }
        if (list.size() == 0) {
            throw new Refusal("Det finnes ingen billetter for dette valget.");
        }
        return ok().with("tickettypes", list).with("canBuyWithCompany", user.isCompanyUser());
    }

    private Answer checkCompanyPeriodPrices(User user, Map<String, String> form) throws Refusal {
        TicketType type = catalog.type(num(form, "ticketTypeId", -1));
        if (type == null) {
            throw new Refusal("Billettypen finnes ikke.");
        }
        Trip trip = type.isPricedByTrip()
                ? tripFromForm(form, "", num(form, "transportmeans_id", -1), type.category == Catalog.BOAT_FERRY_PERIOD)
                : null;
        return ok().with("tickettype", companyType(user, type, trip)).with("canBuyWithCompany", user.isCompanyUser());
    }

    // ---- tickets ----

    /** An SMS purchase is paid after a short time, or on the second poll for it. */
    private void settlePending(Ticket ticket, long now) {
        if (ticket.pending && (ticket.pendingPolls >= 2 || now - ticket.purchasedAt >= PENDING_MILLIS)) {
            ticket.pending = false;
            if (catalog.type(ticket.typeId()).activatesOnPurchase) {
                ticket.activatedAt = now;
            }
        }
    }

    private long validTo(Ticket ticket) {
        return ticket.activatedAt + catalog.type(ticket.typeId()).durationMinutes * 60000L;
    }

    /**
     * The user's tickets as the calling device sees them, newest first. A ticket that belongs to
     * no device yet (seeded or sent to the user) is taken by the first device that fetches it.
     */
    JsonArray tickets(User user, String deviceId) {
        long now = store.now();
        List<Ticket> mine = new ArrayList<>();
        for (Ticket ticket : store.tickets) {
            if (ticket.ownerId != user.id) {
                continue;
            }
            settlePending(ticket, now);
            if (ticket.deviceId == null && deviceId != null && !deviceId.isEmpty()) {
                ticket.deviceId = deviceId;
            }
            if (ticket.activatedAt == null || validTo(ticket) > now - SHOW_ENDED_MILLIS) {
                mine.add(ticket);
            }
        }
        Collections.sort(mine, new Comparator<Ticket>() {
            @Override
            public int compare(Ticket a, Ticket b) {
                return Long.compare(b.purchasedAt, a.purchasedAt);
            }
        });
        JsonArray list = new JsonArray();
        for (Ticket ticket : mine) {
            list.add(ticketJson(ticket, deviceId, now));
        }
        return list;
    }

    private JsonObject ticketJson(Ticket ticket, String deviceId, long now) {
        TicketType type = catalog.type(ticket.typeId());
        int seconds = type.durationMinutes * 60;
        Long validTo = ticket.activatedAt != null ? validTo(ticket) : null;
        ZonedDateTime end = validTo != null ? ZonedDateTime.ofInstant(Instant.ofEpochMilli(validTo), OSLO) : null;
        LocalDate today = day(now);
        int[] colour = Catalog.controlColour(today);
        double base = Catalog.round(ticket.amount / (1 + Catalog.VAT));

        JsonObject json = new JsonObject();
        json.addProperty("id", ticket.id);
        json.addProperty("type", ticket.pending ? "pending" : "normal");
        json.addProperty("status", ticket.pending ? "PENDING" : "COMPLETED");
        // A pending ticket has no activation step of its own; it shows its progress instead.
        json.addProperty("activated", ticket.activatedAt != null || ticket.pending);
        json.addProperty("ticketBelongsOnAnotherDevice", ticket.deviceId != null && !ticket.deviceId.equals(deviceId));
        json.addProperty("timeLeftWhenLoaded", validTo != null ? (int) Math.max(0, (validTo - now) / 1000) : seconds);
        json.addProperty("timeLeftWhenPurchased", seconds);
        json.addProperty("timeLeftToStartWhenLoaded", 0);
        json.addProperty("timeLeftToStartText", "");
        json.addProperty("refunded", "NO");
        json.addProperty("zone", ticket.trip.text());
        json.addProperty("disclaimer", type.disclaimer);
        json.addProperty("validTo", end != null ? end.format(DATE_TIME) : null);
        json.addProperty("validToShort", end != null ? end.format(TIME) : "");
        json.addProperty("validToDate", end != null ? end.format(DATE) : "");
        json.addProperty("tickettypeCategoryId", type.category);
        json.addProperty("ticketTypeId", type.id);
        JsonArray elements = new JsonArray();
        for (Line line : ticket.lines) {
            TicketType lineType = catalog.type(line.typeId);
            JsonObject element = new JsonObject();
            element.addProperty("quantity", line.quantity);
            element.addProperty("amount", line.amount());
            element.addProperty("typeName", lineType.name);
            element.addProperty("personCategoryName", lineType.personCategory);
            element.addProperty("typeFullName", catalog.productName(lineType) + ", " + lineType.name);
            element.addProperty("tickettype", lineType.id);
            elements.add(element);
        }
        json.add("elements", elements);
        json.addProperty("amount", ticket.amount);
        json.addProperty("mva", Catalog.round(ticket.amount - base));
        json.addProperty("mva_base", base);
        json.addProperty("mva_percentage", Catalog.VAT);
        json.addProperty("paymentMethod", ticket.paymentText);
        json.addProperty("purchasetime", dateTime(ticket.purchasedAt));
        json.addProperty("purchasetimestamp", String.valueOf(ticket.purchasedAt / 1000));
        json.addProperty("paymentchannel", ticket.channel);
        json.addProperty("card", ticket.cardMask);
        json.addProperty("companyName", ticket.companyName);
        json.addProperty("companyOrgNr", ticket.companyOrgNr);
        json.addProperty("numberOfZones", ticket.trip.count);
        json.addProperty("fromZoneId", ticket.trip.fromZone);
        json.addProperty("toZoneId", ticket.trip.toZone);
        json.addProperty("fromStopId", ticket.trip.fromStop);
        json.addProperty("toStopId", ticket.trip.toStop);
        json.addProperty("productName", catalog.productName(type));
        json.addProperty("ticket_pictogram_url", "");
        json.addProperty("duration", type.durationString);
        json.addProperty("duration_minutes", type.durationMinutes);
        json.addProperty("discountPercentage", ticket.discountPercentage);
        json.addProperty("transportmeans_id", ticket.trip.transportMeans);
        json.addProperty("canBeSent", !ticket.pending && ticket.activatedAt == null);
        json.addProperty("canRebuy", !ticket.pending && ticket.buyerId == ticket.ownerId);
        json.addProperty("canBeMoved", ticket.moves < Catalog.MAX_MOVES);
        json.addProperty("number_of_moves", ticket.moves);
        json.addProperty("maximum_number_of_moves", Catalog.MAX_MOVES);
        json.addProperty("controlcode", Catalog.controlWord(today));
        JsonArray rgb = new JsonArray();
        for (int c : colour) {
            rgb.add(c);
        }
        json.add("controlcode_color", rgb);
        json.addProperty("security_animation", securityGif(today, colour));
        json.addProperty("serial", ticket.serial);
        JsonObject qr = new JsonObject();
        qr.addProperty("image", TicketImages.qrPng("T1;" + ticket.serial + ";" + type.id + ";"
                + (validTo != null ? validTo / 1000 : "-")));
        json.add("qrcode", qr);
        User owner = store.user(ticket.ownerId);
        json.addProperty("ticketUserName", owner != null ? owner.displayName() : null);
        return json;
    }

    private String securityGif(LocalDate day, int[] colour) {
        String gif = securityGifs.get(day);
        if (gif == null) {
            gif = TicketImages.securityGif(colour);
            securityGifs.put(day, gif);
        }
        return gif;
    }

    private Answer checkPendingTickets(User user, Map<String, String> form) {
        Ticket ticket = store.ticket(user, num(form, "id", -1));
        if (ticket != null && ticket.pending) {
            ticket.pendingPolls++;
        }
        return ok().with("tickets", tickets(user, form.get("device_id")));
    }

    /**
     * Checks and makes one purchase: the lines (type id, quantity), priced for the trip on the
     * channel, paid from the account, a stored card, by SMS or by the company. Nothing changes
     * when it is refused.
     */
    Ticket purchase(User user, String deviceId, int channel, Card card, List<int[]> wanted, Trip trip) throws Refusal {
        if (!catalog.paymentChannels(user).contains(channel)) {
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
        for (int[] item : wanted) {
            TicketType type = catalog.type(item[0]);
            if (type == null) {
                throw new Refusal("Billettypen finnes ikke.");
            }
            if (item[1] < 1 || item[1] > 9) {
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
            unit = Catalog.round(unit * (100 - discount(user)) / 100.0);
            Line line = new Line(type.id, item[1], unit);
            lines.add(line);
            total += line.amount();
        }
        total = Catalog.round(total);

        User payer = store.payer(user);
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
                    throw new Refusal(payer == user ? "Du har ikke nok penger på mobilkontoen."
                            : "Det er ikke nok penger på mobilkontoen til " + payer.displayName() + ".");
                }
                paymentText = payer == user ? "Mobilkonto" : "Mobilkonto (" + payer.displayName() + ")";
                break;
            case Catalog.CREDIT_CARD:
                if (card == null) {
                    throw new Refusal("Velg et av dine lagrede betalingskort.");
                }
                checkNotExpired(card);
                paymentText = "Betalingskort " + card.mask;
                break;
            default:
                paymentText = "Faktura til " + user.companyName;
                break;
        }
        if (channel == Catalog.ACCOUNT) {
            payer.funds = Catalog.round(payer.funds - total);
        }
        Ticket ticket = new Ticket(store.nextId(), user.id, deviceId, lines, trip, channel, card, user, discount(user), now);
        ticket.paymentText = paymentText;
        ticket.pending = channel == Catalog.SMS;
        if (!ticket.pending && first.activatesOnPurchase) {
            ticket.activatedAt = now;
        }
        store.tickets.add(ticket);
        System.out.println("[server] ticket " + ticket.id + " (" + first.name + ", " + ticket.trip.text() + ", "
                + Catalog.money(ticket.amount) + ", " + paymentText + ") for +" + user.cc + " " + user.number);
        return ticket;
    }

    private void checkNotExpired(Card card) throws Refusal {
        LocalDate today = day(store.now());
        if (card.expiryYear < today.getYear() || (card.expiryYear == today.getYear() && card.expiryMonth < today.getMonthValue())) {
            throw new Refusal("Betalingskortet " + card.mask + " er utløpt.");
        }
    }

    private Answer buyTicket(User user, Map<String, String> form) throws Refusal {
        int channel = "true".equals(form.get("charge_company")) ? Catalog.COMPANY : num(form, "paymenttype", -1);
        Card card = null;
        if (form.get("card") != null) {
            card = store.card(user, num(form, "card", -1));
            if (card == null && channel == Catalog.CREDIT_CARD) {
                throw new Refusal("Betalingskortet finnes ikke blant dine kort.");
            }
        }
        List<int[]> wanted = new ArrayList<>();
        for (int i = 1; form.containsKey("type_" + i); i++) {
            wanted.add(new int[]{num(form, "type_" + i, -1), num(form, "quantity_" + i, 0)});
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
            trip = tripFromForm(form, "_1", -1, first.category == Catalog.BOAT_FERRY_PERIOD);
        }
        Ticket ticket = purchase(user, form.get("device_id"), channel, card, wanted, trip);
        return ok().with("success", true).with("ticketId", ticket.id).with("user", userJson(user));
    }

    private Answer reBuyTicket(User user, Map<String, String> form) throws Refusal {
        Ticket old = ownTicket(user, form, "ticketId");
        if (old.buyerId != old.ownerId) {
            throw new Refusal("Billetter du har fått av andre, kan ikke kjøpes på nytt.");
        }
        Card card = null;
        if (old.cardId != null) {
            card = store.card(user, old.cardId);
            if (card == null && old.channel == Catalog.CREDIT_CARD) {
                throw new Refusal("Betalingskortet som ble brukt, er fjernet. Kjøp billetten på vanlig måte.");
            }
        }
        List<int[]> wanted = new ArrayList<>();
        for (Line line : old.lines) {
            wanted.add(new int[]{line.typeId, line.quantity});
        }
        Trip trip = "true".equals(form.get("reverseTicketDirection")) ? old.trip.reversed() : old.trip;
        Ticket ticket = purchase(user, form.get("device_id"), old.channel, card, wanted, trip);
        return ok().with("success", true).with("ticketId", ticket.id).with("user", userJson(user))
                .with("tickets", tickets(user, form.get("device_id")));
    }

    private Ticket ownTicket(User user, Map<String, String> form, String key) throws Refusal {
        Ticket ticket = store.ticket(user, num(form, key, -1));
        if (ticket == null) {
            throw new Refusal("Fant ikke billetten.");
        }
        return ticket;
    }

    private Answer activateTicket(User user, Map<String, String> form) throws Refusal {
        Ticket ticket = ownTicket(user, form, "ticketId");
        settlePending(ticket, store.now());
        if (ticket.pending) {
            throw new Refusal("Billetten er ikke betalt ennå.");
        }
        if (ticket.activatedAt != null) {
            throw new Refusal("Billetten er allerede aktivert.");
        }
        String deviceId = form.get("device_id");
        if (ticket.deviceId != null && !ticket.deviceId.equals(deviceId)) {
            throw new Refusal("Billetten ligger på en annen telefon. Flytt den hit før du aktiverer den.");
        }
        ticket.activatedAt = store.now();
        return ok().with("ticketId", ticket.id);
    }

    private Answer moveTicket(User user, Map<String, String> form) throws Refusal {
        Ticket ticket = ownTicket(user, form, "ticketId");
        String deviceId = form.get("device_id");
        if (deviceId == null || deviceId.isEmpty() || deviceId.equals(ticket.deviceId)) {
            return ok();
        }
        if (ticket.moves >= Catalog.MAX_MOVES) {
            throw new Refusal("Billetten er allerede flyttet " + Catalog.MAX_MOVES + " ganger og kan ikke flyttes flere ganger.");
        }
        ticket.deviceId = deviceId;
        ticket.moves++;
        return ok();
    }

    private Answer sendTicketToUser(User user, Map<String, String> form) throws Refusal {
        Ticket ticket = ownTicket(user, form, "ticketId");
        settlePending(ticket, store.now());
        if (ticket.pending || ticket.activatedAt != null) {
            throw new Refusal("Bare billetter som ikke er aktivert, kan sendes.");
        }
        String cc = digits(form.get("sendto_mobile_cc"));
        String number = digits(form.get("sendto_mobile_number"));
        if (number.length() < 4 || number.length() > 15) {
            throw new Refusal("Skriv inn et gyldig mobilnummer.");
        }
        if (cc.isEmpty()) {
            cc = "47";
        }
        if (cc.equals(user.cc) && number.equals(user.number)) {
            throw new Refusal("Du kan ikke sende billetten til deg selv.");
        }
        User to = store.findOrCreateUser(cc, number);
        ticket.ownerId = to.id;
        ticket.deviceId = null;
        System.out.println("[server] ticket " + ticket.id + " sent from +" + user.cc + " " + user.number + " to +" + cc + " " + number);
        return ok();
    }

    private Answer sendEmail(User user, Map<String, String> form) throws Refusal {
        Ticket ticket = ownTicket(user, form, "id");
        String email = text(form, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal("E-postadressen er ikke gyldig.");
        }
        TicketType type = catalog.type(ticket.typeId());
        StringBuilder body = new StringBuilder();
        body.append("Kvittering for billett ").append(ticket.serial).append('\n');
        body.append(catalog.productName(type)).append(", ").append(ticket.trip.text()).append('\n');
        for (Line line : ticket.lines) {
            body.append(line.quantity).append(" x ").append(catalog.type(line.typeId).name).append(": ")
                    .append(Catalog.money(line.amount())).append('\n');
        }
        double base = Catalog.round(ticket.amount / (1 + Catalog.VAT));
        body.append("Sum: ").append(Catalog.money(ticket.amount)).append(" (mva 12 %: ")
                .append(Catalog.money(Catalog.round(ticket.amount - base))).append(")\n");
        body.append("Kjøpt: ").append(dateTime(ticket.purchasedAt)).append(", betalt med ").append(ticket.paymentText).append('\n');
        String subject = "Kvittering for billett " + ticket.serial;
        store.sentEmails.add(new Store.SentEmail(user.id, ticket.id, email, subject, body.toString(), store.now()));
        System.out.println("[server] e-mail to " + email + ": " + subject + "\n" + body);
        return ok();
    }

    // ---- cards and funds ----

    JsonArray cardsJson(User user) {
        JsonArray list = new JsonArray();
        for (Card card : store.cardsOf(user)) {
            JsonObject json = new JsonObject();
            json.addProperty("card_id", card.id);
            json.addProperty("nickname", card.nickname);
            json.addProperty("mask", card.mask);
            json.addProperty("expiry_month", card.expiryMonth);
            json.addProperty("expiry_year", card.expiryYear);
            list.add(json);
        }
        return list;
    }

    private Answer cardsAnswer(User user) {
        return ok().with("creditcards", cardsJson(user)).with("user", userJson(user));
    }

    private Card ownCard(User user, Map<String, String> form) throws Refusal {
        Card card = store.card(user, num(form, "card", -1));
        if (card == null) {
            throw new Refusal("Fant ikke betalingskortet.");
        }
        return card;
    }

    private Answer storeCreditCard(User user, Map<String, String> form) throws Refusal {
        ownCard(user, form).nickname = emptyToNull(text(form, "nickname"));
        return cardsAnswer(user);
    }

    private Answer removeCreditCard(User user, Map<String, String> form) throws Refusal {
        store.cards.remove(ownCard(user, form));
        return cardsAnswer(user);
    }

    /** Stores a card the user entered on the card page. */
    Card addCard(User user, String cardNumber, int month, int year) {
        String mask = "**** **** **** " + cardNumber.substring(cardNumber.length() - 4);
        Card card = new Card(store.nextId(), user.id, mask, month, year);
        store.cards.add(card);
        return card;
    }

    /** Puts money on the account the user spends from (the super user's for a sub user). */
    void refill(User user, int amount, Card card) throws Refusal {
        if (amount < Catalog.REFILL_MIN || amount > Catalog.REFILL_MAX) {
            throw new Refusal("Beløpet må være mellom " + Catalog.REFILL_MIN + " og " + Catalog.REFILL_MAX + " kr.");
        }
        User payer = store.payer(user);
        if (payer.funds + amount > Catalog.MAX_FUNDS) {
            throw new Refusal("Saldoen på mobilkontoen kan ikke bli høyere enn " + Catalog.money(Catalog.MAX_FUNDS) + ".");
        }
        checkNotExpired(card);
        payer.funds = Catalog.round(payer.funds + amount);
        payer.lastRefill = dateTime(store.now());
        System.out.println("[server] refill " + amount + " kr for +" + payer.cc + " " + payer.number + " with " + card.mask);
    }

    private Answer refillAccount(User user, Map<String, String> form) throws Refusal {
        refill(user, num(form, "amount", 0), ownCard(user, form));
        return ok().with("user", userJson(user));
    }

    // ---- sub users ----

    private void timeOutInvitations() {
        long now = store.now();
        for (Invitation invitation : store.invitations) {
            if ("PENDING".equals(invitation.status) && now - invitation.createdAt > INVITATION_MILLIS) {
                invitation.status = "TIMEDOUT";
            }
        }
    }

    JsonArray subUsersJson(User user) {
        timeOutInvitations();
        JsonArray list = new JsonArray();
        for (Invitation invitation : store.invitations) {
            User sub = store.user(invitation.subUserId);
            if (invitation.superUserId == user.id && sub != null) {
                JsonObject json = new JsonObject();
                json.addProperty("user_id", sub.id);
                json.addProperty("mobile", sub.number);
                json.addProperty("mobile_cc", "+" + sub.cc);
                json.addProperty("status", invitation.status);
                list.add(json);
            }
        }
        return list;
    }

    private Invitation invitation(int superUserId, int subUserId) {
        for (Invitation invitation : store.invitations) {
            if (invitation.superUserId == superUserId && invitation.subUserId == subUserId) {
                return invitation;
            }
        }
        return null;
    }

    private Answer addSubUser(User user, Map<String, String> form) throws Refusal {
        timeOutInvitations();
        if (user.superUserId != null) {
            throw new Refusal("En underbruker kan ikke legge til egne underbrukere.");
        }
        String cc = digits(form.get("subuser_cc"));
        String number = digits(form.get("mobile"));
        if (number.length() < 4 || number.length() > 15) {
            throw new Refusal("Skriv inn et gyldig mobilnummer.");
        }
        if (cc.isEmpty()) {
            cc = "47";
        }
        if (cc.equals(user.cc) && number.equals(user.number)) {
            throw new Refusal("Du kan ikke legge til deg selv.");
        }
        User sub = store.user(cc, number);
        if (sub != null) {
            Invitation old = invitation(user.id, sub.id);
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
        store.invitations.add(new Invitation(user.id, sub.id, store.now()));
        System.out.println("[server] sub-user invitation from +" + user.cc + " " + user.number + " to +" + cc + " " + number
                + " (accept: GET /dev/acceptInvitation?cc=" + cc + "&number=" + number + ")");
        return ok().with("subusers", subUsersJson(user));
    }

    private Answer deleteSubUser(User user, Map<String, String> form) throws Refusal {
        int subId = num(form, "sub_user_id", -1);
        Invitation invitation = invitation(user.id, subId);
        if (invitation == null) {
            throw new Refusal("Fant ikke underbrukeren.");
        }
        store.invitations.remove(invitation);
        User sub = store.user(subId);
        if (sub != null && sub.superUserId != null && sub.superUserId == user.id) {
            sub.superUserId = null;
        }
        return ok().with("subusers", subUsersJson(user));
    }

    private Answer removeSuperUser(User user) throws Refusal {
        if (user.superUserId == null) {
            throw new Refusal("Du er ikke underbruker hos noen.");
        }
        store.invitations.remove(invitation(user.superUserId, user.id));
        user.superUserId = null;
        return ok().with("user", userJson(user)).with("superuser", (JsonElement) null);
    }

    /** The invited user accepts the newest open invitation and becomes that user's sub user. */
    Answer acceptInvitation(String cc, String number) throws Refusal {
        timeOutInvitations();
        User user = store.user(cc, number);
        Invitation newest = null;
        if (user != null) {
            for (Invitation invitation : store.invitations) {
                if (invitation.subUserId == user.id && "PENDING".equals(invitation.status) && (newest == null || invitation.createdAt >= newest.createdAt)) {
                    newest = invitation;
                }
            }
        }
        if (newest == null) {
            throw new Refusal("Ingen ventende invitasjon til dette nummeret.");
        }
        if (user.superUserId != null) {
            throw new Refusal("Nummeret er allerede underbruker hos en annen.");
        }
        for (Invitation invitation : store.invitations) {
            if (invitation.subUserId == user.id && "PENDING".equals(invitation.status)) {
                invitation.status = invitation == newest ? "ACCEPTED" : "REJECTED";
            }
        }
        user.superUserId = newest.superUserId;
        User superUser = store.user(newest.superUserId);
        return ok().with("accepted", true).with("superuser", superUser.displayName());
    }
}
