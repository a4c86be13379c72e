/*
 * Declares a single lookup from a search term to an int array.
 */
package garriza.indexer;

public interface Index {

	public int[] query(String term);
	
}
