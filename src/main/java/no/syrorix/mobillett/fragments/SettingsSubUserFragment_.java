/*
 * Subclass that is actually instantiated for SettingsSubUserFragment. It inflates the layout,
 * binds the view fields once the view exists, wires the remove button to onRemoveClick and then
 * calls afterViews. It overrides the annotated methods: refreshView, both showToast methods and
 * onUserRemoved are posted to the UI thread, and removeUser runs on BackgroundExecutor.
 * contentView_ and viewDestroyed_ track the view's lifetime. New instances come from builder(),
 * which attaches the collected arguments.
 */
package no.syrorix.mobillett.fragments;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.api.MobillettAPI_;
import no.syrorix.mobillett.model.wrapper.SuperUserWrapper;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsSubUserFragment_
    extends SettingsSubUserFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Cleared in onCreateView and set in onDestroyView; the task posted by refreshView checks it,
     * so a refresh queued before the view went away does nothing.
     */
    private volatile boolean viewDestroyed_;

    @Override
    public View internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so binding at those times
        // leaves the fields null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers makes init_ register this fragment on its own notifier; the previous
        // one is restored afterwards so other setups are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching to the container, which the fragment manager does later.
            contentView_ = inflater.inflate(R.layout.fragment_settings_sub_user, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The view fields are nulled here so late UI tasks cannot touch detached views.
        subUserWrapper = null;
        subUserInfo = null;
        removeButton = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The API bean is obtained from the activity before super.onCreate runs.
        mobillettAPI = MobillettAPI_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each listener registered during init_, which binds the fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        subUserWrapper = (LinearLayout) hasViews.internalFindViewById(R.id.ll_sub_user_wrapper);
        subUserInfo = (TextView) hasViews.internalFindViewById(R.id.tvSubUserInfo);
        removeButton = (Button) hasViews.internalFindViewById(R.id.btnRemoveSuperUser);
        // If the layout has no such button, no click listener is attached.
        if (removeButton != null) {
            removeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onRemoveClick();
                }
            });
        }
        // Runs after binding and before onResume, so the filter and receiver exist when onResume
        // registers them.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsSubUserFragment>
    {


        @Override
        public SettingsSubUserFragment build() {
            SettingsSubUserFragment_ fragment_ = new SettingsSubUserFragment_();
            // Arguments collected by the builder are attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    protected void refreshView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    SettingsSubUserFragment_.super.refreshView();
                }
            }
        }
        , 0);
    }

    @Override
    protected void showToast(@StringRes final int info) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // This null check is what makes the toast skip when the fragment is detached.
                if (getActivity()!= null) {
                    SettingsSubUserFragment_.super.showToast(info);
                }
            }
        }
        , 0);
    }

    @Override
    protected void showToast(final String info) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    SettingsSubUserFragment_.super.showToast(info);
                }
            }
        }
        , 0);
    }

    @Override
    protected void onUserRemoved(final MobillettApplication app, final SuperUserWrapper superUserWrapper) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // There is no view or attachment check here, so the application state is updated
                // even if the fragment has gone.
                SettingsSubUserFragment_.super.onUserRemoved(app, superUserWrapper);
            }
        }
        , 0);
    }

    @Override
    protected void removeUser(final MobillettApplication app) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SettingsSubUserFragment_.super.removeUser(app);
                } catch (Throwable e) {
                    // Any Throwable escaping removeUser is passed to the default uncaught handler;
                    // RestServiceException is already caught inside removeUser itself.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
