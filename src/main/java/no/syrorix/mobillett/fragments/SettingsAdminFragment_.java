/*
 * Subclass of SettingsAdminFragment that binds its view fields and row clicks and makes
 * refreshViews run on the main thread. In onCreate it temporarily installs its own notifier so
 * init_ can register this fragment as a listener. onViewCreated then triggers onViewChanged, which
 * finds the six views, wires the five rows to their click methods and finally calls afterViews, so
 * the broadcast receiver exists before onResume. onDestroyView clears the root and view
 * references, and the builder returns this subclass with the collected arguments.
 */
package no.syrorix.mobillett.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.view.AdministerView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsAdminFragment_
        extends SettingsAdminFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in init_ goes to whichever notifier is current, so it must
        // happen between these two swaps; the old notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView; lookups made then return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class is kept; only a null result falls back to inflating
        // settings_admin_fragment without attaching it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.settings_admin_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the destroyed hierarchy is not kept alive; onViewChanged sets them again for
        // the next view.
        contentView_ = null;
        this.creditCardView = null;
        this.childUserView = null;
        this.notificationsView = null;
        this.userProfileView = null;
        this.carView = null;
        this.adminWrapper = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Only listener registration is needed here; this fragment reads no arguments.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each registered listener, here this fragment, with this as the
        // view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        creditCardView = (AdministerView) hasViews.internalFindViewById(R.id.av_credit_cards);
        childUserView = (AdministerView) hasViews.internalFindViewById(R.id.av_child_users);
        notificationsView = (AdministerView) hasViews.internalFindViewById(R.id.av_notifications);
        userProfileView = (AdministerView) hasViews.internalFindViewById(R.id.av_user_profile);
        carView = (AdministerView) hasViews.internalFindViewById(R.id.av_cars);
        adminWrapper = (LinearLayout) hasViews.internalFindViewById(R.id.ll_admin_wrapper);

        // Each click listener is attached only when its row exists in the layout, so a missing id
        // leaves that row unbound instead of failing.
        if (creditCardView != null) {
            creditCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsAdminFragment_.this.onCreditCardClick();
                }
            });
        }

        if (childUserView != null) {
            childUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsAdminFragment_.this.onChildUserClick();
                }
            });
        }

        if (notificationsView != null) {
            notificationsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsAdminFragment_.this.onNotificationClick();
                }
            });
        }

        if (userProfileView != null) {
            userProfileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsAdminFragment_.this.onUserProfileClick();
                }
            });
        }

        if (carView != null) {
            carView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingsAdminFragment_.this.onCarsClick();
                }
            });
        }

        // afterViews comes last, after all fields and listeners are set, and creates the filter
        // and receiver that onResume registers.
        afterViews();
    }

    /**
     * A replica of {@link SettingsAdminFragment#refreshViews()} which runs on the UI thread
     */
    @Override
    protected void refreshViews() {
        // Queues the base refresh on the main thread with zero delay, so the base method's isAdded
        // check covers a fragment detached by the time it runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SettingsAdminFragment_.super.refreshViews();
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SettingsAdminFragment> {

        @Override
        public SettingsAdminFragment build() {
            SettingsAdminFragment_ fragment_ = new SettingsAdminFragment_();
            // args holds whatever the FragmentBuilder setters stored; they become this fragment's
            // argument bundle.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
