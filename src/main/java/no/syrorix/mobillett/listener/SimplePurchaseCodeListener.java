/*
 * Base PurchaseCodeListener that ignores entered and canceled codes, shows a short toast for an
 * invalid code and leaves the valid-code reaction to subclasses.
 */
package no.syrorix.mobillett.listener;

import android.content.Context;
import android.widget.Toast;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.PurchaseCodeListener;

public abstract class SimplePurchaseCodeListener implements PurchaseCodeListener {

    /**
     * Kept for the lifetime of the listener so the invalid-code toast can be built.
     */
    private final Context context;

    public SimplePurchaseCodeListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPurchaseCodeEntered(String code) {

    }


    /**
     * Redeclared abstract so every subclass must supply the success handling.
     */
    @Override
    public abstract void onPurchaseCodeValid();

    @Override
    public void onPurchaseCodeInvalid() {
        Toast.makeText(context,R.string.msg_invalid_purchasecode,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchaseCodeCanceled() {

    }
}
