/*
 * Abstract screen that loads the page from the subclass's getUrl() in a JavaScript-enabled WebView
 * and waits for CreditCardWebViewClient to report the outcome through the CreditCardListener
 * callbacks. Cancelling finishes with RESULT_CANCELED. When a card is added, its id is kept, a
 * loading dialog is shown and the card list is fetched in the background. If that fetch succeeds,
 * the user and cards are stored on the application and the activity finishes with RESULT_OK and
 * the card id under EXTRA_CREDIT_CARD_ID.
 */
package no.syrorix.mobillett.activity.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.MobillettActivity;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.interfaces.CreditCardListener;
import no.syrorix.mobillett.model.wrapper.CreditCardWrapper;
import no.syrorix.mobillett.utility.CreditCardWebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity
public abstract class CreditCardWebActivity extends MobillettActivity implements CreditCardListener {

    /**
     * Callers read this key from the result Intent; it must match the key used when reading the
     * result in the payment screen.
     */
    public final static String EXTRA_CREDIT_CARD_ID = "no.syrorix.tp.extra.CREDIT_CARD_ID";

    @ViewById(R.id.wvAddCreditcard)
    protected WebView webView;

    /**
     * Keeps the id from onCreditCardAdded until the fetch finishes, because the fetched wrapper is
     * not used to find it.
     */
    protected int cardId;

    protected CreditCardWebViewClient client;

    private ProgressDialog progressDialog;
    @AfterViews
    protected void afterViews() {
        // The client gets this activity both as its context and as the listener that receives
        // cancel and add events.
        client = new CreditCardWebViewClient(this, this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(client);

        webView.loadUrl(getUrl());
        webView.requestFocus();
    }

    @Override
    public void onCreditCardCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreditCardAdded(int id) {
        // Stored before the fetch starts so onPostDownload can return it later.
        cardId = id;
        progressDialog = createRegisteredLoadingDialog();
        downloadCreditCards();
    }

    /**
     * Runs off the UI thread. On a RestServiceException its message is shown, no result is set and
     * the activity stays open.
     */
    @Background
    protected void downloadCreditCards() {

        try {
            CreditCardWrapper cardWrapper = mobillettAPI.fetchCreditCard();
            onPostDownload(cardWrapper);

        } catch (RestServiceException e) {
            e.printStackTrace();
            onDownloadError(e);
        }

        // Reached after both success and failure because the catch does not return, so the dialog
        // is always dismissed.
        dismissAndUnregisterDialog(progressDialog);
    }

    @UiThread
    protected void onDownloadError(RestServiceException e) {
        if (!isFinishing()) {
            new CustomDialog(this, getResources().getString(R.string.msg_error_title),
                    e.getMessage(),
                    getResources().getString(R.string.btn_ok), null, null, null);
        }
    }

    @UiThread
    protected void onPostDownload(CreditCardWrapper creditCardWrapper) {

        // A server error message takes priority over the card list; while finishing, the error
        // dialog is skipped and the card-list branch can still run.
        if (creditCardWrapper != null && creditCardWrapper.error != null && !isFinishing()) {
            new CustomDialog(this, getResources().getString(R.string.msg_error_title),
                    creditCardWrapper.error,
                    getResources().getString(R.string.btn_ok), null, null, null);
        }
        else if (creditCardWrapper != null && creditCardWrapper.creditCardList != null) {
            mobillettApplication.setUser(creditCardWrapper.user);
            mobillettApplication.setCreditCards(creditCardWrapper.creditCardList);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_CREDIT_CARD_ID, cardId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    protected abstract String getUrl();
}
