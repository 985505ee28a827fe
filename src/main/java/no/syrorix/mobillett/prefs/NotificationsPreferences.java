/*
 * Declares the notifications string preference, which reads as "[]" when unset, stored under one
 * fixed file name for the whole app.
 */
package no.syrorix.mobillett.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface NotificationsPreferences {
  @DefaultString("[]")
  String notifications();
}
