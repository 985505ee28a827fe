// Stand-in for Google Maps' VisibleRegion (play-services-maps), which is served here only as an AndroidX
// build that does not fit the support library. The part of the map the camera shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
