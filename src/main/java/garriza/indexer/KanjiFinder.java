/*
 * Reads a character-to-offset table once from a stream, then answers each lookup by reading that
 * entry's UTF-8 text from a dictionary channel at the stored base offset and building a Kanji from
 * it. Batch and random lookups all route through the single-character find.
 */
package garriza.indexer;

import garriza.Kanji;
import garriza.util.BitUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class KanjiFinder{

	private final Map<Character, Integer> kanjiLookup;
	private final FileChannel dictionaryRandomAccess;
	private final long dictionaryOffset;
	
	
	public KanjiFinder(InputStream is, long totalIndexByteSize, FileChannel dictionaryRandomAccess, long dicOffset) throws IOException {
		this.kanjiLookup = Collections.unmodifiableMap(readIndexFromFile(is, totalIndexByteSize));
		this.dictionaryRandomAccess = dictionaryRandomAccess;
		this.dictionaryOffset = dicOffset;
	}
	
	/**
	 * Consumes 8 bytes per record, an int code point and then an int offset; a later record whose
	 * code point casts to the same char replaces the earlier one.
	 */
	private static Map<Character, Integer> readIndexFromFile(InputStream is, long totalIndexByteSize) throws IOException{
		Map<Character, Integer> m = new TreeMap<Character, Integer>();
		long readAmount = 0;
		while(readAmount < totalIndexByteSize) {
			int codepoint = BitUtils.readInt(is);
			int dicOffset = BitUtils.readInt(is);
			readAmount += 8;
			m.put((char)codepoint, dicOffset);
		}
		return m;
	}
	
	public Kanji find(Character c) throws IOException{
		Integer dicOffset = this.kanjiLookup.get(c);
		if(dicOffset == null) return null;
	
		byte[] kanjiAsUtf8 = BitUtils.readIntLocsizeDataWithOffset(dicOffset, this.dictionaryOffset, this.dictionaryRandomAccess);
		return Kanji.makeEntry(new String(kanjiAsUtf8, "UTF-8"));
	}
	
	/**
	 * Characters absent from the table are dropped, so the result can be shorter than the input.
	 */
	public Kanji[] find(Collection<Character> kanji) throws IOException{
		List<Kanji> found = new ArrayList<Kanji>(kanji.size());
		for(Character c : kanji) {
			Kanji k = this.find(c);
			if(k != null)
				found.add(k);
		}
		return found.toArray(new Kanji[0]);
	}
  	

	/**
	 * Picks uniformly with replacement, so the same Kanji can appear more than once; numToPick 0
	 * returns an empty array.
	 */
	public Kanji[] random(int numToPick) throws IOException {
		Set<Character> kanji = kanjiLookup.keySet();
		List<Character> items = new ArrayList<Character>(kanji);
		
		Kanji[] picks = new Kanji[numToPick];
		for(int i=0; i < numToPick; i++)
			picks[i] = find(items.get( (int)(Math.random() * items.size()) ));
		return picks;
	}
	
	public Kanji random() throws IOException {
		int size = kanjiLookup.size();
		// On an empty table this index is 0, and the list get below throws
		// IndexOutOfBoundsException.
		int rIndex = (int)(Math.random() * size);
		
		Set<Character> kanji = kanjiLookup.keySet();
		List<Character> kVector = new ArrayList<Character>(kanji);
		
		return find(kVector.get(rIndex));
	}
	
}
