/*
 * Lists the user's saved cards plus a trailing new-card entry for refilling the amount extra, and
 * charges a chosen saved card after the user confirms. Tapping the new-card entry sends the amount
 * through the recurring-consent flow instead. The charge runs in doRefillAccount on a background
 * thread, which stores the returned user in the application on success. onRefillFinished then
 * finishes with RESULT_OK or hands off to onRefillError, and the progressDialog field links the
 * confirm click to the callback that dismisses it.
 */
package no.syrorix.mobillett.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.CreditCardAdapter;
import no.syrorix.mobillett.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.wrapper.UserWrapper;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.favorites.CreditCardItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_refill_select_card)
public class RefillSelectCardActivity extends MobillettActivity implements RecyclerViewAdapterBase.OnItemClickListener<CreditCard, CreditCardItemView> {

    @Bean
    protected CreditCardAdapter adapter;

    @Bean
    protected MobillettAPI mobillettAPI;

    @ViewById(R.id.lvRefillCard)
    protected RecyclerView listView;

    @ViewById(R.id.tvRefillCardAmount)
    protected TextView amountView;

    @Extra
    protected float amount;

    private ProgressDialog progressDialog;

    @AfterViews
    protected void afterViews() {
        // Registers this activity as the click listener so taps reach onItemClick.
        adapter.setOnItemClickListener(this);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        listView.setAdapter(adapter);

        adapter.addAll(((MobillettApplication)getApplicationContext()).getCreditCards());
        // The new-card entry is added after the saved cards, so it is always last, and it is built
        // only from its label.
        adapter.add(new CreditCard(getResources().getString(R.string.purchase_new_card)));
        adapter.notifyDataSetChanged();
        amountView.setText(FormatTools.monetary(amount));
    }

    /**
     * The request code matches the startForResult in onItemClick. Only success is passed up.
     */
    @OnActivityResult(ActivityRequestCodes.REFILL_RECURRING_CODE)
    protected void onRefillRecurringResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Background
    protected void doRefillAccount(final float orderAmount, final int cardId) {
        UserWrapper refillWrapper = null;
        try {
            refillWrapper = mobillettAPI.refillAccount(orderAmount, cardId);
            // The application's user is replaced on the background thread only when the reply has
            // a user and no error; onRefillFinished repeats the same test to decide on success.
            if (refillWrapper != null && refillWrapper.user != null && refillWrapper.error == null) {
                mobillettApplication.setUser(refillWrapper.user);
            }
        } catch (RestServiceException e) {
            e.printStackTrace();
        }
        // Called in every case, also after an exception, which leaves the wrapper null and leads
        // to the toast path in onRefillError.
        onRefillFinished(refillWrapper);
    }

    @UiThread
    protected void onRefillFinished(UserWrapper refillWrapper) {
        // If the activity is already closing, the callback does nothing, so no dialog or result is
        // touched.
        if (!isFinishing()) {
            dismissAndUnregisterDialog(progressDialog);

            if (refillWrapper != null && refillWrapper.user != null && refillWrapper.error == null) {
                setResult(RESULT_OK);
                finish();
            } else {
                onRefillError(refillWrapper);
            }
        }
    }

    private void onRefillError(UserWrapper refillWrapper) {
        // A server error message is shown in a dialog whose OK button finishes with
        // RESULT_CANCELED; without a message a toast is shown and the screen finishes at once.
        if (refillWrapper != null && refillWrapper.error != null) {
            DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            };
            new CustomDialog(this, getResources().getString(R.string.msg_error_title), refillWrapper.error, getResources().getString(R.string.btn_ok), null, okClickListener, null);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_adding_money), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onItemClick(int position, CreditCardItemView cardView, final CreditCard creditCard) {

        if(creditCard.isNew()) {

            RefillAcceptRecurringActivity_.intent(this)
                    .amount(amount)
                    .startForResult(ActivityRequestCodes.REFILL_RECURRING_CODE);

        } else {
            String name;
            String nickname = creditCard.getNickname();
            // A null or empty nickname falls back to the mask alone; otherwise both appear as
            // "nickname (mask)".
            if (null != nickname && !nickname.equals("")) {
                name = nickname + " (" + creditCard.getMask() + ")";
            } else {
                name = creditCard.getMask();
            }

            String titleMsg = String.format(getResources().getString(R.string.card_payment_confirm), name, FormatTools.monetary(amount));
            new CustomDialog(this, getResources().getString(R.string.card_payment_confirm_title), titleMsg,
                    getResources().getString(R.string.btn_complete), getResources().getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog is created only when the user confirms; the
                            // cancel button has no listener.
                            progressDialog = createRegisteredLoadingDialog();
                            doRefillAccount(amount, creditCard.getCardId());
                        }
                    }, null
            );
        }
    }
}
