/*
 * Shows the summary of a period ticket during payment: name, price, zones and an optional company
 * discount line. bind picks fields from PaymentActivity.ResumePaymentData and hands each one to a
 * setter. Each setter checks that its target view is non-null, so calls made before the views are
 * injected are skipped. The extra info line is set only through enableExtraInfo, which bind does
 * not call.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.payment.PaymentActivity;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_transport_period_details_layout)
public class TransportPeriodTypeDetailsView extends LinearLayout {

    @ViewById(R.id.tv_transport_ticket_extra_info)
    protected TextView mTransportExtraInfo;

    @ViewById(R.id.tv_discount_extra_info)
    protected TextView mCompanyDiscount;

    @ViewById(R.id.ast_ticket_price)
    protected TextView mTicketPrice;

    @ViewById(R.id.ast_ticket_zones)
    protected TextView mTicketZones;
    
    @ViewById(R.id.tv_transport_ticket_name)
    protected TextView mTransportTicketName;

    public TransportPeriodTypeDetailsView(Context context)
    {
        super(context);
    }

    public TransportPeriodTypeDetailsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TransportPeriodTypeDetailsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void enableCompanyDiscount(int discountPercentage)
    {
        // A discount of zero or less leaves the line untouched, at whatever visibility the layout
        // gives it. A discount of 15 is passed as the string "15" into the company_discount
        // format.
        if(mCompanyDiscount != null && discountPercentage > 0)
        {
           mCompanyDiscount.setText(String.format(getResources().getString(R.string.company_discount), "" + discountPercentage));
            mCompanyDiscount.setVisibility(VISIBLE);
        }
    }

    public void setTicketNamePrice(String ticketName, String ticketPrice)
    {
        if(mTransportTicketName != null)
        {
            mTransportTicketName.setText(ticketName);
        }
        if(mTicketPrice != null)
        {
            mTicketPrice.setText(ticketPrice);
        }
    }

    public void enableExtraInfo(String extraInfo)
    {
        if(mTransportExtraInfo != null)
        {
            mTransportExtraInfo.setVisibility(VISIBLE);
            mTransportExtraInfo.setText(extraInfo);
        }
    }

    public void enableZoneInfo(String zoneInfo)
    {
        if(mTicketZones != null)
        {
            mTicketZones.setVisibility(VISIBLE);
            mTicketZones.setText(zoneInfo);
        }
    }

    public void bind(PaymentActivity.ResumePaymentData data)
    {
        if(data.companyPeriodData != null)
        {
            // Once companyPeriodData is present, its ticketType must be non-null.
            enableCompanyDiscount(data.companyPeriodData.ticketType.companyDiscount);
        }
        // Name and price are applied together or not at all. If either text is null, both views
        // keep their old text.
        if(data.priceText != null && data.ticketTypeText != null)
        {
            setTicketNamePrice(data.ticketTypeText, data.priceText);
        }
        if(data.zoneNames != null)
        {
            enableZoneInfo(data.zoneNames);
        }
    }
}
