/*
 * Writes the same entry through garriza.util.BinaryOutputStream and
 * garriza.kanjimaster.core.util.BinaryOutputStream and requires the two outputs to be
 * byte-identical. It then walks the bytes with a DataInputStream to pin the layout exactly:
 * one-byte values such as counts and enum ordinals, UTF-8 strings prefixed by their byte length,
 * and the entry id last. A second test checks that each stream throws a RuntimeException for a
 * value one past its field's range.
 */
package garriza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An entry written by G's and by L's Translation.writeBinaryFormat, read back field by field.
 */
public class BinaryFormatTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads a UTF-8 string whose byte length comes first, in one unsigned byte (0 to 255) or, for
	 * any other lengthBytes, in an unsigned short (0 to 65535); the length counts bytes, so "食べる"
	 * is prefixed by 9.
	 */
	static String string(DataInputStream in, int lengthBytes) throws IOException {
		byte[] data = new byte[lengthBytes == 1 ? in.readUnsignedByte() : in.readUnsignedShort()];
		in.readFully(data);
		return new String(data, "UTF-8");
	}

	@Test
	public void writesTheDocumentedLayout() throws Exception {
		File g = folder.newFile("g.bin"), l = folder.newFile("l.bin");
		try(garriza.util.BinaryOutputStream out = new garriza.util.BinaryOutputStream(g.getPath())) {
			TranslationTest.parseG(TranslationTest.ENTRY).writeBinaryFormat(out);
		}
		try(garriza.kanjimaster.core.util.BinaryOutputStream out = new garriza.kanjimaster.core.util.BinaryOutputStream(l.getPath())) {
			TranslationTest.parseL(TranslationTest.ENTRY).writeBinaryFormat(out);
		}
		byte[] written = Files.readAllBytes(g.toPath());
		// Comparing the two files first means every field check below holds for both writers.
		assertArrayEquals(written, Files.readAllBytes(l.toPath()));

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(written));
		assertEquals(2, in.readUnsignedByte());
		assertEquals("食べる", string(in, 1));
		assertEquals(2, in.readUnsignedByte());
		assertEquals("ichi1", string(in, 1));
		assertEquals("nf01", string(in, 1));
		assertEquals(0, in.readUnsignedByte());
		assertEquals("喰べる", string(in, 1));
		assertEquals(0, in.readUnsignedByte());
		assertEquals(1, in.readUnsignedByte());
		assertEquals("iK", string(in, 1));

		assertEquals(1, in.readUnsignedByte());
		assertEquals(1, in.readUnsignedByte());
		assertEquals("たべる", string(in, 1));
		assertEquals(0, in.readUnsignedByte());
		assertEquals(1, in.readUnsignedByte());
		assertEquals("ichi1", string(in, 1));
		assertEquals(0, in.readUnsignedByte());

		assertEquals(2, in.readUnsignedByte());
		assertEquals(2, in.readUnsignedByte());
		assertEquals(PartOfSpeech.v1.ordinal(), in.readUnsignedByte());
		assertEquals(PartOfSpeech.vt.ordinal(), in.readUnsignedByte());
		assertEquals(0, in.readUnsignedByte());
		assertEquals(1, in.readUnsignedByte());
		// Glosses use the two-byte length prefix, unlike the spellings, readings and tags above.
		assertEquals("to eat", string(in, 2));
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 1}, new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte(), in.readByte()});
		assertEquals(Field.food.ordinal(), in.readUnsignedByte());
		assertEquals(1, in.readUnsignedByte());
		assertEquals("to live on (e.g. a salary)", string(in, 2));
		assertEquals(0, in.readUnsignedByte());
		assertEquals(1, in.readUnsignedByte());
		assertEquals("col", string(in, 2));
		assertArrayEquals(new byte[] {0, 0}, new byte[] {in.readByte(), in.readByte()});

		// The id takes three bytes, high byte first; 1358280 is below 2^24 = 16777216, so it fits.
		assertEquals(1358280, (in.readUnsignedByte() << 16) | in.readUnsignedShort());
		// End of stream here proves that no bytes were written after the id.
		assertEquals(-1, in.read());
	}

	@Test
	public void rejectsAValueTooWideForItsField() throws Exception {
		try(garriza.util.BinaryOutputStream out = new garriza.util.BinaryOutputStream(folder.newFile().getPath())) {
			// 256 is one past the largest 8-bit value, 255. fail throws an AssertionError, which
			// the RuntimeException catch does not take, so a stream that accepts the value fails
			// the test.
			out.writeByte(256);
			fail("G wrote 256 into 8 bits");
		} catch(RuntimeException expected) {
		}
		try(garriza.kanjimaster.core.util.BinaryOutputStream out = new garriza.kanjimaster.core.util.BinaryOutputStream(folder.newFile().getPath())) {
			// 1 << 24 = 16777216 is one past the 24-bit maximum of 16777215.
			out.writeBytes(24, 1 << 24);
			fail("C wrote 2^24 into 24 bits");
		} catch(RuntimeException expected) {
		}
	}
}
