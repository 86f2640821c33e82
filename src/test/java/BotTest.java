/*
 * Checks the bots' choices and how Game.carryOut turns an action code into chips moved, each test
 * dealing the named hole cards with MidpHost.deal and then driving players directly. facingARaise
 * sets up one fixed preflop spot, the human raising to 100, and returns bot 3 after Game.botTurn
 * has left its choice in actionCode. The other tests set actionCode and decision by hand and read
 * stacks, potTotal, Game.betPot and Game.lastAggressor afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The bots decide with Player's own logic, and Game carries out what they decide.
 */
public class BotTest {

    /**
     * Runs before every test, so each one calls MidpHost.game again before its own deal.
     */
    @Before
    public void table() {
        MidpHost.game();
    }

    /** the human (player 0, small blind) raises to 100 before bot 3 acts */
    private Player facingARaise(final String botCards) {
        // Each hand string is two cards of rank then suit, one string per seat in order; only the
        // bot's cards change between calls.
        MidpHost.deal(3, new String[] { "7c2d", "8c3d", "9c4d", botCards });
        final Player human = Game.players[0];
        human.evaluateTurn();
        // raise goes to betLimit, as the showdown tests also show, so this fixes the raise at 100.
        human.betLimit = 100;
        human.raise();
        final Player bot = Game.players[3];
        bot.evaluateTurn();
        Game.botTurn(bot);
        return bot;
    }

    @Test
    public void aStrongHandPlaysAndAWeakOneFoldsToARaisePreflop() {
        // Twenty fresh deals, so the outcome must hold on every one rather than once by chance.
        for (int i = 0; i < 20; ++i) {
            // Code 4 is fold: pocket aces must never fold here, and seven-deuce must fold every
            // time.
            assertNotEquals(4, facingARaise("AsAd").actionCode);
            assertEquals(4, facingARaise("7s2d").actionCode);
        }
    }

    @Test
    public void theBigBlindChecksAWeakHandWhereTheCheckIsFree() {
        // The three players before seat 3 only call, so the big blind owes nothing more and code
        // 3, check, costs it nothing.
        MidpHost.deal(1, new String[] { "Kc3d", "9c4d", "8h5c", "7s2h" });
        for (int i = 0; i < 3; ++i) {
            Game.players[i].call();
        }
        final Player bigBlind = Game.players[3];
        bigBlind.evaluateTurn();
        Game.botTurn(bigBlind);
        assertEquals(3, bigBlind.actionCode);
    }

    @Test
    public void aMadeHandRatesAboveAWeakOneAfterTheFlop() {
        MidpHost.deal(0, new String[] { "7c2d", "AsAd", "9c4d", "3h4c" });
        MidpHost.board("Ah9s2c");
        Game.players[1].evaluateTurn();
        Game.players[3].evaluateTurn();
        // Pocket aces with the ace on the flop make three of a kind, HandRank 4, and the top
        // bucket; 3h4c matches nothing on this board and gets bucket 0.
        assertEquals(4, Game.players[1].getStrengthBucket());
        assertEquals(0, Game.players[3].getStrengthBucket());
        assertEquals(4, Game.players[1].handRank);
    }

    @Test
    public void eachDecisionIsCarriedOutAsItsMove() {
        MidpHost.deal(0, new String[] { "7c2d", "AsAd", "9c4d", "3h4c" });
        final Player p = Game.players[3];
        // Kept so that the end of the test can show the 60 bet left the stack.
        final int chips = p.chips;
        // 0 and 1: bet or raise to the decision
        p.evaluateTurn();
        p.actionCode = 0;
        p.decision = 60;
        // From nothing in, a bet to decision 60 sets both potTotal and betPot to 60 and makes p
        // the last aggressor.
        Game.carryOut(p);
        assertEquals(60, p.potTotal);
        assertEquals(60, Game.betPot);
        assertSame(p, Game.lastAggressor);
        // 2: call
        final Player caller = Game.players[0];
        caller.evaluateTurn();
        caller.actionCode = 2;
        Game.carryOut(caller);
        assertEquals(60, caller.potTotal);
        // 4: fold
        final Player folder = Game.players[1];
        folder.actionCode = 4;
        Game.carryOut(folder);
        assertTrue(folder.folded);
        // 5: all-in
        final Player allIn = Game.players[2];
        allIn.evaluateTurn();
        allIn.actionCode = 5;
        // Code 5 moves the whole stack and, like a raise, makes this player the last aggressor.
        Game.carryOut(allIn);
        assertEquals(0, allIn.chips);
        assertSame(allIn, Game.lastAggressor);
        // 3: check, where the bet is matched
        MidpHost.board("Ah9s2c");
        p.evaluateTurn();
        p.actionCode = 3;
        Game.carryOut(p);
        assertEquals(0, p.potTotal);
        assertEquals(chips - 60, p.chips);
        assertTrue(p.acted);
    }

    @Test
    public void theBotsReadTheDealersSeatButNotTheirOwn() {
        MidpHost.deal(0, new String[] { "7c2d", "AsAd", "9c4d", "3h4c" });
        assertEquals(4, Player.countActive());
        // the most bot 1 can win or lose is the dealer's stack, the largest of the others
        Game.players[0].setChips(1500);
        Game.players[1].setChips(3000);
        assertEquals(1500, Game.players[1].getTotal());
        // the dealer raises, then moves all-in
        Game.players[0].evaluateTurn();
        Game.players[0].raise();
        assertSame(Game.players[0], Game.players[1].getAggressor());
        Game.players[0].goAllIn();
        // Once the dealer's stack is empty after going all-in, anyBusted reports true.
        assertTrue(Player.anyBusted());
    }

    @Test
    public void aShortStackRaisesByNoMoreThanItHas() {
        MidpHost.deal(0, new String[] { "7c2d", "AsAd", "9c4d", "3h4c" });
        final Player p = Game.players[3];
        p.setChips(50);
        p.evaluateTurn();
        p.actionCode = 0;
        p.decision = 200;
        // A raise to 200 with only 50 chips puts in the 50, so chips, potTotal and betPot end at
        // 0, 50 and 50.
        Game.carryOut(p);
        assertEquals(0, p.chips);
        assertEquals(50, p.potTotal);
        assertEquals(50, Game.betPot);
    }
}
