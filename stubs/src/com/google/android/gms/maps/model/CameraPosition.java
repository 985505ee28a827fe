// Stand-in for Google Maps' CameraPosition (play-services-maps), which is served here only as an
// AndroidX build that does not fit the support library. The point the camera is centred on and its
// zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
