package no.syrorix.mobillett.utility;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.CreditCard;

/**
 * Warns once per stored credit card that has expired or expires within a month, in one
 * notification posted through NotificationService.
 */
public class NotificationCreditCardUtility {

    public static void checkNotificationsForCreditCards(List<CreditCard> creditCards, MobillettApplication application, Activity activity) {
        Preferences prefs = application.getPrefs();
        Calendar now = Calendar.getInstance();
        Calendar inOneMonth = Calendar.getInstance();
        inOneMonth.add(Calendar.MONTH, 1);

        StringBuilder message = new StringBuilder();
        for (CreditCard card : creditCards) {
            if (card.getExpiryYear() <= 0) {
                continue;
            }
            // The card is valid through the last day of its expiry month, so it ends at the
            // start of the next month (Calendar months count from 0).
            Calendar end = Calendar.getInstance();
            end.clear();
            end.set(card.getExpiryYear(), card.getExpiryMonth(), 1);

            String key = String.valueOf(card.getCardId());
            String line = null;
            if (!now.before(end)) {
                if (!prefs.checkIfNotifExpiredShown(key)) {
                    prefs.setNotifExpiredShown(key);
                    line = getCardName(card) + ": " + activity.getString(R.string.expired);
                }
            } else if (!inOneMonth.before(end)) {
                if (!prefs.checkIfNotifWillExpireShown(key)) {
                    prefs.setNotifWillExpireShown(key);
                    line = getCardName(card) + ": " + activity.getString(R.string.ticket_expires_period,
                            String.format(Locale.UK, "%02d/%d", card.getExpiryMonth(), card.getExpiryYear()));
                }
            }
            if (line != null) {
                if (message.length() > 0) {
                    message.append('\n');
                }
                message.append(line);
            }
        }

        if (message.length() > 0) {
            Intent intent = new Intent(activity, NotificationService.class);
            intent.putExtra(NotificationService.EXTRA_TITLE, activity.getString(R.string.paymentoption_creditcard));
            intent.putExtra(NotificationService.EXTRA_MESSAGE, message.toString());
            intent.putExtra(NotificationService.EXTRA_IS_CREDIT, true);
            activity.startService(intent);
        }
    }

    /**
     * The card's nickname, or its mask when it has none.
     */
    private static String getCardName(CreditCard card) {
        return TextUtils.isEmpty(card.getNickname()) ? card.getMask() : card.getNickname();
    }
}
