// Stand-in for Google Maps' Polyline (play-services-maps), which is served here only as an AndroidX
// build that does not fit the support library. A line on a GoogleMap, made from the options it was
// added with; remove() takes it off that map. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions options;
    private final List<Polyline> shownOn;
    private boolean clickable;
    private boolean visible;
    private float zIndex;

    /**
     * @param shownOn the map's list of lines, which holds this line until it is removed
     */
    public Polyline(PolylineOptions options, List<Polyline> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
        this.clickable = options.isClickable();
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
