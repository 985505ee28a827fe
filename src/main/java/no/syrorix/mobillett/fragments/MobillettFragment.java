/*
 * Abstract base for the app's fragments. Its onCreate creates a Handler on the calling thread and
 * caches the application object as MobillettApplication. showLoginDialog uses that handler to post
 * a dialog offering login, cancel or registration, so subclasses must let onCreate run before
 * calling it.
 */
package no.syrorix.mobillett.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.AbstractSideMenuActivity;
import no.syrorix.mobillett.activity.LoginActivity_;
import no.syrorix.mobillett.activity.RegisterActivity_;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.EFragment;

/**
 * Base fragment class used by MobillettApplication
 */
@EFragment
public abstract class MobillettFragment extends Fragment {
    protected Handler handler;
    protected MobillettApplication mobillettApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is tied to the thread that runs onCreate, so runnables posted through it run
        // on that thread.
        handler = new Handler();

        // Throws ClassCastException if the application object is not a MobillettApplication.
        mobillettApplication = (MobillettApplication) getActivity().getApplicationContext();
    }

    /**
     * Shows a dialog prompting user to login/register
     *
     * @param context
     * @param title
     * @param body
     */
    protected void showLoginDialog(final Context context, final String title, final String body) {
        // Returns without posting when the fragment is not attached to an activity.
        if (!isAdded()){
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fragment can be detached between post and run, so the check is repeated
                // before the dialog is built.
                if (!isAdded()){
                    // Just in case
                    return;
                }

                // The dialog is built on the given context rather than the fragment's activity, so
                // that context must be able to host a dialog.
                new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(body)
                    .setPositiveButton(R.string.btn_login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Started through the given context, so its activity gets the result.
                            LoginActivity_.intent(context).startForResult(AbstractSideMenuActivity.REQUEST_LOGIN);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only dismisses; no activity is started.
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.btn_register, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Registration is started from the fragment and without a request
                            // code, unlike login, so no result comes back.
                            RegisterActivity_.intent(MobillettFragment.this).start();
                        }
                    })
                    .show();
                }
        });
    }
}
