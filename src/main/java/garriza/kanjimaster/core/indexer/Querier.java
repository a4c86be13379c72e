/*
 * Answers dictionary searches over three random-access stores supplied by subclasses: a hash index
 * mapping hashed terms to lists of edict ids, an index of 12-byte (edict id, location, size)
 * records sorted by id, and the dictionary holding each entry's XML. A search hashes each term and
 * unions the id lists found. It resolves each id to its location and size by binary search, then
 * parses the XML with one shared pull parser. Only entries whose keywords really match are kept,
 * since different terms can share a hash. Paged searches remember where the previous page's scan
 * stopped so the next page can resume there.
 */
package garriza.kanjimaster.core.indexer;

import garriza.indexer.HashArrayIndex;
import garriza.kanjimaster.logic.core.Translation;
import garriza.kanjimaster.logic.core.indexer.PrebakedSearches;
import garriza.kanjimaster.core.util.BitUtils;
import garriza.util.Util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class Querier {

	/**
	 * Both fields are set by subclass constructors from the first int of the hash index, and every
	 * hash lookup depends on them, so they must be set before any query.
	 */
	int hashLengthInBits;
	int hashWords;
	/**
	 * One parser is reused for every entry read, so calls on one instance must not overlap.
	 */
	final XmlPullParser reader;

	protected abstract int readHashToEdictIdIndexInt() throws IOException;

	protected abstract void seekHashToEdictIdIndex(long place)
			throws IOException;

	protected abstract int readDictionaryInt() throws IOException;

	protected abstract void seekDictionary(long place) throws IOException;

	protected abstract byte[] readDictionaryLocsizeData(long locsize)
			throws IOException;

	protected abstract long edictIdToLocsizeIndexLength() throws IOException;

	protected abstract int readEdictIdToLocsizeIndexInt() throws IOException;

	protected abstract void seekEdictIdToLocsizeIndex(long location)
			throws IOException;

	public Querier() {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			reader = factory.newPullParser();
		} catch (XmlPullParserException x) {
			throw new RuntimeException(
					"Error instantiating android XML libraries", x);
		}
	}

	/**
	 * Returns number of edict entries in the dicin index, which is equivalent
	 * to number of edict entries in the actual edict dictionary.
	 */
	public int numberOfDictEntries() throws IOException {
		// Each record holds three 4-byte ints, so a 1200-byte index gives 100 entries.
		return (int) (edictIdToLocsizeIndexLength() / 12l);
	}
	
	// Returns the edict ids stored under the given hash
	private final int[] searchHashToEdictIds(int hash) throws IOException {
		// First entry at position 0 is total number of hashable words
		final long hashtoEdictIdsOffset = 4 + hash * 8;
		// The slot for a hash is a pair of ints, length then offset; e.g. hash 3 reads bytes 28 to
		// 35.
		seekHashToEdictIdIndex(hashtoEdictIdsOffset);

		final int length = readHashToEdictIdIndexInt();
		final int offset = readHashToEdictIdIndexInt();

		// The id lists start after the leading count and the hashWords pairs; e.g. with hashWords
		// 1024, hash 3 and offset 10 the read begins at 4 + 8192 + 40 + 16 = 8252.
		final long edictIdIndex = 4 /*skip up to zeroeth*/
				+ (hashWords * 8) /* skip over hashNodes */
				+ (offset * 4) /*skip ahead to first node offset */
				+ (hash + 1) * 4; /*skip up offset for next hash*/

		seekHashToEdictIdIndex(edictIdIndex);

		int[] out = new int[length];
		for (int i = 0; i < out.length; i++) {
			out[i] = readHashToEdictIdIndexInt();
		}
		return out;
	}

	public Translation readDictionaryEntry(int edictId)
			throws XmlPullParserException, IOException {
		long locsize = edictIdToLocationSize(edictId, 0, numberOfDictEntries() - 1);
		return readTranslation(locsize);
	}

	private long edictIdToLocationSize(int edictId, long from, long to)
			throws IOException {
		// Binary search over records sorted by edict id: with from 0 and to 99, record 49 is read
		// at byte 588, and the half that can still hold edictId is searched next.
		long mid = from + (to - from) / 2;

		seekEdictIdToLocsizeIndex(mid * 12l);
		// first 4 bytes is edictid, second is location, 3rd is size
		int foundEdictId = readEdictIdToLocsizeIndexInt();
		int location = readEdictIdToLocsizeIndexInt();
		int size = readEdictIdToLocsizeIndexInt();

		if (foundEdictId == edictId)
			return BitUtils.locsize(location, size);

		// Reached only after a miss once the range has shrunk to one record or less.
		if (to <= from)
			throw new IllegalArgumentException(
					"Requested unknown edict id: " + edictId);

		if (edictId > foundEdictId)
			return edictIdToLocationSize(edictId, mid + 1, to);
		else
			return edictIdToLocationSize(edictId, from, mid - 1);

	}

	private String readEdictXml(long locsize)
			throws XmlPullParserException, IOException {
		return new String(readDictionaryLocsizeData(locsize), "UTF-8");
	}

	private Translation readTranslation(long locsize)
			throws XmlPullParserException, IOException {
		byte[] data = readDictionaryLocsizeData(locsize);
		String xml = new String(data, "UTF-8");
		// The parser is reset to the new entry's XML before Translation parses it.
		reader.setInput(new StringReader(xml));
		reader.next(); // point at document start
		return Translation.parseEdictXml(reader);
	}

	public List<Translation> randomVocab(int num) {
		List<Translation> out = new ArrayList<Translation>(num);
		for (int i = 0; i < num; i++) {
			out.add(randomVocab());
		}
		return out;
	}

	/**
	 * Picks a record index uniformly and reads its location and size directly, skipping the binary
	 * search; checked exceptions are rethrown unchecked.
	 */
	public Translation randomVocab() {
		try {
			int entriesInDB = numberOfDictEntries();
			int randEntry = (int) (Math.random() * entriesInDB);
			int randomLocationInFile = randEntry * 3 * 4; // 3 * int size for
															// edictid, loc,
															// size
			seekEdictIdToLocsizeIndex(randomLocationInFile);

			// The id is read only to move past it to location and size.
			readEdictIdToLocsizeIndexInt(); // edictId;
			int location = readEdictIdToLocsizeIndexInt();
			int size = readEdictIdToLocsizeIndexInt();

			return readTranslation(BitUtils.locsize(location, size));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Finds vocab containing the kanji, combining PrebakedSearches results
	 * with a hash search for the kanji.
	 */
	public List<Translation> singleCharacterSearch(int limit, int offset,
			Character kanji) throws IOException, XmlPullParserException {
		String[][] qs = new String[1][];
		qs[0] = new String[] { String.valueOf(kanji) };

		// Prebaked results are merged with hash-index candidates, and readMatches in kanji mode
		// also accepts entries whose readings contain the character.
		int[] exactLocations = PrebakedSearches.find(kanji);
		int[] anyMatchLocations = findMatchingEdictIds(qs[0]);

		int[] possibleMatches = Util.union(exactLocations, anyMatchLocations);

		return readMatches(possibleMatches, qs, offset, limit, true);
	}

	/**
	 * Looks up vocab containing the kanji, returning the raw XML chunks.
	 */
	public List<String> singleCharacterSearchXml(int limit, int offset,
			Character kanji) throws IOException, XmlPullParserException {
		String[][] qs = new String[1][];
		qs[0] = new String[] { String.valueOf(kanji) };

		int[] exactLocations = PrebakedSearches.find(kanji);
		int[] anyMatchLocations = findMatchingEdictIds(qs[0]);

		int[] possibleMatches = Util.union(exactLocations, anyMatchLocations);

		return readMatchesXML(possibleMatches, qs, offset, limit, true);
	}

	public List<Translation> orQueries(int offset, int limit,
			String[]... queries) throws XmlPullParserException, IOException {

		int[] possibleMatches = new int[] {};

		// Empty term groups are skipped; the remaining groups' candidates are unioned before a
		// single scan.
		for (String[] q : queries) {
			if (q.length > 0) {
				int[] matchIds = findMatchingEdictIds(q);
				possibleMatches = Util.union(possibleMatches, matchIds);
			}
		}

		return readMatches(possibleMatches, queries, offset, limit, false);
	}

	/**
	 * Returns an empty array for no terms; otherwise the union of the id lists under each term's
	 * hash, which may include entries containing none of the terms.
	 */
	public int[] findMatchingEdictIds(String[] terms) throws IOException {
		if (terms.length == 0) {
			return new int[] {};
		}

		int[] possibleMatches = null;
		for (String term : terms) {
			final int thisQuery = HashArrayIndex.hash(term, hashLengthInBits);
			int[] matchIds = searchHashToEdictIds(thisQuery);

			if (possibleMatches == null) {
				possibleMatches = matchIds;
			} else {
				possibleMatches = Util.union(possibleMatches, matchIds);
			}
		}
		return possibleMatches;
	}

	public List<Translation> query(String[] terms, int offset, int limit) throws XmlPullParserException, IOException {
		int[] possibleMatches = findMatchingEdictIds(terms);

		// Without candidates no records are read and an empty list is returned.
		if (possibleMatches == null || possibleMatches.length == 0)
			return new ArrayList<Translation>(0);

		return readMatches(possibleMatches, new String[][] { terms }, offset, limit, false);
	}

	public List<Integer> queryToEdictIds(String[] terms, int offset, int limit) throws XmlPullParserException, IOException {
		List<Translation> translations = query(terms, offset, limit);
		List<Integer> out = new ArrayList<Integer>(translations.size());
		for (Translation t : translations) {
			out.add(t.edictId);
		}
		return out;
	}

	public List<String> queryToXmlChunks(String[] queries, int offset, int limit) throws XmlPullParserException, IOException {
		final int[] possibleMatches = findMatchingEdictIds(queries);

		if (possibleMatches == null || possibleMatches.length == 0)
			return new ArrayList<String>(0);

		return readMatchesXML(possibleMatches, new String[][] { queries }, offset, limit, false);
	}

	/**
	 * Maps a search and a count of matches already returned to the candidate index where the scan
	 * producing them stopped, so the next page of the same search can start there.
	 */
	private final Map<String, Integer> mapIndexToIndexWithMisses = new HashMap<String, Integer>();

	/**
	 * The kind argument keeps kanji, non-kanji and XML scans from sharing keys; the trailing count
	 * is the number of matches already handed out for that search.
	 */
	private static String resumeKey(Object kind, String[][] queries, int matchesReturned) {
		return kind + Arrays.deepToString(queries) + "@" + matchesReturned;
	}

	private List<Translation> readMatches(int[] possibleMatches,
			String[][] queries, int offset, int limit, boolean isKanjiMatch)
			throws XmlPullParserException, IOException {
		// Scans candidates in order until limit matches beyond the skipped ones are found. E.g.
		// offset 20, limit 10, with no stored stop: skip is 20 and scanning goes on to 30 matches.
		// The first 20 are dropped, and the stop index is stored under count 30, so a later call
		// with offset 30 resumes there with skip 0.
		List<Translation> out = new ArrayList<Translation>(Math.min(limit,
				possibleMatches.length));

		int matchCount = 0;
		Integer startIndex = mapIndexToIndexWithMisses.get(resumeKey(isKanjiMatch, queries, offset));
		// With no recorded stop for this search and offset, scanning starts at the first candidate
		// and the first offset matches are dropped.
		int skip = startIndex == null ? offset : 0;
		int i = startIndex == null ? 0 : startIndex;
		for (; i < possibleMatches.length && matchCount < limit + skip; i++) {
			long locsize = edictIdToLocationSize(possibleMatches[i],
					0,
					numberOfDictEntries() - 1);
			Translation trans = readTranslation(locsize);

			// A match needs a keyword from the query groups; in kanji mode an entry also matches
			// if any reading contains the character.
			if (Util.anyInOrAndList(trans.keywords(), queries)) {
				matchCount++;
				out.add(trans);
			} else if (isKanjiMatch) {
				for (String ks : trans.readingStrings()) {
					if (ks.contains(queries[0][0])) {
						matchCount++;
						out.add(trans);
						break;
					}
				}
			}
		}

		// Stored under the number of matches handed out so far, which is the offset the next page
		// will pass.
		mapIndexToIndexWithMisses.put(resumeKey(isKanjiMatch, queries, matchCount + offset - skip), i);
		// In a resumed scan skip is 0 and the whole list is returned; otherwise the first skip
		// matches are cut, or all of them if fewer were found.
		return out.subList(Math.min(skip, out.size()), out.size());
	}

	private List<String> readMatchesXML(int[] possibleMatches, String[][] q,
			int offset, int limit, boolean isKanjiMatch)
			throws XmlPullParserException, IOException {
		List<String> out = new ArrayList<String>(Math.min(limit,
				possibleMatches.length));

		Integer startIndex = mapIndexToIndexWithMisses.get(resumeKey("xml" + isKanjiMatch, q, offset));
		// As in readMatches: resume where the last page stopped, or start at 0 and drop the skipped matches.
		int skip = startIndex == null ? offset : 0;
		int matchCount = 0, i;
		for (i = startIndex == null ? 0 : startIndex; i < possibleMatches.length && matchCount < limit + skip; i++) {
			long locsize = edictIdToLocationSize(possibleMatches[i],
					0,
					numberOfDictEntries() - 1);
			Translation trans = readTranslation(locsize);

			// Only the first query group is checked here, against kanji and reading strings
			// together; kanji mode also accepts the character anywhere in the joined strings.
			List<String> matchedKeywords = trans.kanjiStrings();
			matchedKeywords.addAll(trans.readingStrings());

			if (Util.anyInList(matchedKeywords, q[0]) 
					|| (isKanjiMatch && Util.join(" ", matchedKeywords).contains(q[0][0]))) {
				matchCount++;
				// The entry's bytes are read a second time to return the raw XML.
				out.add(readEdictXml(locsize));
			}
		}

		mapIndexToIndexWithMisses.put(resumeKey("xml" + isKanjiMatch, q, matchCount + offset - skip), i);
		return out.subList(Math.min(skip, out.size()), out.size());
	}

}
