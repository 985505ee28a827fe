/*
 * Gives typed access to the lastUsedZones string in a private SharedPreferences file. The
 * constructor opens a file named from the context's class name plus "_LastUsedZonesPreferences".
 * lastUsedZones() reads the key, returning "[]" when nothing is stored, and the editor from edit()
 * writes the same key.
 */
package no.syrorix.mobillett.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LastUsedZonesPreferences_
  extends SharedPreferencesHelper
{


  public LastUsedZonesPreferences_(Context context) {
    super(context.getSharedPreferences((getLocalClassName(context)+ "_"+ "LastUsedZonesPreferences"), Context.MODE_PRIVATE));
  }

  public LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_ edit() {
    return new LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_(getSharedPreferences());
  }

  /**
   * Cuts the package prefix and its dot only when the class name really lies inside the package.
   * For example, package a.b with class a.b.ui.Main gives ui.Main, while class a.bc.Main is kept
   * whole. The file name therefore depends on which Context is passed in.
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

  public StringPrefField lastUsedZones() {
    return stringField("lastUsedZones", "[]");
  }

  public final static class LastUsedZonesPreferencesEditor_
    extends EditorHelper<LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_>
  {


    LastUsedZonesPreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public StringPrefEditorField<LastUsedZonesPreferences_.LastUsedZonesPreferencesEditor_> lastUsedZones() {
      return stringField("lastUsedZones");
    }

  }

}
