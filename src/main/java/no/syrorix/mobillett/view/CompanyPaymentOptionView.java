/*
 * Payment option for paying through the company. bind() shows a city icon with the user's company
 * name, an empty name when there is no user, and a fixed sample name in the layout editor. The
 * option reports PaymentEnum.COMPANY and builds its confirmation text by putting the price string
 * into the company purchase template.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentDataObject;
import no.syrorix.mobillett.model.PaymentEnum;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_payment_option)
public class CompanyPaymentOptionView extends PaymentOptionView {
    public CompanyPaymentOptionView(Context context) {
        super(context);
    }

    public CompanyPaymentOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompanyPaymentOptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind() {
        if (isInEditMode()) {
            bind(R.drawable.ic_location_city_black_24dp, "ACME Company", "");
        } else {
            bind(R.drawable.ic_location_city_black_24dp, getUser() != null ? getUser().getUsersCompanyName() : "", "");
        }
    }

    @Override
    public PaymentEnum getPaymentMethod() {
        return PaymentEnum.COMPANY;
    }

    @Override
    public String getPaymentMessage(PaymentDataObject.PaymentDataObjectBuilder builder, String priceString) {
        return String.format(getResources().getString(R.string.msg_purchase_company_confirm), priceString);
    }
}
