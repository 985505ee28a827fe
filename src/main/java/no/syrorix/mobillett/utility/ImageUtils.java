package no.syrorix.mobillett.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import no.syrorix.mobillett.R;

/**
 * Utility functions for handling app images.
 */
public class ImageUtils {

  /**
   * Creates a new bitmap showing the given text
   *
   * @param context        The context used to resolve dimensions
   * @param text           The text to show
   * @param backgroundColor  Color to use as background
   * @param color          Color to use for text
   * @return The bitmap Rectangle with text in center
   */
  public static Bitmap drawTextToBitmap(Context context, String text, int backgroundColor, int color) {
    Rect rect = new Rect();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // Use anti aliasing for smooth text edges
    // One paint serves both fills: background colour first, then text colour.
    paint.setColor(backgroundColor);
    int textSize = context.getResources().getDimensionPixelSize(R.dimen.map_marker_text_size);
    paint.setTextSize(textSize);
    paint.getTextBounds(text, 0, text.length(), rect);

    int padding = context.getResources().getDimensionPixelOffset(R.dimen.map_marker_text_padding);
    // Padding is the total added to each axis, half per side: 40x12 text with padding 8 gives a
    // 48x20 bitmap. Empty text with zero padding yields a zero size, which createBitmap rejects.
    Bitmap bitmap = Bitmap.createBitmap(rect.width() + padding, rect.height() + padding, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
    paint.setColor(color);
    // Text is centred horizontally, and the baseline sits (H - h) / 2 above the bottom edge. A
    // 48x20 bitmap with 40x12 text gives x 4, y 16.
    canvas.drawText(text, (bitmap.getWidth() - rect.width()) / 2, bitmap.getHeight() - (bitmap.getHeight() - rect.height()) / 2, paint);
    return bitmap;
  }


}
