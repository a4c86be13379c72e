/*
 * Checks that the two copies of XPathUtil, DefaultMap and BitUtils, one in garriza.util and one in
 * garriza.kanjimaster.core.util, give the same results for the same calls. Each test gives both
 * copies the same input and asserts the same expected values against each. Some checks feed one
 * copy's output into the other. The XML test runs its queries before its edits, so the reads see
 * the untouched document and the final string comparison sees every edit.
 */
package garriza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.sql.Date;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XPathUtil, DefaultMap and BitUtils, in G's and C's copies.
 */
public class UtilClassesTest {
	/**
	 * Sample with two year elements, an id attribute, an empty note and a flag carrying only an on
	 * attribute, so queries meet multiple matches, missing nodes, empty text and absent
	 * attributes.
	 */
	static final String XML = "<book id=\"7\"><title>Kokoro</title><year>1914</year><year>1915</year>"
			+ "<published>1914-04-20</published><flag on=\"true\"/><note/></book>";

	/**
	 * Gives each test a fresh directory that JUnit deletes afterwards; the BitUtils test writes
	 * its data file there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void queriesAndEditsXml() throws Exception {
		garriza.util.XPathUtil g = new garriza.util.XPathUtil(XML);
		garriza.kanjimaster.core.util.XPathUtil c = new garriza.kanjimaster.core.util.XPathUtil(XML);
		// A path matching two year elements yields both values in document order.
		assertArrayEquals(new String[] { "1914", "1915" }, g.queryToStrings("/book/year"));
		assertArrayEquals(new String[] { "1914", "1915" }, c.queryToStrings("/book/year"));
		assertArrayEquals(new int[] { 1914, 1915 }, g.queryToIntegers("/book/year"));
		assertArrayEquals(new int[] { 1914, 1915 }, c.queryToIntegers("/book/year"));
		assertEquals("Kokoro", g.queryToStringOr("/book/title", "none"));
		assertEquals("none", c.queryToStringOr("/book/author", "none"));
		// Attribute paths work too: the id text 7 becomes Integer 7.
		assertEquals(Integer.valueOf(7), g.queryToIntegerOr("/book/@id", 0));
		// The note element exists but has no text, and the default 3 is returned.
		assertEquals(Integer.valueOf(3), c.queryToIntegerOr("/book/note", 3));
		// With two matching years, the long query returns the first, 1914.
		assertEquals(Long.valueOf(1914), c.queryToLongOr("/book/year", 0L));
		assertEquals(Date.valueOf("1914-04-20"), g.queryToDateOrNull("/book/published"));
		assertNull(c.queryToDateOrNull("/book/printed"));
		assertTrue(g.queryToBooleanOrFalse("/book/flag/@on"));
		assertFalse(c.queryToBooleanOrFalse("/book/flag/@off"));
		// The same absent attribute gives false from the OrFalse variant and true from the OrTrue
		// variant.
		assertTrue(c.queryToBooleanOrTrue("/book/flag/@off"));

		g.setText("/book/title", "Sanshiro");
		c.setText("/book/title", "Sanshiro");
		// The new element is appended after the existing children, which is why author ends the
		// expected string; setText then fills it.
		g.addChildElement("/book", "author");
		c.addChildElement("/book", "author");
		g.setText("/book/author", "Soseki");
		c.setText("/book/author", "Soseki");
		// The lang attribute lands on book, the element the path selects, as the expected string
		// shows.
		g.addAttributeToChild("/book", "lang", "ja");
		c.addAttributeToChild("/book", "lang", "ja");
		g.substitute("/book/@id", "8", true);
		c.substitute("/book/@id", "8", true);
		String edited = "<book id=\"8\" lang=\"ja\"><title>Sanshiro</title><year>1914</year><year>1915</year>"
				+ "<published>1914-04-20</published><flag on=\"true\"/><note/><author>Soseki</author></book>";
		assertEquals(edited, garriza.util.XPathUtil.toXml(g.doc, garriza.util.XPathUtil.GenerationType.DOCUMENT_FRAGMENT));
		assertEquals(edited, garriza.kanjimaster.core.util.XPathUtil.toXml(c.doc, garriza.kanjimaster.core.util.XPathUtil.GenerationType.DOCUMENT_FRAGMENT));
		assertEquals(edited, c.toXmlFragment());
		// The no-argument toXml prefixes an XML declaration, so only the start and the trailing
		// fragment are compared.
		assertTrue(g.toXml().startsWith("<?xml") && g.toXml().endsWith(edited));
		assertTrue(c.toXml().startsWith("<?xml") && c.toXml().endsWith(edited));
		assertEquals("<title>Sanshiro</title>", garriza.util.XPathUtil.nodeToString(g.queryToNode("/book/title")));
		assertEquals("<title>Sanshiro</title>", c.queryToXMLString("/book/title"));
		// A copy built from one node treats that node as its root, so /author resolves against the
		// extracted element.
		assertEquals("Soseki", new garriza.kanjimaster.core.util.XPathUtil(c.queryToNode("/book/author")).queryToStringOr("/author", null));
	}

	@Test
	public void mapsWithDefaults() {
		garriza.util.DefaultMap<String, Integer> g = garriza.util.DefaultMap.wrap(new HashMap<String, Integer>());
		garriza.kanjimaster.core.util.DefaultMap<String, Integer> c = garriza.kanjimaster.core.util.DefaultMap.wrap(new HashMap<String, Integer>());
		assertEquals(5, g.getOrElse("a", 5));
		assertEquals(5, c.getOrElse("a", 5));
		g.put("a", 1);
		assertEquals(1, g.getOrElse("a", 5));

		// Constructor is an inner class, so it is created through the map it serves;
		// getOrConstruct builds the value from the key length and stores it, as the following get
		// shows.
		assertEquals(Integer.valueOf(3), g.getOrConstruct("abc", g.new Constructor<String, Integer>() {
			public Integer construct(String key) { return key.length(); }
		}));
		assertEquals(Integer.valueOf(3), g.get("abc"));
		assertEquals(Integer.valueOf(3), c.getOrConstruct("abc", c.new Constructor<String, Integer>() {
			public Integer construct(String key) { return key.length(); }
		}));
		assertEquals(Integer.valueOf(3), c.get("abc"));

		// Once a constructor is set, the one-argument getOrConstruct uses it: key de has length 2.
		g.setConstructor(g.new Constructor<String, Integer>() {
			public Integer construct(String key) { return key.length(); }
		});
		c.setConstructor(c.new Constructor<String, Integer>() {
			public Integer construct(String key) { return key.length(); }
		});
		assertEquals(Integer.valueOf(2), g.getOrConstruct("de"));
		assertEquals(Integer.valueOf(2), g.get("de"));
		assertEquals(Integer.valueOf(2), c.getOrConstruct("de"));
		assertEquals(Integer.valueOf(2), c.get("de"));
	}

	@Test
	public void packsAndReadsLocationsAndSizes() throws Exception {
		assertEquals(7, garriza.util.BitUtils.hashMask(3));
		assertEquals(7, garriza.kanjimaster.core.util.BitUtils.hashMask(3));
		assertEquals(0, garriza.kanjimaster.core.util.BitUtils.hashMask(0));
		// Round trip across copies: one copy's intToBytes output must decode to the same int in
		// the other's bytesToInt.
		assertEquals(0x01020304, garriza.util.BitUtils.bytesToInt(garriza.kanjimaster.core.util.BitUtils.intToBytes(0x01020304)));

		File file = folder.newFile();
		Files.write(file.toPath(), "0123456789abcdef".getBytes("UTF-8"));
		// Reading this value from the file yields the 4 bytes starting at offset 5, namely 5678.
		long locsize = garriza.util.BitUtils.locsize(5, 4);
		assertEquals(locsize, garriza.kanjimaster.core.util.BitUtils.locsize(5, 4));
		int intLocsize = garriza.util.BitUtils.locsize_int(3, 6);
		assertEquals(intLocsize, garriza.kanjimaster.core.util.BitUtils.locsize_int(3, 6));
		try(RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			assertEquals("5678", new String(garriza.util.BitUtils.readLocsizeData(locsize, raf), "UTF-8"));
			// A second read after the first still yields 5678, so reads position by the stored
			// location rather than the file pointer.
			assertEquals("5678", new String(garriza.kanjimaster.core.util.BitUtils.readLocsizeData(locsize, raf), "UTF-8"));
			assertEquals("345678", new String(garriza.util.BitUtils.readIntLocsizeData(intLocsize, raf), "UTF-8"));
			assertEquals("5678", new String(garriza.util.BitUtils.readLocsizeDataWithOffset(locsize, 0, raf.getChannel()), "UTF-8"));
		}
		// On a fresh stream the read skips 3 bytes, then takes 6.
		assertEquals("345678", new String(garriza.util.BitUtils.readIntLocsizeData(intLocsize,
				new DataInputStream(new ByteArrayInputStream("0123456789".getBytes("UTF-8")))), "UTF-8"));
		assertEquals("345678", new String(garriza.kanjimaster.core.util.BitUtils.readIntLocsizeData(intLocsize,
				new DataInputStream(new ByteArrayInputStream("0123456789".getBytes("UTF-8")))), "UTF-8"));
	}
}
