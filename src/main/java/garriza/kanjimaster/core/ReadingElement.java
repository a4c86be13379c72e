/*
 * Holds one reading of a dictionary entry: its kana forms, a flag set by re_nokanji, the re_restr
 * values, priority markers and information notes. parseEdictXml builds it from the children of an
 * r_ele element. The other methods render those fields as plain text, JSON or a length-prefixed
 * binary record.
 */
package garriza.kanjimaster.core;

import garriza.Commonness;
import garriza.kanjimaster.core.util.BinaryOutputStream;
import garriza.util.Util;
import garriza.kanjimaster.core.util.XmlPullHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReadingElement {
	public final String[] kanaReadings;
	public final boolean notTrueReading;
	public final String[] readingSubsets;
	public final String[] readingPriority;
	public final String[] information;

	/**
	 * Parameter order differs from field order: information comes before readingPriority, which is
	 * how parseEdictXml passes re_inf and then re_pri.
	 */
	public ReadingElement(String[] kanaReadings, boolean notTrueReading,
			String[] readingSubsets, String[] information, String[] readingPriority) {
		this.kanaReadings = kanaReadings;
		this.notTrueReading = notTrueReading;
		this.readingSubsets = readingSubsets;
		this.information = information;
		this.readingPriority = readingPriority;
	}
	
	public List<String> keywords() {
		// Arrays.asList gives a fixed-size view backed by kanaReadings, so add or remove throws
		// and writes reach the array.
		return Arrays.asList(this.kanaReadings);
	}

	@Override
	public String toString() {
		return Util.join(":", kanaReadings) + (readingSubsets.length == 0 ? "" : " "+Util.join(", ", readingSubsets) ) + 
			(information.length == 0 ? "" : " "+Util.join(", ", information));
	}
	
	public String toSimpleString() {
		// Requires at least one kana reading; an empty array makes this throw
		// ArrayIndexOutOfBoundsException.
		return kanaReadings[0];
	}
	
	public Integer getCommonness() {
		// Null is passed in place of kanji text, so only the priority markers are given to the
		// computation.
		return Commonness.compute(null, readingPriority);
	}
	
	public String toJSON() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("{" + Util.joinIfNotNull(",", Util.toJSONArray("reb", kanaReadings),
			Util.toJSONArray("re_restr", readingSubsets),
			Util.toJSONArray("re_pri", readingPriority),
			Util.toJSONArray("re_inf", information)) + "}");
		
		return builder.toString();
	}
	
	public String toDetailedString(int tabs) {
		final StringBuilder sb = new StringBuilder();
		String ts = Util.repeat("\t", tabs);
		
		sb.append(ts + Util.join(" : ", kanaReadings) + "\n");
		
		if(readingSubsets.length > 0) {
			sb.append(ts + "Reading Subsets: "+ Util.join(" : ", readingSubsets) + "\n");
		}
		if(readingPriority.length > 0) {
			sb.append(ts + "Reading Priority: "+ Util.join(" : ", readingPriority) + "\n");
		}
		if(information.length > 0) {
			sb.append(ts + "Reading information: "+ Util.join(" : ", information) + "\n");
		}
		
		return sb.toString();
	}

	/**
	 * Writes each of the string lists as a count byte followed by its strings.
	 */
	public void writeBinaryFormat(BinaryOutputStream b) throws IOException {
		// The order of this array is the record layout a reader must follow: kana, restrictions,
		// priority, then information. The notTrueReading flag is not part of the record.
		String[][] field = new String[][] { kanaReadings, readingSubsets,
				readingPriority, information };

		for (String[] a : field) {
			b.writeByte(a.length);
			for (String s : a) {
				b.writeString(8, s);
			}
		}
	}

	public static ReadingElement parseEdictXml(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		List<String> reb = new ArrayList<String>();
		boolean nokanji = false;
		List<String> re_restr = new ArrayList<String>();
		List<String> re_inf = new ArrayList<String>();
		List<String> re_pri = new ArrayList<String>();

		int type;
		// The parser must sit on the r_ele start tag; the first END_TAG this loop sees ends the
		// element. Starting one step earlier makes next() return r_ele itself, which throws below.
		while (((type = parser.next()) != XmlPullParser.END_TAG)) {
			String elementName;

			if (type == XmlPullParser.START_TAG) {
				elementName = parser.getName();

				if (elementName.equals("r_ele")) {
					throw new RuntimeException(
							"Error: started parsing on translation <r_ele> tag; need to start _inside_ tag.");
				}

				// Only the presence of re_nokanji matters; its text is read just to move past it.
				if (elementName.equals("re_nokanji")) {
					nokanji = true;
					XmlPullHelper.readElementText(parser);
				} else if (elementName.equals("reb")) {
					reb.add(XmlPullHelper.readElementText(parser));
				} else if (elementName.equals("re_restr")) {
					re_restr.add(XmlPullHelper.readElementText(parser));
				} else if (elementName.equals("re_inf")) {
					re_inf.add(XmlPullHelper.readElementText(parser));
				} else if (elementName.equals("re_pri")) {
					re_pri.add(XmlPullHelper.readElementText(parser));
				} else {
					// Unrecognised children are read and discarded so the loop stays at this
					// element's level.
					XmlPullHelper.readElementText(parser);
				}
			}
		}

		Util.checkForEmpties(reb, "kana");
		Util.checkForEmpties(re_restr, "reading");
		Util.checkForEmpties(re_pri, "priority");
		Util.checkForEmpties(re_inf, "info");

		return new ReadingElement(reb.toArray(new String[0]), nokanji,
				re_restr.toArray(new String[0]), re_inf.toArray(new String[0]),
				re_pri.toArray(new String[0]));
	}
}
