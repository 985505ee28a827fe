// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps), which is served here only as an
// AndroidX build that does not fit the support library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
