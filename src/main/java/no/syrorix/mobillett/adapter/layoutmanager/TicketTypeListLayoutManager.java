/*
 * Reports that no scrolling is possible in either direction while scrolling is switched off;
 * otherwise LinearLayoutManager decides by its orientation.
 */
package no.syrorix.mobillett.adapter.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose scrolling can be switched off, e.g. while a hint points at a row.
 */
public class TicketTypeListLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public TicketTypeListLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    /**
     * Combined with super, so a vertical list still never scrolls sideways when scrolling is
     * enabled.
     */
    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
