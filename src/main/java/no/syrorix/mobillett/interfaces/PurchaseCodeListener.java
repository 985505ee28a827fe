package no.syrorix.mobillett.interfaces;

/**
 * Events of the purchase code dialog: the code typed, the check result, and cancel.
 */
public interface PurchaseCodeListener {

    void onPurchaseCodeEntered(String code);

    void onPurchaseCodeValid();

    void onPurchaseCodeInvalid();

    void onPurchaseCodeCanceled();
}
