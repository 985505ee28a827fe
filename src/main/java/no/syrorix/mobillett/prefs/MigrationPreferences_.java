/*
 * Gives typed access to the displayNewTicketWheelHints boolean in a private SharedPreferences
 * file. The file is named from the context's class name plus "_MigrationPreferences". Reads go
 * through displayNewTicketWheelHints(), which looks up its default from a boolean resource, and
 * writes go through the editor that edit() returns.
 */
package no.syrorix.mobillett.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import no.syrorix.mobillett.R;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class MigrationPreferences_
  extends SharedPreferencesHelper
{

  /**
   * Kept so the default can be looked up in the resources on every read of the field.
   */
  private Context context_;

  public MigrationPreferences_(Context context) {
    super(context.getSharedPreferences((getLocalClassName(context)+ "_"+ "MigrationPreferences"), Context.MODE_PRIVATE));
    context_ = context;
  }

  public MigrationPreferences_.MigrationPreferencesEditor_ edit() {
    return new MigrationPreferences_.MigrationPreferencesEditor_(getSharedPreferences());
  }

  /**
   * Uses the same naming rule as the other preference helpers: the package prefix is cut only when
   * a dot follows it. So an Activity and the Application give different names and open different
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

  public BooleanPrefField displayNewTicketWheelHints() {
    return booleanField("displayNewTicketWheelHints", context_.getResources().getBoolean(R.bool.display_new_ticket_wheel_hints));
  }

  public final static class MigrationPreferencesEditor_
    extends EditorHelper<MigrationPreferences_.MigrationPreferencesEditor_>
  {


    MigrationPreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public BooleanPrefEditorField<MigrationPreferences_.MigrationPreferencesEditor_> displayNewTicketWheelHints() {
      return booleanField("displayNewTicketWheelHints");
    }

  }

}
