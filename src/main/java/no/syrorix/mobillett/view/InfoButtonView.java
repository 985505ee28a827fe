/*
 * Icon with a caption whose drawable and text come from the infoImage and infoText XML attributes.
 * The constructor reads both into fields, because the child views are not bound yet, and init
 * copies them into the ImageView and TextView once they are. Without attributes both stay null and
 * the icon and caption end up empty.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.info_button_view)
public class InfoButtonView extends FrameLayout {

    @ViewById(R.id.info_button)
    protected ImageView imageView;

    @ViewById(R.id.info_button_text)
    protected TextView imageTextView;

    private Drawable image;
    private String text;

    public InfoButtonView(Context context) {
        this(context, null, 0);
    }

    public InfoButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            // Unlike HeaderView, the passed defStyleAttr is used as the default style for these
            // attributes.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoButtonView, defStyleAttr, 0);
            this.image = a.getDrawable(R.styleable.InfoButtonView_infoImage);
            this.text = a.getString(R.styleable.InfoButtonView_infoText);
            a.recycle();
        } else {
            // Explicit nulls mean a view created in code shows no image and no text.
            this.image = null;
            this.text = null;
        }
    }

    @AfterViews
    protected void init() {
        // Runs after the views are bound; a null image or text clears that view.
        imageView.setImageDrawable(image);
        imageTextView.setText(text);
    }
}
