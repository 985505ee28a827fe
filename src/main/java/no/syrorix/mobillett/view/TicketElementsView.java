/*
 * Renders a ticket's price breakdown: an optional person category header, one TicketElementView
 * row per element and a sum row with an underline. bind clears earlier rows and decides from the
 * ticket type category whether the ticket is a single purchase. It then builds each row's text
 * either from duration and zones or from quantity, type name, zones and discount. Single purchase
 * tickets get no sum row; other tickets get one with the ticket's total.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.model.TicketElement;
import no.syrorix.mobillett.model.TicketTypeCategoryEnum;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/** Displays the elements of the ticket */
@EViewGroup(R.layout.ticket_elements_view)
public class TicketElementsView extends LinearLayout {
    @ViewById(R.id.ticket_category_header)
    protected TextView categoryHeader;

    @ViewById(R.id.ticket_elements_wrapper)
    protected ViewGroup elementsWrapper;

    @ViewById(R.id.ticket_sum_underline)
    protected View sumUnderline;

    @ViewById(R.id.ticket_sum)
    protected TicketElementView sumElement;

    /** Constructor */
    public TicketElementsView(Context context) {
        this(context, null);
    }

    /** Constructor */
    public TicketElementsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Constructor */
    public TicketElementsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);

        LayoutParams params = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }

    /** Fill with data */
    public void bind(Ticket ticket) {
        // Cleared first so binding again does not append duplicate rows or keep the header.
        elementsWrapper.removeAllViews();
        categoryHeader.setVisibility(GONE);
        TicketTypeCategoryEnum typeCategory = TicketTypeCategoryEnum.fromInteger(ticket.getTicketTypeCategoryId());
        boolean isSingelPurchaseTicket = TicketTypeCategoryEnum.isSinglePurchaseTicket(typeCategory);

        // Rows are added only for normal tickets; for any other type the wrapper stays empty, but
        // the sum row is still decided below.
        if (ticket.getType().equals(Ticket.TYPE_NORMAL)) {
            List<TicketElement> elements = ticket.getElements();
            // The header names the person category only when a single purchase ticket has exactly
            // one element.
            if (elements.size() == 1 && isSingelPurchaseTicket) {
                categoryHeader.setText(elements.get(0).getPersonCategoryName());
                categoryHeader.setVisibility(VISIBLE);
            }
            for (TicketElement element : elements) {
                // A missing type name falls back to the unknown-type string.
                String ticketTitle = element.getTypeName() != null ? element.getTypeName() : getResources().getString(R.string.ticket_type_unknown);
                String costText = getCostText(element);

                // A zone suffix is added only when both zone ids are non-zero; a distance of 1
                // uses the one-zone string, and any other value is formatted into the multi-zone
                // string, so 3 yields that string with 3 in it.
                if(ticket.getZoneFromId() != 0 && ticket.getZoneToId() != 0) {
                    ticketTitle += ticket.getZoneDistanceNumber() == 1
                            ? " - " + getResources().getString(R.string.ticket_element_one_zone_number_text)
                            : " - " + String.format(getResources().getString(R.string.ticket_element_more_zone_number_text),
                                ticket.getZoneDistanceNumber());
                }

                // Single purchase rows show only duration and zones; otherwise quantity 2, title
                // "Adult" and a 20 percent discount give "2 Adult (-20%)".
                String text = isSingelPurchaseTicket
                        ? getDurationText(ticket)
                        : (element.getQuantity() + " " + ticketTitle + getDiscountText(ticket));

                TicketElementView elementView = TicketElementView_.build(getContext());
                elementView.bind(text, costText);
                elementsWrapper.addView(elementView);
            }
        }

        if (!isSingelPurchaseTicket) {
            String sumText = getCostText(ticket);
            sumElement.bind("= SUM", sumText);
            sumElement.setVisibility(VISIBLE);
            sumUnderline.setVisibility(VISIBLE);
        } else {
            sumElement.setVisibility(GONE);
            sumUnderline.setVisibility(GONE);
        }
    }

    @NonNull
    private String getCostText(TicketElement element) {
        // Prefixes the amount with "kr" and no space, so "35,00" becomes "kr35,00".
        return "kr" + element.getAmountFormatted();
    }

    @NonNull
    private String getCostText(Ticket ticket) {
        return "kr" + ticket.getAmountFormatted();
    }

    @NonNull
    private String getDiscountText(Ticket ticket) {
        // Only a positive percentage produces text: 25 gives " (-25%)", while 0 or less gives an
        // empty string.
        return ticket.getDiscountPercentage() > 0
                ? " (-" + ticket.getDiscountPercentage() + "%)"
                : "";
    }

    @NonNull
    private String getDurationText(Ticket ticket) {
        String duration = ticket.getDuration();

        // Unlike the row title in bind, a distance of 0 or below adds no zone text here; only 1
        // and values above 1 do.
        if(ticket.getZoneFromId() != 0 && ticket.getZoneToId() != 0) {
            if (ticket.getZoneDistanceNumber() == 1) {
                duration += " - " + getResources().getString(R.string.ticket_element_one_zone_number_text);
            } else if (ticket.getZoneDistanceNumber() > 1) {
                duration += " - " + String.format(getResources().getString(R.string.ticket_element_more_zone_number_text),
                        ticket.getZoneDistanceNumber());
            }
        }

        return duration;
    }
}
