package no.syrorix.mobillett.interfaces;

/**
 * Result of the amount dialog: a valid amount, or the invalid text that was entered.
 */
public interface AmountEnteredListener {

    void validAmountEntered(float amount);

    void invalidAmountEntered(String amount);
}
