/*
 * Callback contract through which a credit card dialog reports delete, store or dismiss actions to
 * its host.
 */
package no.syrorix.mobillett.interfaces;

import no.syrorix.mobillett.model.CreditCard;

public interface CreditCardDialogListener {

    void onDeleteRequested(CreditCard creditCard);

    void onDialogDismissed();

    void onStoreRequested(CreditCard creditCard);

}
