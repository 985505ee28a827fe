// Stand-in for Google Maps' CameraUpdate (play-services-maps), which is served here only as an AndroidX
// build that does not fit the support library. A camera move that frames the given bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
