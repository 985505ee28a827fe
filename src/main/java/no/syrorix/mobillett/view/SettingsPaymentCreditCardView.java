/*
 * A payment-option row for card payment, built on SettingsPaymentView, which supplies the title,
 * description and radio button. Checking the option shows the card detail block and the card
 * logos. refreshView writes how many cards the application holds and colours that text green or
 * red. It reads the card list by casting the application context to MobillettApplication.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_settings_payment_card)
public class SettingsPaymentCreditCardView extends SettingsPaymentView {
    /**
     * The fewest cards that count as ready. Any count below this, which means zero, turns the text
     * red.
     */
    private static final int CREDIT_CARD_MIN_NUMBER = 1;
    @ViewById(R.id.rl_card) protected RelativeLayout cardDetails;
    @ViewById(R.id.tv_card_text) protected TextView cardTextView;
    @ViewById(R.id.ll_card_logos) protected LinearLayout cardLogos;

    public SettingsPaymentCreditCardView(Context context) {
        super(context);
    }

    public SettingsPaymentCreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsPaymentCreditCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void init() {
        setPaymentTitle(R.string.paymentoption_creditcard);
        setDescription(R.string.settings_creditcard_details_description);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        cardDetails.setVisibility(checked ? VISIBLE : GONE);
        cardLogos.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        int color = ContextCompat.getColor(getContext(), R.color.settings_green_text_color);

        int cardCount = ((MobillettApplication) getContext().getApplicationContext()).getCreditCards().size();
        String text = cardCount + " " + getResources().getQuantityString(R.plurals.settings_creditcard_number_info_text, cardCount);
        if (cardCount < CREDIT_CARD_MIN_NUMBER) {
            color = ContextCompat.getColor(getContext(), R.color.settings_red_text_color);
        }
        cardTextView.setText(text);
        cardTextView.setTextColor(color);
    }
}
