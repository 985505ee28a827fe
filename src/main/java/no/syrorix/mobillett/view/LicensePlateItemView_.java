/*
 * Subclass of LicensePlateItemView that inflates list_item_view into itself and assigns the icon,
 * title and subtitle views declared in ListItemView. Each constructor calls init_, which registers
 * the instance with its own OnViewChangedNotifier. onFinishInflate inflates once and notifies,
 * which runs onViewChanged to look up the three views. The static build methods construct an
 * instance and run that inflation immediately, so bind can be called on the result.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicensePlateItemView_ extends LicensePlateItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents a repeated onFinishInflate from inflating a second copy of the row layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LicensePlateItemView_(Context context) {
        super(context);
        init_();
    }

    public LicensePlateItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LicensePlateItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * The result is non-null in all three view fields, which ListItemView.bind relies on; a bare
     * constructed instance lacks them.
     */
    public static LicensePlateItemView build(Context context) {
        LicensePlateItemView_ instance = new LicensePlateItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped only around the registration and then restored,
        // so the listener lands on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LicensePlateItemView build(Context context, AttributeSet attrs) {
        LicensePlateItemView_ instance = new LicensePlateItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LicensePlateItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        LicensePlateItemView_ instance = new LicensePlateItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three fields are filled here, after inflation; unlike the payment option view,
        // nothing else runs after the lookup.
        iconView = (ImageView) hasViews.internalFindViewById(R.id.icon);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        subtitleView = (TextView) hasViews.internalFindViewById(R.id.subtitle);
    }
}
