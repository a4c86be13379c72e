/*
 * Checked exception that carries parser or transformer failures as its cause.
 */
package garriza.util;

public class XMLParseException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public XMLParseException(Exception cause) {
		super(cause);
	}
}
