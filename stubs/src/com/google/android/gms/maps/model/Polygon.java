// Stand-in for Google Maps' Polygon (play-services-maps), which is served here only as an AndroidX build
// that does not fit the support library. A polygon on a GoogleMap, made from the options it was added
// with; remove() takes it off that map. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    private final PolygonOptions options;
    private final List<Polygon> shownOn;
    private boolean clickable;
    private boolean visible;
    private float zIndex;

    /**
     * @param shownOn the map's list of polygons, which holds this polygon until it is removed
     */
    public Polygon(PolygonOptions options, List<Polygon> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
        this.visible = options.isVisible();
        this.zIndex = options.getZIndex();
    }

    public void remove() {
        shownOn.remove(this);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
