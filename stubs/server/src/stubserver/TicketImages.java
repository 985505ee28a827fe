/*
 * Stand-in for the app's backend: a replacement server written for this project. It has no
 * relation to the real backend; it only answers the calls the app makes.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * The pictures a ticket carries: its QR code (a PNG with one pixel per module, as the app scales it
 * up itself) and the animated security GIF of the control screen, both base64 encoded.
 */
public final class TicketImages {

    private TicketImages() {
    }

    // ---- QR code: byte mode, error correction level L, versions 1 to 5 (one block each) ----

    private static final int[] DATA_CODEWORDS = {0, 19, 34, 55, 80, 108};
    private static final int[] EC_CODEWORDS = {0, 7, 10, 15, 20, 26};
    private static final int QUIET_ZONE = 4;

    /** Base64 PNG of the QR code of the text (at most 106 bytes of UTF-8). */
    public static String qrPng(String text) {
        boolean[][] modules = qrModules(text.getBytes(StandardCharsets.UTF_8));
        int size = modules.length + 2 * QUIET_ZONE;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int my = y - QUIET_ZONE;
                int mx = x - QUIET_ZONE;
                boolean dark = my >= 0 && mx >= 0 && my < modules.length && mx < modules.length && modules[my][mx];
                image.setRGB(x, y, dark ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The modules of the symbol, [row][column], true = dark. */
    static boolean[][] qrModules(byte[] data) {
        int version = 1;
        while (version <= 5 && 4 + 8 + 8 * data.length > DATA_CODEWORDS[version] * 8) {
            version++;
        }
        if (version > 5) {
            throw new IllegalArgumentException("Text too long for the QR code");
        }
        byte[] codewords = dataCodewords(data, DATA_CODEWORDS[version]);
        byte[] ec = reedSolomon(codewords, EC_CODEWORDS[version]);
        byte[] all = new byte[codewords.length + ec.length];
        System.arraycopy(codewords, 0, all, 0, codewords.length);
        System.arraycopy(ec, 0, all, codewords.length, ec.length);

        int size = 17 + 4 * version;
        boolean[][] modules = new boolean[size][size];
        boolean[][] function = new boolean[size][size];
        for (int i = 0; i < size; i++) {
            set(modules, function, 6, i, i % 2 == 0);
            set(modules, function, i, 6, i % 2 == 0);
        }
        finder(modules, function, 3, 3);
        finder(modules, function, size - 4, 3);
        finder(modules, function, 3, size - 4);
        if (version > 1) {
            int c = size - 7;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    set(modules, function, c + dx, c + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }
        formatBits(modules, function, size);

        // Data in two-column strips from the right, up and down in turn, skipping the timing column.
        int bit = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!function[y][x]) {
                        boolean dark = bit < all.length * 8 && ((all[bit >>> 3] >>> (7 - (bit & 7))) & 1) != 0;
                        bit++;
                        // Mask 0: modules where row + column is even are inverted.
                        modules[y][x] = dark ^ ((x + y) % 2 == 0);
                    }
                }
            }
        }
        return modules;
    }

    private static void set(boolean[][] modules, boolean[][] function, int x, int y, boolean dark) {
        modules[y][x] = dark;
        function[y][x] = true;
    }

    /** A finder pattern with its separator, centred at (x, y). */
    private static void finder(boolean[][] modules, boolean[][] function, int x, int y) {
        int size = modules.length;
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int xx = x + dx;
                int yy = y + dy;
                if (xx >= 0 && xx < size && yy >= 0 && yy < size) {
                    int dist = Math.max(Math.abs(dx), Math.abs(dy));
                    set(modules, function, xx, yy, dist != 2 && dist != 4);
                }
            }
        }
    }

    /** Both copies of the format information (level L, mask 0) and the dark module. */
    private static void formatBits(boolean[][] modules, boolean[][] function, int size) {
        int data = 1 << 3; // level L is 01, mask 000
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) {
            set(modules, function, 8, i, bit(bits, i));
        }
        set(modules, function, 8, 7, bit(bits, 6));
        set(modules, function, 8, 8, bit(bits, 7));
        set(modules, function, 7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(modules, function, 14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(modules, function, size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(modules, function, 8, size - 15 + i, bit(bits, i));
        }
        set(modules, function, 8, size - 8, true);
    }

    private static boolean bit(int value, int index) {
        return ((value >>> index) & 1) != 0;
    }

    /** Mode, length, bytes, terminator and padding, filling the capacity. */
    private static byte[] dataCodewords(byte[] data, int capacity) {
        byte[] out = new byte[capacity];
        int[] pos = {0};
        append(out, pos, 0x4, 4);
        append(out, pos, data.length, 8);
        for (byte b : data) {
            append(out, pos, b & 0xff, 8);
        }
        append(out, pos, 0, Math.min(4, capacity * 8 - pos[0]));
        pos[0] = (pos[0] + 7) / 8 * 8;
        for (int pad = 0xEC; pos[0] < capacity * 8; pad ^= 0xEC ^ 0x11) {
            append(out, pos, pad, 8);
        }
        return out;
    }

    private static void append(byte[] out, int[] pos, int value, int length) {
        for (int i = length - 1; i >= 0; i--, pos[0]++) {
            if (((value >>> i) & 1) != 0) {
                out[pos[0] >>> 3] |= (byte) (0x80 >>> (pos[0] & 7));
            }
        }
    }

    /** Reed-Solomon error correction codewords over GF(256) with the polynomial 0x11D. */
    private static byte[] reedSolomon(byte[] data, int degree) {
        int[] divisor = new int[degree];
        divisor[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                divisor[j] = gfMultiply(divisor[j], root);
                if (j + 1 < degree) {
                    divisor[j] ^= divisor[j + 1];
                }
            }
            root = gfMultiply(root, 0x02);
        }
        int[] result = new int[degree];
        for (byte b : data) {
            int factor = (b & 0xff) ^ result[0];
            System.arraycopy(result, 1, result, 0, degree - 1);
            result[degree - 1] = 0;
            for (int i = 0; i < degree; i++) {
                result[i] ^= gfMultiply(divisor[i], factor);
            }
        }
        byte[] out = new byte[degree];
        for (int i = 0; i < degree; i++) {
            out[i] = (byte) result[i];
        }
        return out;
    }

    private static int gfMultiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    // ---- security animation ----

    private static final int GIF_SIZE = 64;
    private static final int GIF_FRAMES = 8;

    /**
     * An endless animation of diagonal stripes moving over the colour of the day, which a still
     * picture or an old screenshot cannot show.
     */
    public static String securityGif(int[] rgb) {
        int colour = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
        int light = (((rgb[0] + 255) / 2) << 16) | (((rgb[1] + 255) / 2) << 8) | ((rgb[2] + 255) / 2);
        try {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageOutputStream stream = ImageIO.createImageOutputStream(out);
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (int frame = 0; frame < GIF_FRAMES; frame++) {
                BufferedImage image = new BufferedImage(GIF_SIZE, GIF_SIZE, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < GIF_SIZE; y++) {
                    for (int x = 0; x < GIF_SIZE; x++) {
                        boolean stripe = ((x + y + frame * GIF_SIZE / GIF_FRAMES) / (GIF_SIZE / 4)) % 2 == 0;
                        image.setRGB(x, y, stripe ? light : colour);
                    }
                }
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = metadata.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
                IIOMetadataNode control = child(root, "GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                control.setAttribute("delayTime", "10");
                control.setAttribute("transparentColorIndex", "0");
                if (frame == 0) {
                    IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                    loop.setAttribute("applicationID", "NETSCAPE");
                    loop.setAttribute("authenticationCode", "2.0");
                    loop.setUserObject(new byte[]{1, 0, 0});
                    child(root, "ApplicationExtensions").appendChild(loop);
                }
                metadata.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, metadata), null);
            }
            writer.endWriteSequence();
            stream.close();
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equalsIgnoreCase(name)) {
                return (IIOMetadataNode) root.item(i);
            }
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }
}
