package no.syrorix.mobillett.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;

/**
 * A message dialog that is shown as soon as it is constructed. A null negative text gives a
 * single button; a null listener makes its button just close the dialog.
 */
public class CustomDialog {

    public CustomDialog(Context context, String title, String message, String positiveText, String negativeText,
                        DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositive);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, onNegative);
        }
        builder.show();
    }

    public CustomDialog(Context context, @StringRes int title, @StringRes int message, @StringRes int positiveText,
                        @StringRes int negativeText, DialogInterface.OnClickListener onPositive,
                        DialogInterface.OnClickListener onNegative) {
        this(context, context.getString(title), context.getString(message), context.getString(positiveText),
                context.getString(negativeText), onPositive, onNegative);
    }
}
