/*
 * Each of the thirteen callbacks is overridden with an empty body, so an anonymous subclass can
 * pass itself as a ZoneSearchViewListener and implement only the events it reacts to.
 */
package no.syrorix.mobillett.listener;

import no.syrorix.mobillett.interfaces.ZoneSearchViewListener;

/**
 * Base listener that ignores every zone search event. Subclasses override the ones they need.
 */
public class SimpleZoneSearchViewListener implements ZoneSearchViewListener {

    @Override
    public void fromCheckBoxPressed() {

    }

    @Override
    public void toCheckBoxPressed() {

    }

    @Override
    public void fromTextChanged(String searchText) {

    }

    @Override
    public void toTextChanged(String searchText) {

    }

    @Override
    public void clearFrom() {

    }

    @Override
    public void clearTo() {

    }

    /**
     * Both zone texts arrive here, but the base keeps no state, so a swap only takes effect in a
     * subclass that overrides this.
     */
    @Override
    public void switchPressed(String fromZone, String toZone) {

    }

    @Override
    public void fromItemSelected(String name) {

    }

    @Override
    public void toItemSelected(String name) {

    }

    @Override
    public void fromDonePressed() {

    }

    @Override
    public void toDonePressed() {

    }

    /**
     * Overriding only one of a from/to pair leaves the other field's events silently dropped.
     */
    @Override
    public void fromFocusChanged(boolean hasFocus, String zoneFrom) {

    }

    @Override
    public void toFocusChanged(boolean hasFocus, String zoneTo) {

    }
}
