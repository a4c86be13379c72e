/*
 * Looks up kanji dictionary entries by character. An index stream of (character, int) pairs is
 * read once into a sorted, unmodifiable map. Each lookup passes the stored int, together with the
 * dictionary's base offset, to BitUtils to read a UTF-8 chunk from the channel, and
 * Kanji.makeEntry turns that chunk into an entry. Single, batch and random lookups all go through
 * find(Character), so a character absent from the index yields null or is skipped.
 */
package garriza.kanjimaster.core.indexer;

import garriza.Kanji;
import garriza.kanjimaster.core.util.BitUtils;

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

/**
 * Supports seek + read lookup of Kanji from a FileChannel
 *
 **/
public class KanjiFinder {
    
    private final Map<Character, Integer> kanjiLookup;
	private final FileChannel dictionaryRandomAccess;
    private final long dictionaryOffset;

    public KanjiFinder(final InputStream indexStream, final long indexLength, final FileChannel dictionaryChannel, final long dictionaryOffset) throws IOException {
        kanjiLookup = Collections.unmodifiableMap(readIndexFromFile(indexStream, indexLength));
        dictionaryRandomAccess = dictionaryChannel;
        this.dictionaryOffset = dictionaryOffset;
    }

    /**
     * Each entry takes 8 bytes, the character code then its int, so a 400-byte index gives 50
     * entries; a repeated character keeps the last int read.
     */
    private static Map<Character, Integer> readIndexFromFile(final InputStream indexStream, final long indexLength) throws IOException {
        Map<Character, Integer> out = new TreeMap<Character, Integer>();
        long readToPoint = 0;
        int utf16char;
        int localOffset;

        while (readToPoint < indexLength ) {
            utf16char = BitUtils.readInt(indexStream);
            localOffset = BitUtils.readInt(indexStream);
            readToPoint += 8; // two 4-byte ints per entry
            out.put((char)utf16char, localOffset);
        }
        return out;
    }
    
    /**
     * Returns null when the character has no index entry; the channel is only read for indexed
     * characters.
     */
    public Kanji find(Character kanji) throws IOException {
        Integer locsize = kanjiLookup.get(kanji);
        if (locsize == null) {
            return null;
        } else {
        	byte[] data = BitUtils.readIntLocsizeDataWithOffset(locsize, dictionaryOffset, dictionaryRandomAccess);
            return Kanji.makeEntry(new String(data, "UTF-8"));
        }
    }
    
    /**
     * Unindexed characters are dropped, so the returned array can be shorter than ks.
     */
    public Kanji[] find(Collection<Character> ks) throws IOException {
    	List<Kanji> found = new ArrayList<Kanji>(ks.size());
    	for(Character c : ks) {
    		Kanji k = find(c);
    		if(k != null) {
    			found.add(k);
    		}
    	}
    	return found.toArray(new Kanji[]{});
    }
    
    /**
     * Pulls @count @Kanji chosen randomly from ones we have definitions for.
     * Some characters may appear twice
     */
    public Kanji[] random(int count) throws IOException {
    	// Keys are copied to a list so they can be picked by position; since the map is a TreeMap
    	// they come in character order.
    	Set<Character> allChars = kanjiLookup.keySet();
		List<Character> charList = new ArrayList<Character>(allChars);
    	Kanji[] out = new Kanji[count];
    	for(int i = 0; i<count; i++) {
    		out[i] = find(charList.get((int)(Math.random() * charList.size())));
    	}
    	
    	return out;
    }
    /**
     * Pulls a single @Kanji chosen randomly from ones we have definitions for.
     */
    public Kanji random() throws IOException {
    	final int size = kanjiLookup.size();
    	final int which = (int)(Math.random() * size);
    	Set<Character> keys = kanjiLookup.keySet();
    	Character kanji = new ArrayList<Character>(keys).get(which);
    	return find(kanji);
    }
}
