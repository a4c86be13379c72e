/*
 * Supplies the Querier's reads and seeks directly over three RandomAccessFile objects. Each
 * section starts at byte 0 of its file, so offsets are used as absolute positions. The index
 * length is the whole file length, and ints come from RandomAccessFile.readInt, which reads four
 * bytes big-endian.
 */
package garriza.indexer;

import garriza.util.BitUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class QuerierRandomAccessFile extends Querier {

	final RandomAccessFile hashToEdictIdIndex, dict, edictIdToLocsizeIndex;
	
	public QuerierRandomAccessFile(
			RandomAccessFile hashToEdictIdIndex,
			RandomAccessFile edictIdToLocsizeIndex,
			RandomAccessFile dict)
			throws Exception {
		this.hashToEdictIdIndex = hashToEdictIdIndex;
		this.dict = dict;
		this.edictIdToLocsizeIndex = edictIdToLocsizeIndex;
		
		// set up the word map
		this.hashToEdictIdIndex.seek(0);
		// The first int is the number of hash words; the bit length is that number's base-2
		// logarithm truncated to an int.
		this.hashWords = hashToEdictIdIndex.readInt();
		this.hashLengthInBits = (int)(Math.log(hashWords) / Math.log(2));
	}
	
	@Override
	protected int readHashToEdictIdIndexInt() throws IOException  {
		return hashToEdictIdIndex.readInt();
	}

	@Override
	protected void seekHashToEdictIdIndex(long offset) throws IOException {
		hashToEdictIdIndex.seek(offset);
	}

	@Override
	protected int readDictionaryInt() throws IOException {
		return dict.readInt();
	}

	@Override
	protected void seekDictionary(long offset) throws IOException {
		dict.seek(offset);		
	}

	@Override
	protected byte[] readDictionaryLocsizeData(long locsize) throws IOException {
		// Unlike the channel-based querier, no base offset is applied to the packed location.
		return BitUtils.readLocsizeData(locsize, dict);
	}

	@Override
	protected long edictIdToLocsizeIndexLength() throws IOException {
		return edictIdToLocsizeIndex.length();
	}

	@Override
	protected int readEdictIdToLocsizeIndexInt() throws IOException {
		return edictIdToLocsizeIndex.readInt();
	}

	@Override
	protected void seekEdictIdToLocsizeIndex(long offset) throws IOException {
		edictIdToLocsizeIndex.seek(offset);
	}
	
}
