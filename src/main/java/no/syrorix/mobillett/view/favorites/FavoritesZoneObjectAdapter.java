/*
 * Adapter bean whose rows are FavoriteItemView instances built in code from the root context. List
 * operations such as clear and addAll are inherited from RecyclerViewAdapterBase.
 */
package no.syrorix.mobillett.view.favorites;

import android.content.Context;
import android.view.ViewGroup;

import no.syrorix.mobillett.adapter.RecyclerViewAdapterBase;
import no.syrorix.mobillett.model.ZoneDataObject;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class FavoritesZoneObjectAdapter extends RecyclerViewAdapterBase<ZoneDataObject, FavoriteItemView> {

    @RootContext
    protected Context context;

    @Override
    protected FavoriteItemView onCreateItemView(final ViewGroup parent, final int viewType) {
        // build inflates the row right away, so the row is ready to bind.
        return FavoriteItemView_.build(context);
    }
}
