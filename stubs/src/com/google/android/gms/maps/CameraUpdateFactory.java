// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps), which is served here only as an
// AndroidX build that does not fit the support library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * A camera move that shows the bounds with the given padding (in pixels) around them.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
