package no.syrorix.mobillett.interfaces;

/**
 * Clicks on the zone bar: reverse the direction, or pick other zones.
 */
public interface ZoneBarListener {

    void onZoneSwitchDirectionClicked();

    void onZoneChangeClicked();
}
