/*
 * Declares a single lookup from a word string to an int array.
 */
package garriza.kanjimaster.logic.core.indexer;

public interface Index {
    public int[] query(String word);
}
