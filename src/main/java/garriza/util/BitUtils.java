package garriza.util;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/*
 * 
 * Bitwise operations are pretty easy, if you can convince yourself of two pieces of bitwise facts:
 * 
 * 	1. OR can be used to append two sets of bits together. 
 * 	2. And Bitmasks can be used to mask a bigger bitfield. Example Bitmask for 32-bit long:
 * 	 0x0000 0000 0000 0000 abcd efgh ilke 0000
 *   Will select bits abcdefghi.
 *   
 *   And bitshifts can be used to shift that selection to the left into even columns, or to the right into any column.
 *   
 */
public class BitUtils {

	/**
	 * Generates an integer that acts as a "bitmask", essentially selecting low-order bits in binary numbers
	 * given to integer AND.
	 * @param bits number of bits to select, starting from lowest-order bit.
	 * @return an int with that bitmask applied. 
	 */
	public static final int hashMask(int bits) {
		// Example: hashMask(3) = 0b111 = 7. Zero or fewer bits gives 0, and 32 or more gives -1
		// (all bits set).
		int h = 0;
		for(int i=0; i< bits; i++) {
			h = h | (1 << i);
		}
		
		return h;
	}
	
	/**
	 * Big-endian. Only the first byte is left unmasked, so its sign becomes the sign of the
	 * result; {0x01,0x02,0x03,0x04} gives 0x01020304.
	 */
	public static final int bytesToInt(byte[] bytes) {
		return (bytes[0] << 24)
			+ ((bytes[1] & 0xff) << 16)
			+ ((bytes[2] & 0xff) << 8)
			+ (bytes[3] & 0xff);
	}
	
	/**
	 * Inverse of bytesToInt: the high byte comes first.
	 */
	public static final byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24),
				 		  (byte) (value >>> 16),
				 		  (byte) (value >>> 8 ),
		                  (byte) value };
	}
	
	public static final int readInt(InputStream stream) throws IOException {
		byte[] bytes = new byte[4];
		// A read of fewer than 4 bytes, including -1 at end of stream, is reported as an
		// IOException and not retried.
		int numRead = stream.read(bytes);
		if(numRead != 4)
			throw new IOException("Couldn't read entire 32-bit integer; read " + numRead);
		return bytesToInt(bytes);
	}
	
	public static final int readInt(FileChannel f) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		int numRead = f.read(buffer);
		if(numRead != 4)
			throw new IOException("Couldn't read entire 32-bit integer; read " + numRead);
		// array() returns the whole backing array whatever the buffer's position after the read.
		return bytesToInt(buffer.array());
	}
	
	public static final int readInt(RandomAccessFile stream) throws IOException {
		byte[] bytes = new byte[4];
		int numRead = stream.read(bytes);
		if(numRead != 4)
			throw new IOException("Couldn't read entire 32-bit integer; read " + numRead);
		return bytesToInt(bytes);
	}
	
	/**
	 * The long locsize keeps the offset in the high 32 bits and the length in the low 32, as built
	 * by locsize(int, int).
	 */
	public static final byte[] readLocsizeData(long locsize, RandomAccessFile fd) throws IOException {
		int len = (int) locsize; // truncates leading bits
		int off = (int) (locsize >> 32);
		byte[] buffer = new byte[len];
		fd.seek(off);
		fd.readFully(buffer);
		return buffer;
	}
	
	public static final byte[] readIntLocsizeData(int locsize, DataInput fd) throws IOException {
		// The long mask keeps the top bit from being sign-extended, so the offset is an unsigned
		// 21-bit value and the length is at most 2047.
		int off = (int) ((locsize & 0xFFFFF800L) >> 11);
		int len = (locsize & 0x000007FF);
		byte[] buffer = new byte[len];
		
		// skipBytes moves forward from the input's current position, so here the offset is
		// relative, not absolute.
		int skipped = fd.skipBytes(off);
		if(skipped != off)
			throw new IOException("Unexpected seek result: wanted "+off+", but skipped " + skipped);
		
		fd.readFully(buffer);
		return buffer;
	}
	
	/**
	 * The offset is added to startingOffset. If the read fills less than len bytes, the array is
	 * still returned at full length.
	 */
	public static final byte[] readIntLocsizeDataWithOffset(int locsize, long startingOffset, FileChannel fd) throws IOException {
		int off = (int) ((locsize & 0xFFFFF800L) >> 11);
		int len = (locsize & 0x000007FF);
		ByteBuffer buffer = ByteBuffer.allocate(len);
		
		// Moves the shared channel position; callers reading the same channel see it moved.
		fd.position(off + startingOffset);
		fd.read(buffer);
		return buffer.array();
	}
	
	public static final byte[] readIntLocsizeData(int locsize, FileChannel file) throws IOException {
		int off = (int) ((locsize & 0xFFFFF800L) >> 11);
		int len = (locsize & 0x000007FF);
		ByteBuffer buffer = ByteBuffer.allocate(len);
		
		file.position(off);
		file.read(buffer);
		return buffer.array();
	}
	
	public static final byte[] readLocsizeData(long locsize, FileChannel file) throws IOException {
		int len = (int) locsize; // truncates leading bits
		int off = (int) (locsize >> 32);
		ByteBuffer buffer = ByteBuffer.allocate(len);
		
		file.position(off);
		file.read(buffer);
		return buffer.array();
	}
	
	public static final byte[] readLocsizeDataWithOffset(long locsize, long startingOffset, FileChannel file) throws IOException {
		int len = (int) locsize; // truncates leading bits
		int off = (int) (locsize >> 32);
		ByteBuffer buffer = ByteBuffer.allocate(len);
		
		file.position(off + startingOffset);
		file.read(buffer);
		return buffer.array();
	}


	/**
	 * Changes the mapped buffer's position as a side effect.
	 */
	public static final byte[] readIntLocsizeData(int locsize, MappedByteBuffer buffer) {
		int off = (int) ((locsize & 0xFFFFF800L) >> 11);
		int len =       (locsize & 0x000007FF);
		byte[] b = new byte[len];
		buffer.position(off);
		buffer.get(b, 0, b.length);
		return b;
	}
	
	public static final byte[] readIntLocsizeData(int locsize, RandomAccessFile fd) throws IOException {
		int off = (int) ((locsize & 0xFFFFF800L) >> 11);
		int len =       (locsize & 0x000007FF);
		byte[] b = new byte[len];
		fd.seek(off);
		fd.readFully(b);
		return b;
	}
	
	/**
	 * Example: locsize(5, 10) = 0x000000050000000A, which readLocsizeData splits back into offset
	 * 5 and length 10.
	 */
	public static final long locsize(int offset, int length) {
		return ((long) offset << 32 ) ^ length;
	}
	
	/**
	 * The offset is shifted to start at bit 48, leaving the low 48 bits for the length.
	 */
	public static final long longlocsize(long offset, int length) {
		return (offset << 48) ^ length;
	}
	
	/**
	 * Packs a 21-bit offset above an 11-bit length. Example: locsize_int(3, 100) = (3 << 11) ^ 100
	 * = 6244, which decodes back to offset 3 and length 100.
	 */
	public static final int locsize_int(int offset, int length) {
		if(offset >= Math.pow(2, 21) || length >= Math.pow(2, 11)) 
			throw new RuntimeException("Values too large: " + offset + ", " + length);
		else
		 return ( (offset &0x001fffff) << 11 ) ^ (length & 0x000007FF);
 	}
}
