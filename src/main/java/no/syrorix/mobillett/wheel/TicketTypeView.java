/*
 * Fills one ticket-type row with an image loaded by Picasso, the name, a price for the given
 * payment channel and zone distance, and the current count. AndroidAnnotations injects the views
 * from ticket_type_item_view, so the three-argument bind needs that injection to have happened
 * first. The count text and the remove button are dimmed when the counter is not positive.
 * Remove-button clicks go to one optional listener.
 */
package no.syrorix.mobillett.wheel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.adapter.ViewWrapper;
import no.syrorix.mobillett.model.PaymentEnum;
import no.syrorix.mobillett.model.TicketType;
import no.syrorix.mobillett.utility.FormatTools;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.ticket_type_item_view)
public class TicketTypeView extends FrameLayout implements ViewWrapper.Binder<TicketType> {

	@ViewById(R.id.tickettype_image)
	protected ImageView imageView;
	@ViewById(R.id.tickettype_text)
	protected TextView ticketTypeView;
	@ViewById(R.id.tickettype_price)
	protected TextView priceView;
	@ViewById(R.id.amount)
	protected TextView amountView;
	@ViewById(R.id.remove_button)
	protected ImageButton removeButton;

	/**
	 * Stays null until setOnRemoveClickListener is called, and clicks are ignored while it is
	 * null.
	 */
	private TicketTypeView.TicketTypeRemoveClickListener listener;

	public TicketTypeView(Context context) {
		this(context, null);
	}

	public TicketTypeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TicketTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void bind(TicketType data) {

	}

	/**
	 * The counter read here drives the count text and both colour choices, so they stay in step
	 * for the same ticket type.
	 */
	public void bind(final TicketType ticketType, final PaymentEnum paymentChannel, final int zoneDistance) {
		Picasso.with(getContext()).load(ticketType.getBitmapUrl()).into(imageView);
		ticketTypeView.setText(ticketType.getName());
		priceView.setText(createPriceForTicketType(ticketType, paymentChannel, zoneDistance));
		amountView.setText(String.valueOf(ticketType.getCounter()));

		// A positive counter gives white, while zero or a negative value gives the low-count
		// colour. The remove button tint follows the same rule.
		amountView.setTextColor(ticketType.getCounter() > 0 ? ContextCompat.getColor(getContext(),
				R.color.white) : ContextCompat.getColor(getContext(),
				R.color.ticket_type_count_low));
		removeButton.setColorFilter(ticketType.getCounter() > 0 ? ContextCompat.getColor(getContext(),
				R.color.white) : ContextCompat.getColor(getContext(),
				R.color.ticket_type_count_low));
	}

	/**
	 * zoneDistance becomes a string key for the zone lookup. For example, if the zone price is -1
	 * and the channel price is 50, the result is "Kr " plus monetary(50).
	 */
	protected String createPriceForTicketType(final TicketType ticketType, final PaymentEnum paymentChannel, final int zoneDistance) {
		float priceFloat = ticketType.getPriceForChannelAndZoneNumber(Integer.toString(zoneDistance), paymentChannel);
		// -1 means no zone-specific price; fall back to the channel price
		priceFloat = (priceFloat == -1) ? ticketType.getPriceForChannel(paymentChannel) : priceFloat;
		// If the channel price is also -1, the row shows zero instead of a negative amount.
		return "Kr " + ((priceFloat != -1) ? FormatTools.monetary(priceFloat) : FormatTools.monetary(0.0F));
	}

	@Click(R.id.remove_button)
	protected void onRemoveButtonClick() {
		if (listener != null) {
			listener.onRemoveClick();
		}
	}

	/**
	 * Replaces any earlier listener, and passing null turns off click handling.
	 */
	public void setOnRemoveClickListener(TicketTypeView.TicketTypeRemoveClickListener ticketTypeRemoveClickListener) {
		listener = ticketTypeRemoveClickListener;
	}

	public interface TicketTypeRemoveClickListener {

		void onRemoveClick();

	}

}
