/*
 * Screen showing a ticket's control code, control colour and security animation, plus a running
 * timer since purchase. The Ticket extra is required: afterInject rejects null before the views
 * are bound, and init copies the ticket's code, colour and animation data into the views and
 * creates the handler. While the screen is resumed it posts itself to the handler, and run
 * refreshes the timer every second until onPause removes those callbacks. A receiver registered in
 * onCreate and unregistered in onDestroy listens for time ticks and for time and time-zone
 * changes, and it finishes the screen when its listener fires.
 */
package no.syrorix.mobillett.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.util.Locale;

import no.syrorix.mobillett.R;
import no.syrorix.mobillett.broadcast.TimeChangedBroadcastReceiver;
import no.syrorix.mobillett.interfaces.TimeChangedListener;
import no.syrorix.mobillett.model.Gif;
import no.syrorix.mobillett.model.Ticket;
import no.syrorix.mobillett.utility.MobillettApplication;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Activity for showing the current control code and color of a ticket.
 */
@EActivity(R.layout.security_overlay_view)
public class ControlCodeActivity extends MobillettActivity implements Runnable {

    /**
     * Timer cap: from 15 minutes after purchase on, the display stays at 15:00 with an extra-time
     * label in front.
     */
    private static final int MAX_MINUTES_FROM_PURCHASE = 15;

    @Extra
    protected Ticket ticket;

    @ViewById(R.id.tv_days_word)
    protected TextView todaysWordView;
    @ViewById(R.id.iv_security_animation)
    protected ImageView securityAnimationView;
    @ViewById(R.id.rl_day_color)
    protected ViewGroup colorWrapper;
    @ViewById(R.id.tv_countdown_time)
    protected TextView timerView;
    protected int controlColor;
    protected String todaysWord;
    protected String gifData;
    /**
     * Created in init, which runs while the activity is being created and so before onResume first
     * posts to it.
     */
    private Handler handler;
    private TimeChangedBroadcastReceiver timeChangedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver lives from onCreate to onDestroy, so it stays registered while the screen
        // is paused.
        timeChangedReceiver = new TimeChangedBroadcastReceiver(new TimeChangedListener() {
            @Override
            public void onTimeChanged() {
                finish();
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(timeChangedReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the application flags that tickets must be fetched again, the screen closes instead
        // of starting the timer.
        if (MobillettApplication.isTicketFetchRequired()) {
            finish();
        } else {
            handler.post(this);
        }
    }

    @Override
    protected void onPause() {
        // A null token removes every pending post of this runnable, which stops the timer while
        // the screen is not in front.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(timeChangedReceiver);
        super.onDestroy();
    }

    @AfterInject
    protected void afterInject() {
        // Runs after the extras are injected and before init, so init can use ticket without null
        // checks.
        if (null == ticket) {
            throw new IllegalArgumentException("Ticket cannot be null");
        }
    }

    @AfterViews
    protected void init() {
        todaysWord = ticket.getControlCode();
        controlColor = ticket.getControlColor();
        gifData = ticket.getSecurityAnimationCode();

        colorWrapper.setBackgroundColor(controlColor);

        todaysWordView.setText(todaysWord);

        handler = new Handler();

        try {
            // gifData is decoded into frames; calling stop before start makes the animation play
            // again from its first frame.
            AnimationDrawable animationDrawable = Gif.decodeStream(gifData).getAnimationDrawable();
            securityAnimationView.setImageDrawable(animationDrawable);
            animationDrawable.stop();
            animationDrawable.start();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        // Reposting itself turns run into a loop that lasts until onPause clears the handler.
        timerView.setText(getCountdownString());
        // Re-execute the runnable after 1 second
        handler.postDelayed(this, 1000);
    }

    /**
     * Get string representing the minutes and seconds from purchase time.
     *
     * @return a string formatted to be used as a count-down timer
     */
    private String getCountdownString() {
        // Example: 125 seconds gives 2 minutes, then 125 - 120 = 5 seconds, shown as "02:05".
        int seconds = ticket.getSecondsPassed();

        int tempMinutesFromPurchase = seconds / 60;

        seconds -= tempMinutesFromPurchase * 60;

        int tempSecondsFromPurchase = seconds;

        // A fixed locale keeps the digits in ASCII whatever the device language.
        String minutesCountdown = String.format(Locale.UK, "%02d", tempMinutesFromPurchase);
        String secondsCountdown = String.format(Locale.UK, "%02d", tempSecondsFromPurchase);
        String countdownText = minutesCountdown + ":" + secondsCountdown;

        // Example: 1000 seconds is 16 whole minutes, past the cap, so the text becomes the
        // extra-time title followed by "15:00".
        if (tempMinutesFromPurchase >= MAX_MINUTES_FROM_PURCHASE) {
            String extraTimeTitle = getResources().getString(R.string.timer_extra_title);
            tempMinutesFromPurchase = MAX_MINUTES_FROM_PURCHASE;
            tempSecondsFromPurchase = 0;
            minutesCountdown = String.format(Locale.UK, "%02d", tempMinutesFromPurchase);
            secondsCountdown = String.format(Locale.UK, "%02d", tempSecondsFromPurchase);
            countdownText = extraTimeTitle + " " + minutesCountdown + ":" + secondsCountdown;
        }

        return countdownText;
    }


    @Click(R.id.ll_control_active_card)
    protected void onCardClick() {
        finish();
    }
}
