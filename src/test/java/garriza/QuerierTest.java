/*
 * Builds the hash, id and dictionary files from the entries resource with
 * Example.writeDictionaryIndexes, plus one combined file holding all three, and runs the same
 * search scenario through each of the three indexer packages and each of three readers, nine
 * combinations in all. Queriers are made and called only by reflection, by class name, method name
 * and argument count, and results are compared as edict ids or raw XML lines. The scenario reopens
 * the Querier before the offset and paging checks so that earlier searches cannot affect them.
 */
package garriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Searches through the Querier of each indexer package, each read through
 * QuerierRandomAccessFile and both QuerierFileInputStream constructors. The packages share no
 * type, so the scenario calls them by name.
 */
public class QuerierTest {
	static final String[] TREES = { "garriza.indexer", "garriza.kanjimaster.core.indexer", "garriza.kanjimaster.logic.core.indexer" };
	/**
	 * Edict ids of entries in the resource that the searches below expect to get back.
	 */
	static final int EAT = 1358280, PERSON = 1580640, ONE_PERSON = 1163400, COFFEE = 1049180, TEA = 1002650;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	List<String> entries;
	File hash, ids, dict, combined;
	long[] offsets;

	@Before
	public void writeIndexFiles() throws Exception {
		entries = Example.lines("src/test/resources/entries.xml");
		ByteArrayOutputStream h = new ByteArrayOutputStream(), i = new ByteArrayOutputStream(), d = new ByteArrayOutputStream();
		Example.writeDictionaryIndexes(entries, Example.BUCKETS, h, i, d);
		hash = write("hash", h.toByteArray());
		ids = write("ids", i.toByteArray());
		dict = write("dict", d.toByteArray());
		// The seven-argument reader gets all three sections inside one file, each after some filler.
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		offsets = new long[3];
		byte[][] sections = { h.toByteArray(), i.toByteArray(), d.toByteArray() };
		for(int s = 0; s < 3; s++) {
			all.write(new byte[5 + 2 * s]);
			offsets[s] = all.size();
			all.write(sections[s]);
		}
		combined = write("combined", all.toByteArray());
	}

	File write(String name, byte[] data) throws Exception {
		File f = folder.newFile(name);
		try(OutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/**
	 * Reader 0 uses three RandomAccessFiles, 1 three FileInputStreams, and 2 the combined file
	 * with each section's start offset; the id section's length is passed as well, taken from the
	 * separate ids file, since nothing written into the combined file marks where that section
	 * ends.
	 */
	Object open(String tree, int reader) throws Exception {
		if(reader == 0) {
			return Class.forName(tree + ".QuerierRandomAccessFile").getConstructor(RandomAccessFile.class, RandomAccessFile.class, RandomAccessFile.class)
					.newInstance(new RandomAccessFile(hash, "r"), new RandomAccessFile(ids, "r"), new RandomAccessFile(dict, "r"));
		} else if(reader == 1) {
			return Class.forName(tree + ".QuerierFileInputStream").getConstructor(FileInputStream.class, FileInputStream.class, FileInputStream.class)
					.newInstance(new FileInputStream(hash), new FileInputStream(ids), new FileInputStream(dict));
		}
		return Class.forName(tree + ".QuerierFileInputStream")
				.getConstructor(FileInputStream.class, long.class, FileInputStream.class, long.class, long.class, FileInputStream.class, long.class)
				.newInstance(new FileInputStream(combined), offsets[0], new FileInputStream(combined), offsets[1], ids.length(), new FileInputStream(combined), offsets[2]);
	}

	/**
	 * Runs the first public method with the right name and argument count, so overloads sharing a
	 * count are told apart only by getMethods order. Unwrapping InvocationTargetException lets a
	 * method's own IllegalArgumentException reach the test's catch; a missing method gives null,
	 * which fails the assertion using it.
	 */
	static Object call(Object querier, String name, Object... args) throws Throwable {
		for(Method m : querier.getClass().getMethods()) {
			if(m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(querier, args);
				} catch(InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}
		return null;
	}

	static List<Integer> ids(Object translations) throws Exception {
		List<Integer> out = new ArrayList<Integer>();
		// Each tree has its own Translation type, so edictId is read as a public field by
		// reflection.
		for(Object t : (List<?>) translations) out.add(t.getClass().getField("edictId").getInt(t));
		return out;
	}

	/**
	 * Packs arguments into a String[]; where that array is call's only argument it is cast to
	 * Object, so varargs does not spread its words as separate arguments.
	 */
	static String[] words(String... w) {
		return w;
	}

	@Test
	public void searchesTheIndexFiles() throws Throwable {
		for(String tree : TREES) {
			for(int reader = 0; reader < 3; reader++) {
				String where = tree + " reader " + reader;
				Object q = open(tree, reader);
				// 14 matches the fourteen ids listed for randomVocab below.
				assertEquals(where, 14, call(q, "numberOfDictEntries"));
				assertEquals(where, Arrays.asList(EAT), ids(call(q, "query", words("eat"), 0, 10)));
				// Words in one query must all match, so adding green leaves only the tea entry.
				assertEquals(where, Arrays.asList(TEA), ids(call(q, "query", words("tea", "green"), 0, 10)));
				assertEquals(where, Arrays.asList(PERSON, ONE_PERSON), call(q, "queryToEdictIds", words("person"), 0, 10));
				assertEquals(where, Arrays.asList(entries.get(4)), call(q, "queryToXmlChunks", words("お茶"), 0, 10));
				// Groups are OR-ed in the given order, and the empty group contributes nothing.
				assertEquals(where, Arrays.asList(EAT, COFFEE, TEA), ids(call(q, "orQueries", 0, 10, new String[][] { words("eat"), {}, words("coffee"), words("tea") })));
				assertEquals(where, Arrays.asList(PERSON, ONE_PERSON), ids(call(q, "singleCharacterSearch", 10, 0, '人')));
				if(!tree.equals("garriza.indexer"))
					assertEquals(where, Arrays.asList(entries.get(2), entries.get(6)), call(q, "singleCharacterSearchXml", 10, 0, '人'));
				// readDictionaryEntry returns one Translation, wrapped in a list for ids.
				assertEquals(where, Arrays.asList(PERSON), ids(Arrays.asList(call(q, "readDictionaryEntry", PERSON))));
				List<Integer> random = ids(call(q, "randomVocab", 3));
				assertEquals(where, 3, random.size());
				assertTrue(where, Arrays.asList(1002650, 1049180, 1163400, 1221350, 1358280, 1541430, 1580640, 1160790, 1522150, 1588880, 1352130, 1352290, 1193610, 1193910).containsAll(random));

				// A search that matched nothing leaves later searches at offset 0 alone.
				assertTrue(where, ((int[]) call(q, "findMatchingEdictIds", (Object) words("river"))).length > 0);
				// The bucket for river holds ids of other words, yet none of those entries
				// matches, so query returns nothing.
				assertEquals(where, Arrays.asList(), call(q, "query", words("river"), 0, 10));
				assertEquals(where, Arrays.asList(PERSON, ONE_PERSON), ids(call(q, "query", words("person"), 0, 10)));

				// An offset skips that many matches on a fresh Querier too, in both paths.
				q = open(tree, reader);
				// Offset comes first, then count: skipping one of the two person matches leaves
				// ONE_PERSON.
				assertEquals(where, Arrays.asList(ONE_PERSON), ids(call(q, "query", words("person"), 1, 1)));
				assertEquals(where, Arrays.asList(TEA), ids(call(q, "orQueries", 2, 2, new String[][] { words("eat"), words("coffee"), words("tea") })));
				assertEquals(where, Arrays.asList(entries.get(6)), call(q, "queryToXmlChunks", words("人", "一人"), 1, 1));
				// An offset of 5, past both matches, gives an empty list.
				assertEquals(where, Arrays.asList(), call(q, "query", words("person"), 5, 1));

				// Pages asked in sequence stay distinct and complete.
				q = open(tree, reader);
				// Two pages of two cover the three OR-ed matches with no overlap or gap.
				assertEquals(where, Arrays.asList(EAT, COFFEE), ids(call(q, "orQueries", 0, 2, new String[][] { words("eat"), words("coffee"), words("tea") })));
				assertEquals(where, Arrays.asList(TEA), ids(call(q, "orQueries", 2, 2, new String[][] { words("eat"), words("coffee"), words("tea") })));
				assertEquals(where, Arrays.asList(entries.get(2)), call(q, "queryToXmlChunks", words("人", "一人"), 0, 1));
				assertEquals(where, Arrays.asList(entries.get(6)), call(q, "queryToXmlChunks", words("人", "一人"), 1, 1));

				// Ids below, between and above the known ones must all throw, with the message
				// naming the id.
				for(int unknown : new int[] { 1, 1560000, 9999999 }) {
					try {
						call(q, "readDictionaryEntry", unknown);
						fail(where + " read unknown id " + unknown);
					} catch(IllegalArgumentException e) {
						assertEquals(where, "Requested unknown edict id: " + unknown, e.getMessage());
					}
				}
			}
		}
	}
}
