/*
 * AndroidAnnotations subclass that inflates app_information_item_view and injects
 * AppInformationView's four views. The constructors register the instance on its own notifier. The
 * first onFinishInflate() inflates the layout and fires that notifier, and onViewChanged() assigns
 * the fields. The static build() factories call onFinishInflate() for views made in code.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppInformationView_ extends AppInformationView
        implements HasViews, OnViewChangedListener {

    /**
     * This flag stops a second onFinishInflate() call from inflating the layout into the view
     * again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AppInformationView_(Context context) {
        super(context);
        init_();
    }

    public AppInformationView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public AppInformationView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static AppInformationView build(Context context) {
        AppInformationView_ instance = new AppInformationView_(context);
        // Without this call, a view built in code would have no children and null fields.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.app_information_item_view, this);
            // The notification runs before super.onFinishInflate(), so the fields are already set
            // by the time the base class finishes.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to this instance's notifier, and the previous current notifier is
        // restored straight after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AppInformationView build(Context context, AttributeSet attrs) {
        AppInformationView_ instance = new AppInformationView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static AppInformationView build(Context context, AttributeSet attrs, int defStyleAttr) {
        AppInformationView_ instance = new AppInformationView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so callers must expect the right view type.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Unlike AccountPaymentOptionView_, this only assigns fields and calls no init() method
        // afterwards.
        appIconView = ((ImageView) hasViews.internalFindViewById(R.id.image));
        appTitle = ((TextView) hasViews.internalFindViewById(R.id.title));
        appSubTitle = ((TextView) hasViews.internalFindViewById(R.id.sub_title));
        installedFlag = ((ViewGroup) hasViews.internalFindViewById(R.id.installed_flag));
    }

}
