/*
 * Drives the human's betting turn through key presses: each test runs Game.takeTurn on its own
 * thread, waits for the offered move codes in Game.choices, moves Screen.hlA with LEFT or RIGHT
 * and confirms with FIRE, then checks chips, pot and message. The asserts bear out blinds of 10
 * and 20 and stacks of 1000.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The human's turn: his moves are offered as a list, picked with the keys and carried out.
 */
public class HumanTurnTest {
    private Game game;
    private Player human;

    @Before
    public void table() {
        game = MidpHost.game();
        human = Game.humPlayer;
        // dealer 3: the human posts the small blind, bot 1 the big blind
        MidpHost.deal(3, new String[] { "AsKd", "7c2d", "9c4d", "8h5c" });
    }

    /** his turn in a thread of its own; returns the moves offered once the list shows */
    private Thread turn() throws InterruptedException {
        final Thread t = new Thread() {
            public void run() {
                Game.takeTurn(human);
            }
        };
        t.start();
        // Waits only while choices is null, so it must be null when the turn starts or this
        // returns at once.
        while (Game.choices == null) {
            Thread.sleep(5);
        }
        return t;
    }

    private void press(final int action) {
        game.keyPressed(game.getKeyCode(action));
    }

    /** moves the highlight to the move with that code and takes it */
    private void take(final int code) throws InterruptedException {
        final Thread t = turn();
        // Codes seen in these tests: 4 fold, 2 call or check, 0 raise, 5 all-in; RIGHT wraps
        // around, so a code that is not offered loops forever.
        while (Game.choices[Screen.hlA] != code) {
            press(Canvas.RIGHT);
        }
        press(Canvas.FIRE);
        // A bounded wait plus the assert makes a turn that never ends fail the test instead of
        // hanging it.
        t.join(5000);
        assertFalse(t.isAlive());
    }

    @Test
    public void callWithTheKeys() throws InterruptedException {
        take(2);
        // His 10 small blind plus a 10 call meets the big blind: 1000 - 20 = 980, and the pot
        // holds the 30 of blinds plus his 10.
        assertEquals(20, human.potTotal);
        assertEquals(980, human.chips);
        assertEquals("Call $10", Game.messages[0]);
        assertEquals(30 + 10, Game.getPot());
    }

    @Test
    public void raiseToTheMinimumRaise() throws InterruptedException {
        take(0);
        // A raise of 20 over the big blind's 20 makes his total 40: 1000 - 40 = 960.
        assertEquals(40, human.potTotal);
        assertEquals(40, Game.betPot);
        assertEquals(960, human.chips);
        assertEquals("Raise $40", Game.messages[0]);
    }

    @Test
    public void fold() throws InterruptedException {
        take(4);
        assertTrue(human.folded);
        assertEquals("Fold", Game.messages[0]);
        assertEquals(990, human.chips);
    }

    @Test
    public void allIn() throws InterruptedException {
        take(5);
        assertEquals(0, human.chips);
        assertEquals(1000, human.potTotal);
        assertEquals("All-in $1000", Game.messages[0]);
    }

    @Test
    public void theHighlightWrapsAroundAndStartsOnCallOrCheck() throws InterruptedException {
        final Thread t = turn();
        assertArrayEquals(new int[] { 4, 2, 0, 5 }, Game.choices);
        assertEquals(1, Screen.hlA);
        press(Canvas.LEFT);
        press(Canvas.LEFT);
        // LEFT from 1 goes to 0, then wraps to 3, which holds code 5, all-in.
        assertEquals(3, Screen.hlA);
        press(Canvas.FIRE);
        t.join(5000);
        assertEquals(0, human.chips);
    }

    @Test
    public void movesHisChipsDoNotAllowAreNotOffered() throws InterruptedException {
        // Set before the redeal so the small blind comes out of it: 15 - 10 leaves 5, short of the
        // 10 call, so only fold and all-in are offered and FIRE takes fold.
        human.setChips(15);
        MidpHost.deal(3, new String[] { "AsKd", "7c2d", "9c4d", "8h5c" });
        final Thread t = turn();
        assertArrayEquals(new int[] { 4, 5 }, Game.choices);
        press(Canvas.FIRE);
        t.join(5000);
        assertTrue(human.folded);
    }

    @Test
    public void whenHisTimeRunsOutHeFoldsToABetAndChecksWhereItIsFree() throws InterruptedException {
        Thread t = turn();
        human.turnTimer = 100;
        t.join(5000);
        assertTrue(human.folded);

        // Dealer 2 makes the human the big blind; once bots 1 to 3 call he owes nothing, so
        // running out of time checks instead of folding.
        MidpHost.deal(2, new String[] { "AsKd", "7c2d", "9c4d", "8h5c" });
        for (int i = 1; i < 4; ++i) {
            Game.players[i].call();
        }
        t = turn();
        assertArrayEquals(new int[] { 4, 2, 0, 5 }, Game.choices);
        human.turnTimer = 100;
        t.join(5000);
        assertFalse(human.folded);
        assertEquals("Check", Game.messages[0]);
    }
}
