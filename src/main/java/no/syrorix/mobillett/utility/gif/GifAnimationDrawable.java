package no.syrorix.mobillett.utility.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An animated GIF as a looping AnimationDrawable. The platform's Movie decodes the GIF; it is
 * drawn at short time steps, and each run of identical pictures becomes one frame lasting as long
 * as the run. Where the platform cannot decode the GIF as a movie, its first picture is shown as a
 * single frame.
 */
public class GifAnimationDrawable extends AnimationDrawable {

    /**
     * GIF frame delays are given in hundredths of a second.
     */
    private static final int STEP_MS = 10;

    private static final int STILL_FRAME_MS = 1000;

    public GifAnimationDrawable(InputStream inputStream) throws IOException {
        setOneShot(false);
        InputStream stream = inputStream.markSupported() ? inputStream : new BufferedInputStream(inputStream);
        stream.mark(Integer.MAX_VALUE);
        Movie movie = Movie.decodeStream(stream);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            stream.reset();
            Bitmap still = BitmapFactory.decodeStream(stream);
            if (still == null) {
                throw new IOException("Could not decode the GIF");
            }
            addFrame(new BitmapDrawable(null, still), STILL_FRAME_MS);
            return;
        }
        int duration = movie.duration();

        Bitmap current = render(movie, 0);
        int currentStart = 0;
        for (int time = STEP_MS; time < duration; time += STEP_MS) {
            Bitmap picture = render(movie, time);
            if (picture.sameAs(current)) {
                picture.recycle();
            } else {
                addFrame(new BitmapDrawable(null, current), time - currentStart);
                current = picture;
                currentStart = time;
            }
        }
        addFrame(new BitmapDrawable(null, current), Math.max(duration - currentStart, STEP_MS));
    }

    private static Bitmap render(Movie movie, int time) {
        Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        movie.setTime(time);
        movie.draw(new Canvas(bitmap), 0, 0);
        return bitmap;
    }
}
