/*
 * Packs and unpacks big-endian 32-bit integers and "locsize" values that join a byte offset and a
 * length, and reads the bytes such a value addresses from a stream, channel, random-access file or
 * mapped buffer. Two encodings are used: a long with the offset in the high 32 bits and the size
 * in the low 32, and an int with a 21-bit offset above an 11-bit size. Each reader decodes the
 * pair, positions its source at the offset and reads size bytes.
 */
package garriza.kanjimaster.core.util;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BitUtils {

	/**
	 * Sets each of the low bits positions, so bits=3 gives binary 111, which is 7, and bits=0
	 * gives 0.
	 */
	public static final int hashMask(int bits) {
		int i = 0;
		int mask = 0;
		for (i = 0; i < bits; i++) {
			mask = mask | (1 << i);
		}
		return mask;
	}

	public static final int bytesToInt(byte[]b) {
		  // Big-endian decode: b[0] is left unmasked so its sign becomes the result's sign, while
		  // the other bytes are masked to stop sign extension; {0,0,1,2} gives 258.
		  return (b[0] << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
	}
	
	public static final byte[] intToBytes(int value) {
		byte[] b = new byte[4];
		// Writes the high byte first, the inverse of bytesToInt.
		b[0] = (byte)(value >>> 24);
        b[1] = (byte)(value >>> 16);
        b[2] = (byte)(value >>> 8);
        b[3] = (byte)(value);
		return b;
	}
	
	// TODO: should I really use channels/DataInput/RandomAccessFile/ or return _any_ of these extra complications instead of plain-old InputStream?
	public static final int readInt(InputStream stream) throws IOException {
		byte[] dst = new byte[4];
		// A single read that returns fewer than 4 bytes, or -1 at end of stream, is treated as an
		// error, not retried.
		int ret = stream.read(dst);
		if( ret != 4 ) throw new IOException("Couldn't read entire 32-bit integer; read " + ret);
		return bytesToInt(dst);
	}
	
	public static final int readInt(FileChannel channel) throws IOException {
		ByteBuffer dst = ByteBuffer.allocate(4);
		int ret = channel.read(dst);
		if( ret != 4 ) throw new IOException("Couldn't read entire 32-bit integer; read " + ret);
		return bytesToInt(dst.array());
	}
	
	public static final int readInt(RandomAccessFile raf) throws IOException {
		byte[] bytes = new byte[4];
		int ret = raf.read(bytes);
		if( ret != 4 )  throw new IOException("Couldn't read entire 32-bit integer; read " + ret);
		return bytesToInt(bytes);
	}
	
	/**
	 * Reads the data addressed by a long locsize: offset in the high 32 bits, size in the low 32 bits.
	 */
	public static final byte[] readLocsizeData(long locsize, RandomAccessFile file) throws IOException {
		// The cast keeps only the low 32 bits, which hold the size.
		int size = (int)(locsize);
		int offset = (int)(locsize >> 32);
		byte[] ret = new byte[size];
		file.seek(offset);
		file.readFully(ret);
		return ret;
	}
	
	public static final byte[] readIntLocsizeData(int locsize, DataInput in) throws IOException {
		// The top 21 bits hold the offset and the low 11 bits the size; locsize 0x1805 decodes to
		// offset 3 and size 5.
		int offset = (int)((locsize & 0xfffff800L) >> 11);
		byte[] ret = new byte[locsize & 2047];
		// skipBytes is relative, so offset counts from wherever the input already is, not from its start.
		int skipAmount = in.skipBytes(offset);		
		if( skipAmount != offset ) {
			throw new IOException("Unexpected seek result: wanted " + offset + ", but skipped " + skipAmount);
		}
		in.readFully(ret);
		return ret;
	}
	
	public static final byte[] readIntLocsizeDataWithOffset(int locsize, long startingOffset, FileChannel channel) throws IOException {
		int offset = (int)((locsize & 0xfffff800L) >> 11);
		int size = locsize & 2047;
		ByteBuffer buffer = ByteBuffer.allocate(size);
		// The encoded offset counts from startingOffset, not from the start of the channel.
		channel.position(offset + startingOffset);
		channel.read(buffer);
		return buffer.array();
	}
	
	public static final byte[] readIntLocsizeData(int locsize, FileChannel channel) throws IOException {
		int offset = (int)((locsize & 0xfffff800L) >> 11);
		int size = locsize & 2047;
		ByteBuffer buffer = ByteBuffer.allocate(size);
		channel.position(offset);
		channel.read(buffer);
		return buffer.array();
	}
	
	public static final byte[] readLocsizeData(long locsize, FileChannel channel) throws IOException {
		int size = (int)(locsize);
		int offset = (int)(locsize >> 32);
		ByteBuffer data = ByteBuffer.allocate(size);
		channel.position(offset);
		channel.read(data);
		return data.array();
	}
	
	public static final byte[] readLocsizeDataWithOffset(long locsize, long providedOffset, FileChannel channel) throws IOException {
		int size = (int)(locsize);
		int offset = (int)(locsize >> 32);
		ByteBuffer data = ByteBuffer.allocate(size);
		channel.position(offset + providedOffset);
		channel.read(data);
		return data.array();
	}
	
	public static final byte[] readIntLocsizeData(int locsize, MappedByteBuffer buffer) {
		int offset = (int)((locsize & 0xfffff800L) >> 11);
		// Size is at most 2047 bytes because only 11 bits hold it.
		byte[] data = new byte[locsize & 2047];
		// Moves the shared buffer's position, so its other users see it changed.
		buffer.position(offset);
		buffer.get(data, 0, data.length);
		return data;
	}
	
	public static final byte[] readIntLocsizeData(int locsize, RandomAccessFile file) throws IOException {
		int offset = (int)((locsize & 0xfffff800L) >> 11);
		byte[] ret = new byte[locsize & 2047];
		file.seek(offset);
		file.readFully(ret);
		return ret;
	}
	
	// TODO: maybe I need to mask off 1-bits more in the various shifts of these two locsize functions?
	public static final long locsize(int offset, int size) {
		// locsize(3, 5) gives 0x0000000300000005, which readLocsizeData decodes back to offset 3
		// and size 5.
		return ((long)offset) << 32 ^ size;
	}
	public static final long longlocsize(long offset, int size) {
		return (offset << 48) ^ size;
	}
	
	public static final int locsize_int(int offset, int size) {
		// Offset must stay below 2^21 and size below 2048, the widths of the int encoding.
		if( offset >= Math.pow(2, 21) || size >= Math.pow(2, 11) ) throw new RuntimeException("Values too large: " + offset + ", " + size);
		// locsize_int(3, 5) is (3 << 11) ^ 5 = 6149, which the readIntLocsizeData methods decode
		// back to offset 3 and size 5.
		return ((offset & 0x1FFFFF) << 11) ^ (size & 2047);
	}
	

}
