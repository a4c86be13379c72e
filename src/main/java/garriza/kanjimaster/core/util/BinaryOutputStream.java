package garriza.kanjimaster.core.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes go straight to the named file; FileOutputStream(String) creates or truncates it on open.
 */
public class BinaryOutputStream extends FileOutputStream {
			
	public BinaryOutputStream(String s) throws FileNotFoundException, IOException {
		super(s);
	}
	
	public void writeByte(int i) throws IOException {
		writeBytes(8, i);
	}
	
	/**
	 * Write a string of non-fixed length by putting its UTF-8 byte length into the first n bits 
	 * 
	 * @param bits
	 * @param out
	 * @throws RuntimeException if the string length doesn't fit into the given number of bits
	 * @throws IOException
	 */
	public void writeString(int bits, String out) throws IOException {
		byte[] utf8 = out.getBytes("UTF-8");
		double high = (Math.pow(2,bits));
		
		if( utf8.length >= high ) {
			throw new RuntimeException(String.format("Cannot write string length %s to binary field length %s.", utf8.length, high));
		}
		
		writeBytes(bits, utf8.length);
		write(utf8);
	}
	
	/**
	 * Write out as bits/8 bytes, high byte first
	 * 
	 * @param bits
	 * @param out
	 * @throws RuntimeException if out >= 2^bits
	 * @throws IOException
	 */
	public void writeBytes(int bits, int out) throws IOException {
		
		double high = (Math.pow(2,bits));
		if( out >= high ) {
			throw new RuntimeException(String.format("Cannot write >= %s integer to binary field length %s. Value was %s.", high, bits, out));			
		}

		for(int shift = bits - 8; shift >= 0; shift -= 8) {
			write(out >>> shift);
		} 
	}
}
