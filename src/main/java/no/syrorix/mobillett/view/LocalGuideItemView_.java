/*
 * Subclass of LocalGuideItemView that inflates R.layout.local_guide_list_item_view into itself the
 * first time onFinishInflate runs. The static build overloads construct an instance and then call
 * onFinishInflate themselves, because a view created in code does not get that callback from a
 * layout inflater. Each constructor runs init_, which swaps this instance's OnViewChangedNotifier
 * in as the current one and then puts the previous one back.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalGuideItemView_
        extends LocalGuideItemView
        implements HasViews {

    /**
     * Set on the first onFinishInflate so the layout is added only once, even when build() and the
     * framework both call it.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LocalGuideItemView_(Context context) {
        super(context);
        init_();
    }

    public LocalGuideItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LocalGuideItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static LocalGuideItemView build(Context context) {
        LocalGuideItemView_ instance = new LocalGuideItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.local_guide_list_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier returns the notifier that was current before, and restoring it on the
        // next line leaves the shared current notifier as it was before construction.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LocalGuideItemView build(Context context, AttributeSet attrs) {
        LocalGuideItemView_ instance = new LocalGuideItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LocalGuideItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        LocalGuideItemView_ instance = new LocalGuideItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

}
