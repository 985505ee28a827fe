package no.syrorix.mobillett.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.activity.ControlCodeActivity_;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.utility.FormatTools;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Shows how long a ticket stays valid, as a bar plus a label. While the ticket is live it re-posts
 * itself on the handler every second.
 */
@EViewGroup(R.layout.ticket_progress_bar_view)
public class TicketProgressBarView extends FrameLayout implements Runnable {

	/**
	 * The tickets valid time left less than this, will start to shorten the
	 * candy bar.
	 */
	private static final int CANDYBAR_SHORTENING_THRESHOLD_IN_SECONDS = 90 * 60; // 90
																					// mins
	/**
	 * The tickets valid time left longer than this, will display as day count.
	 */
	private static final int DISPLAY_COUNTDOWN_AS_DAYS_THRESHOLD_IN_SECONDS = 36 * 60 * 60; // 36
																								// hours
	/**
	 * The tickets valid time left between above and this, will display as hours
	 * count. Shorter than this, and we'll display valid time as a timer.
	 */
	private static final int DISPLAY_COUNTDOWN_AS_HOURS_THRESHOLD_IN_SECONDS = 6 * 60 * 60; // 6
																							// hours

    @ViewById(R.id.remaining_wrapper)
    protected ViewGroup remainingWrapper;
    @ViewById(R.id.expired_label)
    protected TextView expiredView;
    @ViewById(R.id.candy_bar)
    protected CandyBarView candyBarView;
    @ViewById(R.id.remaining_time)
    protected TextView remainingTimeView;
    @ViewById(R.id.remainder_unit)
    protected TextView remainder_unit;
	@ViewById(R.id.remaining_title_wrapper)
	protected ViewGroup titleWrapper;
    private Handler handler;
    private Ticket ticket;
    private int labelWidth;

	public TicketProgressBarView(Context context) {
		this(context, null);
	}

	public TicketProgressBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TicketProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        handler = new Handler();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onProgressBarClick();
            }
        });
	}

    /**
     * Renders at once and starts the one-second refresh loop. Call unbind when the view is
     * discarded so the handler stops re-posting.
     */
    public void bind(Ticket ticket) {
        this.ticket = ticket;

        run();
    }

	protected void onProgressBarClick() {
        //Only go to the control code screen if ticket can be used on this device
		if (ticket != null && !ticket.isOwnedByOtherDevice()) {
			ControlCodeActivity_.intent(getContext()).ticket(ticket).start();
		}
	}

	private void updateLabels() {
        if(ticket != null) {
            final int secondsLeft = ticket.getSecondsLeft();
            // The title is shown only in day or hour mode. It is hidden in timer mode and after
            // expiry.
            titleWrapper.setVisibility(secondsLeft > DISPLAY_COUNTDOWN_AS_HOURS_THRESHOLD_IN_SECONDS ? View.VISIBLE : View.GONE);
            remainingTimeView.setVisibility(secondsLeft > 0 ? View.VISIBLE : View.INVISIBLE);
            expiredView.setVisibility(secondsLeft <= 0 ? View.VISIBLE : View.INVISIBLE);
            // The not-activated and refunded texts win over any countdown branch. In those cases
            // the remaining time text is left as it was.
            if (!ticket.isActivated()) {
                expiredView.setText(R.string.not_activated);
            } else if (ticket.isRefunded()) {
                expiredView.setText(R.string.refunded_ticket_text);
            } else if (secondsLeft > DISPLAY_COUNTDOWN_AS_DAYS_THRESHOLD_IN_SECONDS) {
                // Whole days plus one, e.g. 40 h = 144000 s gives 1 whole day, so 2 is shown; 48 h
                // gives 3.
                int days = getWholeDaysLeft(secondsLeft) + 1;
                remainingTimeView.setText("" + days);
                remainder_unit.setText(getResources().getQuantityString(R.plurals.days_plurals, days, days));
            } else if (secondsLeft > DISPLAY_COUNTDOWN_AS_HOURS_THRESHOLD_IN_SECONDS) {
                // Truncates, e.g. 7 h 30 min = 27000 s shows 7.
                int hours = getHoursLeft(secondsLeft);
                remainingTimeView.setText("" + hours);
                remainder_unit.setText(getResources().getQuantityString(R.plurals.hours_plurals, hours, hours));
            } else if (secondsLeft > 0) {
                remainingTimeView.setText(FormatTools.secondsToTimeString(secondsLeft));
            } else {
                remainingTimeView.setText("00:00:00");
                expiredView.setText(R.string.expired);
            }
        }else{
            remainingTimeView.setText("??:??:??");
            titleWrapper.setVisibility(View.GONE);

        }


	}

	private void updateProgress() {
		if (isInEditMode() || ticket == null) {
			return;
		}

		final float progression; // should be between 0 and 1, where 0 is we
									// have expired, and 1 is full amount left.
		if (ticket.getSecondsLeft() > CANDYBAR_SHORTENING_THRESHOLD_IN_SECONDS) {
			progression = 1f;
		} else {
			// See "max()" and "min()" docs. We'll clamp it here because we
			// could potentially end up with weird values if we're testing the
			// app
			// with weird e-tickets or have a bad data connection, and we'd
			// rather like to not crash the app just because our progress was
			// allowed to outside the expected range of being updated.
			float maxSecondsLeft = CANDYBAR_SHORTENING_THRESHOLD_IN_SECONDS;
			// The divisor is the smaller of 90 min and the time left at purchase. A ticket bought
			// with 30 min left starts as a full bar, and at 15 min left it is 0.5.
			float minSecondsLeft = Math.min(maxSecondsLeft, ticket.getSecondsLeftWhenPurchased());
			progression = clamp(ticket.getSecondsLeft() / minSecondsLeft);
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) candyBarView.getLayoutParams();
		// Only the width left of the label is used, scaled by progression. Weight 0 makes the
		// layout honour this width instead of distributing space.
		params.width = (int) ((getMeasuredWidth() - labelWidth) * progression);
		params.weight = 0;
		candyBarView.setLayoutParams(params);
	}

	private float clamp(float failsafe) {
		return Math.max(0.0f, Math.min(1.0f, failsafe));
	}

	private int getHoursLeft(int secondsLeft) {
		return secondsLeft / (60 * 60);
	}

	private int getWholeDaysLeft(int secondsLeft) {
		return secondsLeft / (60 * 60 * 24);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The label is measured first so the bar width can subtract it.
		labelWidth = remainingWrapper.getMeasuredWidth();
		updateProgress();
	}

	@Override
	public void run() {
		// Kept invisible until the ticket's start time is reached, but still laid out.
		setVisibility(ticket.getSecondsLeftToStart() > 0 ? View.INVISIBLE : View.VISIBLE);
		updateLabels();
		updateProgress();

        // Reschedules only while the ticket counts down, is activated, belongs to this device and
        // is not refunded. Otherwise the loop ends after this pass.
        if (ticket.getSecondsLeft() > 0 && ticket.isActivated() && !ticket.isOwnedByOtherDevice() && !ticket.isRefunded()) {
            handler.postDelayed(this, 1000);
        }
	}

    /**
     * Removes every pending callback on this handler, which stops the refresh loop.
     */
    public void unbind(){
        handler.removeCallbacksAndMessages(null);
    }
   

}
