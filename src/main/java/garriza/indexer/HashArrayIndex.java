package garriza.indexer;

import garriza.util.BitUtils;

/**
 * Gives the bucket of a word in the hash file that the Queriers read.
 */
public class HashArrayIndex {

	/**
	 * The word's hashCode masked to its low bits, so the result lies in [0, 2^bits).
	 */
	public static int hash(String word, int bits) {
		return word.hashCode() & BitUtils.hashMask(bits);
	}
}
