/*
 * Shows a credit card as a list row by passing a card icon, the card's nickname and its mask to
 * the three-argument bind inherited from ListItemView, with the row layout tied in through the
 * EViewGroup annotation.
 */
package no.syrorix.mobillett.view.favorites;

import android.content.Context;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.CreditCard;
import no.syrorix.mobillett.view.ListItemView;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.list_item_view)
public class CreditCardItemView extends ListItemView<CreditCard> {

    public CreditCardItemView(Context context) {
        super(context);
    }

    public CreditCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(CreditCard item) {
        // A null card is skipped, so the row keeps whatever it showed last.
        if (item != null) {
            bind(R.drawable.ic_credit_card_black_24dp,
                    item.getNickname(),
                    item.getMask());
        }
    }
}
