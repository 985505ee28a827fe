// Stand-in for Google Maps' GroundOverlay (play-services-maps), which is served here only as an AndroidX
// build that does not fit the support library. An image laid on a GoogleMap; remove() takes it off
// that map. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final GroundOverlayOptions options;
    private final List<GroundOverlay> shownOn;
    private boolean visible;

    /**
     * @param shownOn the map's list of ground overlays, which holds this one until it is removed
     */
    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
        this.visible = options.visible;
    }

    public void remove() {
        shownOn.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
