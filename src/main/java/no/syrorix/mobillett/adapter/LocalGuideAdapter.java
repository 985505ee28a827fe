/*
 * Recycler adapter for local guide items. Once its context is injected it starts with five blank
 * LocalGuideItem entries, so the list has rows before real data arrives.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.mobillett.model.LocalGuideItem;
import no.syrorix.mobillett.view.LocalGuideItemView;
import no.syrorix.mobillett.view.LocalGuideItemView_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class LocalGuideAdapter extends RecyclerViewAdapterBase<LocalGuideItem, LocalGuideItemView> {

    @RootContext
    protected Context context;

    /**
     * Each call appends five more placeholders, so running it again, as rebind does, adds to the
     * existing ones.
     */
    @AfterInject
    protected void afterInject() {
        // Add default placeholder items.
        for (int i=0; i < 5; i++) {
            add(new LocalGuideItem());
        }
    }

    @Override
    protected LocalGuideItemView onCreateItemView(ViewGroup parent, int viewType) {
        return LocalGuideItemView_.build(context);
    }
}
