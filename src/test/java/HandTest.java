/*
 * Checks Game.evaluateHand and the comparison of two hands, then whole showdowns that split or
 * award the pot. The rank helper turns a card string into one rank bit mask per suit, and
 * evaluateHand returns an index into HandRank.names while writing the five counted card ranks into
 * the shared ranks array. The showdown tests give every seat a set stack, play a hand out, and
 * check both each winner's stack and that no chips appear or vanish.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Hand ranking and the showdown.
 */
public class HandTest {
    /**
     * Filled by every evaluateHand call, so the last rank call decides their contents.
     */
    private final int[] ranks = new int[5];
    private final int[] suits = new int[5];

    @BeforeClass
    public static void table() {
        MidpHost.game();
    }

    private int rank(final String cards) {
        final int[] masks = new int[4];
        for (int i = 0; i < cards.length(); i += 2) {
            final byte c = MidpHost.card(cards.substring(i, i + 2));
            // Each card sets one bit in its suit's mask: in "Ah" the ace is rank 12, so bit 12 of
            // the hearts mask.
            masks[Game.getSuit(c)] |= 1 << Game.getRank(c);
        }
        return Game.evaluateHand(masks, ranks, suits);
    }

    /** a against b: their ranks, then their cards */
    private int compare(final String a, final String b) {
        final int rankA = rank(a);
        // Copied because rank(b) writes its five ranks over the same array.
        final int[] ranksA = ranks.clone();
        final int rankB = rank(b);
        final int c = Game.compareRanks(rankA, rankB);
        return (c != 0) ? c : Game.compareKickers(ranksA, ranks, rankA);
    }

    @Test
    public void ranksTheBestFiveOfSeven() {
        assertEquals(1, rank("As9d7c4h2s"));
        assertEquals(2, rank("AsAd7c4h2s"));
        assertEquals(4, rank("7s7d7c4h2s"));
        assertEquals(8, rank("7s7d7c7hAs2d3c"));
        assertEquals(9, rank("9h8h7h6h5hAhKh"));
        // three pairs: the two best and the best kicker
        assertEquals(3, rank("AsAdKcKhQsQd2c"));
        assertArrayEquals(new int[] { 12, 12, 11, 11, 10 }, ranks);
        // two trips make the best full house
        assertEquals(7, rank("KsKdKc2h2s2dAc"));
        assertArrayEquals(new int[] { 11, 11, 11, 0, 0 }, ranks);
    }

    @Test
    public void theAcePlaysLowInTheWheel() {
        assertEquals(5, rank("As2d3c4h5sKdQc"));
        // The five, rank 3, heads the wheel, which is why a six-high straight beats it below.
        assertEquals(3, ranks[0]);
        assertTrue(compare("6s2d3c4h5sKdQc", "As2d3c4h5sKdQc") > 0);
        assertEquals(9, rank("Ah2h3h4h5h"));
    }

    @Test
    public void aFlushBeatsAStraight() {
        // The seven cards hold both a nine-to-king straight and a heart flush; the flush, rank 6,
        // is chosen.
        assertEquals(6, rank("2h5h9hJhKhQdTc"));
        assertTrue(compare("2h5h9hJhKh", "9sTdJcQhKs") > 0);
    }

    @Test
    public void fullHousesGoByTheirTripsThenPair() {
        // Kings full beat queens full even though the queens' pair is aces.
        assertTrue(compare("KsKdKc2h2s", "QsQdQcAhAs") > 0);
        assertTrue(compare("KsKdKc3h3s", "KsKdKc2h2s") > 0);
    }

    @Test
    public void kickersDecideEqualRanks() {
        assertTrue(compare("AsAdKc7h4s", "AhAcQs7d4c") > 0);
        // Equal ranks and kickers compare as 0; suits never count.
        assertEquals(0, compare("AsAdKc7h4s", "AhAcKs7d4c"));
        assertTrue(compare("AsAdKc7h5s", "AhAcKs7d4c") > 0);
    }

    /**
     * Stacks plus startingBet plus potTotal: the chips each seat owns or has put in, which must
     * not change across a showdown.
     */
    private int chips() {
        int total = 0;
        for (int i = 0; i < Game.playerCount; ++i) {
            total += Game.players[i].chips + Game.players[i].startingBet + Game.players[i].potTotal;
        }
        return total;
    }

    /** players 0 and 1 put in each amount, the others fold their blinds */
    private void toShowdown(final String a, final String b, final String board) {
        MidpHost.deal(2, new String[] { a, b, "7c2d", "8c3d" });
        Game.players[2].fold();
        Game.players[3].fold();
        MidpHost.board(board);
    }

    @Test
    public void equalHandsSplitThePot() {
        for (int i = 0; i < Game.playerCount; ++i) {
            Game.players[i].setChips(1000);
        }
        toShowdown("AsKd", "AhKc", "QsJd9c5h2s");
        Game.players[0].betLimit = 200;
        Game.players[0].raise();
        Game.players[1].call();
        final int total = chips();
        // endStreet comes before showdown, as in every test here.
        Game.endStreet();
        Game.showdown();
        // 200 each, and the small blind that player 3 left
        assertEquals(1000 - 200 + 205, Game.players[0].chips);
        assertEquals(1000 - 200 + 205, Game.players[1].chips);
        assertEquals(total, chips());
        assertTrue(Game.players[0].shownCount > 0);
    }

    @Test
    public void anAllInPlayerWinsNoMoreThanHePutIn() {
        for (int i = 0; i < Game.playerCount; ++i) {
            Game.players[i].setChips(1000);
        }
        Game.players[1].setChips(100);
        // player 1, all-in for 100, has the best hand; player 0 takes the rest
        toShowdown("KsKd", "AsAd", "Qs8d7h5c2s");
        Game.players[0].betLimit = 500;
        Game.players[0].raise();
        Game.players[1].goAllIn();
        final int total = chips();
        Game.endStreet();
        Game.showdown();
        // The main pot is 100 from each of them plus the small blind of 10, 210 in all; player 0's
        // other 400 matches nobody and goes back to him.
        assertEquals(100 + 100 + 10, Game.players[1].chips);
        assertEquals(1000 - 500 + 400, Game.players[0].chips);
        assertEquals(total, chips());
        assertEquals(Game.players[1].getName() + " wins $210 with Pair", Game.status);
    }

    @Test
    public void theLastPlayerTakesThePotUnseen() {
        for (int i = 0; i < Game.playerCount; ++i) {
            Game.players[i].setChips(1000);
        }
        MidpHost.deal(2, new String[] { "AsKd", "AhKc", "7c2d", "8c3d" });
        Game.players[0].fold();
        Game.players[1].fold();
        Game.players[2].fold();
        Game.endStreet();
        Game.showdown();
        // the small blind takes back his 10 and the big blind's 20
        assertEquals(1000 + 20, Game.players[3].chips);
        assertEquals(0, Game.players[3].shownCount);
    }
}
