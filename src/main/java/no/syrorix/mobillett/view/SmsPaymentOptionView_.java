/*
 * A subclass of SmsPaymentOptionView that inflates the payment option layout into itself, looks up
 * the icon, name and info views, and then calls init(). Each constructor registers the instance
 * with its own OnViewChangedNotifier. onFinishInflate inflates the layout once and fires that
 * notifier, which leads to onViewChanged assigning the view fields. The static build methods
 * construct an instance and call onFinishInflate directly, so views created in code are ready on
 * return.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SmsPaymentOptionView_
  extends SmsPaymentOptionView
  implements HasViews, OnViewChangedListener
{

  /**
   * Guards against inflating the layout twice when onFinishInflate is called both by build and by
   * the framework.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SmsPaymentOptionView_(Context context) {
    super(context);
    init_();
  }

  public SmsPaymentOptionView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public SmsPaymentOptionView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  public static SmsPaymentOptionView build(Context context) {
    SmsPaymentOptionView_ instance = new SmsPaymentOptionView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_payment_option, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // replaceNotifier swaps in this instance's notifier and returns the previous one, so the
    // registration attaches only to this instance's notifier; putting the previous one back leaves
    // whatever notifier was current before untouched.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public static SmsPaymentOptionView build(Context context, AttributeSet attrs) {
    SmsPaymentOptionView_ instance = new SmsPaymentOptionView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static SmsPaymentOptionView build(Context context, AttributeSet attrs, int defStyle) {
    SmsPaymentOptionView_ instance = new SmsPaymentOptionView_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    return ((T) this.findViewById(id));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    iconView = ((ImageView) hasViews.internalFindViewById(R.id.icon));
    paymentNameView = ((TextView) hasViews.internalFindViewById(R.id.tv_payment_name));
    paymentInfoView = ((TextView) hasViews.internalFindViewById(R.id.tv_payment_info));
    init();
  }

}
