/*
 * Draws layout pages and the whole table into off-screen MIDP images and checks chosen pixels,
 * asking Screen.seekElement where a page's element lies. It also plays whole hands to check who
 * keeps a seat, and loads a one-page archive it writes itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The table: drawn through the archive's pages, and who sits at it.
 */
public class TableTest {
    private Game game;

    @Before
    public void table() {
        game = MidpHost.game();
    }

    private static int pixel(final Image image, final int x, final int y) {
        final int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte so colors compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Stops at the first match; an empty area gives false.
     */
    private static boolean hasColor(final Image image, final int x, final int y, final int w, final int h, final int color) {
        for (int i = 0; i < w; ++i) {
            for (int j = 0; j < h; ++j) {
                if (pixel(image, x + i, y + j) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aPageIsDrawnWhereTheArchivePutsItsElements() {
        final Image image = Image.createImage(128, 160);
        final Graphics g = image.getGraphics();
        Utils.currentGraphics = g;
        // Element 1 of page 11 is its line of text; a string is set so the yellow check below has
        // glyphs to find.
        Screen.setText(11, 1, "$88");
        Screen.drawPage(g, 11, 10, 20);
        Screen.seekElement(11, 0);
        final int x = 10 + Screen.offsetX;
        final int y = 20 + Screen.offsetY;
        final int w = Screen.width;
        final int h = Screen.height;
        // Element 0 is the box: its first and last pixels carry its color, while the pixel
        // diagonally past it keeps the white a new mutable image starts with.
        assertEquals(0x403000, pixel(image, x, y));
        assertEquals(0x403000, pixel(image, x + w - 1, y + h - 1));
        assertEquals(0xFFFFFF, pixel(image, x + w, y + h));
        Screen.seekElement(11, 1);
        // x, y, w and h still describe the box, so the yellow is sought inside it rather than at
        // element 1's own place.
        assertTrue(hasColor(image, x, y, w, h, 0xFFE040));
    }

    @Test
    public void theTableShowsThePanelsTheBoardAndTheHumansCards() {
        MidpHost.deal(0, new String[] { "AsKd", "7c2d", "9c4d", "8h5c" });
        Game.humPlayer.markCardsShown();
        MidpHost.board("Qh9s2c");
        final Image image = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(image.getGraphics());
        // Offsets that centre the 128 by 160 layout on the canvas.
        final int left = (game.getWidth() - 128) / 2;
        final int top = (game.getHeight() - 160) / 2;
        // bot 2's panel and its name
        Screen.seekElement(10, 4 + 2);
        // Page 10's elements 4 to 7 are the panels by player index; one pixel in from player 2's
        // corner shows the panel's fill.
        assertEquals(0x002810, pixel(image, left + Screen.offsetX + 1, top + Screen.offsetY + 1));
        Screen.seekElement(8, 3);
        // Page 8's offsets are relative to a panel; cardOffsets at 4 and 5, twice player 2's
        // index, add that panel's origin.
        assertTrue(hasColor(image, left + Game.cardOffsets[4] + Screen.offsetX, top + Game.cardOffsets[5] + Screen.offsetY, 30, 10, 0xFFFFFF));
        // the flop: white cards with the queen of hearts in red
        Screen.seekElement(10, 12);
        assertEquals(0xFFFFFF, pixel(image, left + Screen.offsetX + 13, top + Screen.offsetY + 12));
        assertTrue(hasColor(image, left + Screen.offsetX, top + Screen.offsetY, 15, 14, 0xD00000));
        Screen.seekElement(10, 16);
        // Element 16 is the fifth board card, not yet dealt with only the flop out, so it shows no
        // white face.
        assertFalse(hasColor(image, left + Screen.offsetX, top + Screen.offsetY, 15, 14, 0xFFFFFF));
        // the human's first card
        Screen.seekElement(8, 8);
        assertEquals(0xFFFFFF, pixel(image, left + Game.cardOffsets[0] + Screen.offsetX + 13, top + Game.cardOffsets[1] + Screen.offsetY + 12));
    }

    @Test
    public void aPlayerWithNoChipsLeavesTheTable() throws InterruptedException {
        Game.players[2].setChips(0);
        final Thread hand = new Thread() {
            public void run() {
                Game.playHand();
            }
        };
        hand.start();
        while (hand.isAlive()) {
            // At each of the human's turns the bot with no chips must already be out of the seated
            // count and folded; FIRE takes the highlighted move so the hand goes on.
            if (Game.choices != null) {
                assertEquals(3, Game.getSeatedCount());
                assertTrue(Game.players[2].folded);
                game.keyPressed(game.getKeyCode(Canvas.FIRE));
            }
            Thread.sleep(1);
        }
        // The button has moved past him, and the other three still hold all 3000 chips among them.
        assertEquals(0, Game.players[2].chips + Game.players[2].startingBet);
        assertTrue(Game.getDealer() != 2);
        assertEquals(3000, Game.players[0].chips + Game.players[1].chips + Game.players[3].chips);
    }

    @Test
    public void aNewGameBeginsWhenTheHumanHasNoChips() {
        Game.humPlayer.setChips(0);
        Game.playHand();
        for (int i = 0; i < Game.playerCount; ++i) {
            assertEquals(1000, Game.players[i].chips);
        }
        assertEquals(0, Game.handNumber);
    }

    /**
     * An element record: opcode, key, x and y as little-endian shorts, then its payload bytes, a
     * short's low byte first.
     */
    private static void element(final ByteArrayOutputStream page, final int opcode, final int key, final int x, final int y, final int[] payload) {
        page.write(opcode);
        // write keeps only the low 8 bits, so each short goes out low byte first: 300 becomes 0x2C
        // then 0x01, the pair in element 2's payload.
        for (final int v : new int[] { key, x, y }) {
            page.write(v);
            page.write(v >> 8);
        }
        // Single bytes, so a payload value of -1 is stored as 0xFF.
        for (final int v : payload) {
            page.write(v);
        }
    }

    @Test
    public void spritesTheirLinkedTextsAndTextsWithoutAStringAreDrawn() throws IOException {
        final ByteArrayOutputStream page = new ByteArrayOutputStream();
        // 0: an animated sprite (opcode 17) that moves text 1 to its center; 1: a bottom-aligned
        // text box; 2: a sprite linked to key 300, which no element has
        element(page, 17, 0, 10, 10, new int[] { 0, 0, 0, 1, 0, -1, 0, 0, -1, 1, 0, 0, 0, 0, 0, 0, 0 });
        element(page, 4, 1, 0, 0, new int[] { 40, 0, 20, 0, -1, 0, -1, -1, 1, 0, 1, 0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 });
        element(page, 12, 2, 30, 30, new int[] { 0, 0, 0, 1, -1, -1, 0, -1, 0x2C, 1, 0, 0, 0, 0, 0, 0 });
        // 3: a line of text and 4: a ticker, neither given a string
        element(page, 3, 3, 0, 60, new int[] { 0, -1, -1, 1, 0, 4, 16, 0, 0, 0, 1 });
        element(page, 18, 4, 0, 80, new int[] { 40, 0, 12, 0, 0, -1, -1, 1, 0, 1, 0, 0, 1 });
        // 5 to 64: animated sprites, more than the animators that there are
        for (int i = 0; i < 60; ++i) {
            // All sixty share key 5; for them the test checks only that drawPage finishes without
            // an exception.
            element(page, 0, 5, i, 100, new int[] { 0, 0, 0, 1, -1, 0, 1 });
        }
        // Written beside the compiled test class; loadPages below is given only the bare name.
        final File file = new File(new File(TableTest.class.getResource("TableTest.class").getFile()).getParentFile(), "sprites.bin");
        final DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        // Big-endian shorts: a page count of 1, then the page's byte length, as MakeLayout writes
        // its archive.
        out.writeShort(1);
        out.writeShort(page.size());
        page.writeTo(out);
        out.close();
        Screen.loadPages("sprites.bin", 0, Game.icons, new SpriteSheet[] { new SpriteSheet(Font.getDefaultFont()) });
        final Graphics g = Image.createImage(128, 160).getGraphics();
        Utils.currentGraphics = g;
        Screen.drawPage(g, 0, 0, 0);
        // the text's bottom sits at the sprite's center, 4 below its top
        Screen.seekElement(0, 1);
        // 10 is the sprite's y, 4 the drop to its center, and 20 the box height, the little-endian
        // 20, 0 after its width of 40 in element 1's payload.
        assertEquals(10 + 4 + 20, Screen.offsetY);
    }
}
