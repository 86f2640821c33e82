/**
 * The names of the hand ranks that Game.evaluateHand returns.
 */
public final class HandRank {
	/**
	 * Indexed by the rank that evaluateHand returns, 0 to 9: rank 2 reads "Pair".
	 */
	public static final String[] names = { "Nothing", "High card", "Pair", "Two pair", "Three of a kind", "Straight",
			"Flush", "Full house", "Four of a kind", "Straight flush" };
}
