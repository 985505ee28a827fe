/*
 * Stand-in for the app's backend: a replacement server written for this project. It has no
 * relation to the real backend; it only answers the calls the app makes.
 */
package stubserver;

import java.time.LocalDate;
import java.util.Map;

import stubserver.BackendServer.Reply;
import stubserver.Catalog.Refusal;
import stubserver.Store.Card;
import stubserver.Store.User;

/**
 * The card pages the app opens in a WebView: /card/add stores a card, /card/refill stores a card
 * (kept only when the user allows later charges) and puts the amount on the account. There is no
 * payment service behind them: the card number is only checked for its length and the expiry
 * date. The pages know the user from the "token" query parameter of the config addresses, or else
 * ask for the mobile number and password. When done they go to /card/finish?cardId=&lt;id&gt;
 * (-1 when the card was not kept); "Avbryt" goes to /card/cancel.
 */
public class CardPages {

    private final Store store;
    private final TicketApi api;
    private final String baseUrl;

    public CardPages(Store store, TicketApi api, String baseUrl) {
        this.store = store;
        this.api = api;
        this.baseUrl = baseUrl;
    }

    /** path is the part after /card/; query holds the query parameters, form the posted fields. */
    public Reply handle(String method, String path, Map<String, String> query, Map<String, String> form) {
        boolean refill = "refill".equals(path);
        if ("finish".equals(path)) {
            return Reply.html(200, page("Ferdig", "<p>Betalingen er registrert. Du kan gå tilbake til appen.</p>"));
        }
        if ("cancel".equals(path)) {
            return Reply.html(200, page("Avbrutt", "<p>Ingen kort ble lagret.</p>"));
        }
        if (!refill && !"add".equals(path)) {
            return Reply.html(404, page("Finnes ikke", "<p>Siden finnes ikke.</p>"));
        }
        if ("GET".equals(method)) {
            return Reply.html(200, form(refill, query, null));
        }
        if (!"POST".equals(method)) {
            return Reply.html(405, page("Feil", "<p>Ugyldig forespørsel.</p>"));
        }
        try {
            return submit(refill, form);
        } catch (Refusal refusal) {
            return Reply.html(200, form(refill, form, refusal.getMessage()));
        }
    }

    private Reply submit(boolean refill, Map<String, String> form) throws Refusal {
        User user = user(form);
        if (user == null) {
            throw new Refusal("Feil mobilnummer eller passord.");
        }
        String number = TicketApi.digits(form.get("card_number"));
        if (number.length() < 12 || number.length() > 19) {
            throw new Refusal("Kortnummeret må ha mellom 12 og 19 sifre.");
        }
        int month = TicketApi.num(form, "expiry_month", 0);
        int year = TicketApi.num(form, "expiry_year", 0);
        LocalDate today = TicketApi.day(store.now());
        if (month < 1 || month > 12 || year < today.getYear()
                || (year == today.getYear() && month < today.getMonthValue())) {
            throw new Refusal("Kortet er utløpt. Sjekk utløpsdatoen.");
        }
        Card card = api.addCard(user, number, month, year);
        int cardId = card.id;
        if (refill) {
            try {
                api.refill(user, (int) amount(form), card);
            } catch (Refusal refusal) {
                store.cards.remove(card);
                throw refusal;
            }
            if (!"true".equals(form.get("allowRecurring"))) {
                store.cards.remove(card);
                cardId = -1;
            }
        }
        return Reply.redirect(baseUrl + "/card/finish?cardId=" + cardId);
    }

    private User user(Map<String, String> form) {
        String token = form.get("token");
        if (token != null && !token.isEmpty()) {
            return store.userByCardToken(token);
        }
        String cc = TicketApi.digits(form.get("mobile_cc"));
        User user = store.user(cc.isEmpty() ? "47" : cc, TicketApi.digits(form.get("mobile_number")));
        return user != null && TicketApi.passwordMatches(user, form.get("password")) ? user : null;
    }

    private static double amount(Map<String, String> values) {
        try {
            return Double.parseDouble(values.get("amount").trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The form; values are the query of the first visit or the fields of a refused submit. */
    private String form(boolean refill, Map<String, String> values, String error) {
        String token = values.get("token");
        User user = token != null ? store.userByCardToken(token) : null;
        StringBuilder sb = new StringBuilder();
        if (error != null) {
            sb.append("<p class=\"error\">").append(escape(error)).append("</p>");
        }
        sb.append("<form method=\"post\" action=\"/card/").append(refill ? "refill" : "add").append("\">");
        if (user != null) {
            sb.append(hidden("token", token));
            sb.append("<p>Kortet lagres for ").append(escape(user.displayName())).append(".</p>");
        } else {
            sb.append("<label>Landkode<input name=\"mobile_cc\" inputmode=\"numeric\" value=\"")
                    .append(escape(or(values.get("mobile_cc"), "47"))).append("\"></label>");
            sb.append("<label>Mobilnummer<input name=\"mobile_number\" inputmode=\"numeric\" value=\"")
                    .append(escape(or(values.get("mobile_number"), ""))).append("\"></label>");
            sb.append("<label>Passord<input name=\"password\" type=\"password\"></label>");
        }
        if (refill) {
            double amount = amount(values);
            sb.append(hidden("amount", String.valueOf(amount)));
            sb.append(hidden("allowRecurring", or(values.get("allowRecurring"), "false")));
            sb.append("<p>Beløp som fylles på mobilkontoen: <b>").append(Catalog.money((int) amount)).append("</b></p>");
        }
        sb.append("<label>Kortnummer<input name=\"card_number\" inputmode=\"numeric\" autocomplete=\"cc-number\"></label>");
        sb.append("<label>Utløper (måned / år)<span class=\"row\"><select name=\"expiry_month\">");
        for (int m = 1; m <= 12; m++) {
            sb.append("<option value=\"").append(m).append("\">").append(String.format("%02d", m)).append("</option>");
        }
        sb.append("</select><select name=\"expiry_year\">");
        int year = TicketApi.day(store.now()).getYear();
        for (int y = year; y <= year + 10; y++) {
            sb.append("<option value=\"").append(y).append("\">").append(y).append("</option>");
        }
        sb.append("</select></span></label>");
        sb.append("<button type=\"submit\">").append(refill ? "Betal" : "Lagre kortet").append("</button>");
        sb.append("</form><p><a href=\"/card/cancel\">Avbryt</a></p>");
        return page(refill ? "Fyll på med kort" : "Legg til betalingskort", sb.toString());
    }

    private static String or(String value, String fallback) {
        return value != null ? value : fallback;
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + escape(value) + "\">";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html lang=\"nb\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + escape(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px}label{display:block;margin:12px 0}"
                + "input,select{display:block;font-size:1.1em;margin-top:4px}.row select{display:inline-block;margin-right:8px}"
                + "button{font-size:1.1em;padding:8px 24px}.error{color:#b00020}</style></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
