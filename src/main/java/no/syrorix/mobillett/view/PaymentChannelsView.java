/*
 * Settings section that lists the payment channels from the app config as a single-choice group.
 * After the views are bound it builds one SettingsPaymentView per supported channel, checks the
 * one stored in prefs and puts separators between rows. Clicking a row saves its channel to prefs
 * and rechecks the rows so only the clicked one stays checked. refreshView forwards to every built
 * row.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class PaymentChannelsView extends LinearLayout {

    private List<SettingsPaymentView> paymentChannelsViews;

    public PaymentChannelsView(Context context) {
        super(context);
    }

    public PaymentChannelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    protected void afterViews() {
        final MobillettApplication app = (MobillettApplication) getContext().getApplicationContext();
        final List<PaymentEnum> paymentChannels = app.getConfig().getPaymentChannels();

        paymentChannelsViews = new LinkedList<>();
        final PaymentEnum selectedPaymentChannel = app.getPrefs().getPaymentChannel();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < paymentChannels.size(); i++) {

            final PaymentEnum paymentChannel = paymentChannels.get(i);

            SettingsPaymentView channelView = null;
            // A channel without a case leaves channelView null and is skipped. SMS has no
            // dedicated view, so the plain SettingsPaymentView gets its title and description set
            // here.
            switch (paymentChannel) {
                case ACCOUNT:
                    channelView = SettingsPaymentMobileView_.build(getContext());
                    break;
                case CREDIT_CARD:
                    channelView = SettingsPaymentCreditCardView_.build(getContext());
                    break;
                case SMS:
                    channelView = SettingsPaymentView_.build(getContext());
                    channelView.setPaymentTitle(R.string.paymentoption_sms);
                    channelView.setDescription(R.string.settings_phonebil_details_description);
                    break;
                case MOBILE_PAY:
                    channelView = SettingsPaymentMobilePayView_.build(getContext());
                    break;
            }

            if (channelView != null) {
                channelView.setChecked(paymentChannel == selectedPaymentChannel);
                channelView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        app.getPrefs().setPaymentChannel(paymentChannel);

                        // Comparing by identity checks only the clicked row; for example, with
                        // three rows, clicking the second unchecks the first and third.
                        for (SettingsPaymentView v : paymentChannelsViews) {
                            v.setChecked(view == v);
                        }
                    }
                });

                paymentChannelsViews.add(channelView);
                addView(channelView);

                // No separator follows the last config entry: with three channels, separators come
                // after the first and second rows only.
                if (i < paymentChannels.size() - 1) {
                    inflater.inflate(R.layout.settings_separator, this);
                }
            }
        }
    }

    public void refreshView() {
        // The list is null until afterViews has run, and then there is nothing to refresh.
        if (paymentChannelsViews != null) {
            for (SettingsPaymentView v : paymentChannelsViews) {
                v.refreshView();
            }
        }
    }
}
