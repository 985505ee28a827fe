/*
 * A horizontal row holding a ticket element's title and amount texts, sized to match its parent
 * and padded at the top and bottom.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/** Displays a ticket element as a title and an amount */
@EViewGroup(R.layout.ticket_element_view)
public class TicketElementView extends LinearLayout {
    /** The amount */
    @ViewById(R.id.ticket_element_amount)
    protected TextView amountView;

    /** The title */
    @ViewById(R.id.ticket_element_title)
    protected TextView titleView;

    /** Constructor */
    public TicketElementView(Context context) {
        this(context, null);
    }

    /** Constructor */
    public TicketElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Constructor */
    public TicketElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Set in the constructor so every instance gets them regardless of how it is created.
        setOrientation(HORIZONTAL);

        LayoutParams params = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // Read in pixels from a dimension resource so the spacing follows screen density.
        int padding = getResources().getDimensionPixelSize(R.dimen.ticket_element_padding);
        setPadding(0, padding, 0, padding);
    }

    /** Fill with data */
    public TicketElementView bind(String title, String amount) {
        // Display blank if any null
        if (title == null) title = "";
        if (amount == null) amount = "";

        // The text views must already be bound; returning this lets a call be chained right after
        // creation.
        titleView.setText(title);
        amountView.setText(amount);

        return this;
    }
}
