/*
 * Parses one kanji dictionary line with Kanji.makeEntry and checks each field, the reading and
 * meaning views, value equality, and lines that stop before any braced meanings.
 */
package garriza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class KanjiTest {
	static final String LINE = "休 3559 U4f11 B9 G1 S6 S7 F642 N398 V194 H118 L974 Q2429.0 キュウ やす.む やす.まる T1 よし {rest} {day off, retire}";

	@Test
	public void parsesAKanjiLine() {
		Kanji k = Kanji.makeEntry(LINE);
		assertEquals('休', k.kanji);
		assertEquals("3559", k.jisCode);
		assertEquals(Integer.valueOf(1), k.grade);
		// With two S fields, the first, 6, is the stroke count.
		assertEquals(Integer.valueOf(6), k.strokes);
		assertEquals(Integer.valueOf(642), k.freq);
		assertEquals("398", k.nelson);
		assertEquals("118", k.halpern);
		assertEquals("974", k.heisig);
		assertEquals("2429.0", k.fourcorners);
		// A code the line lacks stays null.
		assertNull(k.spahn);
		assertArrayEquals(new String[] {"キュウ"}, k.onyomi);
		assertArrayEquals(new String[] {"やす.む", "やす.まる"}, k.kunyomi);
		// readings turns on-readings into hiragana and cuts kun-readings at the dot; the よし after
		// T1 is not among them.
		assertArrayEquals(new String[] {"きゅう", "やす", "やす"}, k.readings);
		assertArrayEquals(new String[] {"rest", "day off, retire"}, k.meanings);
		assertEquals("rest; day off, retire", k.toMeaningString());
		assertEquals("休: On=キュウ Kun=やす.む:やす.まる Meanings=rest:day off, retire", k.toString());
		assertEquals(k, Kanji.makeEntry(LINE));
		assertEquals(k.hashCode(), Kanji.makeEntry(LINE).hashCode());
		// Entries differing only in one meaning are not equal.
		assertFalse(k.equals(Kanji.makeEntry(LINE.replace("{rest}", "{sleep}"))));
	}

	@Test
	public void lineEndingAfterItsReadingsHasNoMeanings() {
		Kanji k = Kanji.makeEntry("休 3559 G1 キュウ やす.む");
		assertArrayEquals(new String[] {"やす.む"}, k.kunyomi);
		assertEquals(0, k.meanings.length);
		// Text after T1 without braces also yields no meanings.
		assertEquals(0, Kanji.makeEntry("休 3559 G1 キュウ T1 よし").meanings.length);
	}
}
