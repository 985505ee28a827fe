package no.syrorix.mobillett.activity.web;

import android.net.Uri;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The server's page for filling up the mobile account with a new credit card, at the setup
 * config's refill address. The amount and whether the card may be charged again later are passed
 * to the page as query parameters.
 */
@EActivity(R.layout.credit_card_web_activity)
public class CreditCardRefillActivity extends CreditCardWebActivity {

    @Extra
    protected float amount;

    @Extra
    protected boolean allowRecurring;

    @Override
    protected String getUrl() {
        return Uri.parse(mobillettApplication.getConfig().getRefillUrl())
                .buildUpon()
                .appendQueryParameter("amount", String.valueOf(amount))
                .appendQueryParameter("allowRecurring", String.valueOf(allowRecurring))
                .build()
                .toString();
    }
}
