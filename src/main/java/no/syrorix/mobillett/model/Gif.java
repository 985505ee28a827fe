package no.syrorix.mobillett.model;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import no.syrorix.mobillett.utility.gif.Base64Coder;
import no.syrorix.mobillett.utility.gif.GifAnimationDrawable;

/**
 * Class representing a Gif object
 */
public class Gif {

    /**
     * The gifs byte stream used to create the drawable
     */
    private byte[] bytes;

    /**
     * The drawable, cached after it is first created
     */
    private GifAnimationDrawable animationDrawable;

    /**
     * Constructor
     * @param bytes Byte stream for the gif
     */
    public Gif(byte[] bytes) {
        // Stores the given array without copying, so later changes by the caller reach this Gif.
        this.bytes = bytes;
    }

    /**
     * Decodes a base64 string back to a Gif object
     * @param base64 The base 64 string resulting from encoding an image
     * @return A Gif object holding the decoded bytes
     * @throws FileNotFoundException
     */
    public static Gif decodeStream(String base64) throws FileNotFoundException {
        return new Gif(Base64Coder.decode(base64));
    }

    /**
     * Retrieves the bytes that this Gif represents
     * @return a byte stream that represents this Gif
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Gets the gif converted to a GifAnimationDrawable, cached if accessed multiple times
     * @return The Gif converted to a GifAnimationDrawable
     * @throws FileNotFoundException if the bytes could not be read as a gif
     */
    public GifAnimationDrawable getAnimationDrawable() throws FileNotFoundException {
        // Decoding happens only once. Later calls return the same drawable instance to every
        // caller.
        if(animationDrawable == null) {
            try {
                animationDrawable = new GifAnimationDrawable((new ByteArrayInputStream(getBytes())));
            } catch (IOException e) {
                // Any IOException is rethrown as FileNotFoundException to match the declared
                // signature, and the original cause is dropped.
                throw new FileNotFoundException("Gif not found");
            }
        }

        return animationDrawable;
    }
}
