package no.syrorix.mobillett.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The QR code of a ticket as a base64 encoded PNG, one pixel per module. Only the encoded text is
 * kept, because a Ticket is Java-serialized into fragment arguments and extras and a Bitmap is not
 * Serializable; the image is decoded on each call.
 */
public class QrCode implements Serializable {
    private final static long serialVersionUID = 1L;

    @SerializedName("image")
    private String image;

    /**
     * Null when there is no image or it cannot be decoded.
     */
    public Bitmap getQrBitmap() {
        if (image == null || image.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
