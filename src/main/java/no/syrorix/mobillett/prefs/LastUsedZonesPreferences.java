/*
 * Declares one string preference, lastUsedZones, which reads as the text "[]" until a value is
 * stored.
 */
package no.syrorix.mobillett.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface LastUsedZonesPreferences {
  @DefaultString("[]") String lastUsedZones();
}
