/*
 * Subclass that builds a CarPlateRadioView from R.layout.license_plate_radio_view. Construction
 * registers the instance on a notifier it owns. The first onFinishInflate inflates the layout into
 * this view and fires the notifier, whose onViewChanged callback finds carPlateView and
 * radioButton by id and then calls init(). Views made in code come from the build factories, which
 * run that inflation at once so the fields are set before bind() is called.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.RadioButton;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CarPlateRadioView_
    extends CarPlateRadioView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation, so later onFinishInflate calls skip both the inflate and the init()
     * call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public CarPlateRadioView_(Context context) {
        super(context);
        init_();
    }

    public CarPlateRadioView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public CarPlateRadioView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static CarPlateRadioView build(Context context) {
        CarPlateRadioView_ instance = new CarPlateRadioView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.license_plate_radio_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static CarPlateRadioView build(Context context, AttributeSet attrs) {
        CarPlateRadioView_ instance = new CarPlateRadioView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static CarPlateRadioView build(Context context, AttributeSet attrs, int defStyleAttr) {
        CarPlateRadioView_ instance = new CarPlateRadioView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields must be set here before init(), which reads carPlateView.
        carPlateView = ((LicensePlateItemView) hasViews.internalFindViewById(R.id.car_plate_view));
        radioButton = ((RadioButton) hasViews.internalFindViewById(R.id.radio_button));
        init();
    }

}
