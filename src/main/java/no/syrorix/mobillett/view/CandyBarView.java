package no.syrorix.mobillett.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import no.syrorix.mobillett.R;

import org.androidannotations.annotations.EView;

/**
 * Animated candy bar with moving diagonal stripes.
 */
@EView
public class CandyBarView extends View implements Runnable {

    /**
     * Speed of the stripes. At 100 px/s and a 50 ms frame they move 5 px per frame.
     */
    private final int movementInPixelsPrSecond = getResources().getDimensionPixelSize(R.dimen.candy_bar_movement_pr_second);
    private static final long FRAMES_PER_SECOND = 20;
    /**
     * 1000 / 20 gives 50 ms between redraws.
     */
    private static final long FRAME_WAIT_TIME = 1000 / FRAMES_PER_SECOND;

    private final Paint paint = new Paint();

    private float currentPixelPosition;

    Bitmap stripeBitmap;

    Bitmap candyBarBitmap;

    private int stripeWidth;

    private long lastRenderTime;

    public CandyBarView(Context context) {
        this(context, null);
    }

    public CandyBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandyBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.ticketProgressbar));
        paint.setAntiAlias(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resetting the clock keeps the first frame after a resize from jumping by the time that
        // passed before it.
        lastRenderTime = System.currentTimeMillis();

        // Bitmaps are built only for a positive size. The stripe bitmap must come first, because
        // getCandyBarBitmap() reads stripeWidth and stripeBitmap.
        if (w > 0 && h > 0) {
            stripeBitmap = getStripeBitmap(h);
            stripeWidth = stripeBitmap.getWidth();
            candyBarBitmap = getCandyBarBitmap(w, h);
        }
    }

    /**
     * Creates a bitmap object to hold a stripe that will be used to repeat the stripe pattern laid over
     * the candy bar bitmap. Only one stripe is drawn in this bitmap.
     * @param candBarHeight Height of the candy bar.
     * @return Returns the bitmap holding only one stripe.
     */
    private Bitmap getStripeBitmap(int candBarHeight) {
        final Bitmap.Config conf = Bitmap.Config.ARGB_4444;

        // The stripe tile is twice as wide as it is high, e.g. 40 x 20 px for a 20 px bar.
        final Bitmap bitmap = Bitmap.createBitmap((int) (candBarHeight * 2f), candBarHeight, conf);
        final Canvas canvas = new Canvas(bitmap);

        final Paint stripePaint = new Paint();
        stripePaint.setColor(ContextCompat.getColor(getContext(), R.color.black));
        stripePaint.setAntiAlias(false);

        canvas.save();
        canvas.rotate(-45, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        canvas.drawRect(0, bitmap.getHeight() * 3 / 4, bitmap.getWidth(), bitmap.getHeight() / 4, stripePaint);
        canvas.restore();

        return bitmap;
    }

    /**
     * Creates a bitmap object that will be as wide as the candy bar plus one strip width. This bitmap will
     * be repeatedly drawn when animating the stripes. The loop is designed so the last strip is the same
     * as first makeing it possible to "wrap around" the bitmap.
     * @param targetWidth Wiodth of the bitmap.
     * @param targetHeight Height of the bitmap.
     * @return The created bitmap holding as many strips as is needed for the same as the target with.
     */
    private Bitmap getCandyBarBitmap(int targetWidth, int targetHeight) {
        // The bitmap is one stripe width wider than the view, so a left shift of up to one stripe
        // width still covers the view.
        final Bitmap bitmap = Bitmap.createBitmap(stripeWidth + targetWidth, targetHeight, Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        canvas.drawRect(0, 0, stripeWidth + targetWidth, targetHeight, paint);

        for (int x = 0; x < (stripeWidth + targetWidth); x += stripeWidth) {
            if (stripeBitmap != null)
                canvas.drawBitmap(stripeBitmap, x, 0, paint);
        }

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (candyBarBitmap != null) {
            currentPixelPosition -= (float) (System.currentTimeMillis() - lastRenderTime) * movementInPixelsPrSecond / 1000;
            // Keeps the offset within one stripe width, which is where the pattern repeats. With a
            // 40 px stripe, -45 becomes -5.
            currentPixelPosition %= stripeWidth;
            canvas.drawBitmap(candyBarBitmap, currentPixelPosition, 0, paint);
            lastRenderTime = System.currentTimeMillis();
        }

        // Posting itself after every draw keeps the animation running at about 20 frames per
        // second while the view is being drawn.
        postDelayed(this, FRAME_WAIT_TIME);
    }

    @Override
    public void run() {
        invalidate();
    }
}
