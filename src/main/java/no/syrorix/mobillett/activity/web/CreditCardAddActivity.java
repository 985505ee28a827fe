package no.syrorix.mobillett.activity.web;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.EActivity;

/**
 * The server's page for adding a credit card, at the setup config's card setup address.
 */
@EActivity(R.layout.credit_card_web_activity)
public class CreditCardAddActivity extends CreditCardWebActivity {

    @Override
    protected String getUrl() {
        return mobillettApplication.getConfig().getRecurSetupUrl();
    }
}
