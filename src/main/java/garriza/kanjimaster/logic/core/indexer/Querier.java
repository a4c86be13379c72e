package garriza.kanjimaster.logic.core.indexer;

import garriza.indexer.HashArrayIndex;
import garriza.kanjimaster.logic.core.Translation;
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

/**
 * Reads and searches the index files.
 *
 * Each edict entry has three fields:
 *   An EDICT ID,  a LOCATION,  and a SIZE.   EdictId is used to
 * determine location and size in an array of other edictId-location-size
 * triplets.
 */
public abstract class Querier {

    final XmlPullParser reader;
    int hashWords;
    int hashLengthInBits;

    public Querier() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            this.reader = factory.newPullParser();	
        } catch(org.xmlpull.v1.XmlPullParserException xpe) {
            throw new RuntimeException("Error instantiating android XML libraries", xpe);	
        }
    }

    // //////////////////////////////////////////
    // Abstract IO Methods
    // /////////////////////////////////////////

    protected abstract void seekHashToEdictIdIndex(long position) throws IOException;
    protected abstract long edictIdToLocsizeIndexLength() throws IOException;
    protected abstract void seekEdictIdToLocsizeIndex(long position) throws IOException;
    public int numberOfDictEntries() throws IOException {
        // Each locsize index record is three 4-byte ints (eid, loc, size), so 12 bytes per entry.
        // Any trailing partial record is dropped by the integer division.
        return (int) (edictIdToLocsizeIndexLength()/12);
    }

    protected abstract void seekDictionary(long offset) throws IOException;
    protected abstract byte[] readDictionaryLocsizeData(long locsize) throws IOException;

    protected abstract int readDictionaryInt() throws IOException;
    protected abstract int readHashToEdictIdIndexInt() throws IOException;
    protected abstract int readEdictIdToLocsizeIndexInt() throws IOException;

    // //////////////////////////////////////////
    // Fundamental methods for reading data
    // /////////////////////////////////////////

    /**
     * Returns an array of edictIds associated with this hash.
     */
    private final int[] searchHashToEdictIds(int hash) throws IOException {
        // The hash index starts with the int hashWords, which the constructors read. Then come
        // hashWords slots of 8 bytes (eidCount, offset). For hash 3 the slot is at byte 4 + 3*8 =
        // 28. The hash must lie in [0, hashWords).
        this.seekHashToEdictIdIndex(4 + hash * 8);
        // read int: eidCount
        // read int: offset into the eid lists after the hash table
        // jump past the hash table to the eid list for this hash
        // read eidCount ints
        final int eidCount = this.readHashToEdictIdIndexInt();
        final int offset = this.readHashToEdictIdIndexInt();
        // The id lists begin after the header and the table, at 4 + hashWords*8. Example:
        // hashWords 1024, hash 3, offset 10 gives 4 + 8192 + 40 + 16 = 8252.
        this.seekHashToEdictIdIndex(4 + hashWords * 8 + (offset * 4) + (hash + 1) * 4);
        final int[] ret = new int[eidCount];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = this.readHashToEdictIdIndexInt();
        }
        return ret;
    }

    /**
     * Queries for the given edictId via a binary search into the edict loc/size index.
     */
    public Translation readDictionaryEntry(int edictId) throws XmlPullParserException, IOException {
        // The binary search needs the locsize index to be sorted by eid in ascending order.
        long locationSize = edictIdToLocationSize(edictId, 0, numberOfDictEntries() - 1);
        return readTranslation(locationSize);
    }


    /**
     * Performs a binary search over a complete EDICT Id index.
     */
    private long edictIdToLocationSize(int eid, long start, long end) throws IOException {
        // Writing mid as start + (end - start) / 2 keeps the sum from overflowing. Each call reads
        // one record. A match returns loc and size packed by BitUtils.locsize. A range that has
        // collapsed to one record without a match throws IllegalArgumentException.
        long mid = start + (end - start) / 2;
        seekEdictIdToLocsizeIndex(mid * 12);
        int loadEid = readEdictIdToLocsizeIndexInt();
        int loc = readEdictIdToLocsizeIndexInt();
        int size = readEdictIdToLocsizeIndexInt();

        if (loadEid == eid) {
            return BitUtils.locsize(loc, size);
        } else if (end <= start) {
            throw new IllegalArgumentException("Requested unknown edict id: " + eid);
        } else if (eid > loadEid) {
            return edictIdToLocationSize(eid, mid + 1, end);
        } else {
            return edictIdToLocationSize(eid, start, mid - 1);
        }
    }

    // //////////////////////////////////////////
    // Higher-level and user-facing functions
    // /////////////////////////////////////////

    /**
     * Reads the raw XML from the dict.
     */
    private String readEdictXml(long locsize) throws XmlPullParserException, IOException {
        return new String(readDictionaryLocsizeData(locsize), "UTF-8");
    }

    /**
     * Reads a Translation object from the data at the given struct.
     */
    private Translation readTranslation(long locsize) throws XmlPullParserException, IOException {
        byte[] b = readDictionaryLocsizeData(locsize);
        String xml = new String(b, "UTF-8");

        // This one parser field is reused for every entry, so concurrent calls on the same Querier
        // would share its state.
        reader.setInput(new StringReader(xml));
        // Moves off START_DOCUMENT so that parseEdictXml begins at the entry's first event.
        reader.next();

        return Translation.parseEdictXml(reader);
    }

    /**
     * Returns N random Translations from the dictionary
     */
    public List<Translation> randomVocab(int N) { 
        final List<Translation> results = new ArrayList<Translation>(N);
        for(int i=0;i<N;i++) {
            results.add(randomVocab());
        }
        return results;
    }

    /**
     * Picks an entry at random from the edict.
     */
    public Translation randomVocab() {
        try {
            int N = numberOfDictEntries();
            // Math.random() is in [0, 1), so sel falls in [0, N-1]. Example: N=1000 and 0.4567
            // give sel 456, which is byte 5472.
            long sel = (long) (Math.random() * N);
            seekEdictIdToLocsizeIndex((int) sel*3*4); // *3 because each entry is three ints
            readEdictIdToLocsizeIndexInt(); // skip the eid
            int loc = readEdictIdToLocsizeIndexInt();
            int size = readEdictIdToLocsizeIndexInt();
            return readTranslation(BitUtils.locsize(loc, size));
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Searches for a single character, giving priority to prebaked top results.
     *
     * @param limit
     *            The number of results to return.
     * @param start
     *            The number of results to skip.
     */
    public List<Translation> singleCharacterSearch(int limit, int start, Character c) throws IOException, XmlPullParserException {
        // The query is one OR group holding the single character. Because isSingleCharQuery is
        // true, readMatches also accepts entries whose readings contain the character.
        String cs = String.valueOf(c);
        String[][] query = new String[][] { new String[] { cs } };
        int[] prebaked = PrebakedSearches.find(c);
        int[] search = findMatchingEdictIds(query[0]);
        final int[] results = Util.union(prebaked, search);
        return readMatches(results, query, start, limit, true);
    }

    /**
     * Same ids as singleCharacterSearch, but the raw entry XML is returned instead of parsed
     * Translations.
     */
    public List<String> singleCharacterSearchXml(int limit, int start, Character c) throws IOException, XmlPullParserException {
        String cs = String.valueOf(c);
        String[][] query = new String[][] { new String[] { cs } };
        int[] prebaked = PrebakedSearches.find(c);
        int[] search = findMatchingEdictIds(query[0]);
        final int[] results = Util.union(prebaked, search);
        return readMatchesXML(results, query, start, limit, true);
    }

    /**
     * Returns a list of translations with at least one hit of any of the given queries.
     *
     * @param queries list of list of strings to search against. Example: { {"potato"}, {"food", "eat", "yum"}} will search
     *      against "potato" -OR- "food"|"eat"|"yum"
     */
    public List<Translation> orQueries(int start, int limit, String[]... queries) throws XmlPullParserException, IOException {
        // Ids from every non-empty group are joined, each once. Empty groups are skipped, and if all
        // are empty readMatches gets an empty array and returns an empty list.
        int[] eids = new int[0];
        for (String[] q : queries) {
            if (q.length > 0) {
                eids = Util.union(eids, findMatchingEdictIds(q));
            }
        }


        // The hash lookups can return ids whose entries lack the word, because hashes are
        // truncated to hashLengthInBits. readMatches re-checks the keywords against the queries.
        return readMatches(eids, queries, start, limit, false);
    }

    /**
     * Returns all matched edict ids that match all given words and combinations.
     */
    public int[] findMatchingEdictIds(String[] words) throws IOException {
        // No words gives an empty array, never null.
        if (words.length == 0) {
            return new int[0];
        }
        int[] fileIds = null;
        // The per-word id lists are joined with Util.union, not intersected. Matching against the
        // words is left to the readers.
        for (String w : words) {
            // The hash is cut to hashLengthInBits, which comes from hashWords, so that it indexes
            // a slot of the table.
            int hash = HashArrayIndex.hash(w, hashLengthInBits);
            int[] ids = searchHashToEdictIds(hash);
            if (fileIds == null) {
                fileIds = ids;
            } else {
                fileIds = Util.union(fileIds, ids);
            }
        }
        return fileIds;
    }

    /**
     * Returns a list of translations matched by all the given words and combinations.
     */
    public List<Translation> query(String[] words, int offset, int count) throws XmlPullParserException, IOException {
        int[] fileIds = findMatchingEdictIds(words);
        if (fileIds != null && fileIds.length != 0) {
            return readMatches(fileIds, new String[][] { words }, offset, count, false);
        } else {
            return new ArrayList<Translation>(0);
        }
    }

    /**
     * Returns a list of all Edict Ids that match this query.
     */
    public List<Integer> queryToEdictIds(String[] words, int offset, int count) throws XmlPullParserException, IOException {
        // These ids come from parsed matches, so there are at most count of them, after offset
        // paging.
        List<Translation> matches = query(words, offset, count);
        List<Integer> eids = new ArrayList<Integer>(matches.size());
        for(Translation t: matches) {
            eids.add(t.edictId);
        }
        return eids;
    }

    /**
     * Returns a list of XML-formatted translations matched by all the given words and combinations.
     */
    public List<String> queryToXmlChunks(String[] words, int offset, int count) throws XmlPullParserException, IOException {
        int[] fileIds = findMatchingEdictIds(words);
        if (fileIds != null && fileIds.length != 0) {
            return readMatchesXML(fileIds, new String[][] { words }, offset, count, false);
        } else {
            return new ArrayList<String>(0);
        }
    }

    /**
     * Maps a search and a result offset to the index in the eids array where scanning for that
     * search's next page resumes.
     */
    private final Map<String, Integer> mapIndexToIndexWithMisses = new HashMap<String, Integer>();

    private static String resumeKey(Object kind, String[][] queries, int start) {
        return kind + Arrays.deepToString(queries) + "@" + start;
    }

    /**
     * Performs matching on the given queries against all given edict Ids.
     *
     * @param queries query string, of the form "word" OR (word and word and word) OR (word and word and word)....
     * @param isSingleCharQuery set to true when querying for a single kanji character, as the search algorithm
     *  can be optimized when only one query word is needed.
     */
    private List<Translation> readMatches(int[] eids, String queries[][], final int start, final int limit, boolean isSingleCharQuery) throws XmlPullParserException, IOException {

        final List<Translation> matches = new ArrayList<Translation>(Math.min(limit, eids.length));
        // An offset never recorded for this search starts the scan at the first id and drops the
        // first start matches. Example: start 0, limit 10, tenth match at eids[36] stores 10→37.
        // The next call with start 10 resumes at eids[37].
        final Integer stored = mapIndexToIndexWithMisses.get(resumeKey(isSingleCharQuery, queries, start));
        final int startIndex = stored == null ? 0 : stored;
        final int skip = stored == null ? start : 0;

        int foundCount = 0;
        int i;
        outerloop: for (i = startIndex; (i < eids.length) && (foundCount < limit + skip); i++) {
            // Every candidate costs a binary search plus a dictionary read and parse.
            long locsize = edictIdToLocationSize(eids[i], 0, numberOfDictEntries() - 1); 
            Translation t = readTranslation(locsize);

            if (Util.anyInOrAndList(t.keywords(), queries)) {
                foundCount++;
                matches.add(t);
            } else if(isSingleCharQuery) {
                // The single-character fallback is a substring match on the readings. continue
                // outerloop keeps an entry from being added once per matching reading.
                for(String reading: t.readingStrings()) {
                    if(reading.contains(queries[0][0])) {
                        foundCount++;
                        matches.add(t);
                        continue outerloop;
                    }
                }
            }
        }
        // Here i is one past the last id examined.
        mapIndexToIndexWithMisses.put(resumeKey(isSingleCharQuery, queries, start+foundCount-skip), i);
        return matches.subList(Math.min(skip, matches.size()), matches.size());
    }

    private List<String> readMatchesXML(int[] eids, String queries[][], int start, int limit, boolean isSingleCharQuery) throws XmlPullParserException, IOException {
        List<String> matches = new ArrayList<String>(Math.min(limit, eids.length));
        int count = 0;
        int i;
        // As in readMatches: resume where this search's last page stopped, or start at the first
        // id and drop the first start matches.
        final Integer stored = mapIndexToIndexWithMisses.get(resumeKey("xml" + isSingleCharQuery, queries, start));
        final int skip = stored == null ? start : 0;
        for (i = stored == null ? 0 : stored; (i < eids.length) && (count < limit + skip); i++) {
            long locsize = edictIdToLocationSize(eids[i], 0, numberOfDictEntries() - 1);
            Translation t = readTranslation(locsize);

            List<String> allWords = t.kanjiStrings();
            allWords.addAll(t.readingStrings());
            if (Util.anyInList(allWords, queries[0])) {
                count++;
                matches.add(readEdictXml(locsize));
            } else if(isSingleCharQuery && Util.join(" ", allWords).contains(queries[0][0])) {
                count++;
                matches.add(readEdictXml(locsize));
            }
        }
        mapIndexToIndexWithMisses.put(resumeKey("xml" + isSingleCharQuery, queries, start+count-skip), i);
        return matches.subList(Math.min(skip, matches.size()), matches.size());
    }

}
