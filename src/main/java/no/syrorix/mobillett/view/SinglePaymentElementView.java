package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

/**
 * One payment line: a name and a price. Built with new as well as from XML, so it inflates its
 * own content in the constructor.
 */
public class SinglePaymentElementView extends LinearLayout {

    private TextView nameView;
    private TextView priceView;

    public SinglePaymentElementView(Context context) {
        this(context, null);
    }

    public SinglePaymentElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinglePaymentElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.single_payment_element_view, this, true);
        nameView = (TextView) findViewById(R.id.tv_single_payment_element_name);
        priceView = (TextView) findViewById(R.id.tv_single_payment_element_price);
    }

    /**
     * A null name or price is shown as blank.
     */
    public void bind(String name, String price) {
        nameView.setText(name != null ? name : "");
        priceView.setText(price != null ? price : "");
    }
}
