/*
 * Shows on a settings screen whether the signed-in user is a subuser of a superuser, and lets them
 * remove that link. afterViews builds a receiver for two reload actions. onResume refreshes the
 * view and registers that receiver, and onPause unregisters it, so afterViews must run before the
 * first onResume. The remove button opens a confirm dialog whose OK starts removeUser on a
 * background thread. On success, onUserRemoved stores the returned user and superuser in the
 * application and broadcasts a user-status reload, which brings the screen back through
 * refreshView.
 */
package no.syrorix.mobillett.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.MobillettAPI;
import no.syrorix.mobillett.dialog.CustomDialog;
import no.syrorix.mobillett.model.Superuser;
import no.syrorix.mobillett.model.wrapper.SuperUserWrapper;
import no.syrorix.mobillett.network.GcmIntentService;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_settings_sub_user)
public class SettingsSubUserFragment extends Fragment
{
    /**
     * Shown only while the current user is a subuser, and set to GONE in every other case.
     */
    @ViewById(R.id.ll_sub_user_wrapper)
    protected LinearLayout subUserWrapper;

    @ViewById(R.id.tvSubUserInfo)
    protected TextView subUserInfo;

    @ViewById(R.id.btnRemoveSuperUser)
    protected Button removeButton;

    /**
     * Built in afterViews and used as a pair with receiver in onResume and onPause, so both must
     * be set before the fragment resumes.
     */
    private IntentFilter intentFilter;
    private BroadcastReceiver receiver;
    @Bean protected MobillettAPI mobillettAPI;

    @Override
    public void onResume()
    {
        super.onResume();
        refreshView();
        // The receiver is registered only while the fragment is resumed, so broadcasts sent during
        // a pause are missed; the refreshView call just above catches up on them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregistering here matches the registration in onResume, so the same receiver is never
        // registered twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @AfterViews
    protected void afterViews()
    {
        intentFilter = new IntentFilter();
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_SUBUSERS);
        intentFilter.addAction(GcmIntentService.ACTION_RELOAD_USERSTATUS);
        // Any intent matching either action triggers a full refresh; the intent's extras are
        // ignored.
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                refreshView();
            }
        };
    }

    /**
     * Posted to the UI thread and skipped once the view is destroyed, because the receiver or the
     * background flow can call it after the view fields are gone.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void refreshView()
    {
        MobillettApplication app = (MobillettApplication) getActivity().getApplicationContext();

        if (app != null && app.getCurrentUser() != null)
        {
            // For a subuser the info text is filled with the superuser's name and the wrapper is
            // shown; a user who is not a subuser, or no user at all, hides it.
            if (app.getCurrentUser().isSubuser())
            {
                final Superuser superuser = app.getSuperuser();
                String info = getResources().getString(R.string.profile_subuser_of);

                info = String.format(info, superuser.getName(), superuser.getName());
                subUserInfo.setText(info);
                subUserWrapper.setVisibility(View.VISIBLE);
            }
            else
            {
                subUserWrapper.setVisibility(View.GONE);
            }
        }
        else
        {
            subUserWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Both toast overloads are skipped when the fragment is detached, since getActivity() would
     * then be null.
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    protected void showToast(@StringRes int info)
    {
        Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
    }

    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    protected void showToast(String info)
    {
        Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
    }

    @Click(R.id.btnRemoveSuperUser)
    protected void onRemoveClick()
    {
        // OK and cancel labels come from resources; cancel has no listener, so it only closes the
        // dialog.
        new CustomDialog(getActivity(),
                getResources().getString(R.string.msg_remove_superuser_title),
                getResources().getString(R.string.msg_remove_superuser),
                getResources().getString(R.string.btn_ok),
                getResources().getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The dialog can outlive the fragment, and this check keeps getActivity()
                        // from being null before the cast.
                        if (SettingsSubUserFragment.this.isAdded())
                        {
                            removeUser((MobillettApplication) getActivity().getApplicationContext());
                        }
                    }
                },
                null);
    }

    /**
     * Runs off the UI thread. A RestServiceException shows its message in a toast and leaves the
     * wrapper null, so the stored user is left unchanged.
     */
    @Background
    protected void removeUser(MobillettApplication app)
    {
        SuperUserWrapper superUserWrapper = null;
        try
        {
            superUserWrapper = mobillettAPI.removeSuperUser();
        }
        catch (RestServiceException e)
        {
            e.printStackTrace();
            showToast(e.getMessage());
        }

        // An error text in the reply wins over the returned data. A null wrapper, after an
        // exception, ends the method with only the toast already shown.
        if (superUserWrapper != null && superUserWrapper.error != null)
        {
            showToast(superUserWrapper.error);
        }
        else if (superUserWrapper != null)
        {
            onUserRemoved(app, superUserWrapper);
        }
    }

    @UiThread
    protected void onUserRemoved(MobillettApplication app, SuperUserWrapper superUserWrapper)
    {
        // The new user and superuser are stored before the broadcast, so the refresh it triggers
        // reads the updated values.
        app.setUser(superUserWrapper.user);
        app.setSuperuser(superUserWrapper.superuser);
        showToast(R.string.toast_superuser_removed);
        // Sent through the application, which is still there when the fragment has left meanwhile.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(GcmIntentService.ACTION_RELOAD_USERSTATUS));
    }
}
