/*
 * Builds the dictionary hash, id and entry files and the kanji index from line-per-record input,
 * then opens them through QuerierRandomAccessFile and KanjiFinder and prints the matches for each
 * search word. main writes all files into a fresh temporary directory and closes the writers
 * before any reader opens them, so the readers see complete files. writeDictionaryIndexes and
 * writeKanjiIndex take caller-owned streams and only flush them, which lets the tests write into
 * byte arrays instead; lines and parse are shared with the tests as well.
 */
package garriza;

import garriza.indexer.HashArrayIndex;
import garriza.kanjimaster.core.KanjiElement;
import garriza.kanjimaster.core.indexer.KanjiFinder;
import garriza.kanjimaster.core.util.BitUtils;
import garriza.kanjimaster.logic.core.Translation;
import garriza.kanjimaster.logic.core.indexer.Querier;
import garriza.kanjimaster.logic.core.indexer.QuerierRandomAccessFile;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The caller's part of the library: builds the index files from a file of entry XML (one
 * {@code <entry>} a line) and a file of kanji dictionary lines, then searches them for each further
 * argument.
 *
 * <pre>mvn -B -q test-compile exec:java -Dexec.args="entries.xml kanji.txt eat 人 tea"</pre>
 */
public class Example {
	/**
	 * Must be a power of two: the hash keeps numberOfTrailingZeros(BUCKETS) low bits, 6 for 64, so
	 * with 48 buckets only the first 16 could ever receive ids.
	 */
	static final int BUCKETS = 64;

	public static void main(String[] args) throws Exception {
		File dir = Files.createTempDirectory("garriza").toFile();
		File hash = new File(dir, "hash.idx"), ids = new File(dir, "ids.idx"), dict = new File(dir, "dict.xml");
		File kanjiIndex = new File(dir, "kanji.idx"), kanjiDict = new File(dir, "kanji.txt");
		try(OutputStream h = new FileOutputStream(hash); OutputStream i = new FileOutputStream(ids); OutputStream d = new FileOutputStream(dict)) {
			writeDictionaryIndexes(lines(args[0]), BUCKETS, h, i, d);
		}
		try(OutputStream i = new FileOutputStream(kanjiIndex); OutputStream d = new FileOutputStream(kanjiDict)) {
			writeKanjiIndex(lines(args[1]), i, d);
		}

		Querier querier = new QuerierRandomAccessFile(new RandomAccessFile(hash, "r"), new RandomAccessFile(ids, "r"), new RandomAccessFile(dict, "r"));
		// Offset 0 because the kanji dictionary file starts with its first record.
		KanjiFinder finder = new KanjiFinder(new FileInputStream(kanjiIndex), kanjiIndex.length(), new FileInputStream(kanjiDict).getChannel(), 0);
		for(int a = 2; a < args.length; a++) {
			String word = args[a];
			// A lone kanji takes the single-character search; any other word, a single kana
			// included, goes through query with offset 0 and at most 10 results.
			List<Translation> found = word.length() == 1 && Kana.isKanji(word.charAt(0))
					? querier.singleCharacterSearch(10, 0, word.charAt(0))
					: querier.query(new String[] { word }, 0, 10);
			if(found.isEmpty()) System.out.println(word + ": no match");
			for(Translation t : found) System.out.println(word + ": " + show(t, finder));
		}
	}

	/**
	 * The kanji, the reading, the English and the furigana of the first kanji element.
	 */
	static String show(Translation t, KanjiFinder finder) {
		StringBuilder out = new StringBuilder(t.toKanjiString() + " [" + t.toReadingString() + "] " + t.toEnglishString());
		KanjiElement first = t.getFirstKanjiElement();
		if(first != null) {
			out.append("  furigana:");
			// Parts with null furigana print without brackets.
			for(KanjiElement.Furigana f : first.getFuriganaBreakdown(t.toReadingString(), finder))
				out.append(" " + f.kanji + (f.furigana == null ? "" : "(" + f.furigana + ")"));
		}
		return out.toString();
	}

	/**
	 * Writes the hash file (bucket count, (count, offset) slots, then each bucket's count and ids),
	 * the id index ((edictId, location, size) sorted by id) and the dictionary of entry XML.
	 */
	public static void writeDictionaryIndexes(List<String> entries, int buckets, OutputStream hashOut, OutputStream idsOut, OutputStream dictOut) throws Exception {
		List<Set<Integer>> bucketIds = new ArrayList<Set<Integer>>(buckets);
		// A LinkedHashSet lists an entry once per bucket even when several of its keywords land
		// there, and keeps first-seen order.
		for(int b = 0; b < buckets; b++) bucketIds.add(new LinkedHashSet<Integer>());
		int bits = Integer.numberOfTrailingZeros(buckets);
		// The TreeMap keeps the id records sorted by edictId whatever order the entries arrive in.
		Map<Integer, int[]> locations = new TreeMap<Integer, int[]>();
		int location = 0;
		for(String xml : entries) {
			Translation t = parse(xml);
			for(String keyword : t.keywords()) bucketIds.get(HashArrayIndex.hash(keyword, bits)).add(t.edictId);
			byte[] data = xml.getBytes(StandardCharsets.UTF_8);
			// Entries are written back to back with no separator, so each can be found only
			// through this (offset, byte length) pair.
			locations.put(t.edictId, new int[] { location, data.length });
			dictOut.write(data);
			location += data.length;
		}

		DataOutputStream hash = new DataOutputStream(hashOut);
		hash.writeInt(buckets);
		// Each slot holds the bucket's id count and the number of ids in all earlier buckets,
		// counted in ids rather than bytes: sizes 3, 0, 2 give slots (3,0), (0,3), (2,3). For 64
		// buckets the header is 4 + 64 * 8 = 516 bytes.
		int before = 0;
		for(Set<Integer> b : bucketIds) {
			hash.writeInt(b.size());
			hash.writeInt(before);
			before += b.size();
		}
		// Bucket bodies follow in the same order, each repeating its count before its ids.
		for(Set<Integer> b : bucketIds) {
			hash.writeInt(b.size());
			for(int id : b) hash.writeInt(id);
		}
		// Flushing rather than closing leaves the caller's stream open for the caller to close.
		hash.flush();

		DataOutputStream ids = new DataOutputStream(idsOut);
		// Each record is 12 bytes: id, byte offset in the dictionary, byte length.
		for(Map.Entry<Integer, int[]> e : locations.entrySet()) {
			ids.writeInt(e.getKey());
			ids.writeInt(e.getValue()[0]);
			ids.writeInt(e.getValue()[1]);
		}
		ids.flush();
	}

	/**
	 * Writes the KanjiFinder index ((codepoint, locsize) pairs) and its dictionary of UTF-8 lines.
	 */
	public static void writeKanjiIndex(List<String> kanjiLines, OutputStream indexOut, OutputStream dictOut) throws IOException {
		DataOutputStream index = new DataOutputStream(indexOut);
		int offset = 0;
		for(String line : kanjiLines) {
			byte[] data = line.getBytes(StandardCharsets.UTF_8);
			// The key is the line's first UTF-16 char, which for a kanji in the Basic Multilingual
			// Plane equals its code point.
			index.writeInt(line.charAt(0));
			// Offset and byte length go into one int through BitUtils.locsize_int.
			index.writeInt(BitUtils.locsize_int(offset, data.length));
			dictOut.write(data);
			dictOut.write('\n');
			// The offset advances by the line's bytes plus the newline: a 60-byte first line puts
			// the second at 61.
			offset += data.length + 1;
		}
		index.flush();
	}

	static Translation parse(String xml) throws Exception {
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setInput(new StringReader(xml));
		// Moves the parser from the document start onto the entry's start tag before parseEdictXml
		// reads it.
		p.next();
		return Translation.parseEdictXml(p);
	}

	public static List<String> lines(String path) throws IOException {
		List<String> out = new ArrayList<String>();
		// Blank and whitespace-only lines are dropped; kept lines are not trimmed.
		for(String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8))
			if(line.trim().length() > 0) out.add(line);
		return out;
	}
}
