/*
 * Inflates list_item_view into this view and then fills the inherited icon, title and subtitle
 * fields by id lookup. Each constructor registers the instance with its own OnViewChangedNotifier.
 * onFinishInflate inflates the layout once and fires that notifier, which calls back
 * onViewChanged. The static build methods construct the view and call onFinishInflate directly, so
 * a view made in code ends up in the same state as one inflated from XML.
 */
package no.syrorix.mobillett.view.favorites;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreditCardItemView_
        extends CreditCardItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Set before inflating, so a repeated onFinishInflate call does not add the layout a second
     * time.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CreditCardItemView_(Context context) {
        super(context);
        init_();
    }

    public CreditCardItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CreditCardItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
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

    /**
     * Swaps this instance's notifier in as the current one so that registering the listener
     * attaches to it, then restores the previous notifier so any other object under construction
     * is unaffected.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CreditCardItemView build(Context context) {
        CreditCardItemView_ instance = new CreditCardItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static CreditCardItemView build(Context context, AttributeSet attrs) {
        CreditCardItemView_ instance = new CreditCardItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CreditCardItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        CreditCardItemView_ instance = new CreditCardItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a type mismatch shows up as a ClassCastException where the
        // result is used.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is absent from the layout leaves its field null, and bind would then fail on
        // that field.
        iconView = (ImageView) hasViews.internalFindViewById(R.id.icon);
        titleView = (TextView) hasViews.internalFindViewById(R.id.title);
        subtitleView = (TextView) hasViews.internalFindViewById(R.id.subtitle);
    }
}
