/*
 * Single callback reporting which payment option view was selected.
 */
package no.syrorix.mobillett.interfaces;

import no.syrorix.mobillett.view.PaymentOptionView;

public interface PaymentMethodClickListener {
    void onPaymentMethodSelected(PaymentOptionView view);
}
