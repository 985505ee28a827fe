/*
 * Subclass that fills a BuyDrawer from R.layout.buy_drawer and then runs its init(). Each
 * constructor registers the instance on its own notifier. onFinishInflate inflates the layout once
 * and fires that notifier, whose onViewChanged callback looks up the group and drag handle by id,
 * assigns the inherited fields and calls init(). The build factories call onFinishInflate
 * themselves for instances made in code.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BuyDrawer_
    extends BuyDrawer
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first inflation so a repeat onFinishInflate call inflates nothing and does not
     * rerun init().
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BuyDrawer_(Context context) {
        super(context);
        init_();
    }

    public BuyDrawer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BuyDrawer_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static BuyDrawer build(Context context) {
        BuyDrawer_ instance = new BuyDrawer_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.buy_drawer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current just long enough to register on it, then restores
        // the previous one so other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static BuyDrawer build(Context context, AttributeSet attrs) {
        BuyDrawer_ instance = new BuyDrawer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BuyDrawer build(Context context, AttributeSet attrs, int defStyleAttr) {
        BuyDrawer_ instance = new BuyDrawer_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields are assigned before init() because init() reads both.
        radioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.payment_options));
        dragHandle = hasViews.internalFindViewById(R.id.buy_drawer_drag_handle);
        init();
    }

}
