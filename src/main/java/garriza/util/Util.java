package garriza.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * String, array and map helpers shared by the three package trees.
 */
public class Util {

	public static String join(String sep, Object[] items) {
		return join(sep, Arrays.asList(items));
	}

	public static String join(String sep, Collection<?> items) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(Object item : items) {
			if(!first) sb.append(sep);
			sb.append(item);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * Joins only the parts that are neither null nor empty.
	 */
	public static String joinIfNotNull(String sep, String... parts) {
		List<String> kept = new ArrayList<String>(parts.length);
		for(String p : parts) {
			if(!isEmpty(p)) kept.add(p);
		}
		return join(sep, kept);
	}

	/**
	 * Gives 'name':['a','b'], or "" for an empty array so that callers can leave it out.
	 */
	public static String toJSONArray(String name, Object[] items) {
		if(items.length == 0) return "";
		return "'" + name + "':['" + join("','", items) + "']";
	}

	public static void checkForEmpties(List<String> values, String what) {
		for(String v : values) {
			if(isEmpty(v)) throw new IllegalArgumentException("Empty " + what + " value");
		}
	}

	public static String repeat(String s, int times) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < times; i++) sb.append(s);
		return sb.toString();
	}

	public static int[] toIntArray(List<Integer> list) {
		int[] out = new int[list.size()];
		for(int i = 0; i < out.length; i++) out[i] = list.get(i);
		return out;
	}

	/**
	 * Reads the whole stream as UTF-8 text.
	 */
	public static String slurp(InputStream in) throws IOException {
		return new String(in.readAllBytes(), "UTF-8");
	}

	/**
	 * a's ids then b's, each once, in first-seen order. Neither array is changed.
	 */
	public static int[] union(int[] a, int[] b) {
		Set<Integer> seen = new LinkedHashSet<Integer>();
		for(int i : a) seen.add(i);
		for(int i : b) seen.add(i);
		return toIntArray(new ArrayList<Integer>(seen));
	}

	@SafeVarargs
	@SuppressWarnings("unchecked")
	public static <T> T[] concatAll(Class<T> type, T[]... arrays) {
		int length = 0;
		for(T[] a : arrays) length += a.length;
		T[] out = (T[]) Array.newInstance(type, length);
		int at = 0;
		for(T[] a : arrays) {
			System.arraycopy(a, 0, out, at, a.length);
			at += a.length;
		}
		return out;
	}

	public static boolean anyInList(List<String> words, String[] terms) {
		for(String t : terms) {
			if(words.contains(t)) return true;
		}
		return false;
	}

	/**
	 * Groups are OR-ed and the terms within a group AND-ed; an empty group matches nothing.
	 */
	public static boolean anyInOrAndList(List<String> words, String[][] groups) {
		for(String[] group : groups) {
			if(group.length > 0 && words.containsAll(Arrays.asList(group))) return true;
		}
		return false;
	}

	public static String getTextContent(Node node) {
		return node.getTextContent();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(Node n) {
		return n == null;
	}

	public static Map<String, String> makeMap(String... keysAndValues) {
		return fill(new HashMap<String, String>(), keysAndValues);
	}

	/**
	 * As makeMap, but iterates in the order the keys are given.
	 */
	public static Map<String, String> makeOrderedMap(String... keysAndValues) {
		return fill(new LinkedHashMap<String, String>(), keysAndValues);
	}

	private static Map<String, String> fill(Map<String, String> map, String[] keysAndValues) {
		for(int i = 0; i + 1 < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Maps each value to its key. Where keys share a value, the first in the map's order wins.
	 */
	public static Map<String, String> reverseMap(Map<String, String> map) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for(Map.Entry<String, String> e : map.entrySet()) {
			if(!out.containsKey(e.getValue())) out.put(e.getValue(), e.getKey());
		}
		return out;
	}
}
