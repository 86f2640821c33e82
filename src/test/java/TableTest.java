import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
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
        return rgb[0] & 0xFFFFFF;
    }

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
        Screen.setText(11, 1, "$88");
        Screen.drawPage(g, 11, 10, 20);
        Screen.seekElement(11, 0);
        final int x = 10 + Screen.offsetX;
        final int y = 20 + Screen.offsetY;
        final int w = Screen.width;
        final int h = Screen.height;
        assertEquals(0x403000, pixel(image, x, y));
        assertEquals(0x403000, pixel(image, x + w - 1, y + h - 1));
        assertEquals(0xFFFFFF, pixel(image, x + w, y + h));
        Screen.seekElement(11, 1);
        assertTrue(hasColor(image, x, y, w, h, 0xFFE040));
    }

    @Test
    public void theTableShowsThePanelsTheBoardAndTheHumansCards() {
        MidpHost.deal(0, new String[] { "AsKd", "7c2d", "9c4d", "8h5c" });
        Game.humPlayer.markCardsShown();
        MidpHost.board("Qh9s2c");
        final Image image = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(image.getGraphics());
        final int left = (game.getWidth() - 128) / 2;
        final int top = (game.getHeight() - 160) / 2;
        // bot 2's panel and its name
        Screen.seekElement(10, 4 + 2);
        assertEquals(0x002810, pixel(image, left + Screen.offsetX + 1, top + Screen.offsetY + 1));
        Screen.seekElement(8, 3);
        assertTrue(hasColor(image, left + Game.cardOffsetX[4] + Screen.offsetX, top + Game.cardOffsetX[5] + Screen.offsetY, 30, 10, 0xFFFFFF));
        // the flop: white cards with the queen of hearts in red
        Screen.seekElement(10, 12);
        assertEquals(0xFFFFFF, pixel(image, left + Screen.offsetX + 13, top + Screen.offsetY + 12));
        assertTrue(hasColor(image, left + Screen.offsetX, top + Screen.offsetY, 15, 14, 0xD00000));
        Screen.seekElement(10, 16);
        assertFalse(hasColor(image, left + Screen.offsetX, top + Screen.offsetY, 15, 14, 0xFFFFFF));
        // the human's first card
        Screen.seekElement(8, 8);
        assertEquals(0xFFFFFF, pixel(image, left + Game.cardOffsetX[0] + Screen.offsetX + 13, top + Game.cardOffsetX[1] + Screen.offsetY + 12));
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
            if (Game.choices != null) {
                assertEquals(3, Game.getSeatedCount());
                assertTrue(Game.players[2].folded);
                game.keyPressed(game.getKeyCode(Canvas.FIRE));
            }
            Thread.sleep(1);
        }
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
}
