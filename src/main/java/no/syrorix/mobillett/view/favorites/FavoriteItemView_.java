/*
 * Inflates favorites_list_item into this view once and resolves all eleven FavoriteItemView fields
 * by id. Each constructor registers the instance as the listener of its own notifier.
 * onFinishInflate is called by the framework after XML inflation or directly by build. It inflates
 * the layout and fires the notifier, which runs onViewChanged. bind must therefore only run after
 * onFinishInflate, or the fields are still null.
 */
package no.syrorix.mobillett.view.favorites;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoriteItemView_
        extends FavoriteItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Set before inflating so that a repeated onFinishInflate call skips adding a duplicate copy
     * of the layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FavoriteItemView_(Context context) {
        super(context);
        init_();
    }

    public FavoriteItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FavoriteItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.favorites_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registration is bracketed by replacing and then restoring the current notifier. The listener
     * lands on this instance's own notifier, and the notifier that was active before construction
     * is put back.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * FavoritesZoneObjectAdapter uses this to make rows in code. Calling onFinishInflate here does
     * the inflation that XML inflation would otherwise trigger.
     */
    public static FavoriteItemView build(Context context) {
        FavoriteItemView_ instance = new FavoriteItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static FavoriteItemView build(Context context, AttributeSet attrs) {
        FavoriteItemView_ instance = new FavoriteItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FavoriteItemView build(Context context, AttributeSet attrs, int defStyle) {
        FavoriteItemView_ instance = new FavoriteItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked and relies on the caller expecting the right view type.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the layout holds a different view type under that
        // id. An id that is absent yields null.
        fromName = (TextView) hasViews.internalFindViewById(R.id.favorites_from_textview);
        toName = (TextView) hasViews.internalFindViewById(R.id.favorites_to_textview);
        fromZoneNameTextView = (TextView) hasViews.internalFindViewById(R.id.favorites_from_zone_textview);
        toZoneNameTextView = (TextView) hasViews.internalFindViewById(R.id.favorites_to_zone_textview);
        switchButton = (ViewGroup) hasViews.internalFindViewById(R.id.favorites_switch_from_to_button);
        switchImageView = (ImageView) hasViews.internalFindViewById(R.id.favorites_switch_image);
        fromToLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.favorite_zone_from_to_layout);
        storZoneLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.favorite_stor_zone_layout);
        storZoneName = (TextView) hasViews.internalFindViewById(R.id.favorites_stor_name_text_view);
        vehicleImageView = (ImageView) hasViews.internalFindViewById(R.id.favorites_vehicle_image);
        storVehicleImageView = (ImageView) hasViews.internalFindViewById(R.id.favorites_stor_zone_vehicle_image);
    }
}
