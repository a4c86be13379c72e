/*
 * Reads the three index files through FileChannels, each with a base offset, so the data can sit
 * after other bytes in a larger stream. Querier passes positions relative to the start of each
 * file's data, and every seek here adds that file's offset. A read continues from the channel's
 * current position, which the last seek set. Both constructors read the hash table's word count
 * from the first int of the hash index and keep its base-2 log as the hash length.
 */
package garriza.kanjimaster.logic.core.indexer;

import garriza.kanjimaster.core.util.BitUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class QuerierFileInputStream extends Querier {
    final FileChannel hashToEdictIdIndex;
    final FileChannel dict;
    final FileChannel edictIdToLocsizeIndex; 
    /**
     * Base offsets of each file's data within its stream; every seek adds the matching one.
     */
    final long hashToEdictIdIndexOffset;
    final long dictOffset;
    final long edictIdToLocsizeIndexOffset;
    /**
     * Byte length of the loc/size index data. It is stored rather than read from the channel,
     * because the stream may hold more bytes after it. numberOfDictEntries divides it by 12, three
     * 4-byte ints per entry: 1200 bytes gives 100 entries.
     */
    final long edictIdToLocsizeIndexByteSize;


    /**
     * Construct a Querier over streams which contain other data before the given offsets
     * that should be skipped.
     */
    public QuerierFileInputStream(FileInputStream hashToEdictIdIndexStream, long hashToEdictIdIndexOffset, FileInputStream edictIdToLocsizeIndexStream, long edictIdToLocsizeIndexOffset, long edictIdToLocsizeIndexByteSize, FileInputStream dictStream, 
            long dictOffset) 
    throws IOException {
        this.hashToEdictIdIndex = hashToEdictIdIndexStream.getChannel();
        this.hashToEdictIdIndexOffset = hashToEdictIdIndexOffset;
        this.dict = dictStream.getChannel();
        this.dictOffset = dictOffset;
        this.edictIdToLocsizeIndex = edictIdToLocsizeIndexStream.getChannel();
        this.edictIdToLocsizeIndexOffset = edictIdToLocsizeIndexOffset;
        this.edictIdToLocsizeIndexByteSize = edictIdToLocsizeIndexByteSize;

        // The position must be set before the header int is read, or the read would start wherever
        // the channel already stood.
        hashToEdictIdIndex.position(this.hashToEdictIdIndexOffset);
        this.hashWords = this.readHashToEdictIdIndexInt();
        // The result is truncated toward zero: 65536 words gives 16 bits, while 1000 words gives
        // 9.
        this.hashLengthInBits = (int) (Math.log(hashWords) / Math.log(2));
    }

    public QuerierFileInputStream(FileInputStream hashToEdictIdIndexStream, FileInputStream edictIdToLocsizeIndexStream, FileInputStream dictStream) 
    throws IOException {
        this.hashToEdictIdIndex = hashToEdictIdIndexStream.getChannel();
        this.hashToEdictIdIndexOffset = 0;
        this.dict = dictStream.getChannel();
        this.dictOffset = 0;
        this.edictIdToLocsizeIndex = edictIdToLocsizeIndexStream.getChannel();
        this.edictIdToLocsizeIndexOffset = 0;
        // With no offsets given, the whole channel is taken as loc/size index data.
        this.edictIdToLocsizeIndexByteSize = edictIdToLocsizeIndex.size();

        hashToEdictIdIndex.position(this.hashToEdictIdIndexOffset);
        this.hashWords = this.readHashToEdictIdIndexInt();
        this.hashLengthInBits = (int) (Math.log(hashWords) / Math.log(2));
    }

    //////////////////////////////////////////////////////////
    // Implementation of abstract I/O methods
    // /////////////////////////////////////////////////////////

    @Override
    protected int readHashToEdictIdIndexInt() throws IOException {
        return BitUtils.readInt(hashToEdictIdIndex);
    }

    @Override
    protected void seekHashToEdictIdIndex(long position) throws IOException {
        // Querier asks for position 4 + hash * 8, so the offset is added on top of that. With
        // offset 100 and hash 3, the channel moves to byte 128.
        hashToEdictIdIndex.position(hashToEdictIdIndexOffset+position);
    }

    @Override
    protected int readDictionaryInt() throws IOException {
        return BitUtils.readInt(dict);
    }

    @Override
    protected void seekDictionary(long position) throws IOException {
        dict.position(dictOffset+position);
    }

    @Override
    protected byte[] readDictionaryLocsizeData(long locsize) throws IOException {
        // The offset is handed to BitUtils rather than applied by a seek, because the loc/size
        // value holds a location relative to the start of the dictionary data.
        return BitUtils.readLocsizeDataWithOffset(locsize, dictOffset, dict);
    }

    @Override
    protected long edictIdToLocsizeIndexLength() throws IOException {
        // This is the configured size, not the channel size, so any bytes after the index do not
        // count as entries.
        return edictIdToLocsizeIndexByteSize;
    }

    @Override
    protected int readEdictIdToLocsizeIndexInt() throws IOException {
        return BitUtils.readInt(edictIdToLocsizeIndex);
    }

    @Override
    protected void seekEdictIdToLocsizeIndex(long position) throws IOException {
        edictIdToLocsizeIndex.position(edictIdToLocsizeIndexOffset+position);
    }



}
