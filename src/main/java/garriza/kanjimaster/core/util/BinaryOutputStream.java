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
	 * Write a string of non-fixed length by putting an int with value=str.length into the first n bits 
	 * 
	 * @param bits
	 * @param out
	 * @throws RuntimeException if the string length doesn't fit into the given number of bits
	 * @throws IOException
	 */
	public void writeString(int bits, String out) throws IOException {
		double high = (Math.pow(2,out.length()));
		
		if( out.length() > high ) {
			throw new RuntimeException(String.format("Cannot write string length %s to binary field length %s.", out.length(), high));
		}
		
		writeBytes(bits, out.length());
		// The length written above counts chars, but these are UTF-8 bytes, so non-ASCII text
		// writes more bytes than that length.
		write(out.getBytes("UTF-8"));
	}
	
	/**
	 * Write n bytes of value out
	 * 
	 * @param bits
	 * @param out
	 * @throws RuntimeException if out > 2^bits
	 * @throws IOException
	 */
	public void writeBytes(int bits, int out) throws IOException {
		
		double high = (Math.pow(2,bits));
		if( out > high ) {
			throw new RuntimeException(String.format("Cannot write >= %s integer to binary field length %s. Value was %s.", high, bits, out));			
		}

		int bitcounter = 0;
		int mask=0;
		for(int b=0; b < bits; b++) {
			write(out & mask);
			mask |= 8 << (bitcounter++);
		} 
	}
}
