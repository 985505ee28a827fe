/*
 * Gives typed access to three keys in a private SharedPreferences file named from the context's
 * class name plus "_SimpleZonePreferences". The keys hold the last zone id, its name and a
 * zoneDataObject string. The getters on this class read each key with its own default, and the
 * editor returned by edit() writes them to the same file.
 */
package no.syrorix.mobillett.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SimpleZonePreferences_
  extends SharedPreferencesHelper
{


  public SimpleZonePreferences_(Context context) {
    super(context.getSharedPreferences((getLocalClassName(context)+ "_"+ "SimpleZonePreferences"), Context.MODE_PRIVATE));
  }

  public SimpleZonePreferences_.SimpleZonePreferencesEditor_ edit() {
    return new SimpleZonePreferences_.SimpleZonePreferencesEditor_(getSharedPreferences());
  }

  /**
   * Cuts the package prefix only when a dot directly follows it, so a class outside the package
   * keeps its full name. Helpers built from different Context classes therefore read different
   * files.
   */
  private static String getLocalClassName(Context context) {
    String packageName = context.getPackageName();
    String className = context.getClass().getName();
    final int packageLen = packageName.length();
    if ((!className.startsWith(packageName))||(className.length()<= packageLen)||(className.charAt(packageLen)!= '.')) {
      return className;
    }
    return className.substring((packageLen + 1));
  }

  public IntPrefField lastUsedSimpleZoneId() {
    // Returns -1 when no id has been stored yet.
    return intField("lastUsedSimpleZoneId", -1);
  }

  public StringPrefField lastUsedSimpleZoneName() {
    return stringField("lastUsedSimpleZoneName", "");
  }

  /**
   * Returns an empty string when no zone data has been stored.
   */
  public StringPrefField zoneDataObject() {
    return stringField("zoneDataObject", "");
  }

  public final static class SimpleZonePreferencesEditor_
    extends EditorHelper<SimpleZonePreferences_.SimpleZonePreferencesEditor_>
  {


    /**
     * Package-private, so editors come only from edit(), which passes in this helper's own file.
     */
    SimpleZonePreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public IntPrefEditorField<SimpleZonePreferences_.SimpleZonePreferencesEditor_> lastUsedSimpleZoneId() {
      return intField("lastUsedSimpleZoneId");
    }

    public StringPrefEditorField<SimpleZonePreferences_.SimpleZonePreferencesEditor_> lastUsedSimpleZoneName() {
      return stringField("lastUsedSimpleZoneName");
    }

    public StringPrefEditorField<SimpleZonePreferences_.SimpleZonePreferencesEditor_> zoneDataObject() {
      return stringField("zoneDataObject");
    }

  }

}
