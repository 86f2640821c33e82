import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

/**
 * The game: no-limit Texas Hold'em for the human and three bots. It loads the texts and the
 * layout archive, seats the players, runs hands in its own thread, paints the table through the
 * archive's pages and takes the keys.
 */
public class Game extends Screen implements Runnable {

    // Pages of the layout archive and their elements (tools/MakeLayout.java).
    static final int PAGE_PANEL = 8;
    static final int PAGE_TABLE = 10;
    private static final int PAGE_ITEM = 12;
    private static final int PANEL_TURN = 1;
    static final int PANEL_NAME = 3;
    private static final int PANEL_CHIPS = 4;
    private static final int TABLE_POT = 2;
    private static final int TABLE_MESSAGE = 3;
    private static final int TABLE_PANEL = 4;
    private static final int TABLE_BET = 8;
    private static final int TABLE_BOARD = 12;
    private static final int TABLE_LIST = 17;

    private static final int PLAYERS = 4;
    private static final int BOT_NAMES = 8;
    private static final int STARTING_CHIPS = 1000;
    private static final int SMALL_BLIND = 10;
    /**
     * Milliseconds per frame: every timer here counts down in steps of this size.
     */
    private static final int FRAME = 50;
    private static final int MESSAGE_TIME = 1500;
    private static final int BANNER_TIME = 600;
    private static final int CARD_WIDTH = 15;
    private static final int CARD_HEIGHT = 14;
    private static final String RANKS = "23456789TJQKA";
    /**
     * Suit index 0..3 picks the symbol from this string; drawCard paints suits 1 and 2 red.
     */
    private static final String SUITS = "\u2663\u2666\u2665\u2660";

    // The table and the players.
    static Player[] players;
    static int playerCount;
    static Player humPlayer;
    /**
     * The dealer.
     */
    static Player dealer;
    /**
     * newTable replaces this with a random seat, and playHand moves it on with nextSeated before
     * each deal, so the drawn seat never deals the first hand.
     */
    static int dealerIndex = -1;
    /**
     * Who started the hand with chips.
     */
    static boolean[] seated;
    private static int seating;
    private static int botsMade;
    /**
     * AI settings, six per table size at (playerCount - 1) * 6: rankLow, rankHigh, -, -,
     * aggression, bluffChance.
     */
    static int[] aiSettings = {
            0, 0, 0, 0, 0, 0,
            50, 70, 0, 0, 60, 15,
            45, 65, 0, 0, 55, 12,
            40, 60, 0, 0, 50, 10,
            35, 55, 0, 0, 45, 8,
            30, 50, 0, 0, 40, 6 };
    /**
     * The bet box x, y per player index.
     */
    static int[] betPositions;
    /**
     * The panel's x, y per player index: the offset of the cards of page 8.
     */
    static int[] cardOffsets;

    // The cards.
    private static byte[] deck = new byte[52];
    private static int deckPos;
    private static byte[] boardBytes = new byte[5];
    private static Card[] board = new Card[5];
    static int boardCount;
    static int lowCut;
    static int highCut;

    // The betting.
    static int betPot;
    static int minimumRaise;
    static int raiseCount;
    static int raiseTotal;
    static Player lastAggressor;
    static boolean bettingOpen;
    static boolean humanAllIn;
    static boolean chipsChanged;
    static int street;
    private static int phase;

    // The words on screen.
    static final int blindBet = 8;
    static final int betBase = 9;
    static final int raiseBase = 10;
    static int playerMode;
    static int showdownMode;
    static SpriteSheet[] icons;
    static boolean hideBets;
    static boolean showCards;
    static StringItem[] labels;
    static String[] messages;
    private static int[] messageTimes;
    private static Vector queue = new Vector();
    private static int bannerTime;
    static String status = "";
    private static Font cardFont;

    // The layout.
    static boolean focusActive;
    static boolean fullRepaint;
    private static int[] clipStack = new int[64];
    private static int clipDepth;

    // Read only by Player helpers that no move calls.
    static int usedMask;
    static Card[][] pairTable;
    static int[] pairCounts = new int[4];
    static boolean ready;

    // The turn.
    static Game canvas;
    static Player turn;
    static int[] choices;
    private static int choice = -1;
    static int handNumber;
    /**
     * How long a bot thinks, and how long the end of a hand stays on screen, in ms.
     */
    static int botDelay = 700;
    static int showdownDelay = 3000;
    private static final Object lock = new Object();

    static {
        // Position region by table size (seated - 2) and seat from the small blind: 3 the small
        // blind, 0 early, 1 middle, 2 late (the dealer).
        Player.rankTable = new int[][] { { 3, 2 }, { 3, 0, 2 }, { 3, 0, 1, 2 }, { 3, 0, 1, 1, 2 }, { 3, 0, 0, 1, 1, 2 } };
        // Every two-card holding weighs the same.
        Player.pairWeights = new int[13][13];
        for (int i = 0; i < 13; ++i) {
            for (int j = 0; j < 13; ++j) {
                Player.pairWeights[i][j] = 1;
            }
        }
    }

    public Game(final Object midlet, final Object display) {
        super(midlet, display);
        Game.canvas = this;
        Game.icons = new SpriteSheet[8];
        for (int i = 0; i < Game.icons.length; ++i) {
            Game.icons[i] = new SpriteSheet(8, 8, 10);
        }
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Game.cardFont = font;
        Screen.loadPages("layout.bin", 0, Game.icons, new SpriteSheet[] { new SpriteSheet(font) });
        Game.labels = new StringItem[Screen.getItemCount(Game.PAGE_PANEL)];
        for (int i = 0; i < Game.labels.length; ++i) {
            Game.labels[i] = new StringItem(null, null);
        }
        Game.betPositions = new int[Game.PLAYERS * 2];
        Game.cardOffsets = new int[Game.PLAYERS * 2];
        for (int i = 0; i < Game.PLAYERS; ++i) {
            Screen.seekElement(Game.PAGE_TABLE, Game.TABLE_BET + i);
            Game.betPositions[i * 2] = Screen.offsetX;
            Game.betPositions[i * 2 + 1] = Screen.offsetY;
            Screen.seekElement(Game.PAGE_TABLE, Game.TABLE_PANEL + i);
            Game.cardOffsets[i * 2] = Screen.offsetX;
            Game.cardOffsets[i * 2 + 1] = Screen.offsetY;
        }
        Game.newGame();
    }

    /**
     * Seats the human and the bots with their starting chips.
     */
    static void newGame() {
        synchronized (Game.lock) {
            Game.newTable();
        }
    }

    private static void newTable() {
        Game.playerCount = Game.PLAYERS;
        Game.players = new Player[Game.playerCount];
        Game.seated = new boolean[Game.playerCount];
        Game.messages = new String[Game.playerCount];
        Game.messageTimes = new int[Game.playerCount];
        // The counter is the static seating field because getSeat returns it while each seat is
        // filled.
        for (Game.seating = 0; Game.seating < Game.playerCount; ++Game.seating) {
            // Seat 0 is built with -1 as the second argument and gets no starting chips here,
            // unlike the bots.
            Game.players[Game.seating] = new Player(Game.seating, (Game.seating == 0) ? -1 : Game.seating);
            Game.seated[Game.seating] = true;
            if (Game.seating > 0) {
                Game.players[Game.seating].setChips(Game.STARTING_CHIPS);
            }
        }
        Game.humPlayer.setName(Utils.text(1000));
        Game.dealerIndex = Utils.randomBetween(0, Game.playerCount);
        Game.dealer = null;
        Game.status = "";
    }

    public void run() {
        while (true) {
            Game.playHand();
        }
    }

    /**
     * Plays one hand, from the blinds to the showdown; starts a new game first when the human or
     * every bot has no chips.
     */
    static void playHand() {
        int bots = 0;
        for (int i = 0; i < Game.playerCount; ++i) {
            // Seating is recomputed every hand, so a player with no chips sits out from here on.
            Game.seated[i] = Game.players[i].chips > 0;
            if (Game.seated[i] && Game.players[i] != Game.humPlayer) {
                ++bots;
            }
        }
        // Both checks also keep nextSeated from looping forever, since it needs at least one
        // seated player.
        if (Game.humPlayer.chips == 0 || bots == 0) {
            Game.status = Utils.text((bots == 0) ? 1055 : 1054);
            Game.pause(Game.showdownDelay);
            Game.newGame();
            return;
        }
        ++Game.handNumber;
        for (int i = 0; i < Game.playerCount; ++i) {
            Game.players[i].reset();
            // Players who are not seated count as folded, so getPlayersInHand and the betting
            // never see them.
            Game.players[i].folded = !Game.seated[i];
            Game.messageTimes[i] = 0;
        }
        Game.status = "";
        Game.phase = 0;
        Game.boardCount = 0;
        Game.lastAggressor = null;
        Game.humanAllIn = false;
        Game.dealerIndex = Game.nextSeated(Game.dealerIndex);
        Game.dealer = Game.players[Game.dealerIndex];
        for (int i = 0; i < 52; ++i) {
            Game.deck[i] = (byte) i;
        }
        // Shuffle: j is drawn from 0..i inclusive, so every card can stay where it is or move
        // down.
        for (int i = 51; i > 0; --i) {
            final int j = Utils.randomBetween(0, i + 1);
            final byte card = Game.deck[i];
            Game.deck[i] = Game.deck[j];
            Game.deck[j] = card;
        }
        Game.deckPos = 0;
        // startStreet clears the bets, so it must come before postBlinds or the blinds would be
        // wiped.
        Game.street = 2;
        Game.startStreet();
        Game.postBlinds();
        // Two rounds of one card each, in seat order from seat 0; 4 players use 8 cards, the board
        // 5 more.
        for (int k = 0; k < 2; ++k) {
            for (int i = 0; i < Game.playerCount; ++i) {
                if (Game.seated[i]) {
                    Game.players[i].addCard(Game.deck[Game.deckPos++]);
                }
            }
        }
        // Only the human's cards are face up from the deal.
        Game.humPlayer.markCardsShown();
        // Streets run 2 preflop, 3 flop, 4 turn, 5 river; the loop stops as soon as one player is
        // left.
        for (Game.street = 2; Game.street <= 5 && Game.getPlayersInHand() > 1; ++Game.street) {
            if (Game.street > 2) {
                Game.endStreet();
                Game.startStreet();
                // Three cards on the flop, one on the turn and one on the river.
                for (int k = (Game.street == 3) ? 3 : 1; k > 0; --k) {
                    Game.dealBoardCard(Game.deck[Game.deckPos++]);
                }
                Game.pause(Game.botDelay);
            }
            Game.bettingRound();
        }
        // This moves the last street's bets into startingBet, where payPot reads them.
        Game.endStreet();
        Game.showdown();
        Game.pause(Game.showdownDelay);
    }

    private static int nextSeated(int i) {
        do {
            // This never ends unless some seat is seated; playHand checks that before any call.
            i = (i + 1) % Game.playerCount;
        } while (!Game.seated[i]);
        return i;
    }

    /**
     * The two seated players after the dealer post the small and the big blind.
     */
    static void postBlinds() {
        // With only two seated, the dealer posts the big blind.
        final int small = Game.nextSeated(Game.dealerIndex);
        Game.players[small].postBlind(Game.getBlind());
        Game.players[Game.nextSeated(small)].postBlind(Game.getMinBetLimit());
    }

    static void startStreet() {
        Game.betPot = 0;
        // The smallest raise starts at the big blind, 20 chips.
        Game.minimumRaise = Game.getMinBetLimit();
        Game.raiseCount = 0;
        Game.raiseTotal = 0;
        Game.bettingOpen = false;
        for (int i = 0; i < Game.playerCount; ++i) {
            Game.players[i].acted = false;
        }
    }

    /**
     * Moves this street's bets into the pot.
     */
    static void endStreet() {
        for (int i = 0; i < Game.playerCount; ++i) {
            final Player p = Game.players[i];
            // startingBet collects earlier streets; potTotal holds only this street's bet.
            p.startingBet += p.potTotal;
            p.setPotTotal(0);
            p.betTotal = p.startingBet;
        }
    }

    static void dealBoardCard(final byte card) {
        final Card c = new Card(Game.getRank(card), Game.getSuit(card));
        Game.boardBytes[Game.boardCount] = card;
        Game.board[Game.boardCount] = c;
        // The first board card sets both the low and the high rank; later cards only widen them.
        if (Game.boardCount == 0 || c.getRank() < Game.lowCut) {
            Game.lowCut = c.getRank();
        }
        if (Game.boardCount == 0 || c.getRank() > Game.highCut) {
            Game.highCut = c.getRank();
        }
        ++Game.boardCount;
        for (int i = 0; i < Game.playerCount; ++i) {
            // Every player gets the board card, folded ones included.
            Game.players[i].addHandCard(c);
        }
    }

    /**
     * One betting round: from the seat after the dealer (preflop after the big blind) until every
     * player who can act has acted and matched the bet.
     */
    private static void bettingRound() {
        // Postflop the seat after the dealer acts first.
        int i = Game.nextSeated(Game.dealerIndex);
        if (Game.street == 2) {
            // Preflop the first to act is the seat after the big blind; heads-up that comes back
            // round to the small blind.
            i = Game.nextSeated(Game.nextSeated(i));
        }
        while (Game.getPlayersInHand() > 1) {
            Player waiting = null;
            int active = 0;
            for (int k = 0; k < Game.playerCount; ++k) {
                final Player q = Game.players[k];
                if (q.isActive()) {
                    ++active;
                    // A player still owes a move if he has not acted this street or is behind the
                    // bet.
                    if (!q.acted || q.potTotal < Game.betPot) {
                        waiting = q;
                    }
                }
            }
            // done when nobody must act, or when the one who can still bet has matched the others
            if (waiting == null || (active == 1 && waiting.potTotal >= Game.betPot)) {
                break;
            }
            final Player p = Game.players[i];
            if (p.isActive() && (!p.acted || p.potTotal < Game.betPot)) {
                Game.takeTurn(p);
            }
            // The walk goes over every seat; seats that cannot act are passed over.
            i = (i + 1) % Game.playerCount;
        }
        if (Game.phase != 0 && Game.getPlayersInHand() > 1) {
            // nobody can bet any more: the hands are shown while the board is dealt
            for (int k = 0; k < Game.playerCount; ++k) {
                if (!Game.players[k].folded) {
                    Game.players[k].markCardsShown();
                }
            }
        }
    }

    static void takeTurn(final Player p) {
        Game.turn = p;
        p.evaluateTurn();
        if (p.isHumanPlayer()) {
            Game.humanTurn(p);
        }
        else {
            Game.pause(Game.botDelay);
            Game.botTurn(p);
        }
        Game.carryOut(p);
        // betTotal is kept equal to the chips put in this hand.
        p.betTotal = p.startingBet + p.potTotal;
        Game.turn = null;
    }

    /**
     * A bot decides with Player's own logic, from the call-or-check that evaluateTurn leaves.
     */
    static void botTurn(final Player p) {
        // What evaluateTurn left is kept as the base before the bot's own logic changes it.
        p.baseStyle = p.actionCode;
        p.baseBet = p.decision;
        if (Game.street == 2) {
            // preflopStrength returns a set of bits; the bot plays on only when the bit for its
            // hand category is set.
            if ((p.preflopStrength(false) >> p.getHandCategory() & 1) != 0) {
                p.chooseAction(4, p.aggression, 7);
            }
            else {
                p.check();
            }
        }
        else {
            p.decidePostflop();
            // a weak hand that draws: a semi-bluff, or the pot odds of its outs
            if (p.actionCode == 4 && (p.hasDraw() || p.hasFlushDrawFlag())) {
                if (p.shouldSemibluff()) {
                    p.makeProbeBet();
                }
                else {
                    // 50 - boardCount is the count of cards the bot cannot see: 52 less its 2 and
                    // the board, so 47 on the flop and 46 on the turn.
                    p.decideAction(p.handStrength, 50 - Game.boardCount);
                }
            }
        }
        // check() folds: where the check is free, the bot checks
        if (p.actionCode == 4 && p.potTotal == Game.betPot) {
            p.actionCode = 3;
        }
    }

    /**
     * Carries out the decision code that a player's turn leaves: 0 and 1 bet or raise to
     * decision, 2 and 3 call or check, 4 fold, 5 all-in.
     */
    static void carryOut(final Player p) {
        // Codes 0 and 1 do the same: the raise goes to decision, passed through betLimit.
        switch (p.actionCode) {
            case 0:
            case 1:
                p.betLimit = p.decision;
                p.raise();
                Game.lastAggressor = p;
                break;
            case 2:
            case 3:
                p.call();
                break;
            case 5:
                p.goAllIn();
                Game.lastAggressor = p;
                break;
            default:
                p.fold();
                break;
        }
    }

    /**
     * Offers the human the moves that his chips allow and waits for his pick, or for his time to
     * run out: then he checks where that is free, else folds.
     */
    private static void humanTurn(final Player p) {
        // Free means the player has already matched the bet, so checking costs nothing.
        final boolean free = p.potTotal == Game.betPot;
        final int[] codes = new int[4];
        final String[] words = new String[4];
        int n = 0;
        // Fold is always offered first and all-in always last, so the menu has 2 to 4 entries.
        codes[n] = 4;
        words[n++] = Utils.text(1040);
        if (free || p.isOverBet()) {
            codes[n] = 2;
            words[n++] = free ? Utils.text(1042) : Game.text(1041, Game.formatBet(Game.betPot - p.potTotal, true, 10000));
        }
        if (p.isBelowLimit()) {
            codes[n] = 0;
            // A different text id is used while nobody has bet this street.
            words[n++] = Game.text((Game.betPot == 0) ? 1039 : 1043, Game.formatBet(p.betLimit, true, 10000));
        }
        codes[n] = 5;
        words[n++] = Game.text(1044, "");
        final String[] items = new String[n];
        System.arraycopy(words, 0, items, 0, n);
        final int[] offered = new int[n];
        System.arraycopy(codes, 0, offered, 0, n);
        synchronized (Game.lock) {
            Screen.beginList(Game.PAGE_TABLE, Game.TABLE_LIST, Game.PAGE_ITEM, 1, 0, true);
            Screen.addListItem(2, 6, items);
            // The highlight starts on check or call when it is offered, else on fold.
            Screen.hlA = (codes[1] == 2) ? 1 : 0;
            Game.choices = offered;
            Game.choice = -1;
            Game.focusActive = true;
        }
        Game.status = Utils.text(1056);
        // Each frame takes FRAME ms off turnTimer; when it reaches 0 the default move below is
        // used.
        while (Game.choice == -1 && p.turnTimer > 0) {
            Game.sleep();
            p.turnTimer -= Game.FRAME;
        }
        synchronized (Game.lock) {
            // The pick indexes the offered codes, not the four-entry scratch array.
            p.actionCode = (byte) ((Game.choice != -1) ? Game.choices[Game.choice] : (free ? 3 : 4));
            // A raise goes to betLimit, the amount that the menu showed.
            p.decision = p.betLimit;
            Game.choice = -1;
            Game.choices = null;
            Game.focusActive = false;
            Screen.endList();
        }
        Game.status = "";
    }

    /**
     * The keys: the direction keys move the highlight over the human's moves, FIRE takes it.
     */
    static void onKey(final int action) {
        synchronized (Game.lock) {
            // Keys do nothing with no menu open, or once a pick is made, so a later key cannot
            // change it.
            if (Game.choices == null || Game.choice != -1) {
                return;
            }
            final int n = Screen.itemCount;
            if (action == Canvas.LEFT || action == Canvas.UP) {
                // Adding n before the modulo keeps the index from going negative: with 3 items, 0
                // wraps to 2.
                Screen.hlA = (Screen.hlA + n - 1) % n;
            }
            else if (action == Canvas.RIGHT || action == Canvas.DOWN) {
                Screen.hlA = (Screen.hlA + 1) % n;
            }
            else if (action == Canvas.FIRE) {
                Game.choice = Screen.hlA;
            }
        }
    }

    protected void keyPressed(final int keyCode) {
        Game.onKey(this.getGameAction(keyCode));
    }

    /**
     * Shows the hands that are still in and pays the pot by their scores; when all but one have
     * folded, he takes the pot unseen.
     */
    static void showdown() {
        final int[] masks = new int[4];
        final int[] ranks = new int[5];
        final int[] suits = new int[5];
        Player shown = null;
        for (int i = 0; i < Game.playerCount; ++i) {
            final Player p = Game.players[i];
            // When only one player is left, no cards are shown and his score keeps its old value;
            // payPot then has no one to compare him with.
            if (!p.folded && Game.getPlayersInHand() > 1) {
                p.markCardsShown();
                for (int k = 0; k < 4; ++k) {
                    masks[k] = 0;
                }
                for (int k = 0; k < 2; ++k) {
                    masks[Game.getSuit(p.holeCards[k])] |= 1 << Game.getRank(p.holeCards[k]);
                }
                for (int k = 0; k < Game.boardCount; ++k) {
                    masks[Game.board[k].getSuit()] |= 1 << Game.board[k].getRank();
                }
                p.handRank = Game.evaluateHand(masks, ranks, suits);
                // Score layout: hand rank from bit 20, then five 4-bit ranks. A pair of kings with
                // A, Q and 9 scores (2 << 20) | 0xBBCA7.
                p.showdownScore = p.handRank << 20;
                for (int k = 0; k < 5; ++k) {
                    p.showdownScore |= (ranks[k] & 15) << (16 - 4 * k);
                }
                // On equal scores the lower seat is named; payPot still splits the pot.
                if (shown == null || p.showdownScore > shown.showdownScore) {
                    shown = p;
                }
            }
        }
        final int[] won = Game.payPot();
        // With no scores computed, the one player still in is named.
        for (int i = 0; shown == null; ++i) {
            if (!Game.players[i].folded) {
                shown = Game.players[i];
            }
        }
        // the best hand, which takes the main pot
        Game.status = Game.text((shown == Game.humPlayer) ? 1057 : 1052, shown.getName()) + " " + Game.formatChips(won[shown.index]);
        if (Game.getPlayersInHand() > 1) {
            Game.status += " " + Game.text(1053, HandRank.names[shown.handRank]);
        }
    }

    /**
     * Pays what everyone put in to the best hands by getShowdownScore: each pot level goes to the
     * best hands among those who put that much in, equal hands split it.
     * @return What each player was paid.
     */
    static int[] payPot() {
        // Each player's whole stake for the hand is taken out, so getPot reads 0 from here on.
        final int[] left = new int[Game.playerCount];
        final int[] won = new int[Game.playerCount];
        for (int i = 0; i < Game.playerCount; ++i) {
            left[i] = Game.players[i].startingBet + Game.players[i].potTotal;
            Game.players[i].startingBet = 0;
            Game.players[i].setPotTotal(0);
        }
        int[] winners = null;
        while (true) {
            int best = -1;
            int cap = 0;
            int count = 0;
            for (int i = 0; i < Game.playerCount; ++i) {
                final Player p = Game.players[i];
                if (p.folded || left[i] == 0) {
                    continue;
                }
                if (best < 0 || p.getShowdownScore() > best) {
                    best = p.getShowdownScore();
                    // The level is capped at the smallest stake among the best hands. If A is
                    // all-in for 100 with the best hand and B and C put in 300, A takes 300, and B
                    // and C play for the other 400.
                    cap = left[i];
                    count = 0;
                }
                if (p.getShowdownScore() == best) {
                    // Equal best hands share one level capped at the smaller of their stakes.
                    cap = Utils.min(cap, left[i]);
                    ++count;
                }
            }
            if (best >= 0) {
                winners = new int[count];
                count = 0;
                for (int i = 0; i < Game.playerCount; ++i) {
                    if (!Game.players[i].folded && left[i] > 0 && Game.players[i].getShowdownScore() == best) {
                        winners[count++] = i;
                    }
                }
            }
            else {
                // what is left was put in by players who folded: it goes to the last winners
                cap = Integer.MAX_VALUE;
            }
            int pot = 0;
            for (int i = 0; i < Game.playerCount; ++i) {
                // Each player, folded or not, pays into this level up to the cap.
                final int part = Utils.min(left[i], cap);
                pot += part;
                left[i] -= part;
            }
            // The loop ends once every stake is used up.
            if (pot == 0 || winners == null) {
                break;
            }
            // the odd chips go to the first winners after the dealer
            for (int k = 0; k < winners.length; ++k) {
                final int i = winners[(k + Game.firstAfterDealer(winners)) % winners.length];
                // Odd chips: a pot of 25 split two ways pays 13 and 12, the 13 to the first winner
                // after the dealer.
                final int share = pot / winners.length + ((k < pot % winners.length) ? 1 : 0);
                won[i] += share;
                Game.players[i].adjustChips(share);
            }
        }
        return won;
    }

    private static int firstAfterDealer(final int[] winners) {
        for (int k = 0; k < winners.length; ++k) {
            // Winners are in seat order, so the first seat past the dealer is found here, wrapping
            // to the first winner when none is past him.
            if (winners[k] > Game.dealerIndex) {
                return k;
            }
        }
        return 0;
    }

    // Cards and hands.

    static byte getRank(final byte card) {
        // A card byte runs 0..51: 27 is rank 1 (a 3) of suit 2.
        return (byte) (card % 13);
    }

    static byte getSuit(final byte card) {
        return (byte) (card / 13);
    }

    static Card[] getBoardCards() {
        return Game.board;
    }

    static boolean sameBoardCard(final int rank, final int suit) {
        for (int i = 0; i < Game.boardCount; ++i) {
            if (Game.board[i].getRank() == rank && Game.board[i].getSuit() == suit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the best five of the cards given as a rank mask per suit (bit r is rank r).
     * @param masks The cards, a rank mask per suit.
     * @param ranks The five cards' ranks, most important first (-1 for no card).
     * @param suits Their suits.
     * @return The hand rank: 1 high card, 2 pair, 3 two pair, 4 trips, 5 straight, 6 flush, 7
     *         full house, 8 quads, 9 straight flush; 0 for no cards.
     */
    static byte evaluateHand(final int[] masks, final int[] ranks, final int[] suits) {
        // The caller's masks are copied, so cards can be taken out as they are placed.
        final int[] left = { masks[0], masks[1], masks[2], masks[3] };
        final int[] counts = new int[13];
        for (int i = 0; i < 5; ++i) {
            ranks[i] = -1;
            suits[i] = -1;
        }
        int all = 0;
        int flushSuit = -1;
        for (int s = 0; s < 4; ++s) {
            all |= masks[s];
            int inSuit = 0;
            for (int r = 0; r < 13; ++r) {
                if ((masks[s] >> r & 1) != 0) {
                    // Counts are per rank, over all suits.
                    ++counts[r];
                    ++inSuit;
                }
            }
            // Seven cards give at most one suit with five or more.
            if (inSuit >= 5) {
                flushSuit = s;
            }
        }
        if (flushSuit >= 0 && Game.straightTop(masks[flushSuit]) >= 0) {
            Game.putStraight(Game.straightTop(masks[flushSuit]), flushSuit, left, ranks, suits);
            return 9;
        }
        // counts >= n finds trips as a pair as well, so the trips rank is excluded: 7-7-7 and
        // 4-4-4 make sevens full of fours.
        final int quads = Game.highestCount(counts, 4, -1);
        final int trips = Game.highestCount(counts, 3, -1);
        final int pair = Game.highestCount(counts, 2, trips);
        if (quads >= 0) {
            Game.putKickers(Game.put(quads, 4, -1, 0, left, ranks, suits), left, ranks, suits);
            return 8;
        }
        if (trips >= 0 && pair >= 0) {
            Game.put(pair, 2, -1, Game.put(trips, 3, -1, 0, left, ranks, suits), left, ranks, suits);
            return 7;
        }
        if (flushSuit >= 0) {
            int pos = 0;
            // A flush takes the five highest cards of its suit.
            for (int r = 12; r >= 0 && pos < 5; --r) {
                pos = Game.put(r, 1, flushSuit, pos, left, ranks, suits);
            }
            return 6;
        }
        if (Game.straightTop(all) >= 0) {
            Game.putStraight(Game.straightTop(all), -1, left, ranks, suits);
            return 5;
        }
        if (trips >= 0) {
            Game.putKickers(Game.put(trips, 3, -1, 0, left, ranks, suits), left, ranks, suits);
            return 4;
        }
        if (pair >= 0) {
            final int second = Game.highestCount(counts, 2, pair);
            int pos = Game.put(pair, 2, -1, 0, left, ranks, suits);
            if (second >= 0) {
                pos = Game.put(second, 2, -1, pos, left, ranks, suits);
            }
            Game.putKickers(pos, left, ranks, suits);
            return (byte) ((second >= 0) ? 3 : 2);
        }
        // With no cards at all the rank is 0.
        return (byte) ((Game.putKickers(0, left, ranks, suits) > 0) ? 1 : 0);
    }

    /**
     * The top rank of the highest straight in a rank mask, 3 for the wheel (the ace plays low),
     * -1 for none.
     */
    private static int straightTop(final int mask) {
        for (int top = 12; top >= 4; --top) {
            // The five bits ending at top: top 4 covers ranks 0..4, the 2 to the 6.
            if ((mask >> (top - 4) & 0x1F) == 0x1F) {
                return top;
            }
        }
        // Wheel: ranks 0..3 and the ace, bit 12, make a straight to the 5, which is rank 3.
        return ((mask & 0xF) == 0xF && (mask >> 12 & 1) != 0) ? 3 : -1;
    }

    private static int highestCount(final int[] counts, final int n, final int except) {
        for (int r = 12; r >= 0; --r) {
            if (counts[r] >= n && r != except) {
                return r;
            }
        }
        return -1;
    }

    /**
     * Puts n cards of a rank (of one suit, or any for -1) from left into the hand at pos.
     * @return The next position.
     */
    private static int put(final int rank, int n, final int suit, int pos, final int[] left, final int[] ranks, final int[] suits) {
        // Suits are taken from 0 upward, and never past the fifth card.
        for (int s = 0; s < 4 && n > 0 && pos < 5; ++s) {
            if ((suit < 0 || s == suit) && (left[s] >> rank & 1) != 0) {
                left[s] &= ~(1 << rank);
                ranks[pos] = rank;
                suits[pos++] = s;
                --n;
            }
        }
        return pos;
    }

    private static void putStraight(final int top, final int suit, final int[] left, final int[] ranks, final int[] suits) {
        for (int k = 0; k < 5; ++k) {
            // In the wheel the fifth card, at top - 4 = -1, is the ace.
            Game.put((top - k < 0) ? 12 : top - k, 1, suit, k, left, ranks, suits);
        }
    }

    private static int putKickers(int pos, final int[] left, final int[] ranks, final int[] suits) {
        for (int r = 12; r >= 0 && pos < 5; --r) {
            // n = 4 takes every card left of a rank, stopping at five cards.
            pos = Game.put(r, 4, -1, pos, left, ranks, suits);
        }
        return pos;
    }

    static int compareRanks(final int a, final int b) {
        return (a > b) ? 1 : ((a < b) ? -1 : 0);
    }

    /**
     * Orders two hands of the same rank by their cards, most important first; a straight by its
     * top card.
     */
    static int compareKickers(final int[] ranksA, final int[] ranksB, final int rank) {
        // Straights and straight flushes are decided by the top card alone.
        final int cards = (rank == 5 || rank == 9) ? 1 : 5;
        for (int i = 0; i < cards; ++i) {
            if (ranksA[i] != ranksB[i]) {
                return (ranksA[i] > ranksB[i]) ? 1 : -1;
            }
        }
        return 0;
    }

    static void drawCard(final Graphics g, final byte card, final int x, final int y) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, Game.CARD_WIDTH, Game.CARD_HEIGHT);
        g.setColor(0x000000);
        g.drawRect(x, y, Game.CARD_WIDTH - 1, Game.CARD_HEIGHT - 1);
        final int suit = Game.getSuit(card);
        g.setColor((suit == 1 || suit == 2) ? 0xD00000 : 0x000000);
        g.setFont(Game.cardFont);
        final int rank = Game.getRank(card);
        g.drawString(Game.RANKS.substring(rank, rank + 1) + Game.SUITS.charAt(suit), x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
    }

    static void drawCardBack(final Graphics g, final int x, final int y) {
        g.setColor(0x2040A0);
        g.fillRect(x, y, Game.CARD_WIDTH, Game.CARD_HEIGHT);
        g.setColor(0xFFFFFF);
        g.drawRect(x + 1, y + 1, Game.CARD_WIDTH - 3, Game.CARD_HEIGHT - 3);
    }

    // The table and the players.

    static int getHumanSeat() {
        return 0;
    }

    static int getStartingChips() {
        return Game.STARTING_CHIPS;
    }

    /**
     * The text id of the next bot's name.
     */
    static int nextBotId() {
        // Ids cycle 1..8, so a ninth bot gets the first name again.
        return Game.botsMade++ % Game.BOT_NAMES + 1;
    }

    /**
     * The seat that a new bot takes: the one being filled.
     */
    static int getSeat(final int bot) {
        return Game.seating;
    }

    static int getDealer() {
        return Game.dealerIndex;
    }

    static int getSeatedCount() {
        int n = 0;
        for (int i = 0; i < Game.playerCount; ++i) {
            if (Game.seated[i]) {
                ++n;
            }
        }
        return n;
    }

    /**
     * A seated player's place counted from the small blind, -1 for one who is not seated.
     */
    static int getSeatIndex(final Player p) {
        if (!Game.seated[p.index]) {
            return -1;
        }
        int n = 0;
        // The small blind counts 0; this ends because p is seated.
        for (int i = Game.nextSeated(Game.dealerIndex); i != p.index; i = Game.nextSeated(i)) {
            ++n;
        }
        return n;
    }

    static int getMaxBet(final Player p) {
        return p.potTotal + p.chips;
    }

    static int getBlind() {
        return Game.SMALL_BLIND;
    }

    static int getMinBetLimit() {
        return Game.SMALL_BLIND * 2;
    }

    static int getStreet() {
        return Game.street;
    }

    static int getPot() {
        int pot = 0;
        for (int i = 0; i < Game.playerCount; ++i) {
            pot += Game.players[i].startingBet + Game.players[i].potTotal;
        }
        return pot;
    }

    static int getPotTotal() {
        return Game.betPot;
    }

    static int getRaiseCount() {
        return Game.raiseCount;
    }

    static int getRaiseTotal() {
        return Game.raiseTotal;
    }

    /**
     * Players who can still act: in the hand and not all-in.
     */
    static int getActiveCount() {
        int n = 0;
        for (int i = 0; i < Game.playerCount; ++i) {
            if (Game.players[i].isActive()) {
                ++n;
            }
        }
        return n;
    }

    static int getPlayersInHand() {
        int n = 0;
        for (int i = 0; i < Game.playerCount; ++i) {
            if (!Game.players[i].folded) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Marks that no more than one player can still bet: 1 after a call, 2 after a raise.
     */
    static void setPhase(final int phase) {
        Game.phase = phase;
    }

    // Words on screen.

    static String formatBet(final int amount, final boolean currency, final int limit) {
        // Amounts at or over the limit are cut to thousands: 12345 shows as "12K".
        final String s = (amount >= limit) ? (amount / 1000 + "K") : String.valueOf(amount);
        return currency ? "$" + s : s;
    }

    static String formatChips(final int amount) {
        return Game.formatBet(amount, true, 100000);
    }

    static String text(final int id, final String arg) {
        final String s = Utils.text(id);
        final int at = s.indexOf("%s");
        // Only the first %s is replaced; the trim drops spaces left by an empty argument.
        return (at < 0) ? s : (s.substring(0, at) + arg + s.substring(at + 2)).trim();
    }

    /**
     * The message code of a betting word: a bet over a bet is a raise.
     */
    static int textCode(final int base) {
        // Code 8 becomes 13 once the bet is over the minimum raise.
        return (base == Game.blindBet && Game.betPot > Game.minimumRaise) ? 13 : base;
    }

    static void queueText(final int code) {
        Game.queue.addElement(new Integer(code));
    }

    static void showMessage(final Player p, final String text) {
        Game.messages[p.index] = text;
        Game.messageTimes[p.index] = Game.MESSAGE_TIME;
    }

    static boolean hasSeatFor(final int n) {
        return Game.playerCount > n;
    }

    static boolean isIconFrame(final SpriteSheet icon, final int palette) {
        return icon.palette == palette;
    }

    // Time and painting.

    /**
     * Lets ms pass, a frame at a time.
     */
    static void pause(final int ms) {
        // The time is rounded up to whole frames: 700 ms is 14 sleeps.
        for (int t = 0; t < ms; t += Game.FRAME) {
            Game.sleep();
        }
    }

    private static void sleep() {
        try {
            // An interrupt only shortens the sleep; the frame still counts down the timers.
            Thread.sleep(Game.FRAME);
        }
        catch (final InterruptedException e) {
        }
        for (int i = 0; i < Game.playerCount; ++i) {
            // Message times go below zero; only a positive time shows a message.
            Game.messageTimes[i] -= Game.FRAME;
        }
        synchronized (Game.lock) {
            // The first banner stays 600 ms, 12 frames; the time runs only while the queue holds
            // something.
            if (!Game.queue.isEmpty() && (Game.bannerTime += Game.FRAME) >= Game.BANNER_TIME) {
                Game.queue.removeElementAt(0);
                Game.bannerTime = 0;
            }
        }
        Screen.notifyAnimators(Game.PAGE_TABLE, Game.FRAME);
        if (Game.canvas != null) {
            Game.canvas.repaint();
        }
    }

    static void saveClip() {
        final Graphics g = Utils.currentGraphics;
        // Four ints per save: 64 slots allow 16 nested saves.
        Game.clipStack[Game.clipDepth++] = g.getClipX();
        Game.clipStack[Game.clipDepth++] = g.getClipY();
        Game.clipStack[Game.clipDepth++] = g.getClipWidth();
        Game.clipStack[Game.clipDepth++] = g.getClipHeight();
    }

    static void restoreClip() {
        Game.clipDepth -= 4;
        Utils.currentGraphics.setClip(Game.clipStack[Game.clipDepth], Game.clipStack[Game.clipDepth + 1], Game.clipStack[Game.clipDepth + 2], Game.clipStack[Game.clipDepth + 3]);
    }

    /**
     * Fills a player's panel (page 8) before the table draws it: name, or his last words for a
     * while, chips, and the highlight on the one whose turn it is.
     */
    static void prepareSubPage(final int page, final int element) {
        final int i = element - Game.TABLE_PANEL;
        if (page != Game.PAGE_TABLE || i < 0 || i >= Game.playerCount) {
            return;
        }
        final Player p = Game.players[i];
        p.setName(p.getName());
        // A player's last words replace his name while their time lasts.
        Screen.setText(Game.PAGE_PANEL, Game.PANEL_NAME, (Game.messageTimes[i] > 0) ? Game.messages[i] : Game.labels[Screen.elementIndex].getText());
        Screen.setText(Game.PAGE_PANEL, Game.PANEL_CHIPS, p.chipsText);
        Screen.setVisible(Game.PAGE_PANEL, Game.PANEL_TURN, Game.turn == p);
    }

    protected void paint(final Graphics g) {
        super.paint(g);
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // The 128 x 160 table is centred; on a smaller screen the offset goes negative.
        final int x = (this.getWidth() - 128) / 2;
        final int y = (this.getHeight() - 160) / 2;
        g.translate(x, y);
        g.setClip(0, 0, 128, 160);
        synchronized (Game.lock) {
            Screen.setText(Game.PAGE_TABLE, Game.TABLE_POT, Game.text(1051, Game.formatChips(Game.getPot())));
            // Queued codes are offsets from text id 1037.
            Screen.setText(Game.PAGE_TABLE, Game.TABLE_MESSAGE, Game.queue.isEmpty() ? Game.status : Utils.text(1037 + ((Integer) Game.queue.elementAt(0)).intValue()));
            Screen.drawPage(g, Game.PAGE_TABLE, 0, 0);
            for (int i = 0; i < Game.boardCount; ++i) {
                Screen.seekElement(Game.PAGE_TABLE, Game.TABLE_BOARD + i);
                Game.drawCard(g, Game.boardBytes[i], Screen.offsetX, Screen.offsetY);
            }
            for (int i = 0; i < Game.playerCount; ++i) {
                final Player p = Game.players[i];
                // Bots show their card backs only while in the hand and with none of their cards
                // shown.
                if (p != Game.humPlayer && !p.folded && p.shownCount == 0) {
                    for (int k = 0; k < 2; ++k) {
                        Screen.seekElement(Game.PAGE_PANEL, 10 + k);
                        Game.drawCardBack(g, Screen.offsetX + Game.cardOffsets[i * 2], Screen.offsetY + Game.cardOffsets[i * 2 + 1] + 12);
                    }
                }
                p.paint(g);
            }
        }
        g.translate(-x, -y);
    }
}
