import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of frames over one image, or, made with a font, a text renderer. The game has no art:
 * a sheet's image is a blank placeholder of its frames' size, and text is drawn with MIDP's Font.
 */
public final class SpriteSheet {

    /**
     * Scratch space for Screen.loadPages: at least as long as the longest page.
     */
    static int[] tempOffsets = new int[256];
    /**
     * The width that the last measureText found.
     */
    static int textWidth;
    /**
     * Text colours by palette.
     */
    private static final int[] COLORS = { 0xFFFFFF, 0x000000, 0xFFE040, 0xFF5050, 0xA0FFA0, 0x404040 };

    private Image image;
    private int frameWidth;
    private int frameHeight;
    private Font font;
    private Font baseFont;
    int palette;
    /**
     * Palette 0 until setPalette picks another.
     */
    private int color = SpriteSheet.COLORS[0];

    /**
     * A sprite sheet of blank frames in one row.
     */
    public SpriteSheet(final int frameWidth, final int frameHeight, final int frames) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // A mutable image, which MIDP fills with white; frames sets how many columns wide the
        // sheet is.
        this.image = Image.createImage(frameWidth * frames, frameHeight);
    }

    /**
     * A text renderer.
     */
    public SpriteSheet(final Font font) {
        this.baseFont = font;
        this.font = font;
    }

    public void setPalette(final int palette) {
        this.palette = palette;
        // A palette out of range is still stored but keeps the previous colour.
        if (palette >= 0 && palette < SpriteSheet.COLORS.length) {
            this.color = SpriteSheet.COLORS[palette];
        }
    }

    public void drawFrame(final Graphics g, final int frame, final int x, final int y) {
        // Frames lie in one row, so the image width over the frame width is the column count, and
        // a frame number past it wraps round.
        final int columns = this.image.getWidth() / this.frameWidth;
        // 0 is Sprite.TRANS_NONE
        g.drawRegion(this.image, frame % columns * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getModuleCount(final int frame) {
        return 1;
    }

    public void getFrameBounds(final int[] rect, final int frame, final int x, final int y) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = x + this.frameWidth;
        rect[3] = y + this.frameHeight;
    }

    public int getFrameX(final int frame) {
        return 0;
    }

    public int getFrameY(final int frame) {
        return 0;
    }

    public int getFrameWidth(final int frame) {
        return this.frameWidth;
    }

    public int getFrameHeight(final int frame) {
        return this.frameHeight;
    }

    public void measureText(final String s) {
        SpriteSheet.textWidth = this.font.stringWidth(s);
    }

    /**
     * Draws one line placed by MIDP's anchor bits (1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP,
     * 32 BOTTOM), VCENTER included.
     */
    public void drawString(final Graphics g, final String s, int x, int y, final int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Half the width: a 41-pixel string anchored at x 100 starts at 80.
            x -= this.font.stringWidth(s) >> 1;
        }
        else if ((anchor & Graphics.RIGHT) != 0) {
            x -= this.font.stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // MIDP's drawString does not take VCENTER for text, so both centrings are done here
            // and the text is drawn from its top left.
            y -= this.font.getHeight() >> 1;
        }
        else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.font.getHeight();
        }
        g.setFont(this.font);
        g.setColor(this.color);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void setStyle(final int style) {
        // Keeps the base font's face and size and changes only the style; resetStyle goes back to
        // the base font.
        this.font = Font.getFont(this.baseFont.getFace(), style, this.baseFont.getSize());
    }

    public void resetStyle() {
        this.font = this.baseFont;
    }

    public int getLineHeight() {
        return this.font.getHeight();
    }

    public int getLineSpacing() {
        return 1;
    }

    /**
     * Splits a text into lines at its line feeds and, when wrap is set, between words so that each
     * line fits the width.
     * @return [0] the line count, then the index where each line ends.
     */
    public short[] splitLines(final String s, final int width, final boolean wrap) {
        // Slot 0 holds the count. Each pass moves start on by at least one character, so there are
        // never more than s.length() lines.
        final short[] lines = new short[s.length() + 2];
        int count = 0;
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf('\n', start);
            if (end < 0) {
                end = s.length();
            }
            // Backs end up to the last space, or by one character where no space lies after start.
            // It stops at one character even if that is still too wide.
            while (wrap && end - start > 1 && this.font.substringWidth(s, start, end - start) > width) {
                final int space = s.lastIndexOf(' ', end - 1);
                end = (space > start) ? space : (end - 1);
            }
            // lines[i + 1] is where line i ends; an empty string gives a count of 0.
            lines[++count] = (short) end;
            start = end;
            // The space or line feed that ends a line belongs to neither line; drawLines skips it
            // the same way.
            if (start < s.length() && (s.charAt(start) == ' ' || s.charAt(start) == '\n')) {
                ++start;
            }
        }
        lines[0] = (short) count;
        return lines;
    }

    /**
     * Draws max lines from line first (all that follow when max is below 1), the block placed by
     * the anchor bits at x, y.
     */
    public void drawLines(final Graphics g, final String s, final short[] lines, final int x, final int y, final int first, final int max, final int anchor, final int spacing) {
        // lines[0] is the count, so this is the lines from first to the end.
        int count = lines[0] - first;
        if (max > 0 && max < count) {
            count = max;
        }
        if (count <= 0) {
            return;
        }
        final int step = this.getLineHeight() + spacing;
        int top = y;
        if ((anchor & Graphics.BOTTOM) != 0) {
            // A block has count lines and count - 1 gaps: 3 lines of height 12 with spacing 1 take
            // 3 * 13 - 1 = 38 pixels.
            top -= count * step - spacing;
        }
        else if ((anchor & Graphics.VCENTER) != 0) {
            top -= (count * step - spacing) >> 1;
        }
        for (int i = first; i < first + count; ++i) {
            int start = (i == 0) ? 0 : lines[i];
            if (start < s.length() && (s.charAt(start) == ' ' || s.charAt(start) == '\n') && i > 0) {
                ++start;
            }
            // max keeps substring from getting an end before its start. Only the horizontal bits
            // are passed on, since the block is already placed vertically.
            this.drawString(g, s.substring(start, Utils.max(start, lines[i + 1])), x, top, anchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT));
            top += step;
        }
    }
}
