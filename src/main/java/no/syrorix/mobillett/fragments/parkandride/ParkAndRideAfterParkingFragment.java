package no.syrorix.mobillett.fragments.parkandride;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * After parking progress screen
 * Several attributes:
 * - Price: the price of parking
 * - Parking name
 * - Car plate
 * Contains count down clock.
 */
@EFragment(R.layout.park_and_ride_after_parking_fragment)
public class ParkAndRideAfterParkingFragment extends Fragment {

    @ViewById(R.id.progress)
    ImageView progress; // the progress 0 - 100
    @ViewById(R.id.time_left)
    TextView timeLeft;  // the remaining time as hh:mm:ss

    int time;           // the time left in seconds

    /**
     * @param val the level of the progress 0..100 %
     */
    public void setProgress(int val) {
        // Drawable levels run 0..10000, so the percentage is scaled by 100, e.g. 45 % becomes
        // level 4500.
        progress.getDrawable().setLevel(val * 100);
    }


    @FragmentArg
    protected String parkingName;

    @FragmentArg
    protected String carPlate;

    @FragmentArg
    protected float price;

    private Handler handler = new Handler();
    private long pausedAt;  // SystemClock.elapsedRealtime() of the last pause, 0 before the first
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decremented before display, so each resume immediately shows one second less. Time
            // stops at 0, which is shown, and then no further tick is scheduled.
            time = Math.max(time - 1, 0);
            bind();
            if (time > 0) {
                handler.postDelayed(this, 1000);    // schedule the next tick for every second
            }
        }
    };


    /**
     * Update the timer
     */
    private void bind() {
        int h = time / 60 / 60;
        // Example: time 3725 gives h 1, m 2, s 5, shown as 01:02:05.
        int m = (time - h * 60 * 60) / 60;
        int s = (time - h * 60 * 60 - m * 60);
        timeLeft.setText(String.format("%02d:%02d:%02d", h, m, s));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The time spent paused is taken off before the countdown goes on.
        if (pausedAt > 0) {
            time -= (int) ((SystemClock.elapsedRealtime() - pausedAt) / 1000);
        }
        tick.run();
    }

    @Override
    public void onPause() {
        // Stops the repeating tick while paused. The pause time is kept, so the countdown on
        // resume goes on from the real time left.
        handler.removeCallbacks(tick);
        pausedAt = SystemClock.elapsedRealtime();

        super.onPause();
    }

}
