/*
 * Stand-in for the app's backend: a replacement server written for this project. It has no
 * relation to the real backend; it only answers the calls the app makes.
 */
package stubserver;

import java.security.SecureRandom;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything the server holds, in memory. The request handlers run one at a time while holding
 * this object's lock; the list methods give tests a copy to read.
 */
public class Store {

    public static class User {
        public final int id;
        public final String cc;
        public final String number;
        /** Personal password; null until one is set. */
        public String password;
        /** One-time code from authenticateMobile; null when none is pending. */
        public String pin;
        public boolean usedPersonalPassword;
        public boolean acceptedTerms;
        public String firstname;
        public String lastname;
        public String email;
        public double funds;
        public String lastRefill;
        /** Company membership; companyName null for other users. */
        public int companyId;
        public String companyName;
        public String companyOrgNr;
        public int companyDiscount;
        /** The user who pays for this one, while this one is a sub user. */
        public Integer superUserId;
        /** Identifies the user on the card pages, which get no other credentials. */
        public final String cardToken;

        User(int id, String cc, String number, String cardToken) {
            this.id = id;
            this.cc = cc;
            this.number = number;
            this.cardToken = cardToken;
        }

        public boolean isCompanyUser() {
            return companyName != null;
        }

        public String displayName() {
            String name = ((firstname != null ? firstname : "") + " " + (lastname != null ? lastname : "")).trim();
            return name.isEmpty() ? "+" + cc + " " + number : name;
        }
    }

    public static class Card {
        public final int id;
        public final int userId;
        public String nickname;
        public final String mask;
        public final int expiryMonth;
        public final int expiryYear;

        Card(int id, int userId, String mask, int expiryMonth, int expiryYear) {
            this.id = id;
            this.userId = userId;
            this.mask = mask;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
        }
    }

    /** One line of a purchase: a number of tickets of one type. */
    public static class Line {
        public final int typeId;
        public final int quantity;
        public final double unitPrice;

        Line(int typeId, int quantity, double unitPrice) {
            this.typeId = typeId;
            this.quantity = quantity;
            this.unitPrice = unitPrice;
        }

        public double amount() {
            return Catalog.round(unitPrice * quantity);
        }
    }

    public static class Ticket {
        public final int id;
        /** The user who bought it (and paid, or whose super user paid). */
        public final int buyerId;
        /** The user who holds it now (changes when it is sent to another user). */
        public int ownerId;
        /** The device it belongs to; null until a device of the owner fetches it. */
        public String deviceId;
        public final List<Line> lines;
        public final Catalog.Trip trip;
        public final int channel;
        public final Integer cardId;
        public final String cardMask;
        public final String companyName;
        public final String companyOrgNr;
        public final int discountPercentage;
        public final double amount;
        public final long purchasedAt;
        /** When the validity started; null while not activated. */
        public Long activatedAt;
        /** SMS purchases wait for the payment before they become valid. */
        public boolean pending;
        public int pendingPolls;
        public int moves;
        public final String serial;
        /** How it was paid, as the ticket shows it. */
        public String paymentText;

        Ticket(int id, int buyerId, String deviceId, List<Line> lines, Catalog.Trip trip, int channel, Card card,
               User payer, int discountPercentage, long purchasedAt) {
            this.id = id;
            this.buyerId = buyerId;
            this.ownerId = buyerId;
            this.deviceId = deviceId;
            this.lines = lines;
            this.trip = trip;
            this.channel = channel;
            this.cardId = card != null ? card.id : null;
            this.cardMask = card != null ? card.mask : null;
            this.companyName = channel == Catalog.COMPANY ? payer.companyName : null;
            this.companyOrgNr = channel == Catalog.COMPANY ? payer.companyOrgNr : null;
            this.discountPercentage = discountPercentage;
            double sum = 0;
            for (Line line : lines) {
                sum += line.amount();
            }
            this.amount = Catalog.round(sum);
            this.purchasedAt = purchasedAt;
            this.serial = String.format("T%06d-%04d", id, (int) ((purchasedAt / 1000) % 10000));
        }

        /** The type of the first line, which decides category, duration and activation. */
        public int typeId() {
            return lines.get(0).typeId;
        }
    }

    /** A super user's invitation of a sub user, and then their relation. */
    public static class Invitation {
        public final int superUserId;
        public final int subUserId;
        public final long createdAt;
        /** PENDING, ACCEPTED, REJECTED or TIMEDOUT. */
        public String status = "PENDING";

        Invitation(int superUserId, int subUserId, long createdAt) {
            this.superUserId = superUserId;
            this.subUserId = subUserId;
            this.createdAt = createdAt;
        }
    }

    public static class Message {
        public final int id;
        public final int userId;
        public final String title;
        public final String text;
        public boolean read;

        Message(int id, int userId, String title, String text) {
            this.id = id;
            this.userId = userId;
            this.title = title;
            this.text = text;
        }
    }

    public static class ReadMessage {
        public final int userId;
        public final int messageId;
        public final String deviceId;
        public final long at;

        ReadMessage(int userId, int messageId, String deviceId, long at) {
            this.userId = userId;
            this.messageId = messageId;
            this.deviceId = deviceId;
            this.at = at;
        }
    }

    public static class PushToken {
        public final String deviceId;
        public final String token;
        /** Null when the device registered while logged out. */
        public final Integer userId;
        public final long at;

        PushToken(String deviceId, String token, Integer userId, long at) {
            this.deviceId = deviceId;
            this.token = token;
            this.userId = userId;
            this.at = at;
        }
    }

    public static class SentEmail {
        public final int userId;
        public final int ticketId;
        public final String to;
        public final String subject;
        public final String body;
        public final long at;

        SentEmail(int userId, int ticketId, String to, String subject, String body, long at) {
            this.userId = userId;
            this.ticketId = ticketId;
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.at = at;
        }
    }

    public static class Vehicle {
        public final int id;
        public final int userId;
        public String licenseCountry;
        public String licenseNumber;

        Vehicle(int id, int userId, String licenseCountry, String licenseNumber) {
            this.id = id;
            this.userId = userId;
            this.licenseCountry = licenseCountry;
            this.licenseNumber = licenseNumber;
        }
    }

    public static class Reservation {
        public final int id;
        public final int userId;
        public final int vehicleId;
        public final String parkingLotId;
        public final long reservationTime;
        public Long enterAt;
        public Long exitAt;
        /** Reserved, CheckedIn, CheckedOut, Cancelled or Expired. */
        public String status = "Reserved";
        /** When it stopped taking a place (checked out, cancelled or expired). */
        public Long endedAt;

        Reservation(int id, int userId, int vehicleId, String parkingLotId, long reservationTime) {
            this.id = id;
            this.userId = userId;
            this.vehicleId = vehicleId;
            this.parkingLotId = parkingLotId;
            this.reservationTime = reservationTime;
        }

        public boolean isActive() {
            return "Reserved".equals(status) || "CheckedIn".equals(status);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private Clock clock = Clock.systemDefaultZone();
    private int nextId = 1;

    final List<User> users = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final List<Ticket> tickets = new ArrayList<>();
    final List<Invitation> invitations = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<ReadMessage> readMessages = new ArrayList<>();
    final List<PushToken> pushTokens = new ArrayList<>();
    final List<SentEmail> sentEmails = new ArrayList<>();
    final List<Vehicle> vehicles = new ArrayList<>();
    final List<Reservation> reservations = new ArrayList<>();

    /** While a link is set, the setup answer demands an update: its text (null: the app's own) and link. */
    public volatile String forceUpdateText;
    public volatile String forceUpdateLink;
    /** A message the setup answer carries for the app to show at start (null: none). */
    public volatile String welcomeMessage;

    public synchronized long now() {
        return clock.millis();
    }

    /** Lets a test move the server's time (pending tickets, reservation expiry). */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Ids are unique over all kinds of records. */
    synchronized int nextId() {
        return nextId++;
    }

    synchronized String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private synchronized String randomToken() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- look-ups (callers hold the lock) ----

    public synchronized User user(String cc, String number) {
        for (User user : users) {
            if (user.cc.equals(cc) && user.number.equals(number)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User user(int id) {
        for (User user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    synchronized User userByCardToken(String token) {
        for (User user : users) {
            if (user.cardToken.equals(token)) {
                return user;
            }
        }
        return null;
    }

    synchronized User createUser(String cc, String number) {
        User user = new User(nextId(), cc, number, randomToken());
        users.add(user);
        return user;
    }

    synchronized User findOrCreateUser(String cc, String number) {
        User user = user(cc, number);
        return user != null ? user : createUser(cc, number);
    }

    /** The user whose funds pay account purchases: the super user of a sub user. */
    synchronized User payer(User user) {
        User superUser = user.superUserId != null ? user(user.superUserId) : null;
        return superUser != null ? superUser : user;
    }

    synchronized Card card(User user, int cardId) {
        for (Card card : cards) {
            if (card.id == cardId && card.userId == user.id) {
                return card;
            }
        }
        return null;
    }

    synchronized List<Card> cardsOf(User user) {
        List<Card> list = new ArrayList<>();
        for (Card card : cards) {
            if (card.userId == user.id) {
                list.add(card);
            }
        }
        return list;
    }

    synchronized Ticket ticket(User owner, int id) {
        for (Ticket ticket : tickets) {
            if (ticket.id == id && ticket.ownerId == owner.id) {
                return ticket;
            }
        }
        return null;
    }

    synchronized Vehicle vehicle(User user, int id) {
        for (Vehicle vehicle : vehicles) {
            if (vehicle.id == id && vehicle.userId == user.id) {
                return vehicle;
            }
        }
        return null;
    }

    synchronized Reservation reservation(User user, int id) {
        for (Reservation reservation : reservations) {
            if (reservation.id == id && reservation.userId == user.id) {
                return reservation;
            }
        }
        return null;
    }

    // ---- read access for tests: copies of what the server holds ----

    public synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    public synchronized List<Card> cards() {
        return new ArrayList<>(cards);
    }

    public synchronized List<Ticket> tickets() {
        return new ArrayList<>(tickets);
    }

    public synchronized List<Invitation> invitations() {
        return new ArrayList<>(invitations);
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    public synchronized List<ReadMessage> readMessages() {
        return new ArrayList<>(readMessages);
    }

    public synchronized List<PushToken> pushTokens() {
        return new ArrayList<>(pushTokens);
    }

    public synchronized List<SentEmail> sentEmails() {
        return new ArrayList<>(sentEmails);
    }

    public synchronized List<Vehicle> vehicles() {
        return new ArrayList<>(vehicles);
    }

    public synchronized List<Reservation> reservations() {
        return new ArrayList<>(reservations);
    }

    /** The sub users of a super user: the invited users whose invitation is accepted. */
    public synchronized List<User> subUsersOf(User superUser) {
        List<User> list = new ArrayList<>();
        for (User user : users) {
            if (user.superUserId != null && user.superUserId == superUser.id) {
                list.add(user);
            }
        }
        return list;
    }

    /** The account funds a user sees and spends: its super user's for a sub user. */
    public synchronized double fundsOf(User user) {
        return payer(user).funds;
    }
}
