/*
 * Builds a kanji index from the test resource with Example.writeKanjiIndex, stores its dictionary
 * after filler bytes, and opens one KanjiFinder from garriza.indexer and one from
 * garriza.kanjimaster.core.indexer over the same bytes. Every lookup, furigana split and radical
 * list is asserted for both trees against Kanji.makeEntry of the raw resource line, so the two
 * must agree with each other and with the parser. Stroke paths are read from a zip written on the
 * spot.
 */
package garriza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Kanji lookup, furigana and radicals through G's and C's classes, and stroke paths.
 */
public class KanjiLookupTest {
	/**
	 * Filler ahead of the dictionary, so a finder that ignored the offset it is given would read
	 * the wrong bytes.
	 */
	static final int DICTIONARY_OFFSET = 9;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	List<String> lines;
	byte[] index;
	File dictionary;
	garriza.indexer.KanjiFinder g;
	garriza.kanjimaster.core.indexer.KanjiFinder c;

	@Before
	public void writeKanjiFiles() throws Exception {
		lines = Example.lines("src/test/resources/kanji.txt");
		ByteArrayOutputStream i = new ByteArrayOutputStream(), d = new ByteArrayOutputStream();
		Example.writeKanjiIndex(lines, i, d);
		index = i.toByteArray();
		dictionary = folder.newFile("kanji.dict");
		try(FileOutputStream out = new FileOutputStream(dictionary)) {
			out.write(new byte[DICTIONARY_OFFSET]);
			out.write(d.toByteArray());
		}
		// Each finder gets its own input stream and file channel, since a stream consumed by one
		// could not be read again by the other.
		g = new garriza.indexer.KanjiFinder(new ByteArrayInputStream(index), index.length, new FileInputStream(dictionary).getChannel(), DICTIONARY_OFFSET);
		c = new garriza.kanjimaster.core.indexer.KanjiFinder(new ByteArrayInputStream(index), index.length, new FileInputStream(dictionary).getChannel(), DICTIONARY_OFFSET);
	}

	/**
	 * Parses the resource line for a kanji, or gives null when the resource has none.
	 */
	Kanji line(char kanji) {
		for(String l : lines) if(l.charAt(0) == kanji) return Kanji.makeEntry(l);
		return null;
	}

	@Test
	public void findsKanji() throws Exception {
		assertEquals(line('食'), g.find('食'));
		assertEquals(line('食'), c.find('食'));
		assertNull(g.find('猫'));
		assertNull(c.find('猫'));
		List<Character> asked = Arrays.asList('食', '猫', '人');
		// Only found kanji come back, in the asked order, with the missing 猫 skipped.
		assertArrayEquals(new Kanji[] { line('食'), line('人') }, g.find(asked));
		assertArrayEquals(new Kanji[] { line('食'), line('人') }, c.find(asked));

		List<Kanji> all = new ArrayList<Kanji>();
		for(String l : lines) all.add(Kanji.makeEntry(l));
		assertTrue(all.contains(g.random()));
		assertTrue(all.contains(c.random()));
		assertEquals(3, g.random(3).length);
		assertEquals(3, c.random(3).length);
		assertTrue(all.containsAll(Arrays.asList(g.random(3))));
		assertTrue(all.containsAll(Arrays.asList(c.random(3))));
	}

	void assertFurigana(String spelling, String reading, String expected) {
		KanjiElement.Furigana[] gf = new KanjiElement(spelling, new String[0], new String[0]).getFuriganaBreakdown(reading, g);
		garriza.kanjimaster.core.KanjiElement.Furigana[] cf = new garriza.kanjimaster.core.KanjiElement(spelling, new String[0], new String[0])
				.getFuriganaBreakdown(reading, c);
		// Parts without furigana show bare, the rest as kanji/furigana.
		List<String> shown = new ArrayList<String>();
		for(KanjiElement.Furigana f : gf) shown.add(f.furigana == null ? f.kanji : f.kanji + "/" + f.furigana);
		assertEquals(expected, String.join(" ", shown));
		// Each part's toString must match between the trees, not only the joined text.
		assertEquals(Arrays.toString(gf), Arrays.toString(cf));
	}

	@Test
	public void splitsReadingsIntoFurigana() {
		assertFurigana("食べる", "たべる", "食/た べる");
		assertFurigana("漢字", "かんじ", "漢/かん 字/じ");
		assertFurigana("お茶", "おちゃ", "お 茶/ちゃ");
		assertFurigana("一人", "ひとり", "一/ひと 人/り");
		// A reading that fits no per-kanji split comes back as one part over the whole spelling.
		assertFurigana("漢字", "おかし", "漢字/おかし");
		// A kana-only spelling is one part with no furigana.
		assertFurigana("コーヒー", "コーヒー", "コーヒー");
	}

	@Test
	public void findsRadicals() throws Exception {
		// Each line is a kanji, a colon, then its radicals separated by spaces.
		byte[] radicals = "休:休 人 丶 木\n人:人\n".getBytes(StandardCharsets.UTF_8);
		KanjiRadicalFinder gr = new KanjiRadicalFinder(new ByteArrayInputStream(radicals));
		garriza.kanjimaster.core.KanjiRadicalFinder cr = new garriza.kanjimaster.core.KanjiRadicalFinder(new ByteArrayInputStream(radicals));
		// findRadicals returns the radical list with the spaces removed, 休 itself included.
		assertEquals("休人丶木", gr.findRadicals("休"));
		assertEquals("休人丶木", cr.findRadicals("休"));
		// As kanji, 休 itself and 丶 are absent, leaving 人 and 木 in listed order.
		assertEquals(Arrays.asList(line('人'), line('木')), gr.findRadicalsAsKanji(g, '休'));
		assertEquals(Arrays.asList(line('人'), line('木')), cr.findRadicalsAsKanji(c, '休'));
		// 人 lists only itself and 猫 has no line, so both give empty lists.
		assertEquals(0, gr.findRadicalsAsKanji(g, '人').size());
		assertEquals(0, cr.findRadicalsAsKanji(c, '猫').size());
	}

	@Test
	public void findsStrokePaths() throws Exception {
		File zip = folder.newFile("strokes.zip");
		try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry is named by the character's code in lowercase hex, 4eba for 人, and holds
			// one path per line.
			out.putNextEntry(new ZipEntry("4eba.path"));
			out.write("M10,20 L50,90\nM50,40 L90,90".getBytes(StandardCharsets.UTF_8));
		}
		assertArrayEquals(new String[] { "M10,20 L50,90", "M50,40 L90,90" }, new KanjiPathFinder(zip).findPaths('人'));
	}
}
