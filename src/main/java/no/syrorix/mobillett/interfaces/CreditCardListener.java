package no.syrorix.mobillett.interfaces;

/**
 * Result of the card web page: a card was stored (with its id), or the user cancelled.
 */
public interface CreditCardListener {

    void onCreditCardAdded(int cardId);

    void onCreditCardCancelled();
}
