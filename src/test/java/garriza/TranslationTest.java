/*
 * Parses one entry XML through garriza.Translation and garriza.kanjimaster.logic.core.Translation
 * and checks that both read, print, match and narrow it the same way. The first tree's fields and
 * views are pinned in detail, then nine of its string views are compared with the other tree's as
 * one list. Six damaged variants of the entry must be refused by both parsers with
 * IllegalArgumentException.
 */
package garriza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Entry XML parsed by G's Translation and by L's (with C's elements), shown, matched and narrowed.
 */
public class TranslationTest {
	/**
	 * Two kanji spellings, one with priority tags and one with an iK note, one reading, and two
	 * senses, the second with field, dialect and misc tags, give each narrowing and printing rule
	 * something to act on.
	 */
	static final String ENTRY = "<entry><ent_seq>1358280</ent_seq>\n"
			+ "<k_ele><keb>食べる</keb><ke_pri>ichi1</ke_pri><ke_pri>nf01</ke_pri></k_ele>\n"
			+ "<k_ele><keb>喰べる</keb><ke_inf>iK</ke_inf></k_ele>\n"
			+ "<r_ele><reb>たべる</reb><re_pri>ichi1</re_pri></r_ele>\n"
			+ "<sense><pos>v1</pos><pos>vt</pos><gloss>to eat</gloss></sense>\n"
			+ "<sense><field>food</field><dial>ksb</dial><gloss>to live on (e.g. a salary)</gloss><misc>col</misc></sense>\n"
			+ "</entry>";

	static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setInput(new StringReader(xml));
		// Moves past the document start onto the entry tag, where parseEdictXml expects to begin.
		p.next();
		return p;
	}

	static Translation parseG(String xml) throws Exception {
		return Translation.parseEdictXml(parser(xml));
	}

	static garriza.kanjimaster.logic.core.Translation parseL(String xml) throws Exception {
		return garriza.kanjimaster.logic.core.Translation.parseEdictXml(parser(xml));
	}

	@Test
	public void parsesAndShowsAnEntry() throws Exception {
		Translation g = parseG(ENTRY);
		garriza.kanjimaster.logic.core.Translation l = parseL(ENTRY);
		assertEquals(1358280, g.edictId);
		assertEquals(Arrays.asList("食べる", "喰べる"), g.kanjiStrings());
		assertEquals(Arrays.asList("たべる"), g.readingStrings());
		assertEquals(Dialect.ksb, g.senses[1].dialect);
		assertArrayEquals(new Field[] {Field.food}, g.senses[1].fieldsOfApplicability);
		// Only the first tree's score is pinned here; the second tree's must equal it through
		// shownByL below.
		assertEquals(3, (int) g.getCommonness());
		assertEquals("食べる", g.toKanjiString());
		assertEquals("たべる", g.toReadingString());
		assertEquals("to eat : to live on (e.g. a salary)", g.toEnglishString());
		assertEquals("v1, vt", g.toInfoString());
		assertEquals(Arrays.asList("to eat", "to live on (e.g. a salary)"), g.allGlosses());
		assertEquals("Ichidan verb; transitive verb", g.senses[0].toPosString());
		assertEquals("to eat", g.senses[0].toGlossString());
		assertEquals("1358280: 食べる ichi1, nf01, 喰べる iK -> たべる\n\tv1, vt; to eat || ; to live on (e.g. a salary). Notes: col", g.toString());
		assertEquals("{'id':1358280,'sense':[{'pos':['v1','vt'],'gloss':['to eat']},"
				+ "{'field':['food'],'gloss':['to live on (e.g. a salary)'],'s_info':['col']}],"
				+ "'k_ele':[{keb: '食べる','ke_pri':['ichi1','nf01']},{keb: '喰べる','ke_inf':['iK']}],"
				+ "'r_ele':[{'reb':['たべる'],'re_pri':['ichi1']}]}\n", g.toJSON());
		assertTrue(g.toDetailedString().contains("Commonness: 3\n\t\t食べる : \n\t\t\tFreq markers: ichi1 : nf01\n"));
		assertTrue(g.toDetailedString().contains("\t\tto eat\n\t\tParts of speech: v1 : vt\n"));
		assertEquals("喰べる", g.getMatchingKanjiElement('喰').kanji);
		assertEquals("食べる", g.getFirstKanjiElement().kanji);
		assertEquals(2, g.findKanjiElementsWith('べ').length);

		List<String> shownByG = Arrays.asList(g.toString(), g.toJSON(), g.toDetailedString(), g.toKanjiString(), g.toEnglishString(),
				g.toInfoString(), g.getMatchingKanjiElement('喰').kanji, "" + g.getCommonness(), "" + g.findKanjiElementsWith('べ').length);
		List<String> shownByL = Arrays.asList(l.toString(), l.toJSON(), l.toDetailedString(), l.toKanjiString(), l.toEnglishString(),
				l.toInfoString(), l.getMatchingKanjiElement('喰').kanji, "" + l.getCommonness(), "" + l.findKanjiElementsWith('べ').length);
		// Comparing the views as one list requires each of them to be identical between the trees.
		assertEquals(shownByG, shownByL);

		// Romaji readings replace the kana ones in toReadingString, and setKanaReadings puts them
		// back, checked for the first tree only.
		g.setRomajiReadings();
		l.setRomajiReadings();
		assertEquals("taberu", g.toReadingString());
		assertEquals("taberu", l.toReadingString());
		g.setKanaReadings();
		assertEquals("たべる", g.toReadingString());
	}

	@Test
	public void matchesAndNarrowsEntries() throws Exception {
		Translation g = parseG(ENTRY);
		garriza.kanjimaster.logic.core.Translation l = parseL(ENTRY);
		// Matching ignores case and accepts a gloss word, a kanji, a full spelling or a reading.
		for(String word : new String[] {"EAT", "salary", "食", "食べる", "たべる"}) {
			assertTrue(word, g.matches(word));
			assertTrue(word, l.matches(word));
		}
		// A word prefix such as ea does not match.
		assertFalse(g.matches("ea"));
		assertFalse(l.matches("ea"));
		// Keywords split glosses into words with punctuation dropped, so (e.g. yields eg, and
		// single kanji such as 喰 are included.
		assertTrue(g.keywords().containsAll(Arrays.asList("to", "live", "on", "eg", "a", "喰")));

		// Narrowing to the simplest vocabulary keeps only 食べる.
		assertEquals(Arrays.asList("食べる"), g.restrictToSimplestVocab().kanjiStrings());
		assertEquals(Arrays.asList("食べる"), l.restrictToSimplestVocab().kanjiStrings());
		assertEquals(Arrays.asList("食べる"), g.restrictToCommonKanjiElements('食').kanjiStrings());
		assertEquals(Arrays.asList("食べる"), l.restrictToCommonKanjiElements('食').kanjiStrings());
		// The only spelling with 喰 is the one dropped above, so nothing is left and null comes
		// back.
		assertNull(g.restrictToCommonKanjiElements('喰'));
		assertNull(l.restrictToCommonKanjiElements('喰'));
		// た is in no kanji spelling, and the same object comes back unchanged.
		assertSame(g, g.restrictToCommonKanjiElements('た'));
		String kanaOnly = "<entry><ent_seq>2</ent_seq><r_ele><reb>すし</reb></r_ele><sense><gloss>sushi</gloss></sense></entry>";
		// An entry with no kanji spelling gives null here, yet still matches a kana from its
		// reading.
		assertNull(parseG(kanaOnly).restrictToSimplestVocab());
		assertTrue(parseG(kanaOnly).matches("し"));
		assertTrue(parseL(kanaOnly).matches("し"));
	}

	@Test
	public void rejectsBrokenEntries() throws Exception {
		// Without DOTALL, .* stops at line ends, so the first pattern removes each sense line
		// separately and leaves no sense; the others drop the reading, put in an unknown part of
		// speech, field or dialect, or empty a gloss.
		String[] broken = {
			ENTRY.replaceAll("<sense>.*</sense>\n", ""),
			ENTRY.replace("<r_ele><reb>たべる</reb><re_pri>ichi1</re_pri></r_ele>", ""),
			ENTRY.replace("<pos>vt</pos>", "<pos>verb</pos>"),
			ENTRY.replace("<field>food</field>", "<field>cooking</field>"),
			ENTRY.replace("<dial>ksb</dial>", "<dial>tokyo</dial>"),
			ENTRY.replace("<gloss>to eat</gloss>", "<gloss></gloss>"),
		};
		for(String xml : broken) {
			try {
				parseG(xml);
				// fail throws an AssertionError, which the IllegalArgumentException catch does not
				// take, so an accepted entry fails the test.
				fail("G accepted " + xml);
			} catch(IllegalArgumentException expected) {
			}
			try {
				parseL(xml);
				fail("L accepted " + xml);
			} catch(IllegalArgumentException expected) {
			}
		}
	}
}
