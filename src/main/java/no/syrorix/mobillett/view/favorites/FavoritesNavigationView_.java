/*
 * Inflates favorites_navigation_layout into this view and takes the adapter bean. It then resolves
 * listView and mNoItemTextView, hooks the two mode buttons to their handlers, and finally calls
 * init. Construction registers with a private notifier and assigns the adapter. onFinishInflate
 * inflates once and fires the notifier, so onViewChanged runs with the adapter already present.
 * The build methods create the panel in code.
 */
package no.syrorix.mobillett.view.favorites;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FavoritesNavigationView_
        extends FavoritesNavigationView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FavoritesNavigationView_(Context context) {
        super(context);
        init_();
    }

    public FavoritesNavigationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FavoritesNavigationView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.favorites_navigation_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registration is bracketed by swapping the current notifier in and back out, so the listener
     * attaches only to this instance's notifier.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned during construction, before any inflation, so the adapter is ready when init
        // runs from onViewChanged.
        adapter = FavoritesZoneObjectAdapter_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FavoritesNavigationView build(Context context) {
        FavoritesNavigationView_ instance = new FavoritesNavigationView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static FavoritesNavigationView build(Context context, AttributeSet attrs) {
        FavoritesNavigationView_ instance = new FavoritesNavigationView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static FavoritesNavigationView build(Context context, AttributeSet attrs, int defStyle) {
        FavoritesNavigationView_ instance = new FavoritesNavigationView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields are assigned before init runs at the end of this method, because init
        // relies on them.
        listView = (RecyclerView) hasViews.internalFindViewById(R.id.favorites_navigation_listview);
        mNoItemTextView = (TextView) hasViews.internalFindViewById(R.id.favorites_no_items_textview);
        View view_favorites_most_used_button = hasViews.internalFindViewById(R.id.favorites_most_used_button);
        View view_favorites_last_used_button = hasViews.internalFindViewById(R.id.favorites_last_used_button);
        // A button missing from the layout leaves that mode unreachable instead of causing a
        // crash.
        if (view_favorites_most_used_button != null) {
            view_favorites_most_used_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FavoritesNavigationView_.this.onMostUsedButtonClick();
                }
            });
        }
        if (view_favorites_last_used_button != null) {
            view_favorites_last_used_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    FavoritesNavigationView_.this.onLastUsedButtonClick();
                }
            });
        }
        // Runs last, after the views and click handlers are wired. Because alreadyInflated_ guards
        // inflation, it runs once per instance.
        init();
    }
}
