/*
 * List adapter for ticket types shown as single-choice rows, each with a name, a price and a
 * disclaimer. A row tap stores its position and tells the listener. getView checks the radio
 * button of the row whose position matches, and getChosenTicket reads the item back from that
 * position.
 */
package no.syrorix.mobillett.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.interfaces.ListedTicketAdapterListener;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.utility.FormatTools;
import no.syrorix.mobillett.utility.Preferences;

public class ListedTicketsAdapter extends ArrayAdapter<TicketType> {

    /**
     * Starts at 0, so the first ticket counts as chosen before any tap.
     */
    private int mChosenPosition = 0;
    private ListedTicketAdapterListener mListedTicketAdapterListener;

    public ListedTicketsAdapter(Context context, ListedTicketAdapterListener listedTicketAdapterListener) {
        super(context, 0);
        mListedTicketAdapterListener = listedTicketAdapterListener;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        View view;
        if(convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.listed_ticket_list_item, parent, false);
        } else {
            view = convertView;
        }

        final TicketType ticketType = getItem(position);

        RadioButton radioButton = (RadioButton) view.findViewById(R.id.listed_ticket_radio_option);
        TextView listedNameTextView = (TextView) view.findViewById(R.id.listed_ticket_name_textview);
        TextView listedPriceTextView = (TextView) view.findViewById(R.id.listed_ticket_price_textview);
        TextView listedTicketDescription = (TextView) view.findViewById(R.id.listed_ticket_description_textview);

        // The radio button itself is not clickable, so taps reach the row's click listener, which
        // owns the selection.
        radioButton.setClickable(false);
        if(mChosenPosition == position) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }

        listedNameTextView.setText(ticketType.getName());
        // The price is looked up for the payment channel read from Preferences on every bind, then
        // formatted by FormatTools and prefixed with kr.
        listedPriceTextView.setText("kr"+ FormatTools.monetary(ticketType.getPriceForChannel(new Preferences(getContext()).getPaymentChannel())));
        listedTicketDescription.setText(ticketType.getDisclaimer());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, and a recycled view's listener is replaced
                // with one for its current item.
                mChosenPosition = position;
                if(mListedTicketAdapterListener != null) {
                    mListedTicketAdapterListener.onListedTicketTypeChosen(ticketType, position);
                }
            }
        });

        return view;
    }

    public TicketType getChosenTicket() {
        // Returns null when the list is empty or the stored position lies outside the current
        // items.
        return mChosenPosition >= 0 && mChosenPosition < getCount() ? getItem(mChosenPosition) : null;
    }
}
