/*
 * Implements Querier's I/O on three RandomAccessFiles, using the positions Querier passes as
 * absolute positions in each file. Each file therefore has to contain only its own data. The
 * loc/size index's entry count comes straight from the file length.
 */
package garriza.kanjimaster.logic.core.indexer;

import garriza.kanjimaster.core.util.BitUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class QuerierRandomAccessFile extends Querier {

    final RandomAccessFile hashToEdictIdIndex;
    final RandomAccessFile dict;
    final RandomAccessFile edictIdToLocsizeIndex;

    /**
     * Construct from disparate locations.
     */
    public QuerierRandomAccessFile(RandomAccessFile hashToEdictIds, RandomAccessFile edictIdToLocsize, RandomAccessFile dictionary) throws Exception {
        hashToEdictIdIndex = hashToEdictIds;
        dict = dictionary;

        edictIdToLocsizeIndex = edictIdToLocsize;

        // The hash table's word count is the first int of the file, so the file is rewound before
        // reading it.
        hashToEdictIdIndex.seek(0);
        hashWords = hashToEdictIds.readInt();
        // Truncated base-2 log of the word count: 4096 words gives 12 bits.
        hashLengthInBits = (int) (Math.log(hashWords) / Math.log(2));
    }


    //////////////////////////////////////////////////////////
    // Implementation of abstract I/O methods
    // /////////////////////////////////////////////////////////

    @Override
    protected int readHashToEdictIdIndexInt() throws IOException {
        return hashToEdictIdIndex.readInt();
    }

    @Override
    protected void seekHashToEdictIdIndex(long position) throws IOException {
        hashToEdictIdIndex.seek(position);
    }

    @Override
    protected int readDictionaryInt() throws IOException {
        return dict.readInt();
    }

    @Override
    protected void seekDictionary(long position) throws IOException {
        dict.seek(position);
    }

    @Override
    protected byte[] readDictionaryLocsizeData(long locsize) throws IOException {
        return BitUtils.readLocsizeData(locsize, dict);
    }

    @Override
    protected long edictIdToLocsizeIndexLength() throws IOException {
        // Every byte of the file counts, so a 1200-byte file gives 100 entries of 12 bytes.
        return edictIdToLocsizeIndex.length();
    }

    @Override
    protected int readEdictIdToLocsizeIndexInt() throws IOException {
        return edictIdToLocsizeIndex.readInt();
    }

    @Override
    protected void seekEdictIdToLocsizeIndex(long position) throws IOException {
        edictIdToLocsizeIndex.seek(position);
    }



}
