import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas, made with the MIDlet and its Display, and the static helpers that Screen and
 * Player draw on currentGraphics with, read the layout archive with and look texts up with.
 */
public class Utils extends Canvas {

    /**
     * The graphics that the drawing helpers draw on.
     */
    static Graphics currentGraphics;
    /**
     * Kept as Object; the constructor stores whatever it is given.
     */
    static Object midlet;
    static Object display;
    /**
     * The entries of the open archive.
     */
    private static byte[][] entries;
    /**
     * The game's texts by id, read from /texts.txt on first use.
     */
    private static Hashtable texts;
    private static final Random random = new Random();

    public Utils(final Object midlet, final Object display) {
        Utils.midlet = midlet;
        Utils.display = display;
    }

    protected void paint(final Graphics g) {
        // paint only records the Graphics. The static helpers draw on whatever paint last
        // received, and before the first paint that is null.
        Utils.currentGraphics = g;
    }

    public static void setClip(final int x, final int y, final int w, final int h) {
        Utils.currentGraphics.setClip(x, y, w, h);
    }

    public static void clipRect(final int x, final int y, final int w, final int h) {
        Utils.currentGraphics.clipRect(x, y, w, h);
    }

    public static void setColor(final int argb) {
        // The alpha byte is dropped: setColor takes 0xRRGGBB.
        Utils.currentGraphics.setColor(argb & 0xFFFFFF);
    }

    public static void fillRect(final int x, final int y, final int w, final int h) {
        Utils.currentGraphics.fillRect(x, y, w, h);
    }

    public static void drawRoundRect(final int x, final int y, final int w, final int h, final int arc) {
        Utils.currentGraphics.drawRoundRect(x, y, w, h, arc, arc);
    }

    public static void drawLine(final int x1, final int y1, final int x2, final int y2) {
        Utils.currentGraphics.drawLine(x1, y1, x2, y2);
    }

    public static void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        Utils.currentGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void fillArc(final int x, final int y, final int w, final int h, final int start, final int angle) {
        Utils.currentGraphics.fillArc(x, y, w, h, start, angle);
    }

    /**
     * Fills a rectangle with a vertical blend from colorA at the top to colorB at the bottom, in
     * bands of step pixels.
     */
    public static void fillGradient(final int x, final int y, final int w, final int h, final int colorA, final int colorB, final int step) {
        for (int i = 0; i < h; i += step) {
            int color = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                final int a = colorA >> shift & 0xFF;
                final int b = colorB >> shift & 0xFF;
                // Each channel is blended on its own, band i by i / (h - 1). With h 11 and step 5,
                // the bands at 0, 5 and 10 go none, half and all of the way to colorB. max(…, 1)
                // keeps an h of 1 from dividing by zero.
                color |= (a + (b - a) * i / Utils.max(h - 1, 1)) << shift;
            }
            Utils.currentGraphics.setColor(color);
            // The last band is cut to what is left of h.
            Utils.currentGraphics.fillRect(x, y + i, w, Utils.min(step, h - i));
        }
    }

    /**
     * Draws a line of a colour whose alpha is not 0xFF, blended over what is drawn.
     */
    public static void drawBlendedLine(final Graphics g, final int x1, final int y1, final int x2, final int y2, final int argb) {
        // One pixel per step along the longer axis, both ends included; a zero-length line draws a
        // single pixel.
        final int steps = Utils.max(Utils.abs(x2 - x1), Utils.abs(y2 - y1));
        final int[] pixel = { argb };
        for (int i = 0; i <= steps; ++i) {
            final int x = x1 + (steps == 0 ? 0 : (x2 - x1) * i / steps);
            final int y = y1 + (steps == 0 ? 0 : (y2 - y1) * i / steps);
            // drawRGB with processAlpha set blends the ARGB pixel over what is there, which
            // setColor cannot do.
            g.drawRGB(pixel, 0, 1, x, y, 1, 1, true);
        }
    }

    public static void drawImage(final Graphics g, final Image image) {
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public static void setGraphicsClip(final Graphics g, final int x, final int y, final int w, final int h) {
        g.setClip(x, y, w, h);
    }

    /**
     * Reads the archive, a resource of the jar: a short count of entries, then each entry as a
     * short length and its bytes.
     */
    public static void openArchive(final String name) {
        try {
            final DataInputStream in = new DataInputStream(Utils.class.getResourceAsStream("/" + name));
            // Counts and lengths are big-endian unsigned shorts: up to 65535 entries of up to
            // 65535 bytes each.
            Utils.entries = new byte[in.readUnsignedShort()][];
            for (int i = 0; i < Utils.entries.length; ++i) {
                // readFully fills the whole entry or throws EOFException on a short archive.
                in.readFully(Utils.entries[i] = new byte[in.readUnsignedShort()]);
            }
            in.close();
        }
        catch (final IOException e) {
            // A read failure becomes an unchecked error naming the resource.
            throw new RuntimeException("archive " + name + ": " + e);
        }
    }

    /**
     * Entry k of the open archive; an entry that the archive lacks is empty.
     */
    public static byte[] readEntry(final int k) {
        // A k past the end gives an empty array rather than an exception; a negative k still
        // throws.
        return (k < Utils.entries.length) ? Utils.entries[k] : new byte[0];
    }

    public static void closeArchive() {
        // readEntry needs an open archive; after this it fails until openArchive is called again.
        Utils.entries = null;
    }

    /**
     * The text of an id, or null where there is none. The texts are lines "id=text" of the
     * resource /texts.txt, in UTF-8.
     */
    public static String getString(final int id) {
        if (Utils.texts == null) {
            // The table is set before the read, so after a failed read later calls look up what
            // was read so far and do not read again.
            Utils.texts = new Hashtable();
            try {
                final InputStream in = Utils.class.getResourceAsStream("/texts.txt");
                final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                final StringBuffer buffer = new StringBuffer();
                for (int c = reader.read(); c != -1; c = reader.read()) {
                    buffer.append((char) c);
                }
                reader.close();
                final String all = buffer.toString();
                for (int start = 0; start < all.length();) {
                    int end = all.indexOf('\n', start);
                    if (end < 0) {
                        end = all.length();
                    }
                    // trim also drops the carriage return of a CRLF line end.
                    final String line = all.substring(start, end).trim();
                    final int eq = line.indexOf('=');
                    // Lines without '=', with '=' first, or starting with '#' are skipped. The id
                    // must be a bare number, so "7 =Fold" throws NumberFormatException.
                    if (eq > 0 && line.charAt(0) != '#') {
                        // "7=Fold" maps id 7 to "Fold"; everything after the first '=' is kept,
                        // and a later line with the same id replaces the earlier one.
                        Utils.texts.put(new Integer(Integer.parseInt(line.substring(0, eq))), line.substring(eq + 1));
                    }
                    start = end + 1;
                }
            }
            catch (final IOException e) {
                throw new RuntimeException("texts: " + e);
            }
        }
        // Hashtable keys must be objects, hence the Integer.
        return (String) Utils.texts.get(new Integer(id));
    }

    /**
     * The text of an id, empty where there is none.
     */
    public static String text(final int id) {
        final String s = Utils.getString(id);
        return (s == null) ? "" : s;
    }

    public static int min(final int a, final int b) {
        return (a < b) ? a : b;
    }

    public static int max(final int a, final int b) {
        return (a > b) ? a : b;
    }

    public static int abs(final int a) {
        return (a < 0) ? -a : a;
    }

    /**
     * A random number from lo up to, not including, hi; lo when hi is not above it.
     */
    public static int randomBetween(final int lo, final int hi) {
        // hi is excluded: randomBetween(2, 5) gives 2, 3 or 4.
        return (hi > lo) ? lo + Utils.random.nextInt(hi - lo) : lo;
    }
}
