/*
 * Serves Querier's reads from FileChannels, where each store may begin at a byte offset inside its
 * file. Every seek adds that store's offset, so Querier's positions stay relative to the store's
 * start. The first constructor takes explicit offsets and the index byte size, while the second
 * uses offset 0 and the channel's full size. Both read the hash word count from the hash index's
 * first int and derive the hash bit length from it.
 */
package garriza.kanjimaster.core.indexer;

import garriza.kanjimaster.core.util.BitUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class QuerierFileInputStream extends Querier {

	final FileChannel hashToEdictIdIndex;
	final FileChannel dict;
	final FileChannel edictIdToLocsizeIndex;

	final long hashToEdictIdIndexOffset;
	final long dictOffset;
	final long edictIdToLocsizeIndexOffset;
	final long edictIdToLocsizeIndexByteSize;

	public QuerierFileInputStream(FileInputStream hashToEdictIdIndexStream,
			long hashToEdictIdIndexOffset,
			FileInputStream edictIdToLocStream,
			long edictIdToLocsizeIndexOffset,
			long edictIdToLocsizeIndexByteSize,
			FileInputStream dictStream,
			long dictOffset) throws IOException {
		// A channel from a FileInputStream shares its position with the stream, so reads through
		// either one move both.
		this.hashToEdictIdIndex = hashToEdictIdIndexStream.getChannel();
		this.hashToEdictIdIndexOffset = hashToEdictIdIndexOffset;
		this.dict = dictStream.getChannel();
		this.dictOffset = dictOffset;
		this.edictIdToLocsizeIndex = edictIdToLocStream.getChannel();
		this.edictIdToLocsizeIndexOffset = edictIdToLocsizeIndexOffset;
		this.edictIdToLocsizeIndexByteSize = edictIdToLocsizeIndexByteSize;

		hashToEdictIdIndex.position(this.hashToEdictIdIndexOffset);
		this.hashWords = readHashToEdictIdIndexInt();
		// Base-2 log truncated to an int, e.g. 1024 hash words give 10 bits.
		this.hashLengthInBits = (int) (Math.log(hashWords) / Math.log(2)); // Numeric log base 2
	}

	public QuerierFileInputStream(FileInputStream hashToEdictIdIndexStream,
			FileInputStream edictIdToLocsizeIndexStream,
			FileInputStream dictStream) throws IOException {
		this.hashToEdictIdIndex = hashToEdictIdIndexStream.getChannel();
		this.hashToEdictIdIndexOffset = 0;
		this.dict = dictStream.getChannel();
		this.dictOffset = 0;
		this.edictIdToLocsizeIndex = edictIdToLocsizeIndexStream.getChannel();
		this.edictIdToLocsizeIndexOffset = 0;
		// With no offset the index is taken to fill the whole file, so the record count follows
		// from its size.
		this.edictIdToLocsizeIndexByteSize = edictIdToLocsizeIndex.size();

		hashToEdictIdIndex.position(hashToEdictIdIndexOffset);
		this.hashWords = readHashToEdictIdIndexInt();
		this.hashLengthInBits = (int) (Math.log(hashWords) / Math.log(2)); // Numeric log base 2
	}

	@Override
	protected int readHashToEdictIdIndexInt() throws IOException {
		return BitUtils.readInt(hashToEdictIdIndex);
	}

	@Override
	protected void seekHashToEdictIdIndex(long place) throws IOException {
		hashToEdictIdIndex.position(hashToEdictIdIndexOffset + place);
	}

	@Override
	protected int readDictionaryInt() throws IOException {
		return BitUtils.readInt(dict);
	}

	@Override
	protected void seekDictionary(long place) throws IOException {
		dict.position(dictOffset + place);
	}

	@Override
	protected byte[] readDictionaryLocsizeData(long locsize)
			throws IOException {
		// Dictionary locations are relative to the store's start, so the read is shifted by
		// dictOffset.
		return BitUtils.readLocsizeDataWithOffset(locsize, dictOffset, dict);
	}

	@Override
	protected long edictIdToLocsizeIndexLength() throws IOException {
		// Fixed at construction; a change in file size after that is not seen.
		return edictIdToLocsizeIndexByteSize;
	}

	@Override
	protected int readEdictIdToLocsizeIndexInt() throws IOException {
		return BitUtils.readInt(edictIdToLocsizeIndex);
	}

	@Override
	protected void seekEdictIdToLocsizeIndex(long location) throws IOException {
		edictIdToLocsizeIndex.position(edictIdToLocsizeIndexOffset + location);
	}

}
