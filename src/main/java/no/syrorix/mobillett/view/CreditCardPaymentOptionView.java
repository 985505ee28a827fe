/*
 * Payment option row for a saved credit card that also supplies the card details for a purchase.
 * bind(CreditCard) stores the card and shows its nickname with the mask beneath, or the mask alone
 * when no nickname is set. The no-argument bind shows a generic credit card label instead.
 * getPaymentMessage and preparePaymentDataObject read the stored card, so both depend on
 * bind(CreditCard) having run first.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_payment_option)
public class CreditCardPaymentOptionView extends PaymentOptionView implements ViewWrapper.Binder<CreditCard> {

    /**
     * Assigned only by bind(CreditCard) and null until then.
     */
    private CreditCard card;

    public CreditCardPaymentOptionView(Context context) {
        super(context);
    }

    public CreditCardPaymentOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditCardPaymentOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind() {
        bind(
            R.drawable.ic_credit_card_black_24dp,
            getContext().getString(R.string.paymentoption_creditcard),
            null
        );
    }

    @Override
    public PaymentEnum getPaymentMethod() {
        return PaymentEnum.CREDIT_CARD;
    }

    @Override
    public String getPaymentMessage(PaymentDataObject.PaymentDataObjectBuilder paymentDataObjectBuilder,
                                    String priceString) {
        // Example: nickname Work with mask M gives the name "Work (M)"; a null or empty nickname
        // gives just M.
        String cardName;
        String nickname = card.getNickname();
        if (nickname == null || nickname.equals("")) {
            cardName = card.getMask();
        } else {
            cardName = nickname + " (" + card.getMask() + ")";
        }
        // The resource string is a format pattern that takes the price first and the card name
        // second.
        return String.format(
                getResources().getString( R.string.msg_purchase_credit_card_confirm ),
                priceString,
                cardName
        );
    }

    @Override
    public void preparePaymentDataObject(
            PaymentDataObject.PaymentDataObjectBuilder paymentDataObjectBuilder,
            String priceString) {
        // The superclass fills its shared fields first; then the stored card is attached to the
        // builder.
        super.preparePaymentDataObject(paymentDataObjectBuilder, priceString);
        paymentDataObjectBuilder.card(card);
    }

    @Override
    public void bind(CreditCard data) {
        card = data;

        String name;
        String nickname = card.getNickname();

        // Same empty-nickname rule as getPaymentMessage. When a nickname is set, the mask moves to
        // the secondary line; otherwise the mask is the title and the secondary text is empty.
        boolean isNicknameSet = nickname != null && !nickname.equals("");
        if (isNicknameSet) {
            name = nickname;
        } else {
            name = card.getMask();
        }

        bind(
            R.drawable.ic_credit_card_black_24dp,
            name,
            isNicknameSet ? card.getMask() : ""
        );
    }
}
