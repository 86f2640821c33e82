/*
 * Starts GameApp in a headless MicroEmulator with the bot and showdown delays set to zero, and
 * waits for its canvas to become the current screen. It then plays until thirty hands are done or
 * two minutes pass. Whenever Game.choices is set, the human's turn, it checks that the chips add
 * up, that the board fits the street and that the blinds are in, records the dealer, presses FIRE
 * and waits for a new choices array. At the end at least thirty hands must have passed and the
 * dealer seat must have changed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

/**
 * The MIDlet as the host starts it: the game shows, and hands follow one another while the
 * human plays with the keys.
 */
public class GameAppTest {

    @Test
    public void theHostStartsTheGameAndWholeHandsArePlayed() throws InterruptedException {
        // Zero delays let thirty hands fit inside the time limit.
        Game.botDelay = 0;
        Game.showdownDelay = 0;
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "GameApp" });
        assertNotNull(Player.app);
        // Up to 100 waits of 20 ms for the MIDlet to set its screen.
        for (int i = 0; i < 100 && Display.getDisplay(Player.app).getCurrent() == null; ++i) {
            Thread.sleep(20);
        }
        assertSame(Game.canvas, Display.getDisplay(Player.app).getCurrent());
        final Set dealers = new HashSet();
        final long end = System.currentTimeMillis() + 120000;
        while (Game.handNumber < 30 && System.currentTimeMillis() < end) {
            // The array is kept so that the wait below ends only when the game has taken the key
            // and posted new choices.
            final int[] choices = Game.choices;
            if (choices != null) {
                // the game waits for the human: the chips on the table add up
                int total = 0;
                for (int i = 0; i < Game.playerCount; ++i) {
                    final Player p = Game.players[i];
                    total += p.chips + p.startingBet + p.potTotal;
                }
                assertEquals(4000, total);
                // Streets 3, 4 and 5 need 3, 4 and 5 board cards; earlier streets need none.
                assertEquals(new int[] { 0, 0, 0, 3, 4, 5 }[Game.street], Game.boardCount);
                // 30 is the small blind of 10 plus the big blind of 20.
                assertTrue(Game.getPot() >= 30);
                dealers.add(new Integer(Game.getDealer()));
                Game.canvas.keyPressed(Game.canvas.getKeyCode(Canvas.FIRE));
                while (Game.choices == choices) {
                    Thread.sleep(1);
                }
            }
            Thread.sleep(1);
        }
        assertTrue(Game.handNumber >= 30);
        // More than one dealer seat seen means the button moves between hands.
        assertTrue(dealers.size() > 1);
    }
}
