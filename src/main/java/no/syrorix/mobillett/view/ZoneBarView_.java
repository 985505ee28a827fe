/*
 * Binds ZoneBarView to its layout. Each constructor registers the instance for view-change
 * callbacks, and onFinishInflate inflates zone_bar_view_layout once and fires that callback.
 * onViewChanged then looks up the child views, wires the two buttons and calls init(). The static
 * build methods are the way to create this view from code, because they call onFinishInflate
 * themselves; when it is inflated from XML, the framework makes that call instead.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZoneBarView_ extends ZoneBarView implements HasViews, OnViewChangedListener {

    /**
     * Makes onFinishInflate inflate and notify only on its first call; later calls only reach the
     * base class.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Holds the listener that init_ registers for this instance, so the callback from
     * onFinishInflate reaches this view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ZoneBarView_(Context context) {
        super(context);
        init_();
    }

    public ZoneBarView_(Context context, AttributeSet        attrs) {
        super(context, attrs);
        init_();
    }

    public ZoneBarView_(Context context, AttributeSet        attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ZoneBarView build(Context context) {
        ZoneBarView_ instance = new ZoneBarView_(context);
        // Without this call, a view made in code would have no children and null view fields.
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflates the layout and binds the views only on the first call.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.zone_bar_view_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The base onFinishInflate runs on every call, after the first call has already bound the
        // views.
        super.onFinishInflate();
    }

    private void init_() {
        // The global notifier is swapped for this instance's own one just long enough to register
        // the listener. The previous notifier is then restored, so registrations by other views
        // are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ZoneBarView build(Context context, AttributeSet attrs) {
        ZoneBarView_ instance = new ZoneBarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ZoneBarView build(Context context, AttributeSet attrs, int defStyle) {
        ZoneBarView_ instance = new ZoneBarView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast, so a wrong type only shows up as a ClassCastException at the
        // caller's assignment.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills fields of the base view from the inflated layout. An id that is missing from the
        // layout leaves its field null.
        transportMeanBarView = (TransportMeanBarView) hasViews.internalFindViewById(R.id.transport_mean_bar_view);
        zoneWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.zone_wrapper);
        switchDirectionButtonWrapper = (ViewGroup) hasViews.internalFindViewById(R.id.zone_switch_button_wrapper);
        switchDirectionButton = (ImageButton) hasViews.internalFindViewById(R.id.zone_switch_button);
        mFromZoneTextView = (TextView) hasViews.internalFindViewById(R.id.tvZoneFromArea);
        mToZoneTextView = (TextView) hasViews.internalFindViewById(R.id.tvZoneToArea);
        zoneToFromLayout = (ViewGroup) hasViews.internalFindViewById(R.id.zone_to_from_layout);
        simpleZoneLayout = (LinearLayout) hasViews.internalFindViewById(R.id.simple_zone_layout);
        simpelZoneNameView = (TextView) hasViews.internalFindViewById(R.id.simple_zone_title);
        emptyView = (TextView) hasViews.internalFindViewById(R.id.no_zone_selected);
        changeZoneButton = (FloatingActionButton) hasViews.internalFindViewById(R.id.change_zone_button);
        // Click listeners are attached only when the button exists in the layout.
        if (switchDirectionButton != null) {
            switchDirectionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZoneBarView_.this.onSwitchDirectionButtonClick();
                }
            });
        }
        if (changeZoneButton != null) {
            changeZoneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZoneBarView_.this.onChangeZoneButtonClick();
                }
            });
        }
        // Runs last, after every field above has been assigned.
        init();
    }

}
