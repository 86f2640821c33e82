import javax.microedition.lcdui.Graphics;

public final class Player {
	public static GameApp app;
	public byte[] holeCards = new byte[2];
	private int cardCount = 0;
	int shownCount = 0;
	int auxCount = 0;
	int auxTotal = 0;
	boolean isHumanPlayerPos;
	boolean folded;
	boolean allIn;
	int actionCount;
	boolean busted;
	private int seat;
	public int chips;
	public String chipsText;
	public int potTotal;
	private int lastCall;
	public String betText;
	public int startingBet;
	int maxBet;
	int betLimit;
	int reservedValue;
	public int index;
	int showdownScore;
	private int action;
	public int positionTableIndex;
	int turnTimer;
	public String name;
	public static int[][] rankTable;
	public static int[] auxTable;
	public static byte[] auxBytes;
	public static int sharedFirst;
	public static int sharedSecond;
	public static int sharedThird;
	public static int[][] pairWeights;
	private boolean hasOneDraw;
	private boolean hasTwoDraws;
	private boolean hasFlushDraw;
	public int handStrength;
	public int flopStrength;
	public int turnStrength;
	private int handScore;
	public int rankLow;
	public int rankHigh;
	public int preflopLow;
	public int preflopHigh;
	public int aggression;
	public int bluffChance;
	public boolean bluffing;
	public boolean checkedFlag;
	public byte baseStyle;
	public int baseBet;

	public Card hand[];
	private int[] suitRanks;
	private int[] boardRanks;
	private int[] boardSuits;
	private byte handSize;
	public int stackSize;
	public int betTotal;
	public int decision;
	public int pot;
	public byte actionCode;
	public byte[] actionCodes;
	public boolean acted;
	public int raiseCount;
	private boolean[] streetRaised;
	private int[] streetActions;
	public byte handRank;
	private int equity;


	/**
	 * The constructor.
	 * @param idx The player's index.
	 * @param seat The player's seat, <code>-1</code> for the human player.
	 */
	public Player(int idx, int seat) {
		this.index = idx;
		isHumanPlayerPos = (seat == -1);
		if (isHumanPlayerPos) Game.humPlayer = this;
		this.seat = seat;
		if (isHumanPlayerPos) {
			// Only the human player gets starting chips here; bots are given chips elsewhere.
			positionTableIndex = Game.getHumanSeat();
			setChips(Game.getStartingChips());
		} else {
			// set bot name by bot id
			int bot = Game.nextBotId();
			positionTableIndex = Game.getSeat(bot);
			setName(Utils.text(bot));
		}
		
		// Init hole cards
		hand = new Card[2];
		suitRanks = new int[4];
		boardRanks = new int[5];
		boardSuits = new int[5];
		actionCodes = new byte[3];

		streetActions = new int[6];
		streetRaised = new boolean[6];
		
		// init AI stats
		if (hasSeat()) {
			// Six settings per table size, indexed by playerCount - 1; slots 4 and 5 hold
			// aggression and bluff chance.
			int idx2 = (Game.playerCount - 1) * 6;
			rankLow = Game.aiSettings[idx2];
			rankHigh = Game.aiSettings[idx2 + 1];
			
			preflopLow = rankLow;
			preflopHigh = rankHigh;
			
			bluffChance = Game.aiSettings[idx2 + 5];
			aggression = Game.aiSettings[idx2 + 4];
		}
	}
	
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String n) {
		name = n;
		Screen.seekElement(Game.PAGE_PANEL, Game.PANEL_NAME);
		Game.labels[Screen.elementIndex].setText(n);
	}

	private boolean hasSeat() {
		return seat != -1;
	}

	/**
	 * Add card to hand.
	 * @param card The card index.
	 */
	public final void addCard(byte card) {
		holeCards[cardCount] = card;
		addHandCard(new Card(Game.getRank(card), Game.getSuit(card)));
		cardCount++;
	}

	/**
	 * The player shows his cards during showdown.
	 */
	public final void markCardsShown() {
		shownCount = cardCount;
	}

	/**
	 * Check whether the player is in play.
	 * @return <code>true</code> if the player is in play.
	 */
	public final boolean isActive() {
		return !folded && !busted;
	}

	public final void fold() {
		action = 3;
		acted = true;
		folded = true;

		act();
	}

	public final String toString() {
		return getName();
	}

	/**
	 * Check whether the player has folded.
	 * @return <code>true</code> if the player has folded.
	 */
	public final boolean isFolded() {
		return folded;
	}


	/**
	 * Initialize player's action cycle.
	 */
	public final void resetActions() {
		actionCount = 0;
		action = 6;
	}
	
	/**
	 * The player has acted.
	 * @return <code>true</code> if the player has acted.
	 */
	public final boolean hasActed() {
		return actionCount > 0;
	}

	/**
	 * Play player action cycle.
	 */
	public final void act() {
		actionCount++;

		String avatarActMsg = null;
		String potStr = Game.formatBet(potTotal, true, 10000);

		switch (action) {
		case 0:
		case 5:
			Game.bettingOpen = true;
			if (isHumanPlayerPos) {
				Game.humanAllIn = true;
			}
			postMessage(Game.textCode(Game.blindBet));

			// A bet into an unbet pot uses message 1039, a raise 1043.
			int messageCode = action == 5 ? 1039 : 1043;
			avatarActMsg = Game.text(messageCode, potStr);
			break;
		case 1:
			postMessage(Game.textCode(Game.betBase));
			String betStr = Game.formatBet(lastCall, true, 10000);
			avatarActMsg = Game.text(1041, betStr);
			break;

		case 2:
			postMessage(Game.textCode(Game.raiseBase));
			avatarActMsg = Utils.text(1042);
			break;

		case 3:
			postMessage(12);
			avatarActMsg = Utils.text(1040);
			break;
		case 4:
			Game.bettingOpen = true;
			if (isHumanPlayerPos) {
				Game.humanAllIn = true;
			}
			postMessage(11);
			avatarActMsg = Game.text(1044, potStr);
			break;
		}

		if (avatarActMsg != null) Game.showMessage(this, avatarActMsg);
	}

	/**
	 * Queue the avatar action message.
	 * @param action The player action.
	 */
	private void postMessage(int action) {
		
		// In player mode 4 only the human's actions are queued.
		if (Game.playerMode == 4) {
			// player can view his actions only
			if (isHumanPlayerPos) {
				Game.queueText(action);
				return;
			}
		} else if (!Game.hasSeatFor(4)
				&& !Game.isIconFrame(Game.icons[2], -1)) {
			Game.queueText(action);
		}
	}

	/**
	 * The player calls the current bet.
	 */
	public final void call() {
		// The call is the gap to the highest bet; zero means a check, action 2.
		lastCall = Game.betPot - potTotal;
		adjustChips(-lastCall);
		setPotTotal(Game.betPot);

		acted = true;
		action = lastCall > 0 ? 1 : 2;

		// Must run before act so an all-in call is reported as action 4.
		checkBusted();

		if (action == 1) {
			Game.raiseTotal++;
			if (Game.getActiveCount() == 0)
				Game.setPhase(1);
		}

		act();
	}

	/**
	 * Check whether the player has matched the current bet and still has chips.
	 * @return <code>true</code> if the player's bet equals the current bet and chips are left.
	 */
	public final boolean isBetMatched() {
		return Game.betPot == potTotal && chips > 0;
	}

	/**
	 * Check whether the player has chips to go over the current bet.
	 * @return <code>true</code> if the player has more chips to trump the current bet.
	 */
	public final boolean isOverBet() {
		return potTotal + chips > Game.betPot;
	}

	/**
	 * Check whether the maximum bet is above both the current bet and the bet limit.
	 * @return <code>true</code> if the maximum bet exceeds the current bet and the bet limit.
	 */
	public final boolean isBelowLimit() {
		return maxBet > Game.betPot && betLimit < maxBet;
	}

	/**
	 * Check whether the player is controlled by the user.
	 * @return <code>true</code> if the player is controlled by the user.
	 */
	public final boolean isHumanPlayer() {
		return isHumanPlayerPos;
	}

	/**
	 * The player bets up to the current bet limit.
	 */
	public final void raise() {
		action = Game.betPot == 0 ? 5 : 0;

		// The added amount is capped at the stack, so a short stack goes all-in for less than
		// betLimit.
		int betToCall = betLimit - potTotal;
		if (betToCall > chips)
			betToCall = chips;
		adjustChips(-betToCall);

		// A raise sets the new minimum raise to its size over the previous bet.
		if (betLimit > Game.betPot)
			Game.minimumRaise = betLimit - Game.betPot;
		
		setPotTotal(potTotal + betToCall);

		streetRaised[Game.getStreet()] = true;
		streetActions[Game.getStreet()]++;

		// mark raising condition to this player
		acted = true;
		Game.raiseCount++;

		// reset action condition to other players
		for (int i = 0; i < Game.playerCount; i++) {
			if (Game.players[i] != this) {
				Game.players[i].streetRaised[Game.getStreet()] = false;

				if (!Game.players[i].folded) {
					Game.players[i].acted = false;
				}
			}
		}

		// check reveal cards
		if (Game.getActiveCount() == 0 || Game.getActiveCount() == 1)
			Game.setPhase(2);

		checkBusted();

		// Cleared after the raise so raiseTotal counts calls since the last raise.
		Game.raiseTotal = 0;

		act();
	}

	private void checkBusted() {
		if (chips == 0) {
			busted = true;
			action = 4;
		}
	}

	/**
	 * Prepare the bet limits and the hand evaluation for the player's turn.
	 */
	public final void evaluateTurn() {
		betLimit = Game.betPot + Game.minimumRaise;
		// betLimit is set before the hasSeat check so raise and goAllIn use it for every player.
		maxBet = Game.getMaxBet(this);
		turnTimer = 25000;
		if (hasSeat()) {
			// Code 7 in any slot means that action is not offered.
			int firstCode = isBelowLimit() ? 0 : 7;
			// Code 3 means the bet is already matched, which isLate reads; code 2 means chips
			// remain to raise.
			int secondCode = isBetMatched() ? 3 : isOverBet() ? 2 : 7;
			actionCodes[0] = (byte) firstCode;
			actionCodes[1] = (byte) secondCode;
			actionCodes[2] = 4;
			if (Game.betPot > 0) {
				actionCode = 2;
			} else {
				actionCode = 3;
			}
			decision = Game.betPot;
			if (Game.getStreet() > 2) {
				if (hasSeat()) {
					handScore = 0;
					int[] outcomes = new int[4];
					int[] ranks = new int[4];
					int[] oppBoardRanks = new int[5];
					int[] oppBoardSuits = new int[5];
					handRank = Game.evaluateHand(suitRanks, boardRanks, boardSuits);
					// keep the board cards only
					for (int k = 0; k < 4; k++) {
						// Start from the combined hole-and-board masks; the hole cards are
						// subtracted next so only the board remains for the opponent's holdings.
						ranks[k] = suitRanks[k];
					}
					for (int k = 0; k < hand.length; k++) {
						// Subtraction clears the hole card bit because addHandCard set exactly
						// that bit in suitRanks.
						ranks[hand[k].getSuit()] -= 1 << hand[k].getRank();
					}
					// try every unseen two-card holding for an opponent
					for (int suit = 0; suit < 4; suit++) {
						for (int rank = 0; rank < 13; rank++) {
							if ((suitRanks[suit] >> rank & 1) == 0) {
								for (int suit2 = suit; suit2 < 4; suit2++) {
									for (int rank2 = 0; rank2 < 13; rank2++) {
										// When suit2 equals suit the inner rank restarts at rank +
										// 1 so a same-suit pair is counted once and a card is
										// never paired with itself; reaching 13 skips the holding.
										if ((suit2 != suit || rank2 != 0 || (rank2 = rank + 1) != 13)
												&& (suitRanks[suit2] >> rank2 & 1) == 0) {
											ranks[suit] |= 1 << rank;
											ranks[suit2] |= 1 << rank2;
											int row = rank;
											int col = rank2;
											// Suited holdings index pairWeights with the higher
											// rank as row, offsuit with the lower rank as row, so
											// one table keeps suited and offsuit weights apart.
											if (suit == suit2) {
												if (row < col) {
													int tmp = row;
													row = col;
													col = tmp;
												}
											} else if (row > col) {
												int tmp = row;
												row = col;
												col = tmp;
											}
											byte oppRank;
											int cmp;
											// Every unseen two-card holding is added to the board
											// masks, scored against this hand, then removed again,
											// so ranks always returns to board-only between
											// iterations.
											if ((cmp = Game.compareRanks(oppRank = Game.evaluateHand(ranks, oppBoardRanks, oppBoardSuits), handRank)) == 0) {
												cmp = Game.compareKickers(oppBoardRanks, boardRanks, oppRank);
											}
											int outcome;
											if (cmp < 0) {
												outcome = 0;
											} else if (cmp > 0) {
												outcome = 2;
											} else {
												outcome = 1;
											}
											// Outcome 0 means the opponent holding loses to this
											// hand, 1 a tie, 2 a win for the opponent, each
											// weighted by how likely that holding is.
											outcomes[outcome] += pairWeights[row][col];
											ranks[suit] &= ~(1 << rank);
											ranks[suit2] &= ~(1 << rank2);
										}
									}
								}
							}
						}
					}
					// wins plus half the ties, in thousandths
					equity = (outcomes[0] + (outcomes[1] >> 1)) * 1000 / (outcomes[0] + outcomes[1] + outcomes[2]);
					handScore = equity;
				} else {
					handRank = Game.evaluateHand(suitRanks, boardRanks, boardSuits);
				}
				computeDraws();
			}
		}
	}

	/**
	 * The player puts all his chips in.
	 */
	public final void goAllIn() {
		betLimit = potTotal + chips;
		raise();
	}

	public final int getChips() {
		return chips;
	}

	public final void setChips(int amount) {
		chips = amount;
		stackSize = amount;
		chipsText = Game.formatChips(chips);
	}

	public final void adjustChips(int amount) {
		chips += amount;
		stackSize += amount;
		chipsText = Game.formatChips(chips);
		Game.chipsChanged = true;
	}

	public final int getPotTotal() {
		return potTotal;
	}

	public final void setPotTotal(int bet) {
		potTotal = bet;
		betText = Game.formatBet(potTotal, true, 10000);
		// The table's highest bet only rises here, never falls.
		if (bet > Game.betPot) {
			Game.betPot = bet;
		}
	}

	/**
	 * The player posts a forced bet, limited by his chips.
	 * @param amount The bet amount.
	 */
	public final void postBlind(int amount) {
		// A short stack posts what it has and is marked busted (all-in).
		int paid = Utils.min(amount, chips);
		setPotTotal(paid);
		adjustChips(-paid);
		if (chips == 0) {
			busted = true;
		}
		Game.raiseTotal = 0;
		betTotal = paid;
	}

	public final int getShowdownScore() {
		// Showdown mode 1 makes the human win and mode 2 makes the human lose, regardless of
		// folding.
		if (Game.showdownMode == 1 && isHumanPlayerPos) {
			return 900000000;
		}
		if (Game.showdownMode == 2 && isHumanPlayerPos) {
			return 0;
		}
		if (folded) {
			return 0;
		}
		return showdownScore;
	}

	public final void reset() {
		folded = false;
		busted = false;
		allIn = false;

		auxCount = 0;

		cardCount = 0;
		shownCount = 0;
		auxTotal = 0;
		potTotal = 0;
		showdownScore = 0;

		startingBet = 0;

		resetActions();

		for (int i = 0; i < hand.length; i++)
			hand[i] = null;
		for (int i = 0; i < suitRanks.length; i++)
			suitRanks[i] = 0;
		// -1 marks an empty board slot for boardRanks and boardSuits.
		for (int i = 0; i < 5; i++) {
			boardRanks[i] = -1;
			boardSuits[i] = -1;
		}
		for (int i = 0; i < 6; i++) {
			streetActions[i] = 0;
			streetRaised[i] = false;
		}
		handSize = 0;
		handRank = 0;
		equity = 0;
		
		betTotal = 0;
		decision = 0;
		actionCode = 7;
		for (int i = 0; i < actionCodes.length; i++)
			actionCodes[i] = 7;
		handScore = 0;
		
		bluffing = false;
		checkedFlag = false;
		acted = false;
		raiseCount = 0;
			
	}

	/**
	 * Draw the player's info box and gained cards during showdown.
	 * @param g The graphics context.
	 */
	public final void paint(Graphics g) {

		int posIdx = index << 1;
		int avatarPosIdxX = Game.betPositions[posIdx];
		int avatarPosIdxY = Game.betPositions[posIdx + 1];

		
		if (!Game.hideBets) {
			// show starting bet
			Screen.setText(11, 1, Game.formatBet(startingBet, true, 10000));
			if (!folded)
				Screen.drawPage(g, 11, avatarPosIdxX, avatarPosIdxY);
		}

		if (potTotal > 0) {
			Screen.setText(11, 1, betText);
			if (!folded)
				Screen.drawPage(g, 11, avatarPosIdxX, avatarPosIdxY);
		}

		if (Game.dealer == this) {
			Screen.seekElement(Game.PAGE_TABLE, 32 + index);
			Game.icons[7].drawFrame(g, 9, Screen.offsetX,
					Game.hideBets ? Screen.offsetY : Screen.offsetY - 10);
		}

		// draw diff offsetY for !humanPlayer
		int idx1x = Game.cardOffsets[posIdx];
		int idx1y = Game.cardOffsets[posIdx + 1];

		if (shownCount > 0 || Game.showCards) {
			int row = isHumanPlayerPos ? 8 : 10;
			int cardNum = isHumanPlayerPos ? shownCount : cardCount;
			for (int i = 0; i < cardNum; i++) {
				Screen.seekElement(Game.PAGE_PANEL, row + i);

				// a folded human player shows the card backs
				if (isHumanPlayerPos && folded) {
					Game.drawCardBack(g, Screen.offsetX + idx1x, Screen.offsetY + idx1y);
				} else if (!Game.hideBets) {
					// bot cards are drawn lower
					if (!isHumanPlayerPos) {
						Game.drawCard(g,
								holeCards[i], Screen.offsetX + idx1x, Screen.offsetY + idx1y + 12);
					} else {
						Game.drawCard(g,
								holeCards[i], Screen.offsetX + idx1x, Screen.offsetY + idx1y);
					}
				} else {
					Game.drawCard(g,
							holeCards[i], Screen.offsetX + idx1x, Screen.offsetY + idx1y);
				}
			}
		}
	}
	
	static int combineMasks(int mask1, int mask2) {
		return mask1 | mask2;
	}
	
	static int clampPercent(int val) {
		if (val < 0)
			return 0;
		if (val > 100) {
			return 100;
		}
		return val;
		
	}

	public final void decideAction(int strength, int threshold) {

		// Strength as a percent of the threshold; a zero threshold gives 0.
		int strengthPercent = threshold == 0 ? 0 : strength * 100 / threshold;

		int tPot = Game.getPot();
		int toCallAmount = getChipsTotal() - betTotal;
		int playersBet = getTotal();

		// make bet size according maxBet and stack of current player
		int maxBet = 0;
		int maxBetStack = 0;

		if (Game.getStreet() == 3) {
			maxBet = 50;
			maxBetStack = 4;
		} else if (Game.getStreet() == 4) {
			maxBet = 33;
			maxBetStack = 2;
		}

		// aggression * maxBet / 100 is computed first in integers, so a small product truncates to
		// 0 and no bet is made.
		int maxBetVal1 = playersBet * (aggression * maxBet / 100) / 100;
		int maxBetVal2 = aggression * (tPot * maxBetStack) / 100;

		// make final bet treshold
		int maxBetVal = maxBetVal1 < maxBetVal2 ? maxBetVal1 : maxBetVal2;

		// selected strength must reach the share of the call in the pot
		int callShare = (tPot + maxBetVal) == 0 ? 0 : toCallAmount * 100 / (tPot + maxBetVal);

		if (strengthPercent >= callShare) {
			takeBaseAction();
			return;
		}
		check();
		
	}

	public final void chooseAction(int code, int percent, int otherCode) {
		// code is chosen with a chance of percent in 100, otherCode otherwise.
		int chosen = Utils.randomBetween(0, 100) < percent ? code : otherCode;

		switch (chosen) {
		case 8:
			makeOverbet();
			break;

		case 7:
			takeBaseAction();
			break;

		case 6:
			check();
			break;

		case 5:
			callAmount();
			break;

		case 4:
			makeValueRaise();
			break;

		case 3:
			// A stack of 10 or fewer minimum-bet units skips the pot-sized bet.
			if (getStackRatio() <= 10) {
				takeBaseAction();
				break;
			}
			int potSize = Game.getPot();
			int rs = potSize * 40 / 100;
			int re = potSize * 60 / 100;
			int betVal1 = Utils.randomBetween(rs, re);
			betVal1 = roundToChip(betVal1);
			makeBet(betVal1);

			break;

		case 2:
			if (getStackRatio() <= 10) {
				takeBaseAction();
				break;
			}
			potSize = Game.getPot();
			rs = potSize * 50 / 100;
			re = potSize * 75 / 100;
			betVal1 = Utils.randomBetween(rs, re);
			betVal1 = roundToChip(betVal1);
			makeBet(betVal1);

			break;

		case 1:
			makeValueBet();
			break;

		case 0:
			makeProbeBet();
			break;
		}
	}

	public final void makeProbeBet() {
		int potSize = Game.getPot();
		int rs = potSize * 40 / 100;
		int re = potSize * 60 / 100;
		int betVal = Utils.randomBetween(rs, re);
		betVal = roundToChip(betVal);
		
		makeBet(betVal);
		
	}

	public final void makeValueBet() {
		int potSize = Game.getPot();
		int rs = potSize * 60 / 100;
		int re = potSize * 100 / 100;
		int betVal = Utils.randomBetween(rs, re);
		betVal = roundToChip(betVal);
		
		makeBet(betVal);
	}

	public final void makeValueRaise() {
		int toCall = getChipsTotal() - betTotal;

		// pot 2/3 of size
		int betPot = Game.getPot() * 2 / 3;

		int vst1 = toCall * 2;
		// The top of the raise range is the larger of two thirds of the pot and three times the
		// call.
		int vst2 = betPot > (toCall * 3) ? betPot : (toCall * 3);

		// add the current bet on top of the raise range
		vst1 += potTotal;
		vst2 += potTotal;
		
		int betVal = Utils.randomBetween(vst1, vst2);
		betVal = roundToChip(betVal);
		
		makeBet(betVal);
	}

	public final void callAmount() {
		makeBet(chips);
	}

	public final void checkOrFold() {
		check();
	}

	public final void foldOrCheck() {
		takeBaseAction();
	}

	final boolean shouldBluff() {
		// cautious players skip most bluffs outside street 2
		if (Game.getStreet() != 2)
			if (aggression < 35) {
				int roll = Utils.randomBetween(0, 100);
				if (roll < (100 - aggression))
					return false;
			}

		int roll1 = Utils.randomBetween(0, 100);
		int roll2 = Utils.randomBetween(0, 100);
		boolean doBluff;

		// with more than 3 players a third roll must pass too
		if (Game.getPlayersInHand() > 3) {
			int roll3 = Utils.randomBetween(0, 100);
			doBluff = roll1 <= bluffChance && roll2 <= bluffChance && roll3 <= bluffChance;
		} else {
			doBluff = roll1 <= bluffChance && roll2 <= bluffChance;
		}

		return doBluff;
	}

	/**
	 * Make semibluff.
	 * @return <code>true</code> if a semibluff is made, <code>false</code> otherwise.
	 */
	final boolean shouldSemibluff() {
		if (Game.getStreet() != 2)
			if (Utils.randomBetween(0, 100) < (100 - aggression)
					&& aggression < 35)
				return false;

		int roll1 = Utils.randomBetween(0, 100);
		boolean doBluff = roll1 <= bluffChance;

		return doBluff;
	}
	
	final int bettingSizeFor() {
		// After street 2 the preflop low rank is used instead of rankLow.
		int rnk = Game.getStreet() > 2 ? preflopLow : rankLow;
		int bettingSize = -1;
		if (rnk < 25)
			bettingSize = 33;
		else if (rnk >= 25 && rnk < 50)
			bettingSize = 40;
		else if (rnk >= 50 && rnk < 75)
			bettingSize = 45;
		else if (rnk >= 75)
			bettingSize = 50;

		return bettingSize;
	}

	/**
	 * Build the bit mask of allowed preflop actions from position, bet size and stack.
	 * @param doRaise Whether a fixed bet ratio of 32 is assumed.
	 * @return The action mask.
	 */
	public final int preflopStrength(boolean doRaise) {
		int stack = getStackBucket();

		int region = getPositionStrength();

		int betPercentNormal = doRaise ? 32 : getBetRatio();
		boolean isLonePlayer = countActive() <= 1;

		int actionMask;

		if (region == 0 || region == 3) {
		
			if (Game.getRaiseTotal() > 1
					&& aggression >= 50)
				actionMask = 0x200000;
			else
				actionMask = 0x330080;

		} else if (region == 1) {
		
			if (Game.getRaiseTotal() > 1
					&& aggression >= 50)
				actionMask = 0x220000;
			else
				actionMask = 0x3b00a0;
		} else {
		
			if (Game.getRaiseTotal() > 1
					&& aggression >= 50)
				actionMask = 0x230000;
			else
				actionMask = 0x3f81a0;
		}

		// Small bets relative to the stack add allowed actions; large ones clear them.
		if (betPercentNormal < 25 || getBetPercent() <= 2) {
			actionMask |= 0x3fe3ea;
		} else if (betPercentNormal < 33 || getBetPercent() <= 4) {
			actionMask |= 0x3ba1e8;

			if (getBetPercent() <= 5) {
				actionMask |= 0x40000;
			}
		} else {

			if (betPercentNormal < 50) {
				actionMask |= 0x3300a0;
			} else {
				if (aggression >= 50) {
					// Strong aggression clears more low bits than the cautious mask below, keeping
					// more of the upper action bits.
					actionMask &= ~0xCFFFF;
				} else {
					actionMask &= ~0x41F5F;
				}
			}
		}

		if (getBetPercent() >= 15) {
			actionMask &= ~0xCFFFF;
		}

		if (isLonePlayer && betPercentNormal < 50) {
			actionMask |= 0x3C0000;
		}

		if (Game.getPlayersInHand() < 4 && getBetPercent() > 2) {
			actionMask &= ~0xC075E;
		}

		// correction according to stack
		if (stack == 1) {
			// Shorter stacks clear more actions; stacks 3 and 4 add nearly all or all actions
			// instead.
			actionMask &= ~0xC0016;
		} else if (stack == 2) {
			actionMask &= ~0xC0216;
		} else if (stack == 3) {
			actionMask |= 0x3fc3fe;
		} else if (stack == 4) {
			actionMask |= 0x3fffff;
		}

		return actionMask;
	}
	

	public final int getHandCategory() {
		Card card1 = hand[0];
		Card card2 = hand[1];

		boolean isPocketPair = isPocketPair();
		boolean isSuited = isSuited();
		boolean needAce = hasAce();
		boolean needJack = hasJack();

		// high rank of two cards
		byte hrRank = (card1.getRank() >= card2.getRank()) ? card1.getRank()
				: card2.getRank();
		// low rank of two cards
		byte lwRank = (card1.getRank() >= card2.getRank()) ? card2.getRank()
				: card1.getRank();

		if (isPocketPair) {
			// Pocket pairs map to categories 18 to 21 by rank bands 0-3, 4-6, 7-9 and 10 up.
			if (card1.getRank() <= 3)
				return 18;
			else if (card1.getRank() <= 6)
				return 19;
			else if (card1.getRank() <= 9)
				return 20;
			else
				return 21;
		}

		else if (needAce && isSuited && lwRank >= 0) {
			if (lwRank >= 9)
				return 17;
			else
				return 15;
		}

		else if (needAce && !isSuited && lwRank >= 6) {
			if (lwRank >= 9)
				return 16;
			else
				return 14;
		}

		else if (needJack && isSuited && lwRank >= 3 && lwRank <= 8)
			return 13;

		else if (needJack && !isSuited && lwRank >= 6 && lwRank <= 8)
			return 12;
		else {
			// The +1 shift leaves bit 0 for an ace played low, so A-2 is found as connected.
			int ranks = (0x01 << (card1.getRank() + 1))
					| (0x01 << (card2.getRank() + 1));

			int numberOfGap = 0;
			boolean firstCardFounded = false;

			// add ace for wheels search
			if (needAce) {
				ranks |= (0x01 << 0);
			}

			// count the empty ranks between the two lowest set bits
			for (int i = 0; i < 13; i++) {
				if ((ranks & (0x01 << i)) != 0) {
					if (firstCardFounded) {
						// The loop ends at the second card, so numberOfGap is the count of empty
						// ranks between the two lowest set bits.
						break;
					}
					firstCardFounded = true;
				} else if (firstCardFounded)
					numberOfGap++;
			}

			// if cards are connectors
			if (numberOfGap == 0) {
				if (hrRank >= 9 && lwRank >= 8) {
					if (isSuited)
						return 7;
					else
						return 5;
				} else if (hrRank >= 3 && lwRank >= 2) {
					if (isSuited)
						return 3;
					else
						return 1;
				} else {
					return 0;
				}
			}

			else if (numberOfGap == 1) {
				if (hrRank >= 9 && lwRank >= 7) {
					if (isSuited)
						return 8;
					else
						return 6;
				} else if (hrRank >= 5 && lwRank >= 3) {
					if (isSuited)
						return 4;
					else
						return 2;
				} else {
					return 0;
				}
			}

			else if (numberOfGap == 2) {
				if (isSuited && hrRank >= 9 && lwRank >= 6) {
					return 9;
				}
			}

			// Falls through here for gaps of 3 or more, and for gap 2 hands that did not qualify
			// above.
			if (card1.getRank() >= 9 && card2.getRank() >= 9) {
				return 11;
			} else if (isSuited) {
				return 10;
			} else {
				return 0;
			}
		}

	}

	/**
	 * Check whether the player has a pocket pair.
	 * @return <code>true</code> if the player has a pocket pair and <code>false</code> otherwise.
	 */

	public final boolean isPocketPair() {
		Card card1 = hand[0];
		Card card2 = hand[1];

		return card1.getRank() == card2.getRank();
	}

	/**
	 * Check whether the player has a suited hand.
	 * @return <code>true</code> if the player has a suited hand and <code>false</code> otherwise.
	 */

	public final boolean isSuited() {
		Card card1 = hand[0];
		Card card2 = hand[1];

		return card1.getSuit() == card2.getSuit();
	}

	/**
	 * Check whether the player holds a card of rank 12.
	 * @return <code>true</code> if the player holds a card of rank 12 and <code>false</code> otherwise.
	 */

	public final boolean hasAce() {
		Card card1 = hand[0];
		Card card2 = hand[1];

		return card1.getRank() == 12 || card2.getRank() == 12;
	}

	/**
	 * Check whether the player holds a card of rank 11.
	 * @return <code>true</code> if the player holds a card of rank 11 and <code>false</code> otherwise.
	 */

	public final boolean hasJack() {
		Card card1 = hand[0];
		Card card2 = hand[1];

		return card1.getRank() == 11 || card2.getRank() == 11;
	}

	public final void makeOverbet() {

		// The overbet range is 2 to 3 times the call total by default, 2 to 4 after one raise and
		// 3 to 5 after two or more.
		int vst1 = 2 * getChipsTotal() - betTotal;
		int vst2 = 3 * getChipsTotal() - betTotal;

		if (Game.getRaiseCount() == 1) {
			vst1 = 2 * getChipsTotal() - betTotal;
			vst2 = 4 * getChipsTotal() - betTotal;
		} else if (Game.getRaiseCount() >= 2) {
			vst1 = 3 * getChipsTotal() - betTotal;
			vst2 = 5 * getChipsTotal() - betTotal;
		}

		int betVal = Utils.randomBetween(vst1, vst2);

		betVal = roundToChip(betVal);
		makeBet(betVal);
	}

	/**
	 * Calculate the crossed value.
	 * @param v1 Starting value.
	 * @param v2 Ending value.
	 * @param ppr <code>0</code> for the starting value and <code>100</code> for the ending value.
	 * @return The crossed value.
	 */
	public static int blendValues(int v1, int v2, int ppr) {
		// Linear blend in percent: v1 = 100, v2 = 200, ppr = 25 gives (7500 + 5000) / 100 = 125.
		return (v1 * (100 - ppr) + v2 * ppr) / 100;
	}

	/**
	 * Play player turn after the deal.
	 */
	public final void decidePostflop() {
		int sb = getStrengthBucket();

		int betRatio = getBetRatio();
		int descTH = bettingSizeFor();
		boolean multiway = Game.getPlayersInHand() > 2;
		boolean noBets = countActive() == 0;
		boolean isScary = countActive() >= (Game.getPlayersInHand() / 2);

		boolean canBluff = true;

		// stop bluffing once the betting heats up or someone is out of chips
		if (bluffing && (Game.getRaiseTotal() >= 2 || anyBusted())) {
			bluffing = false;
			canBluff = false;
		}

		if (checkedFlag) {
			checkedFlag = false;
		}

		switch (sb) {
		case 0:
		case 1:
			// More than two players in the hand takes the more cautious branches.
			if (multiway) {
				if (isLate()) {
					if (bluffing || (countActive() <= 1 && canBluff && shouldBluff())) {
						bluffing = true;
						makeValueBet();
					} else
						takeBaseAction();
				} else
					check();
			} else {
				if (isLate()) {
					if (bluffing || (canBluff && shouldBluff())) {
						bluffing = true;
						makeValueBet();
					} else if (noBets) {
						chooseAction(1, preflopHigh * aggression / 100, 7);
					} else
						takeBaseAction();
				} else {
					if (bluffing || (canBluff && shouldBluff())) {
						bluffing = true;
						makeValueRaise();
					} else
						check();
				}
			}
			break;

		case 2:
		case 3:
			boolean onlyFlushDraw = sb == 3;
			if (multiway) {
				if (isLate()) {
					if (isScary) {
						if (onlyFlushDraw) {
							chooseAction(0, preflopHigh, 7);
						} else if (betRatio > descTH)
							check();
						else
							takeBaseAction();
					} else { // not Scary
						if (onlyFlushDraw) {
							chooseAction(1, preflopHigh, 7);
						} else if (betRatio > descTH)
							check();
						else
							takeBaseAction();
					}
				} else {
					if (Game.getRaiseTotal() == 1) {
						if ((onlyFlushDraw || noBets) && betRatio <= descTH)
							takeBaseAction();
						else
							check();
					} else {
						if (onlyFlushDraw && noBets && betRatio <= descTH)
							takeBaseAction();
						else if (getBetPercent() <= 10)
							takeBaseAction();
						else
							check();
					}
				}
			} else {
				if (isLate()) {
					if (noBets && onlyFlushDraw)
						chooseAction(1, preflopHigh * aggression / 100, 7);
					else if (onlyFlushDraw)
						makeProbeBet();
					else
						takeBaseAction();
				} else {
					if (onlyFlushDraw && betRatio <= descTH)
						takeBaseAction();
					else if (getBetPercent() <= 10)
						takeBaseAction();
					else
						check();
				}
			}
			break;

		case 4:
			if (multiway) {
				if (isLate()) {
					if (isScary)
						chooseAction(0, 80, 1);
					else
						chooseAction(1, 67, 0);
				} else {
					if (Game.getRaiseTotal() == 1)
						chooseAction(4, preflopHigh, 7);
					else
						takeBaseAction();
				}
			} else {
				if (isLate()) {
					if (noBets)
						makeValueBet();
					else
						makeProbeBet();
				} else {
					if (Game.getRaiseTotal() <= 2)
						chooseAction(4, preflopHigh, 7);
					else
						takeBaseAction();
				}
			}
			break;
		}
	}

	/**
	 * The player checks.
	 */
	public final void check() {
		actionCode = 4;
		decision = 0;

		// fall back to the base action when little is left compared to the bet
		if (betTotal > 0
				&& (stackSize * 100 / betTotal <= 25
				|| stackSize <= Game.getMinBetLimit())) {
			takeBaseAction();
			return;
		}
	}

	
	public final void takeBaseAction() {
		actionCode = baseStyle;
		decision = baseBet;

		// a decision above 2/3 of the stack becomes the whole stack
		if (actionCodes[0] != 7
				&& decision >= (2 * stackSize / 3)) {
			decision = stackSize;
		}

		// check for final decision
		if (decision >= stackSize) {
			actionCode = 5;
			decision = stackSize;
		}
	}

	/**
	 * Place a bet of the given amount.
	 * @param amount The bet amount.
	 */
	public final void makeBet(int amount) {
		// no bet allowed: take the base action
		if (actionCodes[0] == 7) {
			takeBaseAction();
			return;
		}

		int minBet = betLimit;
		// baseStyle 2 picks code 0 instead of 1; the last aggressor on street 2 also always gets
		// code 0.
		if (baseStyle == 2) {
			actionCode = 0;
		} else {
			actionCode = 1;
		}
		decision = amount;

		if (Game.getStreet() == 2
				&& Game.lastAggressor == this) {
			actionCode = 0;
		}

		// A bet below betLimit is raised to it, so the smallest bet is the current bet plus the
		// minimum raise.
		if (decision < minBet) {
			decision = minBet;
		}

		// a bet above 2/3 of the stack becomes the whole stack
		if (decision >= (2 * stackSize / 3)) {
			decision = stackSize;
		}

		// check for final decision
		if (decision >= stackSize) {
			// Action code 5 marks an all-in; decision is capped at the stack so it can never
			// exceed stackSize.
			actionCode = 5;
			decision = stackSize;
		}

	}

	private static int roundToChip(int value) {
		int step = Game.getBlind();

		// Rounds to the nearest multiple of the blind, with an exact half rounding down; e.g.
		// blind 20: 130 gives 120, 131 gives 140. A zero blind divides by zero.
		int m1 = value / step;
		int m2 = value % step;

		int chipValue = m1 * step;
		if (m2 > step / 2) {
			chipValue += step;
		}

		return chipValue;
	}

	
	final int getPositionStrength() {
		int idx1 = Game.getSeatedCount() - 2;
		int idx2 = Game.getSeatIndex(this);
		if (idx1 >= 0 && idx2 >= 0)
			return rankTable[idx1][idx2];

		return 3;
	}

	/**
	 * Get the betting ratio in percents.
	 * @return The betting ratio in percents.
	 */
	final int getBetRatio() {
		int betVal = Game.getPot();
		int selfBetVal = getChipsTotal() - betTotal;
		int betSum = betVal + selfBetVal;

		// Share of the call in pot plus call; both zero gives 0.
		return betSum == 0 ? 0 : selfBetVal * 100 / betSum;
	}

	final int getBetPercent() {
		int bet = getChipsTotal() - betTotal;

		// A call of the whole stack or more, or an empty stack, counts as 100 percent.
		int betPercent = bet < chips && chips != 0 ? (bet * 100 / chips)
				: 100;

		return betPercent;
	}

	

	private static boolean sameCards(Card card1, Card card2) {
		boolean same_rank, same_suit;

		// rank 13 and suit 4 match anything
		same_rank = card1.getRank() == 13 || card2.getRank() == 13;
		same_suit = card1.getSuit() == 4 || card2.getSuit() == 4;

		same_rank = same_rank || card1.getRank() == card2.getRank();
		same_suit = same_suit || card1.getSuit() == card2.getSuit();

		return same_rank && same_suit;
	}

	/**
	 * Check whether the hole cards match the pair table entry for the highest used slot.
	 * @return <code>true</code> if both hole cards match the entry.
	 */
	final boolean hasBetterHand() {

		for (int i = 0; i < hand.length; i++) {
			for (int j = i + 1; j < hand.length; j++) {
				Card card1 = hand[i];
				Card card2 = hand[j];

				// on street 2 only a pair of rank 12 qualifies
				if (Game.getStreet() == 2) {
					if (card1.getRank() != 12) {
						return false;
					}
					if (card2.getRank() != 12) {
						return false;
					}
				}

				// Rank 13 is treated as the lowest so a wildcard rank sorts below every real rank.
				int rank1 = card1.getRank() == 13 ? -1 : card1.getRank();
				int rank2 = card2.getRank() == 13 ? -1 : card2.getRank();

				if (rank1 != rank2) {
					Card highCard = rank1 > rank2 ? card1 : card2;
					Card lowCard = rank1 > rank2 ? card2 : card1;
					card1 = highCard;
					card2 = lowCard;
				} else {
					int suit1 = card1.getSuit() == 4 ? -1 : card1.getSuit();
					int suit2 = card2.getSuit() == 4 ? -1 : card2.getSuit();

					if (suit1 != suit2) {
						Card highCard = suit1 > suit2 ? card1 : card2;
						Card lowCard = suit1 > suit2 ? card2 : card1;
						card1 = highCard;
						card2 = lowCard;
					}
				}

				int cardIdx = 0;

				// Finds the highest bit set in usedMask among bits 10 down to 0; if none is set
				// cardIdx ends at 0.
				for (int k = 0; k < 11; k++) {
					cardIdx = 10 - k;
					if ((Game.usedMask & (0x01 << cardIdx)) != 0) {
						break;
					}
				}

				if (Game.pairTable == null) {
					break;
				}
				Card boardCard1 = Game.pairTable[cardIdx][0];
				Card boardCard2 = Game.pairTable[cardIdx][1];

				boolean sameSuit1 = sameCards(card1, boardCard1);
				boolean sameSuit2 = sameCards(card2, boardCard2);

				if (sameSuit1 && sameSuit2) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean hasPairInPot() {
		for (int i = 0; i < 4; i++)
			if (Game.pairCounts[i] >= 2)
				return true;

		return false;
	}

	static boolean isReady() {
		return Game.ready;
	}

	/**
	 * Classify a board rank against the game's cut-off ranks.
	 * @param code The board rank.
	 * @return The strength code.
	 */
	private static byte streetCode(int code) {
		if (code < Game.lowCut)
			return 2;
		if (code == Game.lowCut)
			return 3;
		if (code < Game.highCut)
			return 4;
		if (code == Game.highCut)
			return 5;
		
		return 6;
	}

	/**
	 * Compute the straight and flush draws of the player.
	 */
	private void computeDraws() {
		// Draws are only computed on streets 1 and 2; other streets keep the previous values.
		if (!(Game.getStreet() != 2 && Game.getStreet() != 1)) {
			return;
		}

		handStrength = 0;
		hasFlushDraw = false;
		hasOneDraw = false;
		hasTwoDraws = false;
		flopStrength = 0;
		turnStrength = 0;
		Card tableCards[] = Game.getBoardCards();

		// add table cards
		int boardCardRanks[] = new int[4];
		int boardCardCount = Game.boardCount;
		for (int i = 0; i < boardCardCount; i++) {
			byte suit1 = tableCards[i].getSuit();
			byte rank1 = tableCards[i].getRank();

			// Rank bits are shifted up by one so bit 0 is free for the ace's low role, giving a
			// 14-bit mask where a wheel is bits 0 to 4.
			boardCardRanks[suit1] |= 0x01 << (rank1 + 1);
			// an ace also counts as the lowest rank (bit 0)
			if (rank1 == 12) {
				boardCardRanks[suit1] |= 0x01 << 0;
			}
		}

		for (int i = 0; i < hand.length; i++) {
			for (int j = i + 1; j < hand.length; j++) {
				int oesdRanks[] = new int[4];

				byte suit1 = hand[i].getSuit();
				byte rank1 = hand[i].getRank();

				oesdRanks[suit1] |= 0x01 << (rank1 + 1);
				if (rank1 == 12) {
					oesdRanks[suit1] |= 0x01 << 0;
				}

				byte suit2 = hand[j].getSuit();
				byte rank2 = hand[j].getRank();

				oesdRanks[suit2] |= 0x01 << (rank2 + 1);
				if (rank2 == 12) {
					oesdRanks[suit2] |= 0x01 << 0;
				}

				int boardAll = boardCardRanks[1] | boardCardRanks[2] | boardCardRanks[0] | boardCardRanks[3];
				int holeAll = oesdRanks[1] | oesdRanks[2] | oesdRanks[0] | oesdRanks[3];

				// count five-rank windows that miss exactly one rank
				int oesdFound = 0;
				int previousRank = -1;
				// Windows start at bit 9 so the highest five-rank window covers bits 9 to 13, ten
				// to ace.
				for (int i1 = 9; i1 > -1; i1--) {
					int boardWindow = boardAll >> i1 & 0x1F;
					int holeWindow = holeAll >> i1 & 0x1F;

					// Only windows where a hole card adds a rank beyond the board count, so draws
					// made by the board alone are ignored.
					if ((boardWindow & holeWindow) != holeWindow) {

						int window;
						// A complete window is already a straight, so the search stops instead of
						// counting a draw.
						if ((window = boardWindow | holeWindow) == 0x1F) break;

						for (int count = 0; count < 5; count++) {
							int allButOne = ~(0x01 << count) & 0x1F;
							int currentRank;
							// the missing rank, bit 0 meaning the ace
							if ((window & allButOne) == allButOne
									&& (currentRank = i1 + count == 0 ? 12 : i1 + count - 1) != previousRank) {
								oesdFound++;
								previousRank = currentRank;
							}
						}
					}
				}

				hasOneDraw = oesdFound == 1;
				hasTwoDraws = oesdFound == 2;

				// Each draw adds 4, so one draw gives 4 and two give 8 before the flush adjustment
				// below.
				handStrength += oesdFound << 2;

				// check for flush draw
				for (int suit = 0; suit < 4; suit++) {
					int suitCount = 0;
					int suitMask = boardCardRanks[suit]
							| oesdRanks[suit];

					// Bits 1 to 13 cover the ranks once each; bit 0 is skipped so an ace is not
					// counted twice for the flush.
					for (int bit_test = 1; bit_test < 14; bit_test++) {
						if ((suitMask & (0x01 << bit_test)) != 0) {
							suitCount++;
						}
					}

					// Exactly four of a suit is a flush draw worth 9; five or more is not counted
					// here.
					if (suitCount == 4) {
						hasFlushDraw = true;
						handStrength += 9;
					}

				}

				// a straight draw counts less next to a flush draw
				if (hasFlushDraw && (hasOneDraw || hasTwoDraws)) {
					handStrength -= oesdFound;
				}

				if (handRank == 2 || handRank == 3) {

					int[] tableRanks = boardRanks;
					int[] tableSuits = boardSuits;

					if (Game.sameBoardCard(tableRanks[0], tableSuits[0])
							&& Game.sameBoardCard(tableRanks[1], tableSuits[1]))
						flopStrength = 1;
					else
						flopStrength = streetCode(tableRanks[0]);
				}

				if (handRank == 3) {

					int[] tableRanks = boardRanks;
					int[] tableSuits = boardSuits;

					if (Game.sameBoardCard(tableRanks[2], tableSuits[2])
							&& Game.sameBoardCard(tableRanks[3], tableSuits[3]))
						turnStrength = 1;
					else
						turnStrength = streetCode(tableRanks[2]);
				}
			}
		}

	}

	final boolean hasDraw() {
		if (Game.getStreet() == 2 || Game.getStreet() == 5)
			return false;
		return hasOneDraw || hasTwoDraws;
	}

	final boolean hasFlushDrawFlag() {
		if (Game.getStreet() == 2 || Game.getStreet() == 5)
			return false;
		return hasFlushDraw;
	}
	

	public final int getStrengthBucket() {
		int strengthBucket = 0;

		// handScore is the equity in thousandths set by evaluateTurn, so 900 means about 90
		// percent of weighted holdings beaten or half-tied.
		if (handScore >= 900)
			strengthBucket = 4;
		else if (handScore >= 750)
			strengthBucket = 3;
		else if (handScore >= 500)
			strengthBucket = 2;
		else if (handScore >= 350)
			strengthBucket = 1;

		return strengthBucket;
	}

	private int getStackRatio() {
		int denominator = Game.getMinBetLimit() + Game.getBlind();
		// Stack measured in units of minimum bet plus blind; a zero unit gives 0, which
		// getStackBucket puts in the shortest bucket 4.
		return denominator == 0 ? 0 : chips / denominator;
	}

	public final int getStackBucket() {
		int stackBucket = 0;

		int n = getStackRatio();
		// Buckets: 4 for 1 unit or less, 3 up to 5, 2 up to 10, 1 below 20, 0 for 20 or more.
		if (n <= 1) {
			stackBucket = 4;
		} else if (n <= 5) {
			stackBucket = 3;
		} else if (n <= 10) {
			stackBucket = 2;
		} else if (n < 20) {
			stackBucket = 1;
		}

		return stackBucket;
	}

	static int countActive() {
		int as = 0;
		int dealer = Game.getDealer();
		// The loop starts after the dealer and goes once round the table, the dealer last.
		for (int i = (dealer + 1) % Game.playerCount, n = 0; n < Game.playerCount; i = (i + 1)
				% Game.playerCount, n++) {
			Player player = Game.players[i];
			if (player.isActive() && !player.busted
					&& !player.acted) {
				as++;
			}
		}
		return as;
	}

	final boolean isLate() {
		return actionCodes[1] == 3;
	}

	final boolean hasRaised() {
		return raiseCount != 0;
	}

	final boolean isLastAggressor() {
		// Slot 2 of streetRaised records a raise made on street 2.
		return streetRaised[2];
	}

	final Player getAggressor() {
		if (streetRaised[2])
			return this;

		int dealer = Game.getDealer();
		for (int i = (dealer + 1) % Game.playerCount, n = 0; n < Game.playerCount; i = (i + 1)
				% Game.playerCount, n++) {
			Player player = Game.players[i];
			if (player.isActive() && !player.busted
					&& player.streetRaised[2]) {
				return player;
			}
		}

		return null;
	}

	final Player getStreetAggressor() {
		if (streetRaised[Game.getStreet() - 1]) {
			return this;
		}

		int dealer = Game.getDealer();
		for (int i = (dealer + 1) % Game.playerCount, n = 0; n < Game.playerCount; i = (i + 1)
				% Game.playerCount, n++) {
			Player _player = Game.players[i];
			if (_player.isActive() && !_player.busted
					&& _player.streetRaised[Game.getStreet() - 1]) {
				return _player;
			}
		}

		return null;
	}

	final boolean isAggressorDone() {
		Player _player = getAggressor();
		if (_player == null) {
			return true;
		}
		return _player.acted;
	}

	static boolean anyBusted() {
		int dealer = Game.getDealer();
		for (int i = (dealer + 1) % Game.playerCount, n = 0; n < Game.playerCount; i = (i + 1)
				% Game.playerCount, n++) {
			if (Game.players[i].busted) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Get the largest stack among the other active players, capped by this player's chips.
	 * @return The capped stack.
	 */
	public final int getTotal() {

		int maxOpponentBet = 0;
		int i = (index + 1) % Game.playerCount;
		while (i != index) {
			Player _player = Game.players[i];
			if (_player.isActive()) {
				int plrChips = _player.chips;
				maxOpponentBet = (maxOpponentBet < plrChips) ? plrChips
						: maxOpponentBet;
			}

			i = (i + 1) % Game.playerCount;
		}

		// Returns the smaller of this stack and the biggest active stack, the most that can
		// actually be won or lost between them.
		if (chips < maxOpponentBet)
			return chips;
		else
			return maxOpponentBet;
	}

	public final byte getActionCode() {
		return actionCode;
	}

	public final int getChipsTotal() {
		// Adds the chips others have put in beyond this player's own bet to betTotal.
		return betTotal + (Game.getPotTotal() - potTotal);
	}

	public final int getTotalBet() {
		return betTotal;
	}

	public final void addHandCard(Card card) {
		suitRanks[card.getSuit()] |= 0x01 << card.getRank();
		// Cards past the second are only recorded in suitRanks, but handSize keeps counting them.
		if (handSize < hand.length)
			hand[handSize] = card;	

		handSize++;
	}

	public final byte getHandRank() {
		return handRank;
	}

}
