package no.syrorix.mobillett.utility;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class TextSizeUtility {


    /**
     * Gets the text size for a given string so that it fits the given height.
     *
     * @param paint      to paint with
     * @param lhPxHeight pixels to set it to
     * @param input      to resize
     * @return size pixels
     */
    public static int getVerticalTextSize(Paint paint, int lhPxHeight, String input) {
        // Save the original font size
        float oldSize = paint.getTextSize();
        // Use bound to check actual text size
        Rect bounds = new Rect();

        int pointSize = 100;

        do {
            paint.setTextSize(pointSize);
            pointSize--;
            paint.getTextBounds(input, 0, input.length(), bounds);
        } while (bounds.height() > lhPxHeight);

        paint.setTextSize(oldSize);
        return pointSize + 1;
    }


    /**
     * Get the text size based on the length of a given string and the size ofwhat to fill
     *
     * @param paint   to paint with
     * @param wPixels size to adjust to
     * @param input   string to set size on
     * @return size pixels
     */
    public static int getTextSize(Paint paint, int wPixels, String input) {
        float oldSize = paint.getTextSize();
        int pointSize = 100;

        do {
            paint.setTextSize(pointSize);
            pointSize--;

        } while (paint.measureText(input) > wPixels);

        paint.setTextSize(oldSize);
        return pointSize + 1;
    }

    /**
     * Figure out the text size that fits a given string within both width and height
     *
     * @param paint    to paint with
     * @param wPixels  width to fit
     * @param hPixels  height to fit
     * @param input    string to set size on
     * @return size pixels
     */
    public static int getNewVerAndHorTextSize(Paint paint, int wPixels, int hPixels, String input) {
        float oldSize = paint.getTextSize();
        Rect bounds = new Rect();
        int pointSize = 100;

        do {
            paint.setTextSize(pointSize);
            pointSize--;
            paint.getTextBounds(input, 0, input.length(), bounds);
        } while (bounds.width() > wPixels
                || bounds.height()
                > hPixels);
        paint.setTextSize(oldSize);
        return pointSize + 1;
    }


    /**
     * Get the text size for an arraylist with many text indexes
     *
     * @param textPadding   to add
     * @param width         to set for
     * @param paint         to user
     * @param textToSetSize to check size for
     * @return size pixels
     */
    public static int getTextSizeForMultipleLines(double textPadding, float width, Paint paint, ArrayList<String> textToSetSize) {
        int paddinginPixels = (int) (width / (100 / textPadding));
        int adjustedTextSize = (int) (width - (paddinginPixels + paddinginPixels));

        float oldSize = paint.getTextSize();
        String biggestString = "";
        for (String line : textToSetSize) {
            if (line.length() > biggestString.length()) {
                biggestString = line;
            }

        }
        int pointSize = 100;

        do {
            paint.setTextSize(pointSize);
            pointSize = pointSize - 2;
        } while (paint.measureText(biggestString) > adjustedTextSize);

        paint.setTextSize(oldSize);

        return pointSize + 2;
    }


    /**
     * Get best size for text given width and height
     *
     * @param textPaint to paint with
     * @param width     to fit
     * @param height    to fit
     * @param text      to set size on
     * @return smallest value to fit both horizontal and vertical
     */
    public static int getTextSizeHorAndVer(Paint textPaint, int width, int height, String text) {

        int textHeight = getVerticalTextSize(textPaint, height, text);
        int textLenght = getTextSize(textPaint, width, text);
        return Math.min(textHeight, textLenght);
    }
}
