/*
 * List row for a notification setting: a title, an optional subtitle and an on/off checkbox. The
 * title and subtitle come from the notificationName and notificationSubtitle XML attributes read
 * in the constructor, and they are copied into the text views once the views are bound. The
 * checkbox accessors tolerate views that are not bound yet.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.notification_item)
public class NotificationItemView extends LinearLayout {
    private String name;
    private String description;

    public NotificationItemView(Context context) {
        this(context, null, 0);
    }

    public NotificationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here. With null attrs, name and description stay null, so the
     * title is empty and the subtitle is hidden.
     */
    public NotificationItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable
                    .NotificationItemView, 0, 0);
            try {
                name = a.getString(R.styleable.NotificationItemView_notificationName);
                description = a.getString(R.styleable.NotificationItemView_notificationSubtitle);
            } finally {
                // Recycled in finally so the TypedArray is given back even if a read throws.
                a.recycle();
            }
        }
    }

    @ViewById(R.id.tvNotificationItemTitle)
    protected TextView mNotificationName;
    @ViewById(R.id.tvNotificationItemSubTitle)
    protected TextView mNotificationDescription;
    @ViewById(R.id.checkbOnOff)
    protected CheckBox mNotificationBox;

    @AfterViews
    protected void afterViews() {
        mNotificationName.setText(name);
        mNotificationDescription.setText(description);
        mNotificationDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    /**
     * Before the views are bound, mNotificationBox is null and the value is dropped;
     * isCheckBoxChecked reports false in that state.
     */
    public void setCheckBox(boolean startValue) {
        if (mNotificationBox != null) {
            mNotificationBox.setChecked(startValue);
        }
    }

    public boolean isCheckBoxChecked() {
        return mNotificationBox != null && mNotificationBox.isChecked();
    }

}
