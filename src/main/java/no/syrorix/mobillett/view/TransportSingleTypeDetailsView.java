/*
 * Shows a single-ticket payment summary: zones, a total price row, an optional company discount
 * and a list with one row per order element. After the views are injected, init attaches an
 * adapter that builds a SinglePaymentElementView for each row. setOrderData replaces the adapter's
 * contents, and bind routes the non-null parts of ResumePaymentData to the setters. Null checks on
 * the views and the adapter turn calls made before that point into no-ops.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.payment.PaymentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_transport_single_details_layout)
public class TransportSingleTypeDetailsView extends LinearLayout {

    @ViewById(R.id.spv_total_payment)
    protected SinglePaymentElementView mTotalPriceView;

    @ViewById(R.id.ast_ticket_zones)
    protected TextView mTicketZones;

    @ViewById(R.id.tv_discount_extra_info)
    protected TextView mCompanyDiscount;

    @ViewById(R.id.ehlv_single_ticket_elements)
    protected ExpandingHeightListView mElementListView;

    /**
     * Created in init and null until then, which is what setOrderData checks for.
     */
    private SingleOrderElementAdapter mElementOrderAdapter;


    public TransportSingleTypeDetailsView(Context context) {
        super(context);
    }

    public TransportSingleTypeDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransportSingleTypeDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @AfterViews
    protected void init()
    {
        // Runs after view injection, because mElementListView is set only then.
        mElementOrderAdapter = new SingleOrderElementAdapter(getContext());
        mElementListView.setAdapter(mElementOrderAdapter);
    }

    public void setTotalPrice(String price)
    {
        if(mTotalPriceView != null)
        {
            // The total row reuses the order-element row view and is given a null name.
            mTotalPriceView.bind(null, price);
        }
    }

    public void enableCompanyDiscount(int discountPercentage)
    {
        if(mCompanyDiscount != null && discountPercentage > 0)
        {
            mCompanyDiscount.setText(String.format(getResources().getString(R.string.company_discount), "" + discountPercentage));
            mCompanyDiscount.setVisibility(VISIBLE);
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

    public void setOrderData(List<OrderElementData> orderList)
    {
        if(mElementOrderAdapter != null) {
            // The list is replaced, not added to. Because it is cleared first, a second call with
            // the same elements shows them once, not twice.
            mElementOrderAdapter.clear();
            mElementOrderAdapter.addAll(orderList);
            mElementOrderAdapter.notifyDataSetChanged();
        }
    }

    public void bind(PaymentActivity.ResumePaymentData data)
    {
        if(data.zoneNames != null)
        {
            enableZoneInfo(data.zoneNames);
        }
        if(data.priceText != null)
        {
            setTotalPrice(data.priceText);
        }
        if(data.orderElements != null)
        {
            setOrderData(data.orderElements);
        }
    }

    /**
     * Holds the name and price for one order row and cannot be changed after construction. The
     * adapter puts the "kr" prefix in front of the price.
     */
    public static class OrderElementData
    {
        private String name;
        private String price;

        public OrderElementData(String name, String price)
        {
            this.name = name;
            this.price = price;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }

    public static class SingleOrderElementAdapter extends ArrayAdapter<OrderElementData> {


        public SingleOrderElementAdapter(Context context) {
            // Resource id 0 is never used to inflate anything, because getView builds its rows
            // itself.
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            if(view == null) {
                view = new SinglePaymentElementView(getContext());
            }else{
                // A recycled view is assumed to be a SinglePaymentElementView. This holds because
                // getView creates only that type.
                view = (SinglePaymentElementView)convertView;
            }

            // A price of "35" is shown as "kr35", with no space.
            OrderElementData data = getItem(position);
            ((SinglePaymentElementView)view).bind(data.getName(), "kr"+data.getPrice());

            return view;
        }
    }
}
