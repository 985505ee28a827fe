/*
 * A payment-option row for paying from the user's account balance, built on SettingsPaymentView.
 * Checking the row shows the balance block and hides the extra subtitle, so the amount appears in
 * one of the two places. refreshView reads the current user through MobillettApplication and
 * writes the same amount string to both places. It also shows the refill button only for users who
 * are not sub-users.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.User;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_settings_payment_mobile)
public class SettingsPaymentMobileView extends SettingsPaymentView {
    @ViewById(R.id.ll_extra_subtitle) protected LinearLayout extraSubtitle;
    @ViewById(R.id.tv_subtitle) protected TextView subTitle;
    @ViewById(R.id.tv_subtitle_info) protected TextView subInfo;
    @ViewById(R.id.ll_balance) protected ViewGroup balanceLayout;
    @ViewById(R.id.tv_balance_value) protected TextView balanceValueView;
    @ViewById(R.id.acb_refill) protected Button refillButton;

    public SettingsPaymentMobileView(Context context) {
        super(context);
    }

    public SettingsPaymentMobileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsPaymentMobileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void init() {
        setPaymentTitle(R.string.paymentoption_account);
        setDescription(R.string.settings_mobileaccount_details_description);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        balanceLayout.setVisibility(checked ? VISIBLE : GONE);
        extraSubtitle.setVisibility(checked ? GONE : VISIBLE);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        User user = ((MobillettApplication) getContext().getApplicationContext()).getCurrentUser();
        String amount = "";
        if (user != null) {
            amount += "kr" + user.getFundsFormatted();
            refillButton.setVisibility(user.isSubuser() ? View.GONE : View.VISIBLE);
        }
        subTitle.setText(getResources().getString(R.string.user_acc_funds));
        subInfo.setText(amount);
        balanceValueView.setText(amount);
    }
}
