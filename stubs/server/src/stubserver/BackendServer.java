/*
 * Stand-in for the app's backend: a replacement server written for this project. It has no
 * relation to the real backend; it only answers the calls the app makes.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import stubserver.Catalog.Refusal;
import stubserver.Catalog.TicketType;
import stubserver.Catalog.Trip;
import stubserver.Store.Card;
import stubserver.Store.Invitation;
import stubserver.Store.Line;
import stubserver.Store.Ticket;
import stubserver.Store.User;

/**
 * A working stand-in for the app's backend, on http://localhost:18080 (loopback only):
 * <ul>
 * <li>POST /api/&lt;method&gt; - the ticket backend, one path per MobillettService method (TicketApi);</li>
 * <li>/parkandride/... - the park-and-ride backend (ParkAndRide);</li>
 * <li>/card/add, /card/refill, /card/finish, /card/cancel - the card pages of the WebView (CardPages);</li>
 * <li>GET /dev/pin?cc=47&amp;number=&lt;n&gt; - the one-time code last sent to a number (there is no SMS; the
 * code is also printed on the log);</li>
 * <li>GET /dev/acceptInvitation?cc=47&amp;number=&lt;n&gt; - the invited user accepts the newest sub-user
 * invitation.</li>
 * </ul>
 * All state is in memory; a new instance starts from this seed data (names and numbers made up):
 * <ul>
 * <li>+47 41234567, password "passord1": Kari Nordmann, ordinary user, 350 kr on the account, a card
 * "**** **** **** 4242" (nickname "Privat"), an active single ticket Nordvik – Storvik, a period
 * ticket for the zone cluster not yet activated, a single ticket that expired an hour and a half
 * ago, one unread message, and a car EL12345 for park and ride;</li>
 * <li>+47 92345678, password "passord2": Ola Hansen, company user of "Vestvik Rør AS" (20 % company
 * discount), card "**** **** **** 1881";</li>
 * <li>+47 93456789, password "passord3": Per Berg, super user with 800 kr on the account and a card
 * "**** **** **** 5100"; his sub user +47 94567890, password "passord4": Lise Berg (accepted), and an
 * invitation still pending to +47 95678901 (a number without a password yet).</li>
 * </ul>
 * Run: java -cp &lt;classes&gt;:&lt;gson jar&gt;:&lt;zxing core jar&gt; stubserver.BackendServer [path of geo.xml], from the
 * project root (default src/main/res/xml/geo.xml). Tests run it in-process with start() / stop() and read
 * what it holds through state().
 */
public class BackendServer {

    public static final int PORT = 18080;
    public static final String GEO_FILE = "src/main/res/xml/geo.xml";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** An answer: status, content type, body (may be null) and a redirect address. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        private Reply(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json; charset=UTF-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply redirect(String url) {
            return new Reply(302, null, null, url);
        }

        static Reply empty(int status) {
            return new Reply(status, null, null, null);
        }
    }

    private final int port;
    private final String baseUrl;
    private final Store store = new Store();
    private final Catalog catalog;
    private final TicketApi api;
    private final ParkAndRide parkAndRide;
    private final CardPages cardPages;
    private HttpServer http;
    private ExecutorService executor;

    public BackendServer() throws IOException {
        this(new File(GEO_FILE));
    }

    public BackendServer(File geoFile) throws IOException {
        this(geoFile, PORT);
    }

    public BackendServer(File geoFile, int port) throws IOException {
        this.port = port;
        this.baseUrl = "http://localhost:" + port;
        catalog = new Catalog(new GeoData(geoFile), store.now());
        parkAndRide = new ParkAndRide(store, baseUrl + "/parkandride");
        api = new TicketApi(store, catalog, parkAndRide, baseUrl);
        cardPages = new CardPages(store, api, baseUrl);
        try {
            seed();
        } catch (Refusal e) {
            throw new IOException("The seed data does not fit the geo data: " + e.getMessage(), e);
        }
    }

    public static void main(String[] args) throws IOException {
        final BackendServer server = new BackendServer(new File(args.length > 0 ? args[0] : GEO_FILE));
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("[server] listening on " + server.getBaseUrl() + " - stop with Ctrl+C");
    }

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange(exchange);
            }
        });
        http.start();
    }

    /** Stops at once and frees the port. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            executor = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** What the server holds (users, funds, tickets, cards, sub users, vehicles, ...). */
    public Store state() {
        return store;
    }

    /** Lets a test move the server's time. */
    public void setClock(Clock clock) {
        store.setClock(clock);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String[] basic = basicAuth(exchange.getRequestHeaders().getFirst("Authorization"));
            synchronized (store) {
                if (path.startsWith("/api/")) {
                    reply = api(method, path.substring("/api/".length()), parseForm(body), basic);
                } else if (path.startsWith("/parkandride/")) {
                    reply = parkAndRide.handle(method, path.substring("/parkandride".length()), body, basic);
                } else if (path.startsWith("/card/")) {
                    reply = cardPages.handle(method, path.substring("/card/".length()), query, parseForm(body));
                } else if (path.startsWith("/dev/")) {
                    reply = dev(path.substring("/dev/".length()), query);
                } else {
                    reply = Reply.json(404, TicketApi.error("Fant ikke siden.").json);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, TicketApi.error("Det oppstod en feil på serveren. Prøv igjen senere.").json);
        }
        System.out.println("[server] " + method + " " + path + " -> " + reply.status);
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        if (reply.body == null || reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }

    private Reply api(String method, String name, Map<String, String> form, String[] basic) {
        if (!"POST".equals(method)) {
            return Reply.json(405, TicketApi.error("Bruk POST.").json);
        }
        JsonElement answer = api.handle(name, form, basic);
        if (answer == null) {
            return Reply.json(404, TicketApi.error("Ukjent tjeneste: " + name).json);
        }
        return Reply.json(200, answer);
    }

    /** The paths for trying the app by hand. */
    private Reply dev(String name, Map<String, String> query) {
        String cc = TicketApi.digits(query.get("cc"));
        cc = cc.isEmpty() ? "47" : cc;
        String number = TicketApi.digits(query.get("number"));
        if ("pin".equals(name)) {
            User user = store.user(cc, number);
            if (user == null || user.pin == null) {
                return Reply.json(404, TicketApi.error("Ingen kode er sendt til +" + cc + " " + number + ".").json);
            }
            return Reply.json(200, TicketApi.ok().with("cc", cc).with("number", number).with("pin", user.pin).json);
        }
        if ("acceptInvitation".equals(name)) {
            try {
                return Reply.json(200, api.acceptInvitation(cc, number).json);
            } catch (Refusal refusal) {
                return Reply.json(409, TicketApi.error(refusal.getMessage()).json);
            }
        }
        return Reply.json(404, TicketApi.error("Fant ikke siden.").json);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Form or query fields. A key without "=" is there with the value null; of a repeated key the
     * last value counts.
     */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            map.remove(key);
            map.put(key, eq < 0 ? null : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return value;
        }
    }

    /** User and password of an HTTP Basic header, or null. */
    static String[] basicAuth(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? new String[]{pair, ""} : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- seed data (documented at the top of the class) ----

    private User seedUser(String number, String password, String firstname, String lastname, double funds) {
        User user = store.createUser("47", number);
        user.password = password;
        user.usedPersonalPassword = true;
        user.acceptedTerms = true;
        user.firstname = firstname;
        user.lastname = lastname;
        user.email = firstname.toLowerCase() + "." + lastname.toLowerCase() + "@example.com";
        user.funds = funds;
        return user;
    }

    private Card seedCard(User user, String lastDigits, String nickname, int yearsLeft) {
        Card card = api.addCard(user, "49250000000" + lastDigits, 12, TicketApi.day(store.now()).getYear() + yearsLeft);
        card.nickname = nickname;
        return card;
    }

    private Ticket seedTicket(User user, int typeId, int quantity, Trip trip, Card card, long purchasedAt, Long activatedAt) {
        int channel = card != null ? Catalog.CREDIT_CARD : Catalog.ACCOUNT;
        TicketType type = catalog.type(typeId);
        double unit = catalog.unitPrice(type, channel, type.isPricedByTrip() ? trip.count : 1);
        Ticket ticket = new Ticket(store.nextId(), user.id, null, Collections.singletonList(new Line(typeId, quantity, unit)),
                trip, channel, card, user, 0, purchasedAt);
        ticket.paymentText = card != null ? "Betalingskort " + card.mask : "Mobilkonto";
        ticket.activatedAt = activatedAt;
        store.tickets.add(ticket);
        return ticket;
    }

    private void seed() throws Refusal {
        long now = store.now();
        long minute = 60 * 1000L;

        User kari = seedUser("41234567", "passord1", "Kari", "Nordmann", 350);
        Card kariCard = seedCard(kari, "04242", "Privat", 2);
        long bought = now - 20 * minute;
        seedTicket(kari, 1, 1, catalog.resolve(Catalog.BUS, 1, 4, -1, -1, false), null, bought, bought);
        seedTicket(kari, 32, 1, catalog.area(-1), kariCard, now - 2 * 24 * 60 * minute, null);
        bought = now - 180 * minute;
        seedTicket(kari, 2, 1, catalog.resolve(Catalog.BUS, 1, 1, -1, -1, false), null, bought, bought);
        store.messages.add(new Store.Message(store.nextId(), kari.id, "Nyhet: navn på kort",
                "Nå kan du gi betalingskortene dine navn under Innstillinger, så er det lettere å velge riktig kort."));
        store.vehicles.add(new Store.Vehicle(store.nextId(), kari.id, "N", "EL12345"));

        User ola = seedUser("92345678", "passord2", "Ola", "Hansen", 0);
        ola.companyId = 7001;
        ola.companyName = "Vestvik Rør AS";
        ola.companyOrgNr = "912345678";
        ola.companyDiscount = 20;
        seedCard(ola, "01881", null, 1);

        User per = seedUser("93456789", "passord3", "Per", "Berg", 800);
        seedCard(per, "05100", "Jobb", 3);
        User lise = seedUser("94567890", "passord4", "Lise", "Berg", 0);
        Invitation accepted = new Invitation(per.id, lise.id, now - 10 * 24 * 60 * minute);
        accepted.status = "ACCEPTED";
        store.invitations.add(accepted);
        lise.superUserId = per.id;
        User invited = store.createUser("47", "95678901");
        store.invitations.add(new Invitation(per.id, invited.id, now - 24 * 60 * minute));
    }
}
