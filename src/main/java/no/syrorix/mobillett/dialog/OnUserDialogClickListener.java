package no.syrorix.mobillett.dialog;

import no.syrorix.mobillett.model.wrapper.UserDialogWrapper;

/**
 * Receives what the user confirmed in one of the user data dialogs of DialogFactory.
 */
public interface OnUserDialogClickListener {
    void onUserDialogClick(UserDialogWrapper userDialogWrapper);
}
