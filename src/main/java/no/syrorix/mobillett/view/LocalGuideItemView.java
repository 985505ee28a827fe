/*
 * List row for a LocalGuideItem, laid out from local_guide_list_item_view. bind receives the item
 * but changes nothing on the view, so each row shows only what the layout defines.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;
import no.syrorix.mobillett.model.LocalGuideItem;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.local_guide_list_item_view)
public class LocalGuideItemView extends FrameLayout implements ViewWrapper.Binder<LocalGuideItem> {

    public LocalGuideItemView(Context context) {
        // The shorter constructors delegate with null attributes and a zero default style.
        this(context, null, 0);
    }

    public LocalGuideItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalGuideItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(LocalGuideItem item) {

    }
}
