/*
 * Lets the user choose a new password, checks it locally, sends it to the server on a background
 * thread, and on an authenticated reply stores it and opens the terms screen. The click handler
 * validates the input and disables the button, setNewPassword runs the request, and the two
 * UI-thread callbacks report errors and restore the screen. The terms result decides whether this
 * screen finishes with RESULT_OK.
 */
package no.syrorix.mobillett.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.model.wrapper.NewPasswordWrapper;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.personal_password_activity)
public class PersonalPasswordActivity extends MobillettActivity {

    @ViewById(R.id.etPassword)
    protected EditText passwordInput;

    @ViewById(R.id.etPasswordConfirm)
    protected EditText passwordConfirmInput;

    @ViewById(R.id.btnSetPassword)
    protected Button setPasswordButton;
    
    private ProgressDialog progressDialog;
    
    @Click(R.id.btnSetPassword)
    protected void onSetPasswordButtonClick(View v) {
        // Stays null only when both checks pass; the first failing check wins, so a five-character
        // entry reports too short even if the two fields differ.
        String errorText = null;

        if (passwordInput.getEditableText().toString().length() < 6) {
            errorText = getResources().getString(R.string.msg_pass_tooshort);
        } else if (!passwordInput.getEditableText().toString().equals(passwordConfirmInput.getEditableText().toString())) {
            errorText = getResources().getString(R.string.msg_pass_unequal);
        }

        if (errorText == null) {
            // Disabled while the request runs so another tap cannot send a second request;
            // onSetPasswordFinished enables it again.
            setPasswordButton.setEnabled(false);
            progressDialog = createRegisteredLoadingDialog();
            setNewPassword(passwordInput.getEditableText().toString());

        } else {
            new CustomDialog(this, getResources().getString(R.string.msg_error_title), errorText, getResources().getString(R.string.btn_ok), null, null, null);
        }
    }

    @Background
    protected void setNewPassword(String newPass) {
        NewPasswordWrapper newPasswordWrapper = null;

        // On a RestServiceException the wrapper stays null, so the error toast is posted and
        // onSetPasswordFinished still runs to dismiss the progress dialog and re-enable the
        // button.
        try {
            newPasswordWrapper = mobillettAPI.setNewPassword(newPass);
        } catch (RestServiceException e) {
            e.printStackTrace();
            onSetPasswordError(e);
        }

        onSetPasswordFinished(newPasswordWrapper, newPass);
    }

    @UiThread
    protected void onSetPasswordError(RestServiceException e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @UiThread
    protected void onSetPasswordFinished(NewPasswordWrapper newPasswordWrapper, String newPass) {
        dismissAndUnregisterDialog(progressDialog);
        setPasswordButton.setEnabled(true);
        // The error text and the authenticated flag are checked separately, so one reply can both
        // show a message and move on to the terms screen.
        if (newPasswordWrapper != null && newPasswordWrapper.error != null) {
            Toast.makeText(this, newPasswordWrapper.error, Toast.LENGTH_LONG).show();
        }
        if (newPasswordWrapper != null && newPasswordWrapper.isAuthenticated) {
            // The password is saved locally only after the server reports the user as
            // authenticated.
            getPreferences().savePassword(newPass);
            TermsActivity_.intent(this).startForResult(ActivityRequestCodes.ACCEPT_TERMS_AND_CONDITIONS);
        }
    }

    @OnActivityResult(ActivityRequestCodes.ACCEPT_TERMS_AND_CONDITIONS)
    public void onTermsAcceptedResult(int resultCode) {
        // Any other result leaves this screen open with no result set.
        if(resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
