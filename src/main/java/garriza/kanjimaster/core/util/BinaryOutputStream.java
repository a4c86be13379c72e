package garriza.kanjimaster.core.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes go straight to the named file; FileOutputStream(String) creates or truncates it on open.
 */
public class BinaryOutputStream extends FileOutputStream {
			
	public BinaryOutputStream(String pathToCreate) throws FileNotFoundException, IOException {
		super(pathToCreate);
	}
	
	public void writeByte(int i) throws IOException {
		writeBytes(8, i);
	}
	
	/**
	 * Write a string of non-fixed length by putting its UTF-8 byte length into the first n bits 
	 * 
	 * @param bits
	 * @param s
	 * @throws RuntimeException if the string length doesn't fit into the given number of bits
	 * @throws IOException
	 */
	public void writeString(int bits, String s) throws IOException {
		byte[] utf8 = s.getBytes("UTF-8");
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
	 * @param value
	 * @throws RuntimeException if value >= 2^bits
	 * @throws IOException
	 */
	public void writeBytes(int bits, int value) throws IOException {
		
		double high = (Math.pow(2,bits));
		if( value >= high ) {
			throw new RuntimeException(String.format("Cannot write >= %s integer to binary field length %s. Value was %s.", high, bits, value));			
		}

		for(int shift = bits - 8; shift >= 0; shift -= 8) {
			write(value >>> shift);
		} 
	}
}
