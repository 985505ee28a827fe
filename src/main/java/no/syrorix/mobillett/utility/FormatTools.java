package no.syrorix.mobillett.utility;

import android.support.annotation.NonNull;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FormatTools {
  /**
   * Take monetary value and format into correct language
   *
   * @param val    Value to format
   * @param lang   Countrycode for language. If missing uses default.
   * @return Formatted
   */
  public static String monetary(float val, String... lang) {
    // Only the first code is used. Further arguments are ignored.
    if (lang.length > 0) {
      return getLocaleCurrencyFormat(lang[0]).format(val).trim();
    } else {
      return getLocaleCurrencyFormat(Locale.getDefault().getCountry()).format(val).trim();
    }
  }

  /**
   * If mobile number len = 8 returned string will hold to a format of: xxx xx xxx
   * otherwise the supplied argument is returned.
   *
   * @param in string
   * @return Formatted string
   */
  public static String formattedMobileNumber(String in) {
    // "12345678" becomes "123 45 678". Other lengths pass through untouched, and null throws.
    if (in.length() == 8) {
      return in.substring(0, 3) + " " + in.substring(3, 5) + " " + in.substring(5, 8);
    } else {
      return in;
    }
  }

  public static String timeToDateTimeString(long inv) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
    return format.format(new Date(inv));
  }

  public static String timeToPrettyDateTimeString(long inv) {
    SimpleDateFormat format = new SimpleDateFormat("d. MMM, HH:mm", Locale.UK);
    return format.format(new Date(inv));
  }

  public static String timeToTimeString(long inv) {
    SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.UK);
    return format.format(new Date(inv));
  }

  public static String secondsToTimeString(long inv) {
    // Hours are not wrapped at 24: 3725 gives 01:02:05 and 90000 gives 25:00:00.
    return String.format("%02d", inv / 3600) + ":" + String.format("%02d", ((inv % 3600) / 60)) + ":" +
      String.format("%02d", ((inv % 3600) % 60));
  }

  public static Date dateStringToDate(String inv) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
    Date d = null;
    try {
      d = format.parse(inv);
    } catch (ParseException e) {
      e.printStackTrace();
      // On a parse failure the current time is returned, never null.
      d = new Date();
    }
    return d;
  }

  /**
   * Parses a HH:mm:ss time string into a Calendar.
   *
   * @param time Time string in HH:mm:ss format
   * @return Calendar set to the parsed time, or the current time if parsing fails
   */
  public static Calendar timeStringHHMMtoDate(String time) {
    Calendar c = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    try {
      // A time-only parse puts the calendar on the epoch day, so only its time fields carry
      // meaning.
      c.setTime(sdf.parse(time));
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return c;
  }

  public static String convertDateFromFormatToFormat(String date, String sourceFormat, String targetFormat) {
    // The arguments are separators, not patterns. With "." and "/", dd.MM.yyyy text becomes
    // dd/MM/yyyy. Letters in a separator would be read as pattern fields.
    SimpleDateFormat formatFrom = new SimpleDateFormat("dd" + sourceFormat + "MM" + sourceFormat + "yyyy", Locale.UK);
    SimpleDateFormat formatTo = new SimpleDateFormat("dd" + targetFormat + "MM" + targetFormat + "yyyy", Locale.UK);
    try {
      java.util.Date dateRes = formatFrom.parse(date);
      date = formatTo.format(dateRes);
    } catch (Exception e) {
    }
    // Unparsable input is returned unchanged.
    return date;
  }


  @NonNull
  private static NumberFormat getLocaleCurrencyFormat(String countryCode) {
    DecimalFormat format = (DecimalFormat) DecimalFormat.getCurrencyInstance(new Locale(countryCode));
    DecimalFormatSymbols decimalFormatSymbols = format.getDecimalFormatSymbols();
    // Blanking the symbol leaves only the number. The symbols must be set back for the change to
    // apply, and callers trim any spacing left where the symbol was.
    decimalFormatSymbols.setCurrencySymbol("");
    format.setDecimalFormatSymbols(decimalFormatSymbols);
    return format;
  }

  /**
   * Convert amount in text format to Float, keeping only the part before the
   * default locale's decimal separator.
   * @param amountToConvert Amount in text format to convert to float.
   * @return Integer part of the amount as a float.
   */
  public static float getFloatValue(String amountToConvert) {
    DecimalFormat format = (DecimalFormat) getLocaleCurrencyFormat(Locale.getDefault().getCountry());
    char decimalSeparator = format.getDecimalFormatSymbols().getDecimalSeparator();
    // The amount must contain the default locale's decimal separator, or substring throws. With
    // ',' as separator, "12,50" gives 12.0. The grouping separators of amounts of 1000 or more
    // are dropped before parsing.
    String amountText = amountToConvert.substring(0, amountToConvert.indexOf(decimalSeparator))
      .replace(String.valueOf(format.getDecimalFormatSymbols().getGroupingSeparator()), "");
    return  Float.parseFloat(amountText);
  }

}
