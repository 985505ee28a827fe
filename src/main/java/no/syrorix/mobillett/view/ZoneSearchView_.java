/*
 * Subclass of ZoneSearchView that inflates zone_search_view_layout into the view, binds the
 * annotated fields and click handlers, and then calls init. Each constructor registers the
 * instance with its own OnViewChangedNotifier. The first onFinishInflate inflates the layout and
 * fires that notifier, which runs onViewChanged. The static build methods call onFinishInflate
 * themselves, for instances created in code rather than from XML.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ZoneSearchView_ extends ZoneSearchView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes any later onFinishInflate call skip the inflating and binding.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ZoneSearchView_(Context context) {
        super(context);
        init_();
    }

    public ZoneSearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ZoneSearchView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ZoneSearchView build(Context context) {
        ZoneSearchView_ instance = new ZoneSearchView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Inflating adds the children to this view, and the notification then runs onViewChanged. So
     * the fields are bound and init has run before the superclass hook is called.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.zone_search_view_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Briefly makes this instance's notifier the current one so that registerOnViewChangedListener
     * attaches to it. It then restores whichever notifier was current before.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ZoneSearchView build(Context context, AttributeSet attrs) {
        ZoneSearchView_ instance = new ZoneSearchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ZoneSearchView build(Context context, AttributeSet attrs, int defStyle) {
        ZoneSearchView_ instance = new ZoneSearchView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The cast to T is unchecked; the caller chooses the view type, and a type that does not match
     * fails at the caller's own cast.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * Looks up every child by id and attaches click handlers only to the views it finds, so a
     * missing clickable view just gets no handler. init runs last because it uses the bound fields
     * to set up the remaining listeners.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mSwitchImageView = ((ImageButton) hasViews.internalFindViewById(R.id.zone_switch_button));
        mFromEditText = ((EditText) hasViews.internalFindViewById(R.id.zone_from_search_view));
        mFromCheckBox = ((CustomCheckBoxWithName) hasViews.internalFindViewById(R.id.zone_from_check_box));
        mToEditText = ((EditText) hasViews.internalFindViewById(R.id.zone_to_search_view));
        mToCheckBox = ((CustomCheckBoxWithName) hasViews.internalFindViewById(R.id.zone_to_check_box));
        focusDummy = ((ViewGroup) hasViews.internalFindViewById(R.id.focus_dummy));
        View view_zone_clear_from_layout = hasViews.internalFindViewById(R.id.zone_clear_from_layout);
        View view_zone_clear_to_layout = hasViews.internalFindViewById(R.id.zone_clear_to_layout);
        if (mSwitchImageView!= null) {
            mSwitchImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ZoneSearchView_.this.onZoneSwitchButtonClick();
                }

            }
            );
        }
        if (view_zone_clear_from_layout!= null) {
            view_zone_clear_from_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ZoneSearchView_.this.onClearFromClick();
                }

            }
            );
        }
        if (view_zone_clear_to_layout!= null) {
            view_zone_clear_to_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ZoneSearchView_.this.onClearToClick();
                }

            }
            );
        }
        init();
    }

}
