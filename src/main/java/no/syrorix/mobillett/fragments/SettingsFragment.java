/*
 * Top settings screen that shows an intro view with login and register prompts only when no user
 * is logged in. The prompts start the login or registration activity. A successful refill result
 * shows a toast. When the view is destroyed, the nested admin, payment and sub-user fragments
 * found by their container ids are each removed in a separate transaction.
 */
package no.syrorix.mobillett.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.AbstractSideMenuActivity;
import no.syrorix.mobillett.activity.ActivityRequestCodes;
import no.syrorix.mobillett.activity.LoginActivity_;
import no.syrorix.mobillett.activity.RegisterActivity_;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.view.SettingsIntroView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_settings)
public class SettingsFragment extends Fragment implements SettingsIntroView.OnSettingsIntroListener {

    @ViewById(R.id.siv_login_intro)
    protected SettingsIntroView settingsIntroView;

    protected MobillettApplication mobillettApplication;

    @AfterViews
    protected void afterViews() {
        // This fragment handles the intro view's login and register callbacks itself.
        settingsIntroView.setOnSettingsIntroListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application is kept from onCreate on, and onResume reads its current user every time
        // the screen returns.
        mobillettApplication = (MobillettApplication) getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logged in requires both a cached application and a current user; otherwise the intro is
        // shown, e.g. after logging out, and is hidden again on the next resume once login
        // succeeds.
        boolean isLoggedIn = (mobillettApplication != null && mobillettApplication.getCurrentUser() != null);

        settingsIntroView.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
    }

    /**
     * Login starts from the activity with REQUEST_LOGIN, so its result goes to the activity;
     * registration starts from this fragment with request code 0.
     */
    @Override
    public void onToLoginClick() { LoginActivity_.intent(getActivity()).startForResult(AbstractSideMenuActivity.REQUEST_LOGIN); }

    @Override
    public void onToRegisterClick() { RegisterActivity_.intent(this).startForResult(0); }

    // Refill is started by the nested payment fragment with this fragment as the result target
    @OnActivityResult(ActivityRequestCodes.REFILL_ACTIVITY_CODE)
    public void onRefillResult(int resultCode) {
        // Only RESULT_OK shows the toast; a cancelled refill is silent.
        if(resultCode == Activity.RESULT_OK) {
            Toast.makeText(getActivity(), R.string.toast_refill_success, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Each nested fragment is looked up by its container id, and a null lookup simply skips
        // that removal.
        SettingsAdminFragment settingsAdminFragment = (SettingsAdminFragment) getFragmentManager().findFragmentById(R.id.frag_admin_settings);
        if(settingsAdminFragment != null) {
            getFragmentManager().beginTransaction().remove(settingsAdminFragment).commit();
        }

        SettingsPaymentFragment settingsPaymentFragment = (SettingsPaymentFragment) getFragmentManager().findFragmentById(R.id.frag_payment_settings);
        if(settingsPaymentFragment != null) {
            getFragmentManager().beginTransaction().remove(settingsPaymentFragment).commit();
        }

        SettingsSubUserFragment settingsSubUserFragment = (SettingsSubUserFragment) getFragmentManager().findFragmentById(R.id.frag_sub_user_settings);
        if(settingsSubUserFragment != null) {
            getFragmentManager().beginTransaction().remove(settingsSubUserFragment).commit();
        }

        // The base call comes after the removals, while the fragment manager is still reachable.
        super.onDestroyView();
    }
}
