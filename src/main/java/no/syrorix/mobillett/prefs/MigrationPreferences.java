/*
 * Declares one boolean preference, displayNewTicketWheelHints, whose default comes from the
 * R.bool.display_new_ticket_wheel_hints resource.
 */
package no.syrorix.mobillett.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultRes;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

import no.syrorix.mobillett.R;

@SharedPref
public interface MigrationPreferences {
  @DefaultRes(R.bool.display_new_ticket_wheel_hints) boolean displayNewTicketWheelHints();
}
