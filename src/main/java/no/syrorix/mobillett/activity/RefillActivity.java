/*
 * Lets the user pick a refill amount from the configured list or type a custom one, checks it
 * against configured limits, and routes it to card selection or to the recurring-consent flow.
 * afterViews builds the list from config plus a trailing custom entry. onItemClick handles fixed
 * amounts directly and opens a dialog for the custom one, whose listener validates the typed
 * value. amountSelected chooses the next screen, and both result handlers pass only RESULT_OK with
 * its data up before finishing.
 */
package no.syrorix.mobillett.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.SingleLineItemAdapter;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.interfaces.AmountEnteredListener;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_refill)
public class RefillActivity extends AppCompatActivity {

    public static final int REQUEST_REFILL_SELECT_CARD = 3;

    @ViewById(R.id.tvAmountFundsIs)
    protected TextView fundsLabelView;

    @ViewById(R.id.tvAmountFunds)
    protected TextView fundsAmountView;

    @ViewById(R.id.lvAmount)
    protected ListView listView;

    @Bean
    protected SingleLineItemAdapter<String> singleLineItemAdapter;

    @Extra
    protected boolean isPurchaseAfter;

    private AlertDialog amountDialog;

    @AfterViews
    protected void afterViews() { // called on UI thread
        // rebind funds
        fundsAmountView.setText(((MobillettApplication) getApplicationContext()).getCurrentUser().getFundsFormatted());

        // rebind listView
        int[] amounts = ((MobillettApplication) getApplicationContext()).getConfig().getRefillAmounts();

        // One extra slot for the custom-amount entry appended after the fixed amounts.
        List<String> amountItems = new ArrayList<>(amounts.length + 1);

        for (int amount : amounts) {
            // Amounts are stored as plain integer strings so onItemClick can parse them back with
            // Integer.parseInt.
            amountItems.add("" + amount);
        }
        // The custom entry is recognised later by comparing item text with this same string, so it
        // must differ from every numeric amount or parseInt would be reached with it.
        amountItems.add(getResources().getString(R.string.user_refill_custom_title));

        singleLineItemAdapter.addAll(amountItems);

        listView.setAdapter(singleLineItemAdapter);
    }

    private void amountSelected(float amount) {
        List<CreditCard> creditCards;
        creditCards = ((MobillettApplication) getApplicationContext()).getCreditCards();

        // With saved cards the user picks one. Otherwise they go through recurring consent to a
        // new-card payment. The request code must match onRefillRecurringResult.
        if (creditCards != null && creditCards.size() > 0) {
            RefillSelectCardActivity_.intent(this)
                    .amount(amount)
                    .startForResult(REQUEST_REFILL_SELECT_CARD);
        } else {
            RefillAcceptRecurringActivity_.intent(this)
                    .amount(amount)
                    .startForResult(ActivityRequestCodes.REFILL_RECURRING_CODE);
        }
    }

    @ItemClick(R.id.lvAmount)
    public void onItemClick(String item) {
        if (item.equals(getResources().getString(R.string.user_refill_custom_title))) {
            amountDialog = DialogFactory.createAmountDialog(this, new AmountListener());
            // Keeps the soft keyboard showing for the amount field while the dialog is open.
            amountDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        } else {
            // A choice from the refill amounts
            int amount = Integer.parseInt(item);

            // Rejects a fixed amount that would push the balance past the configured maximum: with
            // funds 400 and a maximum of 1000, picking 700 gives 1100 and shows the limit dialog
            // instead of continuing.
            if (amount + ((MobillettApplication) getApplicationContext()).getCurrentUser().getFunds() > ((MobillettApplication) getApplicationContext()).getConfig().getMaxFunds()) {
                int maxFunds = ((MobillettApplication) getApplicationContext()).getConfig().getMaxFunds();
                AlertDialog maxFundsDialog = DialogFactory.createInvalidRefillAmountDialog(this, FormatTools.monetary(maxFunds, Locale.getDefault().getCountry()), null, null);
                maxFundsDialog.show();
            } else {
                amountSelected(amount);
            }
        }
    }

    @OnActivityResult(REQUEST_REFILL_SELECT_CARD)
    protected void onSelectCardResult(int resultCode, Intent data) {
        // Cancellation leaves the amount list open; only success forwards the data and closes.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @OnActivityResult(ActivityRequestCodes.REFILL_RECURRING_CODE)
    protected void onRefillRecurringResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    /***********************************************************************************************
     * Listens for the amount-dialog and kicks off add money to account
     */
    private class AmountListener implements AmountEnteredListener {

        @Override
        public void validAmountEntered(float cashAmount) {
            // Custom amounts are checked against the configured refill minimum and maximum, both
            // ends allowed; outside that range a toast names both limits and the dialog stays
            // open.
            if (cashAmount < ((MobillettApplication) getApplicationContext()).getConfig().getRefillMinAmount() ||
                    cashAmount > ((MobillettApplication) getApplicationContext()).getConfig().getRefillMaxAmount()) {
                String msg = RefillActivity.this.getResources().getString(R.string.funds_amount_must_be) + " " +
                        ((MobillettApplication) getApplicationContext()).getConfig().getRefillMinAmount() + " " +
                        RefillActivity.this.getResources().getString(R.string.and) + " " +
                        ((MobillettApplication) getApplicationContext()).getConfig().getRefillMaxAmount();
                Toast.makeText(RefillActivity.this, msg, Toast.LENGTH_SHORT).show();

            } else {
                // amountDialog is set in onItemClick, the only place this listener is created, so
                // it is present here.
                amountDialog.dismiss();
                amountSelected(cashAmount);
            }
        }

        @Override
        public void invalidAmountEntered(String amount) {
            // Only shows a toast; the dialog is not dismissed here.
            Toast.makeText(RefillActivity.this, getResources().getString(R.string.toast_refill_invalid_amount), Toast.LENGTH_SHORT).show();
        }
    }
}
