/*
 * Keeps a fixed table from single characters to int arrays, filled once by a static block. find
 * returns the stored array itself rather than a copy, or a new empty array for any other
 * character.
 */
package garriza.indexer;

import java.util.HashMap;
import java.util.Map;

public class PrebakedSearches {
		
	static private Map<String, int[]> data = new HashMap<String, int[]>();
	static {
		data.put("げ", new int[] {1260720, 1261190, 1261340});
		data.put("ゼ", new int[] {1075200, 1116840});
		data.put("火", new int[] {1193610, 1193910});
		data.put("上", new int[] {1352130, 1352290});
		data.put("本", new int[] {1522150});
		data.put("大", new int[] {1588880});
		data.put("人", new int[] {1580640});
		data.put("一", new int[] {1160790});
	}
	
	public static int[] find(Character c) {
		String s = String.valueOf(c);
		if(PrebakedSearches.data.containsKey(s))
			return data.get(s);
		else
			return new int[0];
	}
	
}
