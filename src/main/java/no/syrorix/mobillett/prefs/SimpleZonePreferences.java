/*
 * Declares three preferences for the last used simple zone: an int id defaulting to -1, and a name
 * and a zone data string that both default to empty.
 */
package no.syrorix.mobillett.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface SimpleZonePreferences {
  @DefaultInt(-1) int lastUsedSimpleZoneId();
  @DefaultString("") String lastUsedSimpleZoneName();
  @DefaultString("") String zoneDataObject();
}
