package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, so it can sit inside a ScrollView without scrolling itself.
 */
public class ExpandingHeightListView extends ListView {

    public ExpandingHeightListView(Context context) {
        super(context);
    }

    public ExpandingHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec holds, so every row is measured.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
