package no.syrorix.mobillett.fragments.parkandride;

import android.os.Handler;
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
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Decremented before display, so each resume immediately shows one second less. Once
            // time reaches 0, no further tick is scheduled.
            time--;
            if (time > 0) {
                bind();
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

        tick.run();
    }

    @Override
    public void onPause() {
        // Stops the repeating tick while paused. The time field is kept, so the countdown
        // continues on resume.
        handler.removeCallbacks(tick);

        super.onPause();
    }

}
