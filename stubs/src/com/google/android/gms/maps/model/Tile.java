// Stand-in for Google Maps' Tile (play-services-maps), which is served here only as an AndroidX build
// that does not fit the support library. One image tile of a tile overlay (made by android-maps-utils'
// heat maps, not used by the app).
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
