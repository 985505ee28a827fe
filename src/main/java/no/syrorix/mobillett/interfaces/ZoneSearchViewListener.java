/*
 * Callbacks a zone search view raises for its paired from and to fields: checkbox presses, text
 * edits, clearing, item picks, done presses, focus changes and switching.
 */
package no.syrorix.mobillett.interfaces;

public interface ZoneSearchViewListener {

    void fromCheckBoxPressed();

    void toCheckBoxPressed();

    void fromTextChanged(String searchText);

    void toTextChanged(String searchText);

    void clearFrom();

    void clearTo();

    /**
     * Delivers both current zone values together in one call.
     */
    void switchPressed(String fromZone, String toZone);

    void fromItemSelected(String name);

    void toItemSelected(String name);

    void fromDonePressed();

    void toDonePressed();

    void fromFocusChanged(boolean hasFocus, String zoneFrom);

    void toFocusChanged(boolean hasFocus, String zoneTo);
}
