/*
 * Displays the time left until a ticket starts and refreshes it every second. bind() stores the
 * ticket, sets the start text and runs the first update. run() then reposts itself through the
 * handler every 1000 ms while the ticket has seconds left, hiding the view once it reaches zero.
 * unbind() drops every pending post, so it is the way to stop the loop early.
 */
package no.syrorix.mobillett.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.model.Ticket;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.countdown_view)
public class CountDown extends RelativeLayout implements Runnable {

    /**
     * The handler is tied to the looper of the thread that builds the view, so each update runs on
     * that thread.
     */
    private Handler handler = new Handler();

    private Ticket ticket;

    @ViewById(R.id.time_to_start_text)
    protected TextView timeToStartText;
    @ViewById(R.id.count_down_timer)
    protected TextView countdownTimerText;

    public CountDown(Context context) {
        this(context, null);
    }

    public CountDown(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(R.drawable.countdown_circle_background);
        setClipChildren(true);
        setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.countdown_bottom_padding));
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    /**
     * Needs the injected text views, and must come before any run(), which reads the ticket.
     */
    public void bind(Ticket ticket) {
        this.ticket = ticket;
        timeToStartText.setText(ticket.getTimeLeftToStartText());
        this.run();
    }

    private void update() {
        this.setVisibility(shouldDisplay() ? View.VISIBLE : View.GONE);
        countdownTimerText.setText(getCountdownString(getSecondsLeftToStart()));
    }

    @NonNull
    private String getCountdownString(int secondsLeftToStart) {
        String string;
        // The thresholds pick the unit: 90000 seconds shows one day by integer division, 7200
        // shows two hours, and 754 falls through to minutes and seconds.
        if (secondsLeftToStart >= 60 * 60 * 24) {
            // days
            string = String.format(getContext().getString(R.string.countdown_x_days_left), (secondsLeftToStart / (60 * 60 * 24)));
        } else if (secondsLeftToStart >= 60 * 60) {
            // hours
            string = String.format(getContext().getString(R.string.countdown_x_hours_left), (secondsLeftToStart / (60 * 60)));
        } else {
            // minutes and seconds
            final String minutes = String.format("%02d", secondsLeftToStart / 60);
            // For 754 seconds this gives minutes 12 and seconds 34, shown as 12:34; below one
            // hour, minutes never exceed 59.
            final String seconds = String.format("%02d", (secondsLeftToStart % 3600) % 60);
            string = minutes + ":" + seconds;
        }
        return string;
    }

    @Override
    public void run() {
        update();
        // At zero or fewer seconds no further post is made, so the loop ends on its own.
        if (shouldDisplay()) {
            handler.postDelayed(this, 1000);
        }
    }

    private boolean shouldDisplay() {
        return getSecondsLeftToStart() > 0;
    }

    private int getSecondsLeftToStart() {
        return ticket.getSecondsLeftToStart();
    }

    public void unbind() {
        handler.removeCallbacksAndMessages(null);
    }
}
