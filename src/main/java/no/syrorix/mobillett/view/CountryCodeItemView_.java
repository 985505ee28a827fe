/*
 * Subclass of CountryCodeItemView that inflates the country code list item layout into itself and
 * fills the countryCodeName field from it. Each constructor calls init_, which registers the
 * instance as a listener on its own OnViewChangedNotifier. Then onFinishInflate inflates the
 * layout once and tells that notifier, which calls back onViewChanged to look up the TextView. The
 * static build methods construct an instance and call onFinishInflate themselves, so views made in
 * code are inflated the same way as views inflated from XML, where the framework makes that call.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CountryCodeItemView_ extends CountryCodeItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that any later call only runs the superclass step and
     * never inflates a second copy of the layout.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CountryCodeItemView_(Context context) {
        super(context);
        init_();
    }

    public CountryCodeItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CountryCodeItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Use build rather than the constructor when creating the view in code; a bare constructor
     * leaves the layout uninflated and countryCodeName null.
     */
    public static CountryCodeItemView build(Context context) {
        CountryCodeItemView_ instance = new CountryCodeItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.country_code_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this instance's notifier in as the current one just long enough to register this
        // as its listener, then restores whichever notifier was current before, so the outer
        // notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CountryCodeItemView build(Context context, AttributeSet attrs) {
        CountryCodeItemView_ instance = new CountryCodeItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CountryCodeItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        CountryCodeItemView_ instance = new CountryCodeItemView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs from notifyViewChanged after inflation; until then countryCodeName stays null.
        countryCodeName = (TextView) hasViews.internalFindViewById(R.id.country_code_name);
    }
}
