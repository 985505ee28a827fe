package no.syrorix.mobillett.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.AmountEnteredListener;
import no.syrorix.mobillett.interfaces.CreditCardDialogListener;
import no.syrorix.mobillett.interfaces.PurchaseCodeListener;
import no.syrorix.mobillett.model.Config;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.model.wrapper.UserDialogWrapper;
import no.syrorix.mobillett.utility.MobillettApplication;
import no.syrorix.mobillett.utility.Preferences;

/**
 * The app's input dialogs. The edit credit card, password change and amount dialogs are shown
 * here; all others are returned unshown and the caller shows them.
 */
public class DialogFactory {

    /**
     * Passwords shorter than this are refused, as on the personal password screen.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Shown at once. Store saves the nickname typed; an existing card can also be deleted. The
     * listener hears of every dismissal, whichever button closed the dialog.
     */
    public static Dialog createEditCreditcardAlertDialog(Activity activity, final CreditCard creditCard, boolean isNewCard,
                                                         final CreditCardDialogListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_credit_card, null);
        TextView maskView = (TextView) view.findViewById(R.id.tv_credit_card_mask);
        TextView expiryView = (TextView) view.findViewById(R.id.tv_credit_card_expiry);
        final EditText nicknameInput = (EditText) view.findViewById(R.id.et_credit_card_nickname);

        maskView.setText(creditCard.getMask());
        expiryView.setText(activity.getString(R.string.dialog_credit_card_expiry, creditCard.getExpiryMonth(), creditCard.getExpiryYear()));
        nicknameInput.setText(creditCard.getNickname());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(isNewCard ? R.string.dialog_credit_card_new_title : R.string.dialog_credit_card_edit_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        creditCard.setNickname(nicknameInput.getText().toString());
                        listener.onStoreRequested(creditCard);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDialogDismissed();
                    }
                });
        if (isNewCard) {
            builder.setNegativeButton(R.string.btn_cancel, null);
        } else {
            builder.setNegativeButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onDeleteRequested(creditCard);
                }
            });
            builder.setNeutralButton(R.string.btn_cancel, null);
        }
        return builder.show();
    }

    /**
     * Asks for the purchase code. The code typed is handed to onPurchaseCodeEntered and then
     * checked against the code stored on this device: onPurchaseCodeValid on a match,
     * onPurchaseCodeInvalid otherwise. Cancel, back or a touch outside gives
     * onPurchaseCodeCanceled.
     */
    public static Dialog createPurchaseCodeDialog(Context context, final PurchaseCodeListener listener) {
        final Preferences preferences = new Preferences(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_purchase_code, null);
        final EditText codeInput = (EditText) view.findViewById(R.id.et_purchase_code);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_purchase_code_title)
                .setMessage(R.string.dialog_purchase_code_message)
                .setView(view)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = codeInput.getText().toString();
                        // Compared with the code stored before the listener may store a new one.
                        boolean valid = code.equals(preferences.getPurchaseCode());
                        listener.onPurchaseCodeEntered(code);
                        if (valid) {
                            listener.onPurchaseCodeValid();
                        } else {
                            listener.onPurchaseCodeInvalid();
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPurchaseCodeCanceled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onPurchaseCodeCanceled();
                    }
                })
                .create();
    }

    /**
     * Edits first and last name. The stored email goes along unchanged, because the profile is
     * always saved with all three fields.
     */
    public static Dialog createEditNameDialog(Context context, final OnUserDialogClickListener listener) {
        final User user = ((MobillettApplication) context.getApplicationContext()).getCurrentUser();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_name, null);
        final EditText firstNameInput = (EditText) view.findViewById(R.id.et_first_name);
        final EditText lastNameInput = (EditText) view.findViewById(R.id.et_last_name);
        firstNameInput.setText(user.getFirstname());
        lastNameInput.setText(user.getLastname());

        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_edit_name_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onUserDialogClick(new UserDialogWrapper(firstNameInput.getText().toString(),
                                lastNameInput.getText().toString(), user.getEmail(), null));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }

    /**
     * Edits the email. The stored names go along unchanged, because the profile is always saved
     * with all three fields.
     */
    public static Dialog createEditEmailDialog(Context context, final OnUserDialogClickListener listener) {
        final User user = ((MobillettApplication) context.getApplicationContext()).getCurrentUser();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_email, null);
        final EditText emailInput = (EditText) view.findViewById(R.id.et_email);
        emailInput.setText(user.getEmail());

        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_edit_email_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onUserDialogClick(new UserDialogWrapper(user.getFirstname(), user.getLastname(),
                                emailInput.getText().toString(), null));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }

    /**
     * Shown at once. The new password is typed twice; a password that is too short or not
     * repeated exactly is refused with a message and the dialog stays open.
     */
    public static Dialog createPasswordChangeDialog(final Context context, final OnUserDialogClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null);
        final EditText passwordInput = (EditText) view.findViewById(R.id.et_new_password);
        final EditText passwordConfirmInput = (EditText) view.findViewById(R.id.et_confirm_password);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_change_password_title)
                .setView(view)
                .setPositiveButton(R.string.dialog_save, null)
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
        // Set after show, so a refused password does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                if (password.length() < MIN_PASSWORD_LENGTH) {
                    Toast.makeText(context, R.string.msg_pass_tooshort, Toast.LENGTH_LONG).show();
                } else if (!password.equals(passwordConfirmInput.getText().toString())) {
                    Toast.makeText(context, R.string.msg_pass_unequal, Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    listener.onUserDialogClick(new UserDialogWrapper(null, null, null, password));
                }
            }
        });
        return dialog;
    }

    /**
     * Shown at once, with the refill limits of the config. A number typed goes to
     * validAmountEntered (the caller checks the limits and closes the dialog); anything else goes
     * to invalidAmountEntered. Either way the dialog stays open.
     */
    public static AlertDialog createAmountDialog(Context context, final AmountEnteredListener listener) {
        Config config = ((MobillettApplication) context.getApplicationContext()).getConfig();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_amount, null);
        final EditText amountInput = (EditText) view.findViewById(R.id.et_amount);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_amount_title)
                .setMessage(context.getString(R.string.dialog_amount_message, config.getRefillMinAmount(), config.getRefillMaxAmount()))
                .setView(view)
                .setPositiveButton(R.string.btn_ok, null)
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
        // Set after show, so the button does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = amountInput.getText().toString();
                float amount;
                try {
                    // Both "50,5" and "50.5" are read as 50.5.
                    amount = Float.parseFloat(text.trim().replace(',', '.'));
                } catch (NumberFormatException e) {
                    listener.invalidAmountEntered(text);
                    return;
                }
                listener.validAmountEntered(amount);
            }
        });
        return dialog;
    }

    /**
     * Tells that the chosen refill would take the balance over the maximum. Both listeners may be
     * null.
     */
    public static AlertDialog createInvalidRefillAmountDialog(Context context, String formattedMaxFunds,
                                                              DialogInterface.OnClickListener onOk,
                                                              DialogInterface.OnDismissListener onDismiss) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_invalid_refill_amount_title)
                .setMessage(context.getString(R.string.dialog_invalid_refill_amount_message, formattedMaxFunds))
                .setPositiveButton(R.string.btn_ok, onOk)
                .setOnDismissListener(onDismiss)
                .create();
    }

    /**
     * One row per card; the listener's which is the index into creditCards.
     */
    public static AlertDialog createSelectCreditcardAlertDialog(Context context, List<CreditCard> creditCards,
                                                                DialogInterface.OnClickListener listener) {
        String[] labels = new String[creditCards.size()];
        for (int i = 0; i < creditCards.size(); i++) {
            CreditCard creditCard = creditCards.get(i);
            String nickname = creditCard.getNickname();
            labels[i] = nickname != null && !nickname.isEmpty() ? nickname + " " + creditCard.getMask() : creditCard.getMask();
        }

        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_select_credit_card_title)
                .setItems(labels, listener)
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }

    /**
     * Asks where to send the receipt, starting with defaultEmail.
     */
    public static AlertDialog createTicketReceiptDialog(Context context, String defaultEmail, final OnUserDialogClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_receipt, null);
        final EditText emailInput = (EditText) view.findViewById(R.id.et_receipt_email);
        emailInput.setText(defaultEmail);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_receipt_title)
                .setMessage(R.string.dialog_receipt_message)
                .setView(view)
                .setPositiveButton(R.string.dialog_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onUserDialogClick(new UserDialogWrapper(null, null, emailInput.getText().toString(), null));
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }
}
