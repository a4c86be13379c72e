/*
 * Pins the score Commonness.compute gives for a spelling and its priority tags, covering no tags,
 * single tags of several kinds, one- and two-kanji spellings and a null spelling.
 */
package garriza;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonnessTest {

	@Test
	public void scoresTagsAndKanjiCount() {
		assertEquals(100, Commonness.compute("漢字", new String[0]));
		assertEquals(20, Commonness.compute("漢字", new String[] {"ichi1"}));
		assertEquals(2, Commonness.compute("お茶", new String[] {"news1"}));
		assertEquals(0, Commonness.compute("人", new String[] {"ichi1"}));
		assertEquals(15, Commonness.compute(null, new String[] {"nf05"}));
		assertEquals(40, Commonness.compute("人", new String[] {"spec1"}));
	}
}
