/*
 * Asks whether a card refill may be recurring, then hands the amount and the switch state to the
 * credit card refill screen and passes only a successful result back to its caller.
 */
package no.syrorix.mobillett.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.web.CreditCardRefillActivity_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_refill_accept_recurring)
public class RefillAcceptRecurringActivity extends AppCompatActivity {

    public static final int REQUEST_CREDIT_CARD_REFILL = 1;

    @Extra
    protected float amount;

    @ViewById(R.id.tbAcceptRecurringOnOff)
    protected SwitchCompat tbOnOff;

    @Click(R.id.btnNext)
    protected void onNextClick() {
        CreditCardRefillActivity_.intent(this)
                .amount(amount)
                .allowRecurring(tbOnOff.isChecked())
                .startForResult(REQUEST_CREDIT_CARD_REFILL);

    }

    @OnActivityResult(REQUEST_CREDIT_CARD_REFILL)
    protected void onCardRefillResult(int resultCode, Intent data) {
        // A cancelled or failed refill leaves this screen open without setting a result.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
