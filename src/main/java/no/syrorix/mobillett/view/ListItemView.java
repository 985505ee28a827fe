/*
 * Base row for lists of data objects, with an icon, a title and an optional subtitle from
 * list_item_view. Subclasses implement bind(D) by choosing the icon and texts and passing them to
 * the three-argument bind, which fills the views and hides the subtitle when it is empty. The view
 * fields are assigned after inflation by the underscore subclasses, so bind is only usable on
 * instances they create.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_view)
public abstract class ListItemView<D> extends RelativeLayout implements ViewWrapper.Binder<D> {

    @ViewById(R.id.icon)
    protected ImageView iconView;

    @ViewById(R.id.title)
    protected TextView titleView;

    @ViewById(R.id.subtitle)
    protected TextView subtitleView;

    public ListItemView(Context context) {
        super(context);
    }

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each subclass maps its data type to an icon, title and subtitle here.
     */
    @Override
    public abstract void bind(D data);


    /**
     * A null or empty subtitle sets the line to GONE so it takes no space; a non-empty one sets
     * VISIBLE again, which matters when a reused row had hidden it.
     */
    public void bind(@DrawableRes int iconRes, String title, String subtitle) {
        iconView.setImageResource(iconRes);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }
}
