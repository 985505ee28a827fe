/*
 * A concrete subclass of PhoneNumberView that inflates R.layout.phone_number_view into itself,
 * binds the four annotated fields by id, attaches the country-code click, and then calls the
 * parent's init. Each constructor registers this instance with its own OnViewChangedNotifier.
 * onFinishInflate inflates the layout once and fires that notifier, which calls onViewChanged. It
 * is reached either from XML inflation or from a build factory. The child views are null until
 * onFinishInflate has run.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhoneNumberView_ extends PhoneNumberView implements HasViews, OnViewChangedListener {
    /**
     * This flag is set before inflating, so a second onFinishInflate call does not add the
     * layout's children a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PhoneNumberView_(Context context) {
        super(context);
        init_();
    }

    public PhoneNumberView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public PhoneNumberView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Use this factory to create the view in code. No XML inflater will call onFinishInflate, so
     * the factory calls it itself, and the returned view already has its children and has run
     * init.
     */
    public static PhoneNumberView build(Context context) {
        PhoneNumberView_ instance = new PhoneNumberView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!this.alreadyInflated_) {
            this.alreadyInflated_ = true;
            inflate(getContext(), R.layout.phone_number_view, this);
            this.onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current only for the registration call, then restores
        // whatever notifier was current before. Other views under construction at the same time
        // therefore keep their own notifiers.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PhoneNumberView build(Context context, AttributeSet attrs) {
        PhoneNumberView_ instance = new PhoneNumberView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static PhoneNumberView build(Context context, AttributeSet attrs, int defStyleAttr) {
        PhoneNumberView_ instance = new PhoneNumberView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    public void onViewChanged(HasViews hasViews) {
        // Fills the fields from the inflated layout, and a field stays null if its id is missing.
        // ccView is checked before the click listener is attached. init runs last because it reads
        // the fields set above.
        this.ccWrapperView = (TextInputLayout) hasViews.internalFindViewById(R.id.ccWrapper);
        this.ccView = (EditText) hasViews.internalFindViewById(R.id.cc);
        this.phoneNumberWrapperView = (TextInputLayout) hasViews.internalFindViewById(R.id.phoneNumberWrapper);
        this.phoneNumberView = (EditText) hasViews.internalFindViewById(R.id.phoneNumber);
        if (this.ccView != null) {
            this.ccView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    PhoneNumberView_.this.onCountryCodeClick();
                }
            });
        }
        init();
    }
}
