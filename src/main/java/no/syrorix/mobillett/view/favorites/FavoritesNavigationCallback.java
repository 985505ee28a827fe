package no.syrorix.mobillett.view.favorites;

import no.syrorix.mobillett.model.ZoneDataObject;

/**
 * Told when a favorite in the favorites side view is picked.
 */
public interface FavoritesNavigationCallback {
    void onFavoritesNavigationItemClick(ZoneDataObject item);
}
