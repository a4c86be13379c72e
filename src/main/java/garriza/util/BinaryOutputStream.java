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
	 * The length prefix is written before the UTF-8 bytes and counts Java chars, not encoded
	 * bytes.
	 */
	public void writeString(int bitsForLength, String s) throws IOException  {
		double maxStrLength = Math.pow(2, s.length());
		if(s.length() > maxStrLength) 
			throw new RuntimeException(String.format("Cannot write string length %s to binary field length %s.", s.length(), maxStrLength));
		
		writeBytes(bitsForLength, s.length());
		write(s.getBytes("UTF-8"));
		
	}
	
	public void writeBytes(int bitLength, int b) throws IOException {
		double max = Math.pow(2.0, bitLength);
		if(b > max) 
			throw new RuntimeException(String.format("Cannot write >= %s integer to binary field length %s. Value was %s.", max, bitLength, b));
		
		// one write per bit of the field, each masked by the mask accumulated so far
		int mask = 0;
		for(int i=0; i<bitLength; i++) {
			write(b & mask);
			mask |= 8 << i;
		}
	}
}
