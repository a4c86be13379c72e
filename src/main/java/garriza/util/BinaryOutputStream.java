package garriza.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes values to a file as fixed-width fields on top of the plain byte stream.
 */
public class BinaryOutputStream extends FileOutputStream {
	public BinaryOutputStream(String pathToCreate) throws FileNotFoundException, IOException {
		super(pathToCreate);
	}
	
	/**
	 * Writes the value as an 8-bit field.
	 */
	public void writeByte(int b) throws IOException {
		writeBytes(8, b);
	}
	
	/**
	 * The length prefix is written before the UTF-8 bytes and counts those encoded bytes.
	 */
	public void writeString(int bitsForLength, String s) throws IOException  {
		byte[] utf8 = s.getBytes("UTF-8");
		double maxStrLength = Math.pow(2, bitsForLength);
		if(utf8.length >= maxStrLength) 
			throw new RuntimeException(String.format("Cannot write string length %s to binary field length %s.", utf8.length, maxStrLength));
		
		writeBytes(bitsForLength, utf8.length);
		write(utf8);
		
	}
	
	public void writeBytes(int bitLength, int b) throws IOException {
		double max = Math.pow(2.0, bitLength);
		if(b >= max) 
			throw new RuntimeException(String.format("Cannot write >= %s integer to binary field length %s. Value was %s.", max, bitLength, b));
		
		// one byte per 8 bits of the field, high byte first
		for(int shift = bitLength - 8; shift >= 0; shift -= 8) {
			write(b >>> shift);
		}
	}
}
