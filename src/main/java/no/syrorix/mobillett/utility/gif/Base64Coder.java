package no.syrorix.mobillett.utility.gif;

import android.util.Base64;

/**
 * Base64 decoding of image data sent as text.
 */
public class Base64Coder {

    /**
     * Decodes base64 text (line breaks allowed) into bytes.
     *
     * @throws IllegalArgumentException if the text is not valid base64
     */
    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
