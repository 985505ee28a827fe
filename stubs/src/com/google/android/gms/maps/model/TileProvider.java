// Stand-in for Google Maps' TileProvider (play-services-maps), which is served here only as an AndroidX
// build that does not fit the support library. Supplies the tiles of a tile overlay (implemented by
// android-maps-utils' heat maps, not used by the app).
package com.google.android.gms.maps.model;

public interface TileProvider {

    /** Returned for a place that has no tile. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
