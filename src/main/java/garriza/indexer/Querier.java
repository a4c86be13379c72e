package garriza.indexer;

import garriza.Translation;
import garriza.util.BitUtils;
import garriza.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads three files: a table from word hash to edict ids, an index of (edict id, location, size)
 * int triples, and the dictionary of UTF-8 XML entries. The triples must be sorted by ascending id
 * for the binary search.
 */
public abstract class Querier {

	/**
	 * Subclass constructors set these from the first int of the hash index.
	 */
	int hashLengthInBits;
	int hashWords;
	/**
	 * One parser is reused by every read, so an instance must not be used from several threads at
	 * once.
	 */
	final XmlPullParser reader;

	protected abstract int readHashToEdictIdIndexInt() throws IOException;
	protected abstract void seekHashToEdictIdIndex(long offset) throws IOException;

	protected abstract int readDictionaryInt() throws IOException;
	protected abstract void seekDictionary(long offset) throws IOException;
	protected abstract byte[] readDictionaryLocsizeData(long locsize) throws IOException;
	
	protected abstract long edictIdToLocsizeIndexLength() throws IOException;
	protected abstract int readEdictIdToLocsizeIndexInt() throws IOException;
	protected abstract void seekEdictIdToLocsizeIndex(long offset) throws IOException;
	
	
	public Querier () {
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
		    factory.setValidating(false);
			reader = factory.newPullParser();		
		} catch (XmlPullParserException e) {
			throw new RuntimeException("Error instantiating android XML libraries", e);
		}
	}

	public int numberOfDictEntries() throws IOException {
		// Each index entry is three 4-byte ints. For example, 120000 bytes gives 10000 entries.
		return (int) ((edictIdToLocsizeIndexLength() / 4 ) / 3);
	}

	
	/**
	 * Given one hash, search the index part of the file for a matching hash, and return
	 * an array of all edict ids in the data part of the file. The result may have duplicates
	 * and need to later have union() run against it.
	 */
	private final int[] searchHashToEdictIds(int searchHash) throws IOException {
		// each hash entry is a pair of ints (count, offset) after the leading word-count int
		int index_index = 4 + (searchHash * (2 * 4));
		seekHashToEdictIdIndex(index_index);
		int count = readHashToEdictIdIndexInt();
		int offset = readHashToEdictIdIndexInt();

		// For hashWords 1024, searchHash 5 and offset 40: 4 + 8192 + 160 + 24 = 8380.
		index_index = 4 + (hashWords * (2*4)) + (offset*4) + ((searchHash+1) * 4) ;
		seekHashToEdictIdIndex(index_index);
		// A count of zero gives an empty array.
		int[] edict_ids = new int[count];
		for(int k=0; k < edict_ids.length; k++)
			edict_ids[k] = readHashToEdictIdIndexInt();			
		
		return edict_ids;
	}
	
	public Translation readDictionaryEntry(int id) throws XmlPullParserException, IOException {
		int numDicEntries = numberOfDictEntries();
		long dicStart = edictIdToLocationSize(id, 0, numDicEntries - 1);
		return readTranslation(dicStart);
	}

	/**
	 * Take an edict id, look it up in the index to discover where it is in the dictionary.
	 *   @param id		the edict id
	 *   @param lowMatch	lower bound of the index entries to search
	 *   @param highMatch	upper bound of the index entries to search
	@return			long representing location (upper 32 bits) and size (lower 32 bits)
	 */
	private long edictIdToLocationSize(int id, long lowMatch, long highMatch) throws IOException {
		long index_offset = lowMatch + ((highMatch - lowMatch)/2); 	// midpoint of the search range
		// Entries are 12 bytes, so entry 7 starts at byte 84.
		long byte_index = index_offset * (3 * 4);
		seekEdictIdToLocsizeIndex(byte_index);
		int checkEdictId = readEdictIdToLocsizeIndexInt();
		int dictionaryLocation = readEdictIdToLocsizeIndexInt();
		int locSize = readEdictIdToLocsizeIndexInt();
		
		if(checkEdictId == id) {
			return BitUtils.locsize(dictionaryLocation, locSize);
		} else if(highMatch <= lowMatch) {
			throw new IllegalArgumentException("Requested unknown edict id: " + id);
		} else if (id > checkEdictId) {
			return edictIdToLocationSize(id, index_offset+1, highMatch);		
		} else {
			return edictIdToLocationSize(id, lowMatch, index_offset-1);
		}
	}

	private String readEdictXml(long locsize) throws XmlPullParserException, IOException {
		return new String(readDictionaryLocsizeData(locsize), "UTF-8");
	}
	
	private Translation readTranslation(long locsize) throws XmlPullParserException, IOException {
		byte[] data = readDictionaryLocsizeData(locsize);
		String xml = new String(data, "UTF-8");
		reader.setInput(new StringReader(xml));
		// Moves from START_DOCUMENT to the first element before parseEdictXml reads.
		reader.next();
		
		return Translation.parseEdictXml(reader);		
	}
	
	public List<Translation> randomVocab(int n) {
		List<Translation> l = new ArrayList<Translation>(n);
		for(int i=0; i < n;i++) {
			l.add(randomVocab());
		}
		return l;
	}
	
	public Translation randomVocab() {
		// IO and parse failures are rethrown unchecked.
		try {
			int numDicEntries = numberOfDictEntries();
			int index = (int) (Math.random() * numDicEntries); 
			seekEdictIdToLocsizeIndex(index * 3 * 4);
			readEdictIdToLocsizeIndexInt(); // skip the edict id
			long locsize = BitUtils.locsize(readEdictIdToLocsizeIndexInt(), readEdictIdToLocsizeIndexInt());			
			return readTranslation(locsize);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Prebaked ids are merged into the index hits. searchKey becomes the skip count, and readings
	 * are matched too.
	 */
	public List<Translation> singleCharacterSearch(int max, int searchKey, Character search) throws IOException, XmlPullParserException {
		String[][] sk = new String[1][];
		sk[0] = new String[] {String.valueOf(search)};
		
		int[] prebaked = PrebakedSearches.find(search);
		
		int[] eids = Util.union(prebaked, findMatchingEdictIds( sk[0] ));
		return readMatches(eids, sk, searchKey, max, true);
	}
	
	public List<Translation> orQueries(int searchKey, int maxResults, String[] ... searchKeys) throws XmlPullParserException, IOException {
		int[] eids = new int[0];
		for(String[] queries : searchKeys) {
			// Empty groups are skipped. Each id is kept once.
			if(queries.length > 0)
				eids = Util.union(eids, findMatchingEdictIds(queries));
		}
		return readMatches(eids, searchKeys, searchKey, maxResults, false);
	}

	/**
	 * Searches index for words from 'search' parameter, returns an array
	 * of matching edict_ids.
	 */
	public int[] findMatchingEdictIds(String[] search) throws IOException {
		// The loop below then runs at least once, so the result is never null.
		if(search.length == 0) return new int[0];
		
		int[] eids = null;
		for(String s : search){
			int hash = HashArrayIndex.hash(s, hashLengthInBits);
			int[] edict_ids = searchHashToEdictIds(hash);			
			if(eids == null) {
				eids = edict_ids;
			} else {
				eids = Util.union(eids, edict_ids);
			}
		}
		return eids;
	}
	
	/** 
	 * Returns up to max matches against the keywords (but not readings) of the search array
	 * @param first		the number of matches to skip
	 * @param max		maximum number of entries to return
	 * @param search	array of strings to match against
	 */
	public List<Translation> query(String[] search, int first, int max) throws XmlPullParserException, IOException {
		int[] eids = findMatchingEdictIds(search);
		
		// With no hits, an empty list is returned without reading the dictionary.
		if(eids == null || eids.length == 0) return new ArrayList<Translation>(0);
		return readMatches(eids, new String[][] { search }, first, max, false);
	}	
	
	public List<Integer> queryToEdictIds(String[] search, int first, int max) throws XmlPullParserException, IOException {
		List<Translation> translations = query(search, first, max);
		List<Integer> ids = new ArrayList<Integer>(translations.size());
		for(Translation t : translations) {
			ids.add(t.edictId);
		}
		return ids;
	}
	
	/**
	 * As query(), but just returns edict's XML as an array of strings
	 */
	public List<String> queryToXmlChunks(String[] search, int first, int max) throws XmlPullParserException, IOException {
		int[] eids = findMatchingEdictIds(search);
		if(eids == null || eids.length == 0) return new ArrayList<String>(0);
		return readMatchesXML(eids, new String[][] { search }, first, max);		
	}	
	
	/**
	 * Maps a search and the number of matches already returned to the eids index where that scan
	 * stopped, so the next page of the same search resumes there.
	 */
	private final Map<String, Integer> mapIndexToIndexWithMisses = new HashMap<String, Integer>();

	private static String resumeKey(Object kind, String[][] search, int matchesReturned) {
		return kind + Arrays.deepToString(search) + "@" + matchesReturned;
	}
	
	/**
	 * Reads the translations for the given edict ids, keeping those matching the search.
	 * 
	 * @param eids				The edict ids to include in the results, expected to have duplicates
	 * @param search			The search term, stored as array of words
	 * @param numberToSkip		The number to read to skip ahead
	 * @param max				The maximum number of entries to return
	 */
	private List<Translation> readMatches(int[] eids, String[][] search, int numberToSkip, int max, boolean includeReadings) throws XmlPullParserException, IOException {
		int dicSize = numberOfDictEntries();
		List<Translation> matches = new ArrayList<Translation>(Math.min(max, eids.length));
		Integer prevEidIndex = mapIndexToIndexWithMisses.get(resumeKey(includeReadings, search, numberToSkip));
		int total = 0;
		// With no stored position, scanning starts at 0 and the first numberToSkip matches are dropped.
		int skip = prevEidIndex == null ? numberToSkip : 0;
		if(prevEidIndex == null) prevEidIndex = 0;
		int i=prevEidIndex;
		no_match:
		for( ; i < eids.length; i++) {
			// Checked before reading, so the stored index is the first eid not yet read.
			if(total >= max + skip) break;
			
			int eid = eids[i];
			long locsize = edictIdToLocationSize(eid, 0, dicSize - 1);
			Translation e = readTranslation(locsize);
			
			if(Util.anyInOrAndList(e.keywords(), search)){
				total++;
				matches.add(e);
			} else if(includeReadings) {
				for(String r : e.readingStrings()) {
					if (r.contains(search[0][0])) {
						total++;
						matches.add(e);
						// Moves on to the next eid, so an entry is added once even if several
						// readings contain the term.
						continue no_match;
					}
				}
			}
		}
		mapIndexToIndexWithMisses.put(resumeKey(includeReadings, search, numberToSkip - skip + total), i);
		
		return matches.subList(Math.min(skip, matches.size()), matches.size());
	}

	
	/**
	 * Returns a List of String obtained through calling readEdictXml()
	 * 
	 * @param eids					The edict ids to include in the results, expected to have duplicates
	 * @param search				The search term, stored as an array of string keys
	 * @param numberAlreadyLoaded	The number of entries already loaded, used as key for the stored position
	 * @param max					The maximum number of entries to return
	 */
	private List<String> readMatchesXML(int[] eids, String[][] search, int numberAlreadyLoaded, int max) throws XmlPullParserException, IOException {
		int dicSize = numberOfDictEntries();
		List<String> matches = new ArrayList<String>(Math.min(max, eids.length));
		Integer prevEidIndex = mapIndexToIndexWithMisses.get(resumeKey("xml", search, numberAlreadyLoaded));
		int total = 0;
		// As in readMatches: resume where the last page stopped, or start at 0 and drop the skipped matches.
		int skip = prevEidIndex == null ? numberAlreadyLoaded : 0;
		int i = prevEidIndex == null ? 0 : prevEidIndex;
		for( ; i < eids.length; i++) {
			if(total >= max + skip) break;
			
			int eid = eids[i];
			long locsize = edictIdToLocationSize(eid, 0, dicSize - 1);
			Translation e = readTranslation(locsize);
			// Matches against kanji and reading strings, and only against the first search group.
			List<String> searchTokens = e.kanjiStrings();
			searchTokens.addAll(e.readingStrings());
			
			if(Util.anyInList(searchTokens, search[0])){
				total++;
				matches.add(readEdictXml(locsize));
			}
		}
		mapIndexToIndexWithMisses.put(resumeKey("xml", search, numberAlreadyLoaded - skip + total), i);
		
		return matches.subList(Math.min(skip, matches.size()), matches.size());
	}
	
}
