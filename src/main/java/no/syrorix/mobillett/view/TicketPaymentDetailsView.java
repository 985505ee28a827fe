/*
 * Shows the payment details printed on a ticket: VAT and VAT base lines built from format string
 * resources, the payment method, the purchase time, a fixed logo and the company organisation
 * number. All values come from the Ticket passed to bind, and each call overwrites every field.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Ticket;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/** Displays payment details on a ticket */
@EViewGroup(R.layout.ticket_payment_details_view)
public class TicketPaymentDetailsView extends LinearLayout {

    @ViewById(R.id.operator_logo)
    protected ImageView logo;

    @ViewById(R.id.operator_org_nr)
    protected TextView orgNr;

    @ViewById(R.id.tax)
    protected TextView tax;

    @ViewById(R.id.tax_base)
    protected TextView taxBase;

    @ViewById(R.id.paid_with)
    protected TextView paidWith;

    @ViewById(R.id.payment_date)
    protected TextView paymentDate;

    /** Constructor */
    public TicketPaymentDetailsView(Context context) {
        this(context, null);
    }

    /** Constructor */
    public TicketPaymentDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** Constructor */
    public TicketPaymentDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);
    }

    /** Fill with data */
    public void bind(Ticket ticket) {
        Context context = getContext();
        // The VAT percentage and the VAT amount fill the placeholders of the print_vat string in
        // that order.
        tax.setText(
                context.getString(
                        R.string.print_vat,
                        ticket.getVatPercentageFormatted(),
                        ticket.getVatAmountFormatted()));

        taxBase.setText(
                context.getString(
                        R.string.print_vat_base,
                        ticket.getVatBaseFormatted()));

        // A null payment method is shown as empty text.
        paidWith.setText(ticket.getPaymentMethod() != null ? ticket.getPaymentMethod() : "");
        paymentDate.setText(ticket.getPurchasedTime());

        // Every ticket gets the same logo drawable; only the organisation number varies.
        logo.setImageResource(R.drawable.ticket_logo);
        orgNr.setText(ticket.getCompanyOrgNr());
    }
}
