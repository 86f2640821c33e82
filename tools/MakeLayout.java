import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the layout archive that Screen.loadPages reads (src/main/resources/layout.bin):
 * a big-endian short count of pages, then each page as a short length and its element records.
 * An element is a 7-byte header (opcode, key, x, y as little-endian shorts) and the payload that
 * Screen.executeOpcode reads for its opcode. The screen is 128 x 160.
 *
 * Run from the project's folder: java tools/MakeLayout.java
 */
public class MakeLayout {
    /**
     * Pages are addressed by number, so all 97 slots are written; those left null go out with
     * length 0.
     */
    static final int PAGES = 97;
    static final int WHITE = 0, YELLOW = 2, GREEN = 4;
    /**
     * MIDP Graphics anchors: HCENTER 1, LEFT 4, TOP 16.
     */
    static final int LEFT_TOP = 4 | 16, CENTER_TOP = 1 | 16;

    final ByteArrayOutputStream page = new ByteArrayOutputStream();

    void header(int opcode, int x, int y) {
        page.write(opcode);
        // Every element gets key 0.
        shortLE(0);
        shortLE(x);
        shortLE(y);
    }

    void shortLE(int v) {
        // Low byte first; -1 becomes 0xFF 0xFF.
        page.write(v & 0xFF);
        page.write(v >> 8 & 0xFF);
    }

    void argb(int c) {
        // Alpha first, then red, green, blue; >>> keeps the alpha unsigned.
        page.write(c >>> 24);
        page.write(c >> 16 & 0xFF);
        page.write(c >> 8 & 0xFF);
        page.write(c & 0xFF);
    }

    /** Opcode 2: a position only, not drawn. */
    void marker(int x, int y) {
        header(2, x, y);
    }

    /** Opcode 1: a size only, not drawn (a list's item cell). */
    void cell(int x, int y, int w, int h) {
        header(1, x, y);
        shortLE(w);
        shortLE(h);
    }

    /** Opcode 5: filled, or with alpha 0xFF and rounded, a rounded outline. */
    void rect(int x, int y, int w, int h, int argb, boolean rounded, boolean visible) {
        header(5, x, y);
        page.write(visible ? 1 : 0);
        shortLE(w);
        shortLE(h);
        argb(argb);
        page.write(rounded ? 1 : 0);
    }

    /** Opcode 6: a vertical gradient in bands of 16 pixels. */
    void gradient(int x, int y, int w, int h, int top, int bottom) {
        header(6, x, y);
        page.write(1);
        shortLE(w);
        shortLE(h);
        argb(top);
        argb(bottom);
        page.write(1);
        page.write(0);
    }

    /** Opcode 3: one line of text, set by the game (text index -1). */
    void text(int x, int y, int palette, int anchor) {
        header(3, x, y);
        page.write(0);
        shortLE(-1);
        page.write(1);
        page.write(0);
        // The anchor is split: horizontal bits in one byte, vertical bits in the next.
        page.write(anchor & 15);
        page.write(anchor & 0xF0);
        page.write(palette);
        page.write(palette);
        page.write(0);
        page.write(0);
    }

    /** Opcode 4: a box of wrapped text, set by the game, centred. */
    void textBox(int x, int y, int w, int h, int palette) {
        header(4, x, y);
        shortLE(w);
        shortLE(h);
        // Writes 0xFF.
        page.write(-1);
        page.write(0);
        shortLE(-1);
        page.write(1);
        page.write(0);
        page.write(1);
        page.write(2);
        page.write(palette);
        page.write(palette);
        page.write(0);
        shortLE(0);
        shortLE(0);
        shortLE(0);
        page.write(0);
        page.write(1);
        page.write(0);
    }

    /** Opcode 10: narrows the clip to a rectangle at the element's place on screen. */
    void clip(int x, int y, int w, int h) {
        header(10, x, y);
        shortLE(w);
        shortLE(h);
        page.write(1);
        page.write(1);
    }

    /** Opcode 7: draws another page here. */
    void subPage(int x, int y, int sub) {
        header(7, x, y);
        shortLE(1);
        shortLE(sub);
    }

    /** Opcode 15: the viewport of the list that Screen.beginList shows. */
    void list(int x, int y, int w, int h) {
        header(15, x, y);
        shortLE(w);
        shortLE(h);
    }

    byte[] take() {
        byte[] b = page.toByteArray();
        page.reset();
        return b;
    }

    public static void main(String[] args) throws IOException {
        MakeLayout m = new MakeLayout();
        byte[][] pages = new byte[PAGES][];

        // Page 8: a player's panel, drawn at the panel's place on the table. 2 clips the texts, 3 name, 4 chips,
        // 8-9 the human's cards, 10-11 a bot's cards (the bot's are drawn 12 lower).
        int[] panelX = { 0, 0, 43, 86 };
        // The human's panel along the bottom at y 108; the bots' three across the top 43 apart, so
        // the 42-wide panels leave one pixel between.
        int[] panelY = { 108, 0, 0, 0 };
        m.rect(0, 0, 42, 24, 0x80002810, false, true);
        m.rect(0, 0, 42, 24, 0xFFFFE040, true, false);
        m.clip(0, 0, 42, 24);
        m.text(2, 0, WHITE, LEFT_TOP);
        m.text(2, 12, GREEN, LEFT_TOP);
        // Three empty markers hold indices 5 to 7 so the card markers land at 8 to 11.
        m.marker(0, 0);
        m.marker(0, 0);
        m.marker(0, 0);
        m.marker(46, 0);
        m.marker(62, 0);
        m.marker(1, 12);
        m.marker(17, 12);
        pages[8] = m.take();

        // Page 10: the table. 2 pot, 3 message, 4-7 panels, 8-11 bet boxes, 12-16 board cards,
        // 17 the human's choices, 32-35 dealer button, each by player index.
        m.gradient(0, 0, 128, 160, 0xFF0B5D1E, 0xFF042A0C);
        m.rect(20, 50, 88, 58, 0xFFC0A040, true, true);
        m.text(64, 52, YELLOW, CENTER_TOP);
        m.textBox(0, 66, 128, 26, WHITE);
        for (int i = 0; i < 4; i++) {
            // Elements 4 to 7, one per player index, each a copy of page 8.
            m.subPage(panelX[i], panelY[i], 8);
        }
        int[] betX = { 86, 2, 45, 88 };
        int[] betY = { 110, 40, 40, 40 };
        for (int i = 0; i < 4; i++) {
            m.marker(betX[i], betY[i]);
        }
        for (int i = 0; i < 5; i++) {
            // Board slots 12 to 16 at x 24, 40, 56, 72 and 88.
            m.marker(24 + 16 * i, 92);
        }
        m.list(0, 136, 128, 24);
        // Fillers keep the dealer buttons at 32 to 35.
        for (int i = 18; i < 32; i++) {
            m.marker(0, 0);
        }
        int[] dealerX = { 79, 34, 77, 120 };
        int[] dealerY = { 120, 36, 36, 36 };
        for (int i = 0; i < 4; i++) {
            m.marker(dealerX[i], dealerY[i]);
        }
        pages[10] = m.take();

        // Page 11: a bet box, its text at 1.
        m.rect(0, 0, 38, 12, 0x80403000, false, true);
        m.text(19, 0, YELLOW, CENTER_TOP);
        pages[11] = m.take();

        // Page 12: an item of the human's choices: 0 its cell, 1 the highlight, 2 its text.
        m.cell(0, 0, 64, 12);
        m.rect(0, 0, 64, 12, 0xFFFFE040, true, false);
        m.text(32, 0, WHITE, CENTER_TOP);
        pages[12] = m.take();

        // The output path is the first argument, else the resources file.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(args.length > 0 ? args[0] : "src/main/resources/layout.bin"));
        // DataOutputStream writes big-endian, unlike the element records.
        out.writeShort(PAGES);
        for (int i = 0; i < PAGES; i++) {
            byte[] b = pages[i] == null ? new byte[0] : pages[i];
            out.writeShort(b.length);
            out.write(b);
        }
        out.close();
    }
}
