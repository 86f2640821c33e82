/**
 * A playing card: rank 0..12 (12 is the ace), suit 0..3. Rank 13 and suit 4 stand for "any" in
 * Game.pairTable patterns.
 */
public final class Card {
	private final byte rank;
	private final byte suit;

	/**
	 * Both values are stored as given, with no range check.
	 */
	public Card(byte rank, byte suit) {
		this.rank = rank;
		this.suit = suit;
	}

	public final byte getRank() {
		return rank;
	}

	public final byte getSuit() {
		return suit;
	}
}
