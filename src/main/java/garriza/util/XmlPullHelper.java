package garriza.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers for reading text from an XmlPullParser.
 */
public class XmlPullHelper {
	/**
	 * Reads all text contained in a START_TAG until verifying START_TAG is complete, inclusive of the terminating END_TAG, which is consumed.
	 * 
	 * Makes no guarantees about parser moving past END_TAG. 
	 */
	public static String readElementText(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Starts after a START_TAG; nested elements are read recursively, and the matching END_TAG ends the read
		int evt = parser.next();
		String body = "";
		do {
			switch(evt) {
			
			case XmlPullParser.START_DOCUMENT:
			case XmlPullParser.END_DOCUMENT:
				throw new RuntimeException("Invalid xml event for this time: " + evt);
				
			
			case XmlPullParser.START_TAG:
				// The recursive call consumes the nested END_TAG, so the next END_TAG seen here
				// closes this element. Example: after <a> in <a>x<b>y</b>z</a>, the result is
				// "xyz".
				body += readElementText(parser);
				break;
			
			case XmlPullParser.END_TAG:
				return body;
				
			case XmlPullParser.TEXT:
			case XmlPullParser.CDSECT:
			case XmlPullParser.IGNORABLE_WHITESPACE:
				body += parser.getText();
				break;
			
			case XmlPullParser.ENTITY_REF:
			case XmlPullParser.PROCESSING_INSTRUCTION:
			case XmlPullParser.COMMENT:
			case XmlPullParser.DOCDECL:
				// These events add nothing to the returned text.
				break;
			
			default:
				throw new RuntimeException("Unsupported event: "  + evt);
			}
			
			evt = parser.next();
		} while (evt != XmlPullParser.END_DOCUMENT);
		
		// Reached only when the document ends before the matching END_TAG.
		throw new IllegalStateException("Should never reach this point in balanced xml doc.");
	}
}
