/*
 * Holds one kana reading entry parsed from an r_ele XML element: its readings, the re_nokanji
 * flag, the written forms it is restricted to, its priority markers and its notes. It renders the
 * same data as text, JSON or a binary record of count-prefixed lists. It also passes the priority
 * markers to Commonness.
 */
package garriza;

import garriza.util.BinaryOutputStream;
import garriza.util.Util;
import garriza.util.XmlPullHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReadingElement {
	public final String[] kanaReadings;	// reb
	public final boolean notTrueReading;		// re_nokanji
	/**
	 * Filled from re_restr children.
	 */
	public final String[] readingSubsets;
	/**
	 * Filled from re_pri children.
	 */
	public final String[] readingPriority;
	/**
	 * Filled from re_inf children.
	 */
	public final String[] information;

	/**
	 * Parameter order differs from field order: information comes before readingPriority here.
	 */
	public  ReadingElement(String[] pKanaReadings, boolean pNoTrueReading, String[] pReadingSubsets, String[] pInformation, String[] pReadingPriority) {
		kanaReadings = pKanaReadings;
		notTrueReading = pNoTrueReading; 
		readingSubsets = pReadingSubsets;
		information = pInformation;
		readingPriority = pReadingPriority;
	}

	public List<String> keywords() {
		return Arrays.asList(kanaReadings);
	}
	
	public String toString() {
		return Util.join(":", kanaReadings) + 
			   (readingSubsets.length == 0 ? "" : " " + Util.join(", ", readingSubsets)) + 
			   (information.length == 0 ? "" : " " + Util.join(", ", information));
	}
	
	public String toSimpleString() {
		// Only the first reading is used, so at least one must exist.
		return kanaReadings[0];
	}
	
	public Integer getCommonness() {
		// Passes null in place of written text, unlike KanjiElement.
		return Commonness.compute(null, readingPriority);
	}
	
	public String toJSON() {
		StringBuilder buf = new StringBuilder();
		buf.append("{" + Util.joinIfNotNull(",", Util.toJSONArray("reb", kanaReadings),
			Util.toJSONArray("re_restr", readingSubsets),
			Util.toJSONArray("re_pri", readingPriority),
			Util.toJSONArray("re_inf", information)) + "}");
		return buf.toString();
	}

	public String toDetailedString(int indentLevel) {
		StringBuilder buf = new StringBuilder();
		String indent = Util.repeat("\t", indentLevel);
		buf.append(indent + Util.join(" : ", kanaReadings) + "\n");
		
		if(readingSubsets.length > 0) { buf.append(indent + "Reading Subsets: " + Util.join(" : ", readingSubsets) + "\n"); }	
		if(readingPriority.length > 0) { buf.append(indent + "Reading Priority: " + Util.join(" : ", readingPriority) + "\n"); }	
		if(information.length > 0) { buf.append(indent + "Reading information: " + Util.join(" : ", information) + "\n"); }	
		return buf.toString();
	}
	

	/**
	 * Four lists are written in the order readings, subsets, priority, information, each as a
	 * one-byte count then its strings. Unlike KanjiElement, no standalone string comes first.
	 */
	public void writeBinaryFormat(BinaryOutputStream out) throws IOException {
		String[][] fields = new String[][]{
			kanaReadings, readingSubsets, readingPriority, information
		};
		for(String[] f : fields) {
			out.writeByte(f.length);
			for(String value : f) {
				out.writeString(8, value);
			}
		}
	}
	
	/**
	 * Call this with the parser just past the opening r_ele tag; it stops at the tag that closes
	 * r_ele. Unknown children are read and dropped.
	 */
	public static ReadingElement parseEdictXml(XmlPullParser p) throws IOException, XmlPullParserException {
		List<String> kanaReadings = new ArrayList<String>();
		boolean notTrueReading = false;
		List<String> readingSubsets = new ArrayList<String>();
		List<String> information = new ArrayList<String>();
		List<String> readingPriority = new ArrayList<String>();
		
		int next = -1;
		innerElement: while((next = p.next()) != XmlPullParser.END_TAG){
			if(next == XmlPullParser.START_TAG){
				String name = p.getName();
				if(name.equals("r_ele")) {
					throw new RuntimeException("Error: started parsing on translation <r_ele> tag; need to start _inside_ tag.");
				} else if(name.equals("re_nokanji")) {
					// re_nokanji is an empty marker: its presence alone sets the flag, and its
					// text is read only to move past it.
					notTrueReading = true;
					XmlPullHelper.readElementText(p);
				} else if(name.equals("reb")) {
					kanaReadings.add(XmlPullHelper.readElementText(p));
				} else if(name.equals("re_restr")) {
					readingSubsets.add(XmlPullHelper.readElementText(p));
				} else if(name.equals("re_inf")) {
					information.add(XmlPullHelper.readElementText(p));
				} else if(name.equals("re_pri")) {
					readingPriority.add(XmlPullHelper.readElementText(p));
				} else {
					XmlPullHelper.readElementText(p);
				}
			} else if(next == XmlPullParser.END_TAG) {
				break innerElement;
			}
		}
		
		Util.checkForEmpties(kanaReadings, "kana");
		Util.checkForEmpties(readingSubsets, "reading");
		Util.checkForEmpties(readingPriority, "priority");
		Util.checkForEmpties(information, "info");
		
		return new ReadingElement(
			kanaReadings.toArray(new String[0]),
			notTrueReading, 
			readingSubsets.toArray(new String[0]), 
			information.toArray(new String[0]), 
			readingPriority.toArray(new String[0])
		);
	}

}
