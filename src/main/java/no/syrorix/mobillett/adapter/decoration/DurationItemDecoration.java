package no.syrorix.mobillett.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import no.syrorix.mobillett.utility.MobillettApplication;

/**
 * Space between the tiles of the horizontal duration list; the first tile gets none on its left.
 */
public class DurationItemDecoration extends RecyclerView.ItemDecoration {

    private static final int SPACING_DIPS = 8;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = MobillettApplication.convertFromDipsToPixels(SPACING_DIPS);
        }
    }
}
