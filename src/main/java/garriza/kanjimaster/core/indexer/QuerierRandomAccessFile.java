/*
 * Serves Querier's reads from three RandomAccessFiles, each store filling its whole file, so
 * positions are absolute and the index length is the file length. The constructor reads the hash
 * word count from the hash index's first int and derives the hash bit length from it.
 */
package garriza.kanjimaster.core.indexer;

import garriza.kanjimaster.core.util.BitUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class QuerierRandomAccessFile extends Querier {

	final RandomAccessFile hashToEdictIdIndex;
	final RandomAccessFile dict;
	final RandomAccessFile edictIdToLocsizeIndex;

    public QuerierRandomAccessFile(RandomAccessFile hashToEdictIdIndex, 
                            RandomAccessFile edictIdToLocsize, 
                            RandomAccessFile dictionary) throws Exception {
    	this.hashToEdictIdIndex = hashToEdictIdIndex;
        this.dict = dictionary;
        this.edictIdToLocsizeIndex = edictIdToLocsize;
		// Seeks to 0 first because the hash word count is the file's first int, whatever the
		// caller's position.
		hashToEdictIdIndex.seek(0);
		this.hashWords = hashToEdictIdIndex.readInt();
		this.hashLengthInBits = (int) (Math.log(hashWords) / Math.log(2)); // Numeric log base 2
    }

    @Override
    protected int readHashToEdictIdIndexInt() throws IOException {
    	return hashToEdictIdIndex.readInt();
    }
    @Override
    protected void seekHashToEdictIdIndex(long place) throws IOException {
    	hashToEdictIdIndex.seek(place);
    }
    
    
    @Override
	protected int readDictionaryInt() throws IOException {
		return dict.readInt();
	}
    @Override
	protected void seekDictionary(long place) throws IOException {
		dict.seek(place);
	}
    @Override
	protected byte[] readDictionaryLocsizeData(long locsize) throws IOException {
    	// Locations are absolute in this file, so no offset is added.
    	return BitUtils.readLocsizeData(locsize, dict);
    }
    
    @Override
	protected long edictIdToLocsizeIndexLength() throws IOException {
		// Asked of the file on each call, so numberOfDictEntries follows the file's current
		// length.
		return edictIdToLocsizeIndex.length();
    }
    
    @Override
	protected int readEdictIdToLocsizeIndexInt() throws IOException {
    	return edictIdToLocsizeIndex.readInt();
    }
    
    @Override
	protected void seekEdictIdToLocsizeIndex(long location) throws IOException {
    	edictIdToLocsizeIndex.seek(location);
    }
}
