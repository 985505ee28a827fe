/*
 * Subclass of ForceUpdateView that inflates force_update_view into itself, assigns its views and
 * connects both buttons to the click handlers it inherits. Each constructor calls init_, which
 * registers the instance with its own OnViewChangedNotifier. onFinishInflate inflates once and
 * notifies, and onViewChanged then finds the views, sets the listeners and calls init last. The
 * static build methods run that same inflation for views created in code.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForceUpdateView_ extends ForceUpdateView
    implements HasViews, OnViewChangedListener {

    /**
     * Makes a second onFinishInflate skip inflation and notification, so the layout and listeners
     * are set up once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ForceUpdateView_(Context context) {
        super(context);
        init_();
    }

    public ForceUpdateView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ForceUpdateView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creating through build inflates the layout right away; a bare constructed instance has no
     * children and unassigned fields.
     */
    public static ForceUpdateView build(Context context) {
        ForceUpdateView_ instance = new ForceUpdateView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.force_update_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier current before construction is saved and restored, so only this instance's
        // notifier receives the registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ForceUpdateView build(Context context, AttributeSet attrs) {
        ForceUpdateView_ instance = new ForceUpdateView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ForceUpdateView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ForceUpdateView_ instance = new ForceUpdateView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        updateNoticeView = (TextView) hasViews.internalFindViewById(R.id.update_notice);
        updateButton = (Button) hasViews.internalFindViewById(R.id.update_button);
        // The ticket list button is not kept in a field; it is looked up only to attach its
        // listener.
        View view_to_ticket_list_button = hasViews.internalFindViewById(R.id.to_ticket_list_button);
        // Listeners are attached only to views the layout actually contains; a missing view leaves
        // its handler unreachable instead of throwing.
        if (updateButton != null) {
            updateButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the click to the handler inherited from ForceUpdateView.
                    ForceUpdateView_.this.onUpdateButtonClick();
                }
            });
        }
        if (view_to_ticket_list_button != null) {
            view_to_ticket_list_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ForceUpdateView_.this.onTicketListButtonClick();
                }
            });
        }
        // init runs last because it writes to updateNoticeView, which is assigned above.
        init();
    }
}
