/*
 * Profile screen with rows for name, email and password, plus a purchase-code switch. Name and
 * email edits go from a dialog to storeUserRequest on a background thread. A successful result
 * replaces the cached user and refreshes the rows. Password changes follow the same pattern and
 * store the new password locally once the server reports it authenticated. The purchase code lives
 * in preferences: the switch and the change button mirror whether one is stored. Local broadcasts
 * for funds or user status redraw that row while the screen is resumed.
 */
package no.syrorix.mobillett.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.dialog.DialogFactory;
import no.syrorix.mobillett.dialog.OnUserDialogClickListener;
import no.syrorix.mobillett.model.wrapper.NewPasswordWrapper;
import no.syrorix.mobillett.model.wrapper.UserDialogWrapper;
import no.syrorix.mobillett.model.wrapper.UserWrapper;
import no.syrorix.mobillett.network.GcmIntentService;
import no.syrorix.mobillett.view.AdministerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_data_profile)
public class UserDataActivity extends MobillettActivity implements CompoundButton.OnCheckedChangeListener {

    // User profile (name) view
    @ViewById(R.id.av_user_profile)
    protected AdministerView userDataView;

    // Email view
    @ViewById(R.id.av_email)
    protected AdministerView emailView;

    // Password view
    @ViewById(R.id.av_password)
    protected AdministerView passwordView;


    @ViewById(R.id.tvPurchaseItemTitle)
    protected TextView tvName;
    @ViewById(R.id.tvPurchaseItemHelp)
    protected TextView tvHelp;
    @ViewById(R.id.btnPurchaseItemChange)
    protected Button btnChange;
    @ViewById(R.id.tbOnOff)
    protected SwitchCompat tbOnOff;

    @Bean
    protected MobillettAPI mobillettAPI;

    /**
     * Holds at most one loading dialog. Each new request dismisses the previous one before
     * creating a replacement, and each result callback dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Receiver for broadcast intents
     */
    private BroadcastReceiver receiver;

    /**
     * Intent filters for available broadcast messages
     */
    private IntentFilter intentFilter;

    // Add broadcast receivers for this activity
    @Override
    public void onResume() {
        super.onResume();

        // The receiver and filter are built in afterViews, which runs during onCreate, so they
        // exist by the time the activity resumes.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }
    @AfterViews
    protected void afterViews() {

        // Fills the profile rows from the cached user; with no user the rows are left as they are.
        updateUserDisplay();

        // Initialize intent filter
        intentFilter = new IntentFilter();
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_FUNDS);
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_USERSTATUS);

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateDisplay();
            }
        };
        updateDisplay();
    }

    private void updateUserDisplay() {
        if (mobillettApplication.getCurrentUser() != null) {
            userDataView.setTitles(getResources().getString(R.string.myprofile_name_title), mobillettApplication.getCurrentUser().getFirstname() + " " + mobillettApplication.getCurrentUser().getLastname());
            emailView.setTitles(getResources().getString(R.string.myprofile_email_title), mobillettApplication.getCurrentUser().getEmail());
            // The password row always shows a fixed mask, never the stored password.
            passwordView.setTitles(getResources().getString(R.string.myprofile_password_title), "*******");
        }
    }
    /**
     * The switch is on exactly when a purchase code is stored, and the change button is visible
     * only then. From the second call on, the listener attached by the previous call is still set,
     * so setChecked can fire onCheckedChanged. That stays consistent: turning off clears an
     * already cleared code and redraws without changing state, and turning on with a stored code
     * does nothing.
     */
    private void updateDisplay() {
        // Purchase item
        boolean isOn = false;
        if (mobillettApplication.getPrefs().getPurchaseCode() != null) {
            isOn = true;
        }
        tvName.setText(getResources().getString(R.string.myprofile_purchasecode_title));
        tbOnOff.setChecked(isOn);
        tbOnOff.setOnCheckedChangeListener(this);
        tvHelp.setText(getResources().getString(R.string.purchasecode_help));

        if (isOn) {
            btnChange.setVisibility(View.VISIBLE);
        } else {
            btnChange.setVisibility(View.GONE);
        }
    }

    @Click(R.id.av_user_profile)
    protected void onUserDataClick() {
        Dialog userDataDialog = DialogFactory.createEditNameDialog(this, new OnUserDialogClickListener() {
            @Override
            public void onUserDialogClick(UserDialogWrapper userDialogWrapper) {
                updateUserData(userDialogWrapper);
            }
        });
        userDataDialog.show();
        // The soft input mode is applied after show so the keyboard opens with the edit dialog.
        userDataDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Click(R.id.av_email)
    protected void onEmailClick() {
        Dialog userDataDialog = DialogFactory.createEditEmailDialog(this, new OnUserDialogClickListener() {
            @Override
            public void onUserDialogClick(UserDialogWrapper userDialogWrapper) {
                updateUserData(userDialogWrapper);
            }
        });
        userDataDialog.show();
        userDataDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void updateUserData(UserDialogWrapper userDialogWrapper) {
        dismissAndUnregisterDialog(progressDialog);

        progressDialog = createRegisteredLoadingDialog();

        storeUserRequest(userDialogWrapper);
    }

    /**
     * On RestServiceException its message is shown and the wrapper stays null. onStoreUserRequest
     * then only dismisses the progress dialog.
     */
    @Background
    protected void storeUserRequest(UserDialogWrapper userDialogWrapper) {
        // Stays null when the request throws, which tells onStoreUserRequest that the error toast
        // has already been shown.
        UserWrapper userWrapper = null;
        try {
            userWrapper = mobillettAPI.storeUserData(userDialogWrapper.getUserFirstName(), userDialogWrapper.getUserLastName(), userDialogWrapper.getUserEmail());
        } catch (RestServiceException e) {
            e.printStackTrace();
            onRequestError(e);
        }

        onStoreUserRequest(userWrapper);
    }

    @UiThread
    protected void onRequestError(RestServiceException e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @UiThread
    protected void onStoreUserRequest(UserWrapper userWrapper) {
        dismissAndUnregisterDialog(progressDialog);

        // A server error is checked before the user, so a wrapper carrying both shows only the
        // error.
        if (userWrapper != null && userWrapper.error != null) {
            Toast.makeText(this, userWrapper.error, Toast.LENGTH_LONG).show();
        } else if (userWrapper != null && userWrapper.user != null) {
            mobillettApplication.setUser(userWrapper.user);
            Toast.makeText(this, getResources().getString(R.string.toast_userdata_changed), Toast.LENGTH_SHORT).show();
            updateUserDisplay();
        }
    }

    @Click(R.id.av_password)
    protected void onPasswordClick() {
        Dialog passwordDialog = DialogFactory.createPasswordChangeDialog(this, new OnUserDialogClickListener() {
            @Override
            public void onUserDialogClick(UserDialogWrapper userDialogWrapper) {
                dismissAndUnregisterDialog(progressDialog);
                // A fresh loading dialog replaces any earlier one before the password request
                // starts.
                progressDialog = createLoadingDialog(UserDataActivity.this);

                setNewPassword(userDialogWrapper.getUserPassword());
            }
        });

        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Background
    protected void setNewPassword(String newPassword) {
        NewPasswordWrapper newPasswordWrapper = null;
        try {
            newPasswordWrapper = mobillettAPI.setNewPassword(newPassword);
            // The password is saved locally only when the server reports it authenticated, so the
            // stored value changes only after a successful change on the server.
            if (newPasswordWrapper != null && newPasswordWrapper.isAuthenticated) {
                getPreferences().savePassword(newPassword);
            }
        } catch (RestServiceException e) {
            e.printStackTrace();
            onRequestError(e);
        }
        onSetPasswordFinished(newPasswordWrapper);
    }

    @UiThread
    protected void onSetPasswordFinished(NewPasswordWrapper newPasswordWrapper) {
        dismissAndUnregisterDialog(progressDialog);
        // The success toast needs a non-null wrapper without an error. A failed request (null
        // wrapper) has shown its error in setNewPassword.
        if (newPasswordWrapper != null && newPasswordWrapper.error != null) {
            Toast.makeText(this, newPasswordWrapper.error, Toast.LENGTH_LONG).show();
        }
        if (newPasswordWrapper != null && newPasswordWrapper.error == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_password_changed), Toast.LENGTH_SHORT).show();
        }
        // This refreshes only the purchase-code row; the profile rows are unaffected by a password
        // change.
        updateDisplay();
    }

    @Click(R.id.btnPurchaseItemChange)
    public void onChangeClick() {
        Dialog purchaseCodeDialog = DialogFactory.createPurchaseCodeDialog(this, new PurchaseCodeListener());
        purchaseCodeDialog.show();
        purchaseCodeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching on with no stored code opens the entry dialog, and the code stays null until
        // onPurchaseCodeEntered stores one. Switching off clears the code at once.
        if (isChecked) {
            if (mobillettApplication.getPrefs().getPurchaseCode() == null) {
                Dialog purchaseCodeDialog = DialogFactory.createPurchaseCodeDialog(this, new PurchaseCodeListener());
                purchaseCodeDialog.show();
                purchaseCodeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        } else {
            mobillettApplication.getPrefs().setPurchasecode(null);
            updateDisplay();
        }
    }

    /**
     * Only entry and cancel change state. Entry stores the code, and cancel clears it so the
     * switch returns to off. The valid and invalid callbacks do nothing here.
     */
    private class PurchaseCodeListener implements no.syrorix.mobillett.interfaces.PurchaseCodeListener {

        @Override
        public void onPurchaseCodeValid() {
        }

        @Override
        public void onPurchaseCodeInvalid() {
        }

        @Override
        public void onPurchaseCodeEntered(String purchaseCode) {
            mobillettApplication.getPrefs().setPurchasecode(purchaseCode);
            updateDisplay();
        }

        @Override
        public void onPurchaseCodeCanceled() {
            mobillettApplication.getPrefs().setPurchasecode(null);
            updateDisplay();
        }
    }
}
