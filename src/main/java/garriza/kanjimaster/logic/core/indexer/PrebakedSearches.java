/*
 * Holds a fixed table from one-character strings to int arrays, filled once when the class loads.
 * find turns a character into its string key and returns the stored array, or an empty array for
 * any other character. Querier's single-character searches union this array with the index
 * results.
 */
package garriza.kanjimaster.logic.core.indexer;

import java.util.HashMap;
import java.util.Map;

public class PrebakedSearches {
    
    private static Map<String, int[]> data =  new HashMap<String, int[]>();
    
    static {
        data.put("\u3052", new int[] {1260720, 1261190, 1261340});
        data.put("\u30bc", new int[] {1075200, 1116840});
        data.put("\u706b", new int[] {1193610, 1193910});
        data.put("\u4e0a", new int[] {1352130, 1352290});
        data.put("\u672c", new int[] {1522150});
        data.put("\u5927", new int[] {1588880});
        data.put("\u4eba", new int[] {1580640});
        data.put("\u4e00", new int[] {1160790});
    }
    
    public static int[] find(Character c) {
        String s = String.valueOf(c);
        if(data.containsKey(s)) {
            // Returns the table's own array, so a caller that writes into it changes later
            // results.
            return data.get(s);
        }
        // This covers a null argument too: String.valueOf turns it into "null", which is not a
        // key.
        return new int[] {};
    }
    
}
