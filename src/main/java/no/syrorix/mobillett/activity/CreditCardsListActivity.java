/*
 * Screen listing the stored credit cards, with flows to add, edit and delete them. The card list
 * lives in MobillettApplication: updateDisplay copies it into the adapter, and server replies to
 * store or delete requests replace it there before the display is refreshed. Extras let a caller
 * open the screen straight into adding a card, optionally closing right after, or into editing a
 * card by id, and onResume consumes these flags once. Edit and delete requests come back from the
 * dialog through CreditCardDialogListener and run on a background thread behind a loading dialog.
 * Results and errors are reported on the UI thread.
 */
package no.syrorix.mobillett.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.web.CreditCardAddActivity_;
import no.syrorix.mobillett.activity.web.CreditCardWebActivity;
import no.syrorix.mobillett.adapter.CreditCardAdapter;
import no.syrorix.mobillett.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.interfaces.CreditCardDialogListener;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.wrapper.CreditCardWrapper;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.favorites.CreditCardItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_creditcards_list)
public class CreditCardsListActivity extends MobillettActivity implements
        CreditCardDialogListener,
        RecyclerViewAdapterBase.OnItemClickListener<CreditCard, CreditCardItemView> {

    private static final int REQUEST_ADD_CREDIT_CARD = 0;

    @ViewById(R.id.lvCreditcardsList)
    protected RecyclerView listView;
    /**
     * Launch flags handled in onResume; each is cleared on first use so later resumes don't repeat
     * the action.
     */
    @Extra
    protected boolean doAddCard;
    /**
     * When set, the screen closes with a result as soon as the add or edit flow ends, handing
     * control back to the caller.
     */
    @Extra
    protected boolean doPurchaseAfter;
    @Extra
    protected boolean doEditCard;
    /**
     * Id of the card to edit when doEditCard is set.
     */
    @Extra
    protected int doEditCardId;
    @Bean
    protected CreditCardAdapter adapter;
    @Bean
    protected MobillettAPI mobillettAPI;
    /**
     * Loading dialog for the latest store or delete request; each new request replaces it.
     */
    private ProgressDialog progressDialog;

    @AfterViews
    protected void afterViews() {
        this.adapter.setOnItemClickListener(this);

        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        listView.setNestedScrollingEnabled(false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the flag before acting keeps a later resume, such as on return from the add
        // screen, from opening the add dialog again.
        if (doAddCard) {
            doAddCard = false;
            doAddCard(doPurchaseAfter);
        }
        if (doEditCard) {
            doEditCard = false;
            CreditCard currentEditCard = null;
            List<CreditCard> creditCards = ((MobillettApplication) getApplicationContext()).getCreditCards();
            // An id not in the list leaves currentEditCard null and no dialog opens; if ids
            // repeat, the last match is used.
            for (int i = 0; i < creditCards.size(); i++) {
                if (creditCards.get(i).getCardId() == doEditCardId) {
                    currentEditCard = creditCards.get(i);
                }
            }
            if (currentEditCard != null) {
                // The third argument is true on this path and after adding a card, and false when
                // a row is tapped.
                Dialog dialog = DialogFactory.createEditCreditcardAlertDialog(this, currentEditCard, true, this);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
        // Runs after the flags are handled, so the list shows the application's current cards on
        // every resume.
        updateDisplay();
    }

    protected void updateDisplay() {
        adapter.clear();
        adapter.addAll(((MobillettApplication) getApplicationContext()).getCreditCards());
    }

    @Override
    public void onDialogDismissed() {
        // When the screen was opened for a follow-up, any dialog dismissal closes it with
        // RESULT_OK; otherwise the list is only refreshed.
        if (doPurchaseAfter) {
            doPurchaseAfter = false;
            setResult(RESULT_OK);
            finish();
        }
        updateDisplay();
    }


    @Override
    public void onStoreRequested(CreditCard creditCard) {
        // Any earlier loading dialog is dismissed before the reference is replaced, so only the
        // latest request's dialog is tracked.
        dismissAndUnregisterDialog(progressDialog);
        progressDialog = createRegisteredLoadingDialog();

        storeCreditCardRequest(creditCard);
    }

    @Override
    public void onDeleteRequested(CreditCard creditCard) {
        dismissAndUnregisterDialog(progressDialog);
        progressDialog = createRegisteredLoadingDialog();

        removeCreditCardRequest(creditCard);
    }

    @Background
    protected void removeCreditCardRequest(CreditCard creditCard) {
        try {
            // The reply carries the updated card list, which onRequestFinished stores.
            CreditCardWrapper creditCardWrapper = mobillettAPI.removeCreditCard(creditCard);
            onRequestFinished(creditCardWrapper);
        } catch (RestServiceException e) {
            e.printStackTrace();
            onStoreCreditCardError(e.getMessage());
        }

        dismissAndUnregisterDialog(progressDialog);
    }

    @Background
    protected void storeCreditCardRequest(CreditCard creditCard) {
        try {
            CreditCardWrapper creditCardWrapper = mobillettAPI.storeCreditCard(creditCard);
            // A reply with its error field set is shown as a toast and leaves the cards unchanged;
            // a null reply goes to onRequestFinished, which ignores it.
            if (creditCardWrapper != null && creditCardWrapper.error != null) {
                onStoreCreditCardError(creditCardWrapper.error);
            } else {
                onRequestFinished(creditCardWrapper);
            }

        } catch (RestServiceException e) {
            e.printStackTrace();
            onStoreCreditCardError(e.getMessage());
        }

        dismissAndUnregisterDialog(progressDialog);
    }

    @UiThread
    protected void onStoreCreditCardError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void onRequestFinished(CreditCardWrapper creditCardWrapper) {
        // A null reply or a null list leaves the stored cards and the display untouched.
        if (creditCardWrapper != null && creditCardWrapper.creditCardList != null) {
            ((MobillettApplication) getApplicationContext()).setCreditCards(creditCardWrapper.creditCardList);
            updateDisplay();
        }
    }

    @Click(R.id.btn_add_card)
    public void onClick() {
        doAddCard(false);
    }

    private void doAddCard(boolean doPurchaseAfter) {
        // An info dialog comes first, and only its positive button starts CreditCardAddActivity
        // for a result; the negative button has no listener.
        new CustomDialog(this,
                getResources().getString(R.string.msg_recursetup_info_title),
                getResources().getString(R.string.msg_recursetup_info),
                getResources().getString(R.string.btn_next),
                getResources().getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CreditCardAddActivity_.intent(CreditCardsListActivity.this).startForResult(REQUEST_ADD_CREDIT_CARD);
                    }
                }, null);
    }

    @OnActivityResult(REQUEST_ADD_CREDIT_CARD)
    protected void onCreditCardAddResult(int resultCode, @OnActivityResult.Extra(CreditCardWebActivity.EXTRA_CREDIT_CARD_ID) Integer creditCardId) {
        // On success the new card is looked up by id in the application's list and opened in the
        // edit dialog; a card that isn't found, or a failed add, closes the screen with
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            CreditCard creditCard = ((MobillettApplication) getApplicationContext()).getCreditCardById(creditCardId);
            if (creditCard != null) {
                Dialog dialog = DialogFactory.createEditCreditcardAlertDialog(this, creditCard, true, this);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.error_add_card), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
        // For a follow-up the screen also closes here with the add screen's result code, even when
        // the edit dialog has just been opened above.
        if (doPurchaseAfter) {
            doPurchaseAfter = false;
            setResult(resultCode);
            finish();
        }
    }


    @Override
    public void onItemClick(int position, CreditCardItemView view, CreditCard creditCard) {

        // Row taps open the same edit dialog with false as the third argument, and its callbacks
        // come back to this activity.
        Dialog dialog = DialogFactory.createEditCreditcardAlertDialog(this, creditCard, false, this);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
