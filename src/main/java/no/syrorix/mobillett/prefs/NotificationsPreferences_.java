/*
 * Gives typed access to the notifications string in a private SharedPreferences file. Reads use
 * notifications() and return "[]" when nothing is stored, and writes use the editor from edit().
 */
package no.syrorix.mobillett.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class NotificationsPreferences_
  extends SharedPreferencesHelper
{


  public NotificationsPreferences_(Context context) {
    // The file name is fixed rather than built from the context's class, so every Context passed
    // in opens the same file and sees the same value.
    super(context.getSharedPreferences("NotificationsPreferences", Context.MODE_PRIVATE));
  }

  public NotificationsPreferences_.NotificationsPreferencesEditor_ edit() {
    return new NotificationsPreferences_.NotificationsPreferencesEditor_(getSharedPreferences());
  }

  public StringPrefField notifications() {
    return stringField("notifications", "[]");
  }

  public final static class NotificationsPreferencesEditor_
    extends EditorHelper<NotificationsPreferences_.NotificationsPreferencesEditor_>
  {


    NotificationsPreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public StringPrefEditorField<NotificationsPreferences_.NotificationsPreferencesEditor_> notifications() {
      return stringField("notifications");
    }

  }

}
