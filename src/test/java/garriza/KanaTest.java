/*
 * Checks kana-romaji conversion both ways, katakana-hiragana conversion for strings, arrays and
 * lists, and the character tests and kana tables in Kana.
 */
package garriza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class KanaTest {

	@Test
	public void convertsBetweenKanaAndRomaji() {
		assertEquals("kyouto", Kana.kana2Romaji("きょうと"));
		assertEquals("gakkou", Kana.kana2Romaji("がっこう"));
		assertEquals("kamera", Kana.kana2Romaji("カメラ"));
		assertEquals("kitto", Kana.kana2Romaji("キット"));
		// A small tsu before punctuation, and a katakana one before a hiragana, pass through
		// unchanged instead of doubling a consonant.
		assertEquals("aっ。ッka", Kana.kana2Romaji("あっ。ッか"));
		assertEquals("がっこう", Kana.roomaji2Hiragana("gakkou"));
		assertArrayEquals(new String[] {"きょうと", "すし"}, Kana.roomaji2Hiragana(new String[] {"kyouto", "sushi"}));
		assertEquals("かめら", Kana.katakana2Hiragana("カメラ"));
		assertEquals(Arrays.asList("すし"), Kana.katakana2Hiragana(Arrays.asList("スシ")));
		// The long-vowel mark ー is carried over unchanged.
		assertEquals("ジュース", Kana.hiragana2Katakana("じゅーす"));
	}

	@Test
	public void readsTheDaRowAsZAndJ() {
		// づ reads as zu and ぢ as ji, while romaji ji turns back into じ, not ぢ.
		assertEquals("tsuzuku", Kana.kana2Romaji("つづく"));
		assertEquals("chijimu", Kana.kana2Romaji("ちぢむ"));
		assertEquals("じ", Kana.roomaji2Hiragana("ji"));
		assertEquals("ジ", Kana.hiragana2Katakana("じ"));
	}

	@Test
	public void checksAndListsKana() {
		assertTrue(Kana.hasKatakana("コーヒー"));
		assertFalse(Kana.hasHiragana("コーヒー"));
		assertTrue(Kana.isAllKana("たべる"));
		assertFalse(Kana.isAllKana("食べる"));
		// The long-vowel mark ー counts as katakana.
		assertTrue(Kana.isHiragana('べ') && Kana.isKatakana('ー') && Kana.isKana('ア'));
		assertTrue(Kana.isKanji('食'));
		assertTrue(Kana.hasSmallCharacters("ちゃ"));
		assertEquals(2, Kana.countKanji("お茶と漢"));
		assertArrayEquals(new String[] {"たべる", "人"}, Kana.allKana(new String[] {"たべる", "eat", "人"}));
		assertTrue(Kana.commonHiragana().startsWith("あいうえお"));
		// The common tables leave out ゐ and ヲ, while the full katakana table keeps ヰ.
		assertFalse(Kana.commonHiragana().contains("ゐ"));
		assertFalse(Kana.commonKatakana().contains("ヲ"));
		assertEquals(Character.valueOf('あ'), Kana.hiragana().get(0));
		assertTrue(Kana.katakana().contains('ヰ'));
	}
}
