/*
 * Collects all text inside the current element by pulling parser events and recursing into child
 * elements, so nested text is joined in document order. The parser must already sit on the
 * element's start tag, and it is left on the matching end tag.
 */
package garriza.kanjimaster.core.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPullHelper  {

	public static String readElementText(XmlPullParser xpp) throws IOException, XmlPullParserException {
		StringBuilder s = new StringBuilder();
		
		// The first event is read before the loop; every later one is read in the loop condition.
		int event = xpp.next();
		do {
			if( event == XmlPullParser.START_TAG ) {
				// The recursive call consumes the child through its end tag, so this loop resumes
				// after it.
				s.append( readElementText(xpp) );
	
			} else if (event == XmlPullParser.END_TAG) {
				return s.toString();
				
			} else if(event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT || event == XmlPullParser.IGNORABLE_WHITESPACE ){
				s.append(xpp.getText());
				
			} else if (event == XmlPullParser.COMMENT || event == XmlPullParser.DOCDECL ||  event == XmlPullParser.ENTITY_REF ||  event == XmlPullParser.PROCESSING_INSTRUCTION) {
				// skip these events
			} else if (event == XmlPullParser.START_DOCUMENT || event == XmlPullParser.END_DOCUMENT){
				throw new RuntimeException("Invalid xml event for this time: " + event);		
			} else {
				throw new RuntimeException("Unsupported event: " + event);
			}
			
		} while ((event = xpp.next()) != XmlPullParser.END_DOCUMENT);
		// Reached only if the document ends before the matching end tag.
		throw new IllegalStateException("Should never reach this point in balanced xml doc.");
	}
	
	
}
