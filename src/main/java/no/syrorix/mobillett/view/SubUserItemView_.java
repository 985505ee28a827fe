/*
 * A subclass of SubUserItemView that inflates the sub user row layout into itself, assigns the
 * profile, name, status and anchor views, and routes clicks on the popup menu button to
 * onPopupMenuButtonClick. Each constructor registers the instance with its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout at most once and fires that notifier,
 * which calls onViewChanged. The build methods construct an instance and then call
 * onFinishInflate, so rows created in code have their views set before bind is used.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubUserItemView_
  extends SubUserItemView
  implements HasViews, OnViewChangedListener
{

  /**
   * Set on the first onFinishInflate so that later calls, whether from build or from the
   * framework, skip inflating and rebinding.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SubUserItemView_(Context context) {
    super(context);
    init_();
  }

  public SubUserItemView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public SubUserItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init_();
  }

  public static SubUserItemView build(Context context) {
    SubUserItemView_ instance = new SubUserItemView_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.subuser_item, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // This instance's notifier is made current only while the instance registers itself, then the
    // previous notifier is put back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public static SubUserItemView build(Context context, AttributeSet attrs) {
    SubUserItemView_ instance = new SubUserItemView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static SubUserItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
    SubUserItemView_ instance = new SubUserItemView_(context, attrs, defStyleAttr);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    return ((T) this.findViewById(id));
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    profileView = ((ImageView) hasViews.internalFindViewById(R.id.profile_image));
    subUserName = ((TextView) hasViews.internalFindViewById(R.id.tvSubuserName));
    subUserStatus = ((TextView) hasViews.internalFindViewById(R.id.tvSubuserStatus));
    popupAnchor = hasViews.internalFindViewById(R.id.button_anchor);
    View view_popup_menu_button = hasViews.internalFindViewById(R.id.popup_menu_button);
    // If the layout has no such button, no click handler is attached.
    if (view_popup_menu_button!= null) {
      view_popup_menu_button.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onPopupMenuButtonClick();
        }

      }
      );
    }
  }

}
