/*
 * Maps the SIM's country ISO code to a calling code by scanning a string-array resource of
 * comma-separated entries.
 */
package no.syrorix.mobillett.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

import no.syrorix.mobillett.R;

/**
 * Resolves the country calling code from the SIM country.
 */
public class CountryCodeUtility {

  @SuppressWarnings("CanBeFinal")
  public static String getCountryCallingCode(Context context) {
    String countryCallingCode = "";
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Upper-cased and trimmed so it can match the entries. When no entry matches, the method
    // returns the empty string it started with.
    String countryId = manager.getSimCountryIso().toUpperCase(Locale.UK).trim();

    String[] countryCodeEntries = context.getResources().getStringArray(R.array.CountryCodes);
    for (String entry : countryCodeEntries) {
      String[] parts = entry.split(",");
      // Each entry is split on commas, with the ISO code in the second part and the calling code
      // in the first. The first match wins, and an entry without a comma throws here.
      if (parts[1].trim().equals(countryId)) {
        countryCallingCode = parts[0];
        break;
      }
    }
    return countryCallingCode;
  }

}
