/*
 * Supplies the Querier's reads and seeks over three file channels, each holding its section of
 * data at a base byte offset. Every seek adds that base, so the offsets Querier computes stay
 * relative to the section start. Reads consume from the channel's current position, so each seek
 * must be followed directly by its own reads.
 */
package garriza.indexer;

import garriza.util.BitUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class QuerierFileInputStream extends Querier {

	/**
	 * These channel positions are state shared by every query made on this instance.
	 */
	final FileChannel hashToEdictIdIndex, dict, edictIdToLocsizeIndex;
	final long hashToEdictIdIndexOffset, dictOffset, edictIdToLocsizeIndexOffset;
	
	/**
	 * Byte length of the edict-id-to-locsize section; Querier divides it by 12 bytes per record,
	 * so 1200 bytes means 100 entries.
	 */
	final long edictIdToLocsizeIndexByteSize;
	
	/**
	 * Used when the sections sit inside larger files. The first int at the hash index's base
	 * offset is the number of hash words, and hashLengthInBits is that number's base-2 logarithm
	 * truncated to an int.
	 */
	public QuerierFileInputStream(
			FileInputStream hashToEdictIdIndex, long hashToEdictIdIndexOffset,
			FileInputStream edictIdToLocsizeIndex, long edictIdToLocsizeIndexOffset, long edictIdToLocsizeIndexByteSize,
			FileInputStream dict, long dictOffset)
		throws IOException {
		this.hashToEdictIdIndex = hashToEdictIdIndex.getChannel();
		this.hashToEdictIdIndexOffset = hashToEdictIdIndexOffset;
		this.dict = dict.getChannel();
		this.dictOffset = dictOffset;
		this.edictIdToLocsizeIndex = edictIdToLocsizeIndex.getChannel();	
		this.edictIdToLocsizeIndexOffset = edictIdToLocsizeIndexOffset;
		this.edictIdToLocsizeIndexByteSize = edictIdToLocsizeIndexByteSize;
		
		// set up the word map
		this.hashToEdictIdIndex.position(this.hashToEdictIdIndexOffset);
		this.hashWords = readHashToEdictIdIndexInt();
		this.hashLengthInBits = (int)(Math.log(hashWords) / Math.log(2));	
	}
	
	public QuerierFileInputStream(
			FileInputStream hashToEdictIdIndex, 
			FileInputStream edictIdToLocsizeIndex,
			FileInputStream dict)
		throws IOException {
		this.hashToEdictIdIndex = hashToEdictIdIndex.getChannel();
		this.hashToEdictIdIndexOffset = 0;
		this.dict = dict.getChannel();
		this.dictOffset = 0;
		this.edictIdToLocsizeIndex = edictIdToLocsizeIndex.getChannel();	
		this.edictIdToLocsizeIndexOffset = 0;
		// With no base offsets each file holds only its own section, so the whole channel size
		// serves as the index length.
		this.edictIdToLocsizeIndexByteSize = this.edictIdToLocsizeIndex.size();
		
		// set up the word map
		this.hashToEdictIdIndex.position(this.hashToEdictIdIndexOffset);
		this.hashWords = readHashToEdictIdIndexInt();
		this.hashLengthInBits = (int)(Math.log(hashWords) / Math.log(2));
	}
	
	@Override
	protected int readHashToEdictIdIndexInt() throws IOException  {
		return BitUtils.readInt(hashToEdictIdIndex);
	}

	@Override
	protected void seekHashToEdictIdIndex(long offset) throws IOException {
		hashToEdictIdIndex.position(hashToEdictIdIndexOffset + offset);
	}

	@Override
	protected int readDictionaryInt() throws IOException {
		return BitUtils.readInt(dict);
	}

	@Override
	protected void seekDictionary(long offset) throws IOException {
		dict.position(dictOffset + offset);
	}

	@Override
	protected byte[] readDictionaryLocsizeData(long locsize) throws IOException {
		// The packed location and size are handed to BitUtils together with the dictionary base
		// offset.
		return BitUtils.readLocsizeDataWithOffset(locsize, dictOffset, dict);
	}

	@Override
	protected long edictIdToLocsizeIndexLength() throws IOException {
		return this.edictIdToLocsizeIndexByteSize;
	}

	@Override
	protected int readEdictIdToLocsizeIndexInt() throws IOException {
		return BitUtils.readInt(edictIdToLocsizeIndex);
	}

	@Override
	protected void seekEdictIdToLocsizeIndex(long offset) throws IOException {
		edictIdToLocsizeIndex.position(edictIdToLocsizeIndexOffset + offset);
	}
	



}
