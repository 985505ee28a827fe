// Stand-in for Google Maps' BitmapDescriptor (play-services-maps), which is served here only as an
// AndroidX build that does not fit the support library. The image of a marker or ground overlay: a
// bitmap, or (without one) the default marker in a hue. Nothing is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
