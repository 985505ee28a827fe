/*
 * Stand-in for the app's backend: a replacement server written for this project. It has no
 * relation to the real backend; it only answers the calls the app makes.
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * What the server sells and how it prices it: the ticket types, their prices per payment channel
 * and per number of zones, the trips they are priced for (from the geo data), the setup config and
 * the fixed texts (terms, info pages, country codes).
 */
public class Catalog {

    /** A business error: its text is shown to the user as it is. */
    public static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;

        public Refusal(String message) {
            super(message);
        }
    }

    // Payment channels (the app's PaymentEnum codes).
    public static final int SMS = 1;
    public static final int ACCOUNT = 2;
    public static final int CREDIT_CARD = 3;
    public static final int COMPANY = 4;

    // Ticket type categories (the app's TicketTypeCategoryEnum ids).
    public static final int SINGLE = 1;
    public static final int NIGHT = 4;
    public static final int COMBI = 8;
    public static final int ZONE_PERIOD = 9;
    public static final int BOAT_FERRY_PERIOD = 10;
    public static final int BOAT_FERRY_SINGLE = 11;
    public static final int YOUTH_IN_PERIOD = 13;
    public static final int SPECIAL = 15;

    // Transport means (the app's TransMeansEnum ints).
    public static final int BUS = 1;
    public static final int BUS_TRAIN = 2;
    public static final int FERRY = 3;
    public static final int FAST_BOAT = 4;

    public static final int MAX_SMS_AMOUNT = 400;
    public static final int MAX_FUNDS = 3000;
    public static final int REFILL_MIN = 50;
    public static final int REFILL_MAX = 2000;
    public static final int MAX_MOVES = 3;
    public static final double VAT = 0.12;

    /** The zone cluster ("stor zone"): its centre zone first. Ids missing from geo.xml are left out. */
    private static final int[] CLUSTER_ZONES = {4, 3, 7};

    public static class TicketType {
        public final int id;
        public final String name;
        public final String personCategory;
        public final int category;
        public final int transportMeans;
        public final int durationMinutes;
        public final String durationString;
        /** Account price of one ticket for one zone (or one boat leg), and per extra zone/leg. */
        public final double basePrice;
        public final double stepPrice;
        public final boolean activatesOnPurchase;
        /** Buy window "HH:mm:ss" (night tickets), else null. */
        public String availableFrom;
        public String availableTo;
        public String disclaimer;

        TicketType(int id, String name, String personCategory, int category, int transportMeans, int durationMinutes,
                   String durationString, double basePrice, double stepPrice, boolean activatesOnPurchase) {
            this.id = id;
            this.name = name;
            this.personCategory = personCategory;
            this.category = category;
            this.transportMeans = transportMeans;
            this.durationMinutes = durationMinutes;
            this.durationString = durationString;
            this.basePrice = basePrice;
            this.stepPrice = stepPrice;
            this.activatesOnPurchase = activatesOnPurchase;
        }

        public boolean isBoat() {
            return category == BOAT_FERRY_SINGLE || category == BOAT_FERRY_PERIOD;
        }

        /** Priced by the zones (bus) or legs (boat) of the trip; the other types have one price. */
        public boolean isPricedByTrip() {
            return category == SINGLE || category == ZONE_PERIOD || isBoat();
        }
    }

    /** Where a ticket is valid: a zone pair, the zone cluster, a boat trip or all zones. */
    public static class Trip {
        /** Zones (bus) or legs (boat) the price is counted for. */
        public final int count;
        public final int transportMeans;
        /** Ids as the app's Ticket reads them: 0 when there is none. */
        public final int fromZone, toZone, fromStop, toStop;
        public final String fromName, toName;
        /** Name of the area (cluster, one zone, all zones) when the trip is an area. */
        public final String areaName;

        Trip(int count, int transportMeans, int fromZone, int toZone, int fromStop, int toStop,
             String fromName, String toName, String areaName) {
            this.count = count;
            this.transportMeans = transportMeans;
            this.fromZone = fromZone;
            this.toZone = toZone;
            this.fromStop = fromStop;
            this.toStop = toStop;
            this.fromName = fromName;
            this.toName = toName;
            this.areaName = areaName;
        }

        public boolean isBoat() {
            return transportMeans == FERRY || transportMeans == FAST_BOAT;
        }

        public String text() {
            if (areaName != null) {
                return areaName;
            }
            return fromName.equals(toName) ? fromName : fromName + " – " + toName;
        }

        public Trip reversed() {
            return new Trip(count, transportMeans, toZone, fromZone, toStop, fromStop, toName, fromName, areaName);
        }
    }

    final GeoData geo;
    final List<TicketType> types = new ArrayList<>();
    final List<Integer> cluster = new ArrayList<>();
    /** Time stamp (seconds) of the info pages, sent as their updateTime. */
    final int infoPagesUpdateTime;

    public Catalog(GeoData geo, long startMillis) {
        this.geo = geo;
        this.infoPagesUpdateTime = (int) (startMillis / 1000);
        for (int zone : CLUSTER_ZONES) {
            if (geo.hasZone(zone)) {
                cluster.add(zone);
            }
        }
        if (!cluster.isEmpty() && cluster.get(0) != CLUSTER_ZONES[0]) {
            cluster.clear();
        }

        types.add(new TicketType(1, "Voksen", "Voksen", SINGLE, BUS, 90, "90 minutter", 40, 20, true));
        types.add(new TicketType(2, "Barn", "Barn (6–17 år)", SINGLE, BUS, 90, "90 minutter", 20, 10, true));
        types.add(new TicketType(3, "Honnør", "Honnør", SINGLE, BUS, 90, "90 minutter", 20, 10, true));
        types.add(new TicketType(11, "Ferje voksen", "Voksen", BOAT_FERRY_SINGLE, FERRY, 60, "60 minutter", 50, 30, true));
        types.add(new TicketType(12, "Ferje barn", "Barn (6–17 år)", BOAT_FERRY_SINGLE, FERRY, 60, "60 minutter", 25, 15, true));
        types.add(new TicketType(13, "Hurtigbåt voksen", "Voksen", BOAT_FERRY_SINGLE, FAST_BOAT, 120, "120 minutter", 90, 40, true));
        types.add(new TicketType(14, "Hurtigbåt barn", "Barn (6–17 år)", BOAT_FERRY_SINGLE, FAST_BOAT, 120, "120 minutter", 45, 20, true));
        TicketType night = new TicketType(21, "Nattbillett", "Voksen", NIGHT, BUS, 240, "4 timer", 60, 0, true);
        night.availableFrom = "23:00:00";
        night.availableTo = "04:00:00";
        types.add(night);
        types.add(new TicketType(31, "Voksen 7 dager", "Voksen", ZONE_PERIOD, BUS_TRAIN, 7 * 1440, "7 dager", 250, 100, false));
        types.add(new TicketType(32, "Voksen 30 dager", "Voksen", ZONE_PERIOD, BUS_TRAIN, 30 * 1440, "30 dager", 750, 250, false));
        types.add(new TicketType(33, "Barn 30 dager", "Barn (6–17 år)", ZONE_PERIOD, BUS_TRAIN, 30 * 1440, "30 dager", 375, 125, false));
        types.add(new TicketType(34, "Honnør 30 dager", "Honnør", ZONE_PERIOD, BUS_TRAIN, 30 * 1440, "30 dager", 375, 125, false));
        types.add(new TicketType(41, "Ferje 30 dager", "Voksen", BOAT_FERRY_PERIOD, FERRY, 30 * 1440, "30 dager", 900, 0, false));
        types.add(new TicketType(42, "Hurtigbåt 30 dager", "Voksen", BOAT_FERRY_PERIOD, FAST_BOAT, 30 * 1440, "30 dager", 1500, 0, false));
        types.add(new TicketType(51, "Ungdom 30 dager", "Ungdom (16–19 år)", YOUTH_IN_PERIOD, BUS_TRAIN, 30 * 1440, "30 dager", 480, 0, false));
        types.add(new TicketType(61, "Buss og båt 30 dager", "Voksen", COMBI, BUS_TRAIN, 30 * 1440, "30 dager", 1800, 0, false));
        TicketType special = new TicketType(71, "Festivalbillett", "Voksen", SPECIAL, BUS, 3 * 1440, "3 dager", 150, 0, false);
        special.disclaimer = "Gjelder bare i storsonen.";
        types.add(special);
    }

    public static double round(double kroner) {
        return Math.round(kroner * 100) / 100.0;
    }

    public TicketType type(int id) {
        for (TicketType type : types) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    public List<TicketType> types(int category, int transportMeans) {
        List<TicketType> list = new ArrayList<>();
        for (TicketType type : types) {
            if (type.category == category && (!type.isBoat() || type.transportMeans == transportMeans)) {
                list.add(type);
            }
        }
        return list;
    }

    // ---- prices ----

    /** Price of one ticket of the type for a number of zones/legs, before any company discount. */
    public double unitPrice(TicketType type, int channel, int count) {
        double price = type.basePrice + (type.isPricedByTrip() ? type.stepPrice * (Math.max(count, 1) - 1) : 0);
        // Paying by SMS costs 5 % more, in whole kroner.
        return channel == SMS ? Math.round(price * 1.05) : price;
    }

    /** The highest count a price table holds for the type. */
    private int maxCount(TicketType type) {
        if (!type.isPricedByTrip()) {
            return 1;
        }
        return type.isBoat() ? geo.maxBoatLegs() : Math.max(geo.maxZoneCount(), cluster.size());
    }

    private JsonObject priceItem(TicketType type, int count) {
        JsonObject json = new JsonObject();
        json.addProperty("sms", unitPrice(type, SMS, count));
        json.addProperty("account", unitPrice(type, ACCOUNT, count));
        json.addProperty("creditcard", unitPrice(type, CREDIT_CARD, count));
        json.addProperty("company", unitPrice(type, COMPANY, count));
        json.addProperty("mobilepay", unitPrice(type, ACCOUNT, count));
        return json;
    }

    /**
     * The type as the app reads it. Without a trip the zone table holds the price of every zone
     * count; with a trip every entry holds the price of that trip, since the app picks the entry by
     * a zone count of its own, which for an area is not the number of zones it spans.
     */
    public JsonObject typeJson(TicketType type, Trip trip) {
        JsonObject json = new JsonObject();
        json.addProperty("id", type.id);
        json.addProperty("name", type.name);
        json.addProperty("description", "Gyldig i " + type.durationString + (type.activatesOnPurchase ? " fra kjøpet." : " fra aktivering."));
        json.addProperty("person-category-name", type.personCategory);
        json.addProperty("tickettype-category-id", type.category);
        json.addProperty("duration-minutes", type.durationMinutes);
        json.addProperty("duration-string", type.durationString);
        json.addProperty("duration-suggested-unit", type.durationString.substring(type.durationString.indexOf(' ') + 1));
        json.addProperty("duration-suggested-unit-quantity", Integer.parseInt(type.durationString.substring(0, type.durationString.indexOf(' '))));
        json.addProperty("available_from_time", type.availableFrom);
        json.addProperty("available_to_time", type.availableTo);
        json.addProperty("product-name", productName(type));
        json.addProperty("transport-means-description", transportMeansText(type.transportMeans));
        json.addProperty("transportmeans_id", String.valueOf(type.transportMeans));
        json.addProperty("disclaimer", type.disclaimer);
        json.addProperty("type", "ticket");
        int max = maxCount(type);
        boolean priced = trip != null && type.isPricedByTrip();
        json.add("price", priceItem(type, priced ? trip.count : 1));
        JsonObject table = new JsonObject();
        for (int count = 1; count <= max; count++) {
            table.add(String.valueOf(count), priceItem(type, priced ? trip.count : count));
        }
        json.add("pricesWithZones", table);
        return json;
    }

    public String productName(TicketType type) {
        switch (type.category) {
            case SINGLE:
                return "Enkeltbillett buss";
            case BOAT_FERRY_SINGLE:
                return type.transportMeans == FERRY ? "Enkeltbillett ferje" : "Enkeltbillett hurtigbåt";
            case NIGHT:
                return "Nattbillett";
            case ZONE_PERIOD:
                return "Periodebillett buss og tog";
            case BOAT_FERRY_PERIOD:
                return type.transportMeans == FERRY ? "Periodebillett ferje" : "Periodebillett hurtigbåt";
            case YOUTH_IN_PERIOD:
                return "Ungdomskort";
            case COMBI:
                return "Kombibillett buss og båt";
            default:
                return "Spesialbillett";
        }
    }

    static String transportMeansText(int transportMeans) {
        switch (transportMeans) {
            case BUS:
                return "Buss";
            case BUS_TRAIN:
                return "Buss og tog";
            case FERRY:
                return "Ferje";
            case FAST_BOAT:
                return "Hurtigbåt";
            default:
                return "";
        }
    }

    /** True when the night window of the type (which may pass midnight) holds the time. */
    public static boolean insideWindow(TicketType type, LocalTime time) {
        if (type.availableFrom == null || type.availableTo == null) {
            return true;
        }
        LocalTime from = LocalTime.parse(type.availableFrom);
        LocalTime to = LocalTime.parse(type.availableTo);
        if (from.isBefore(to)) {
            return !time.isBefore(from) && time.isBefore(to);
        }
        return !time.isBefore(from) || time.isBefore(to);
    }

    // ---- trips ----

    /**
     * The trip for the ids the app sends (-1 or absent = not set). All four ids equal is the app's
     * way of naming an area: the zone cluster (its centre or no zone at all) or one zone. Boat
     * trips go between two stops of one boat line; for period tickets only between neighbours.
     */
    public Trip resolve(int transportMeans, int fromZone, int toZone, int fromStop, int toStop, boolean period) throws Refusal {
        boolean boat = transportMeans == FERRY || transportMeans == FAST_BOAT
                || geo.boatStop(fromStop) != null || geo.boatStop(toStop) != null;
        if (boat) {
            GeoData.BoatStop from = geo.boatStop(fromStop);
            GeoData.BoatStop to = geo.boatStop(toStop);
            if (from == null || to == null) {
                throw new Refusal("Velg både kaien du reiser fra og kaien du reiser til.");
            }
            int legs = geo.boatLegs(from.id, to.id);
            if (legs < 1 || (period && legs != 1)) {
                throw new Refusal("Det finnes ingen båtrute mellom " + from.name + " og " + to.name + ".");
            }
            return new Trip(legs, from.transportMeans, 0, 0, from.id, to.id, from.name, to.name, null);
        }
        if (fromZone == toZone && fromZone == fromStop && fromZone == toStop) {
            return area(fromZone);
        }
        if (fromZone < 0 && fromStop >= 0) {
            fromZone = geo.zoneOfStop(fromStop);
        }
        if (toZone < 0 && toStop >= 0) {
            toZone = geo.zoneOfStop(toStop);
        }
        if (fromZone < 0 && toZone < 0) {
            return area(-1);
        }
        if (fromZone < 0 || toZone < 0) {
            throw new Refusal("Velg både sonen du reiser fra og sonen du reiser til.");
        }
        if (!geo.hasZone(fromZone) || !geo.hasZone(toZone)) {
            throw new Refusal("Sonen finnes ikke.");
        }
        if (cluster.contains(fromZone) && cluster.contains(toZone)) {
            return area(cluster.get(0));
        }
        int count = geo.zoneCount(fromZone, toZone);
        if (count < 0) {
            throw new Refusal("Det finnes ingen bussforbindelse mellom " + geo.zoneName(fromZone) + " og " + geo.zoneName(toZone) + ".");
        }
        return new Trip(count, BUS, fromZone, toZone, Math.max(fromStop, 0), Math.max(toStop, 0),
                geo.zoneName(fromZone), geo.zoneName(toZone), null);
    }

    /** The zone cluster (for its centre or no zone), or a single zone. */
    public Trip area(int zone) throws Refusal {
        if (!cluster.isEmpty() && (zone < 0 || cluster.contains(zone))) {
            int centre = cluster.get(0);
            return new Trip(cluster.size(), BUS, centre, centre, 0, 0, null, null, clusterName());
        }
        if (!geo.hasZone(zone)) {
            throw new Refusal("Velg sonen du skal reise i.");
        }
        return new Trip(1, BUS, zone, zone, 0, 0, null, null, geo.zoneName(zone));
    }

    /** The trip of a type that has one price wherever it is used. */
    public Trip flatTrip(TicketType type) throws Refusal {
        if (type.category == SPECIAL) {
            return area(-1);
        }
        return new Trip(1, type.transportMeans, 0, 0, 0, 0, null, null, "Alle soner");
    }

    public String clusterName() {
        return cluster.isEmpty() ? null : geo.zoneName(cluster.get(0)) + " storsone";
    }

    // ---- setup data ----

    public List<Integer> paymentChannels(Store.User user) {
        List<Integer> channels = new ArrayList<>(Arrays.asList(ACCOUNT, CREDIT_CARD, SMS));
        if (user != null && user.isCompanyUser()) {
            channels.add(COMPANY);
        }
        return channels;
    }

    /**
     * The setup config. The card page addresses carry the user's card token, so the pages know
     * who they are for; without it the pages ask for the number and password.
     */
    public JsonObject config(Store.User user, String baseUrl) {
        String query = user != null ? "?token=" + user.cardToken : "";
        JsonObject json = new JsonObject();
        json.addProperty("versioncode", 0);
        json.addProperty("refill_min_amount", REFILL_MIN);
        json.addProperty("refill_max_amount", REFILL_MAX);
        json.add("refill_amounts", ints(100, 200, 500, 1000));
        JsonArray channels = new JsonArray();
        for (int channel : paymentChannels(user)) {
            channels.add(channel);
        }
        json.add("paymentchannels", channels);
        json.addProperty("refill_urlv2", baseUrl + "/card/refill" + query);
        json.addProperty("recursetup_url", baseUrl + "/card/add" + query);
        json.addProperty("max_funds", MAX_FUNDS);
        json.addProperty("max_sms_amount", MAX_SMS_AMOUNT);
        json.addProperty("enable_daypass_conversion", false);
        json.addProperty("tckt_notify_min", 10);
        json.addProperty("period_tckt_notify_min", 1440);
        json.addProperty("period_notification_minimum", 1440);
        json.addProperty("zonename", clusterName());
        json.addProperty("show_info_overlay", false);
        json.addProperty("info_web_url", baseUrl + "/info");
        json.addProperty("info_fb_url", baseUrl + "/info/social");
        json.addProperty("info_email_url", "kundeservice@example.no");
        json.addProperty("info_call_url", "+4740000000");
        return json;
    }

    private static JsonArray ints(int... values) {
        JsonArray array = new JsonArray();
        for (int v : values) {
            array.add(v);
        }
        return array;
    }

    public JsonArray zoneClusters() {
        JsonArray list = new JsonArray();
        if (!cluster.isEmpty()) {
            JsonObject json = new JsonObject();
            json.addProperty("zone_cluster_name", clusterName());
            json.addProperty("number_of_zones", cluster.size());
            json.addProperty("center_zone_id", cluster.get(0));
            JsonArray zones = new JsonArray();
            for (int zone : cluster) {
                zones.add(zone);
            }
            json.add("zones", zones);
            list.add(json);
        }
        return list;
    }

    public JsonObject geoFileExceptions() {
        JsonObject json = new JsonObject();
        json.addProperty("version", geo.version);
        json.add("removed_stop_ids", new JsonArray());
        return json;
    }

    /** The areas a simple-zone ticket can be for: the cluster, and each zone outside it. */
    public JsonArray simpleZones() {
        JsonArray list = new JsonArray();
        if (!cluster.isEmpty()) {
            list.add(simpleZone(cluster.get(0), clusterName()));
        }
        for (int zone : geo.zones.keySet()) {
            if (!cluster.contains(zone)) {
                list.add(simpleZone(zone, geo.zoneName(zone)));
            }
        }
        return list;
    }

    private static JsonObject simpleZone(int id, String name) {
        JsonObject json = new JsonObject();
        json.addProperty("ticketZoneId", id);
        json.addProperty("name", name);
        return json;
    }

    /** Boat routes: any two stops of a line for single tickets, neighbouring stops for period tickets. */
    public JsonArray boatRoutes(boolean period) {
        JsonArray list = new JsonArray();
        for (int means : new int[]{FERRY, FAST_BOAT}) {
            List<GeoData.BoatStop> line = geo.boatLine(means);
            for (int i = 0; i < line.size(); i++) {
                for (int j = i + 1; j < line.size() && (!period || j == i + 1); j++) {
                    JsonObject json = new JsonObject();
                    json.addProperty("from_stop_id", line.get(i).id);
                    json.addProperty("to_stop_id", line.get(j).id);
                    list.add(json);
                }
            }
        }
        return list;
    }

    public JsonArray countryCodes() {
        String[][] codes = {{"Norge", "47"}, {"Sverige", "46"}, {"Danmark", "45"}, {"Finland", "358"},
                {"Tyskland", "49"}, {"Storbritannia", "44"}, {"Polen", "48"}};
        JsonArray list = new JsonArray();
        for (String[] code : codes) {
            JsonObject json = new JsonObject();
            json.addProperty("name", code[0]);
            json.addProperty("callCode", Integer.parseInt(code[1]));
            list.add(json);
        }
        return list;
    }

    public String terms() {
        return "Vilkår for bruk av mobilbilletten\n\n"
                + "1. Billetten gjelder for personen og reisen som er valgt ved kjøpet, i tiden som står på billetten.\n"
                + "2. Billetten må vises frem på telefonen ved kontroll. En billett som ligger på en annen telefon, "
                + "må flyttes til telefonen du reiser med før reisen.\n"
                + "3. Periodebilletter gjelder fra de blir aktivert. Enkeltbilletter gjelder fra kjøpet.\n"
                + "4. Kjøp med SMS belastes mobilregningen din og kan ikke overstige " + MAX_SMS_AMOUNT + " kr.\n"
                + "5. Saldoen på mobilkontoen kan ikke overstige " + MAX_FUNDS + " kr. Penger på kontoen betales ikke tilbake.\n"
                + "6. En underbruker betaler med mobilkontoen til brukeren som har lagt den til.\n"
                + "7. Billetter som er kjøpt, refunderes ikke.\n";
    }

    public JsonArray infopageSections() {
        JsonArray list = new JsonArray();
        list.add(section(1, "Billetter og priser"));
        list.add(section(2, "Om tjenesten"));
        return list;
    }

    private static JsonObject section(int id, String name) {
        JsonObject json = new JsonObject();
        json.addProperty("infopageSectionId", id);
        json.addProperty("name", name);
        return json;
    }

    /** The info pages; the price pages are written from the ticket types. */
    public JsonArray infopages() {
        StringBuilder single = new StringBuilder("<p>Enkeltbilletter for buss gjelder fra kjøpet. Prisen avhenger av hvor mange soner du reiser i.</p><ul>");
        StringBuilder period = new StringBuilder("<p>Periodebilletter gjelder fra du aktiverer dem.</p><ul>");
        for (TicketType type : types) {
            String line = "<li>" + type.name + " (" + productName(type) + "): " + money(type.basePrice)
                    + (type.stepPrice > 0 ? ", og " + money(type.stepPrice) + " for hver ekstra " + (type.isBoat() ? "strekning" : "sone") : "")
                    + "</li>";
            if (type.activatesOnPurchase) {
                single.append(line);
            } else {
                period.append(line);
            }
        }
        single.append("</ul><p>Med SMS koster billetten 5 % mer.</p>");
        period.append("</ul>");
        JsonArray list = new JsonArray();
        list.add(page("Enkeltbilletter", 1, single.toString()));
        list.add(page("Periodebilletter", 1, period.toString()));
        list.add(page("Slik bruker du appen", 2, "<p>Velg sonene du skal reise i, velg billett og betal. "
                + "Billetten vises under <b>Billetter</b>. Trykk på billetten for å vise kontrollkoden.</p>"));
        String clusterName = clusterName();
        if (clusterName != null) {
            list.add(page("Storsonen", 2, "<p>" + clusterName + " er ett område med " + cluster.size()
                    + " soner. Reiser du innenfor området, kjøper du billett for hele storsonen.</p>"));
        }
        return list;
    }

    private JsonObject page(String title, int section, String content) {
        JsonObject json = new JsonObject();
        json.addProperty("title", title);
        json.addProperty("infopageSectionId", section);
        json.addProperty("content", content);
        json.addProperty("updateTime", infoPagesUpdateTime);
        return json;
    }

    static String money(double kroner) {
        return (kroner == Math.rint(kroner) ? String.valueOf((long) kroner) : String.format("%.2f", kroner).replace('.', ',')) + " kr";
    }

    // ---- the control code of the day ----

    private static final String[] WORDS = {"FJORD", "MÅKE", "BJØRK", "TIND", "ELG", "BRYGGE", "LYNG",
            "HAVN", "FOSS", "STRAND", "GRAN", "VARDE", "NAUST", "SKJÆR"};

    public static String controlWord(LocalDate day) {
        return WORDS[(int) Math.floorMod(day.toEpochDay() * 7 + 3, (long) WORDS.length)];
    }

    public static int[] controlColour(LocalDate day) {
        // A strong colour whose hue moves on every day: one channel high, one low, one between.
        int hue = (int) Math.floorMod(day.toEpochDay() * 137, 360L);
        int high = 217;
        int low = 54;
        int mid = low + (high - low) * (60 - Math.abs(hue % 120 - 60)) / 60;
        switch (hue / 60) {
            case 0:
                return new int[]{high, mid, low};
            case 1:
                return new int[]{mid, high, low};
            case 2:
                return new int[]{low, high, mid};
            case 3:
                return new int[]{low, mid, high};
            case 4:
                return new int[]{mid, low, high};
            default:
                return new int[]{high, low, mid};
        }
    }
}
