/*
 * Header bar whose title comes from the headerTitle XML attribute or, later, from setTitle. The
 * constructor reads the attribute into the title field before any child views exist, and
 * afterViews copies it to the title TextView once the layout is bound. setTitle writes straight to
 * the view.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_header)
public class HeaderView extends LinearLayout {

    @ViewById(R.id.tv_header_title)
    protected TextView mHeaderTitle;

    private String title;

    public HeaderView(Context context) {
        this(context, null, 0);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without attributes the title stays null, so afterViews shows an empty title.
        if (attrs != null) {
            // Child views don't exist yet in the constructor, so the value is held in title until
            // afterViews; the finally block recycles the TypedArray even if reading fails.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);
            try {
                this.title = a.getString(R.styleable.HeaderView_headerTitle);
            } finally {
                a.recycle();
            }
        }
    }

    @AfterViews
    protected void afterViews() {
        mHeaderTitle.setText(title);
    }

    public void setTitle(String title) {
        // Doesn't update the title field, and needs the views to be bound first.
        mHeaderTitle.setText(title);
    }
}
