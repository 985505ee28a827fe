/*
 * Loads the terms text on a background thread half a second after the views are bound and shows
 * it. The accept and decline buttons appear only when the application has a current user.
 * Accepting sends the acceptance, marks the cached user as having accepted and finishes with
 * RESULT_OK. Errors are shown as a toast or dialog unless the activity is already finishing.
 */
package no.syrorix.mobillett.activity;

import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.model.wrapper.TermsWrapper;
import no.syrorix.mobillett.model.wrapper.UserWrapper;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * This activity requests the latest terms from backend and displays them.
 * If the user accepts them, the result is RESULT_OK; declining or going back
 * finishes with RESULT_CANCELED.
 */
@EActivity(R.layout.terms)
public class TermsActivity extends AppCompatActivity {

    @Bean
    protected MobillettAPI mobillettAPI;
    @ViewById(R.id.buttons)
    protected ViewGroup  buttons;
    @ViewById(R.id.progress_bar)
    protected ProgressBar progressBar;
    @ViewById(R.id.terms)
    protected TextView tvTerms;
    /**
     * The application object, cast here; it holds the current user that gates the buttons and
     * receives the accepted flag.
     */
    MobillettApplication data;

    @AfterViews
    public void afterViews() {
        data = (MobillettApplication) getApplicationContext();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getTermsRequest();
            }
        }, 500);
    }

    @Click(R.id.btnAcceptTerms)
    protected void onAcceptClick() {
        // Without an application object or current user the click is ignored.
        if(data != null)
        if(data.getCurrentUser() != null)
            acceptTermsRequest();
    }

    @Override
    public void onBackPressed() {
        // Back is treated as declining, so the caller always gets RESULT_CANCELED in that case.
        onDeclineClick();
    }

    @Click(R.id.btnDeclineTerms)
    protected void onDeclineClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Background
    protected void acceptTermsRequest() {
        try {
            UserWrapper acceptTermsWrapper = mobillettAPI.doAcceptTerms();
            // There are three failure paths. A wrapper carrying an error shows that text, a null
            // wrapper shows unknown_error, and an exception shows its message.
            if(acceptTermsWrapper != null) {
                if(acceptTermsWrapper.error == null) {
                    onAcceptTermsSuccess();
                } else {
                    onAcceptTermsError(acceptTermsWrapper.error);
                }
            } else {
                onAcceptTermsError(getString(R.string.unknown_error));
            }
        } catch (RestServiceException e) {
            e.printStackTrace();
            onAcceptTermsError(e.getMessage());
        }
    }

    @Background
    protected void getTermsRequest() {
        try {
            TermsWrapper termsWrapper = mobillettAPI.getTerms();
            if(termsWrapper != null) {
                onTermsRequestSuccess(termsWrapper.terms);
            } else {
                onTermsRequestError(new RestServiceException(getString(R.string.unknown_error)));
            }
        } catch (RestServiceException e) {
            e.printStackTrace();
            onTermsRequestError(e);
        }
        // Runs after success or error, so the progress bar always disappears.
        onTermsRequestEnd();
    }

    @UiThread
    protected void onTermsRequestSuccess(String terms) {
        tvTerms.setText(terms);
        // With no current user the buttons stay hidden, and the terms can only be read.
        if(data != null)
        if(data.getCurrentUser() != null)
            buttons.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void onTermsRequestError(RestServiceException e) {
        if(!isFinishing()) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @UiThread
    protected void onTermsRequestEnd() {
        progressBar.setVisibility(View.GONE);
    }

    @UiThread
    protected void onAcceptTermsError(String error) {
        if(!isFinishing()) {
            // A null error falls back to the generic unknown_error text.
            String message = error == null ? getString(R.string.unknown_error) : error;
            new CustomDialog(this, getResources().getString(R.string.msg_error_title), message,
                    getResources().getString(R.string.btn_ok), null, null, null);
        }
    }

    protected void onAcceptTermsSuccess() {
        // Setting the flag on the cached user lets the caller see the acceptance without fetching
        // the user again.
        data.getCurrentUser().setTermsAccepted(true);
        setResult(RESULT_OK);
        finish();
    }
}
