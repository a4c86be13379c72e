/*
 * Holds one written form of a dictionary entry, built from a k_ele XML element, with its priority
 * markers (ke_pri) and irregularity notes (ke_inf). It renders that form as text, JSON or a binary
 * record. getFuriganaBreakdown splits the form against a kana reading: it peels off leading and
 * trailing non-kanji characters, then hands the middle to the recursive findFurigana. findFurigana
 * asks a KanjiFinder for each kanji's readings and backtracks when a chosen reading leads to a
 * dead end. Any failure gives one segment that pairs the whole form with the whole reading.
 */
package garriza;

import garriza.indexer.KanjiFinder;
import garriza.util.BinaryOutputStream;
import garriza.util.Util;
import garriza.util.XmlPullHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KanjiElement {
	
	public final String kanji;
	public final String[] frequencyMarkers;
	public final String[] irregularities;

	public KanjiElement(String pKanji, String[] pFrequencyMarkers, String[] pIrregularities) {
		kanji = pKanji;
		frequencyMarkers = pFrequencyMarkers;
		irregularities = pIrregularities;
	}
	
	/**
	 * Search keys are the whole string, each kanji on its own, and each character of an all-kana
	 * string. The set drops duplicates, so 山山 yields only 山山 and 山, in no fixed order.
	 */
	public List<String> keywords() {
		Set<String> keywords = new HashSet<String>(); 
		keywords.add(kanji);
		for(int i = 0; i < kanji.length(); i++) {
			char c = kanji.charAt(i);
			if(Kana.isKanji(c)) {
				keywords.add(Character.toString(c));
			}
		}
		if(Kana.isAllKana(kanji)) {
			keywords.addAll(Arrays.asList(kanji.split("")));
		}
		return new ArrayList<String>(keywords);
	}

	/**
	 * Each list is comma-joined and prefixed by a space only when non-empty; 猫 with markers news1,
	 * ichi1 and no notes gives "猫 news1, ichi1".
	 */
	public String toString() {
		return kanji 
			   + (frequencyMarkers.length == 0 ? "" : " " + Util.join(", ", frequencyMarkers))
			   + (irregularities.length == 0 ? "" : " " +  Util.join(", ", irregularities));
	}
	
	public String toSimpleString() {
		return kanji;
	}
	
	public final Integer getCommonness() {
		return Commonness.compute(kanji, frequencyMarkers);
	}
	
	/**
	 * One breakdown segment: the text shown, plus the reading placed over it, or null when it
	 * needs none.
	 */
	public static class Furigana {
		public final String kanji;
		public final String furigana;
		
		public Furigana(String kanji, String furi) {
			this.kanji = kanji;
			this.furigana = furi;
		}
		
		public String toString() { 
			return "[Furigana: main: " + kanji + (furigana == null ? "]" : ", furi: " + furigana + "]"); 
		}
	}
	
	// TODO Handle repeating kanji symbol ?
	public final Furigana[] getFuriganaBreakdown(final String reading, KanjiFinder finder) {
		// For all-kana readings with non-ascii kana, no need to enhance-- just return.
		int startKanas = 0;
		for(int i = 0; i < kanji.length() && !Kana.isKanji(kanji.charAt(i)); i++) {
			startKanas++;
		}
		
		// Check for start non-kana are the same
		if(startKanas == kanji.length()) {
			// No kanji at all gives one plain segment holding the reading, e.g. ねこ gives [ねこ].
			return new Furigana[] { new Furigana(reading, null) };
		}
		List<Furigana> startBreakdown = new ArrayList<Furigana>();
		
		if(startKanas > 0) {
			// The leading kana is taken from the reading, which assumes it appears there
			// unchanged.
			startBreakdown.add(new Furigana(reading.substring(0, startKanas), null));
		}
		
		
		// Check for end non-kana are the same 
		int endKanas = 0;
		// The trailing run stops at a kanji or at 々, so a trailing iteration mark stays with the
		// kanji part; 食べる gives endKanas 2.
		for(int i = kanji.length() - 1; i >= 0; i--) {
			char c = kanji.charAt(i);
			if(Kana.isKanji(c) || c == '々'){
				break;
			} else {
				endKanas++;
			}
		}
		
		// Both strings are trimmed by the same counts, so the reading must be at least startKanas
		// + endKanas long. お茶/おちゃ leaves 茶 and ちゃ; 食べる/たべる leaves 食 and た.
		String innerKanji = kanji.substring(startKanas, kanji.length() - endKanas);
		String innerReading = reading.substring(startKanas, reading.length() - endKanas);

		try {
			Furigana[] inside = findFurigana(finder, innerKanji, innerReading);
			for(Furigana fur : inside) {
				startBreakdown.add(fur);
			}
		} catch (FuriganaException e) {
			// A mismatch, or a lookup IOException wrapped by findFurigana, discards the partial
			// result.
			return new Furigana[] {new Furigana(kanji, reading)};
		}

		if(endKanas > 0) {
			// Trailing kana comes from the written form and carries no furigana, so 食べる ends as
			// [食/た, べる].
			startBreakdown.add(new Furigana(kanji.substring(kanji.length() - endKanas, kanji.length()), null));
		}
		

		return startBreakdown.toArray(new Furigana[0]);
	}
	
	/**
	 * Splits the reading across the characters by matching each kanji's known
	 * readings against the front of the remaining reading.
	 */
	private static final Furigana[] findFurigana(KanjiFinder finder, String kanji, String furi) throws FuriganaException {

		// A single character takes all the remaining reading: a kana becomes plain text of that
		// reading, and a kanji gets it as furigana.
		if(kanji.length() == 1) { // return base case
			if(Kana.isKana(kanji.charAt(0))) {
				return new Furigana[] {new Furigana(furi, null)};
			} else {
				return new Furigana[] {new Furigana(kanji, furi)};
			}
		}
		
		Furigana[] out = new Furigana[kanji.length()];
		
		// When the counts match and there are no small kana, characters pair with reading
		// characters in order, with no dictionary lookup.
		if(kanji.length() == furi.length() && !Kana.hasSmallCharacters(furi)) {		// Check for 1:1 match, return 1:1
			for(int i = 0; i < furi.length(); i++) {
				out[i] = new Furigana(Character.toString(kanji.charAt(i)), Character.toString(furi.charAt(i)));
			}
			return out;
			
		} else {
			char kunStart = kanji.charAt(0);
			
			// A kana inside the span is assumed to match exactly one reading character.
			if(Kana.isKana(kunStart)) {
				return Util.concatAll(Furigana.class,
				   new Furigana[] { new Furigana(Character.toString(kunStart), null) }, 
				   findFurigana(finder, kanji.substring(1), furi.substring(1)));
			} else {
				
				// For each kanji, test against its given readings to see if any match the front of the furi
				try {
					Kanji k = finder.find(kunStart);
					if(k == null) {
						throw new FuriganaException("Couldn't find kanji " + kunStart);
					}
					
					// The first reading that prefixes the rest wins. If the recursion then fails,
					// the next reading is tried.
					for (String kyomi : k.readings) {
						if(furi.indexOf(kyomi) == 0){
							Furigana mainKanji = new Furigana(Character.toString(k.kanji), kyomi);
							try {
								// For 漢字 against かんじ, if 漢 lists かん, the recursion gives 字 the
								// reading じ through the base case, so the result is [漢/かん, 字/じ]. A
								// FuriganaException from the rest moves the loop on to 漢's next
								// reading.
								return Util.concatAll(Furigana.class, new Furigana[] {mainKanji}, findFurigana(finder, kanji.substring(1), furi.substring(kyomi.length())));
							} catch(FuriganaException tryNextReading) {
							}
						}
					}
				} catch(IOException e) {
					throw new FuriganaException("IOException in furigana kanji lookup", e);
				}
				
				throw new FuriganaException("Could not match furigana for " + kanji + " against " + furi);
			}
		}
	}

	
	private static final String[] assignFurigana(KanjiFinder finder, String kanji, String furi) throws FuriganaException {
		String[] out = new String[kanji.length()];
		
		if(kanji.length() == 1) { // return base case
			if(Kana.isKana(kanji.charAt(0))) {
				return new String[0];
			} else {
				return new String[] {furi};
			}
		} else if(kanji.length() == furi.length() && !Kana.hasSmallCharacters(furi)) {		// Check for 1:1 match, return 1:1
			for(int i = 0; i < furi.length(); i++) {
				out[i] = Character.toString(furi.charAt(i));
			}
			return out;
		} else {
			char kunStart = kanji.charAt(0);
			
			if(Kana.isKana(kunStart)) {
				return Util.concatAll(String.class,
				   new String[1], 
				   assignFurigana(finder, kanji.substring(1), furi.substring(1)));
			} else {
				
				try {
					Kanji k = finder.find(kunStart);
					if(k == null) {
						throw new FuriganaException("Couldn't find kanji " + kunStart);
					}
					for (String kyomi : k.readings) {
						if(furi.indexOf(kyomi) == 0){
							return Util.concatAll(String.class, new String[] {kyomi}, assignFurigana(finder, kanji.substring(1), furi.substring(kyomi.length())));
						}
					}
				} catch(IOException e) {
					throw new FuriganaException("IOException in furigana kanji lookup", e);
				}
				
				throw new FuriganaException("Could not match furigana for " + kanji + " against " + furi);
			}
		}
	}
	
	public static class FuriganaException extends Exception {
		private static final long serialVersionUID = 6620265223747830327L;

		public FuriganaException(String message) { super(message); }
		public FuriganaException(String message, Exception cause) { super(message, cause); }
	}

	public String toDetailedString(int indent) {
		StringBuilder buf = new StringBuilder();
		String indentStr = Util.repeat("\t", indent);
		buf.append(indentStr + kanji + " : \n");
		if(frequencyMarkers.length > 0) { buf.append(indentStr + "\tFreq markers: " + Util.join(" : ", frequencyMarkers) + "\n"); }	
		if(irregularities.length > 0) { buf.append(indentStr + "\tNotes: " + Util.join(" : ", irregularities) + "\n"); }	
		return buf.toString();
	}

	public String toJSON() {
		StringBuilder buf = new StringBuilder();
		buf.append("{");
		buf.append(Util.joinIfNotNull(",", "keb: '" + kanji + "'",
			Util.toJSONArray("ke_pri", frequencyMarkers), Util.toJSONArray("ke_inf", irregularities)));
		buf.append("}");
		return buf.toString();
	}

	/**
	 * The form comes first, then markers and then notes, each as a one-byte count followed by its
	 * strings; a reader must use this order.
	 */
	public void writeBinaryFormat(BinaryOutputStream out) throws IOException {
		String[][] fields = new String[][]{
			frequencyMarkers, irregularities
		};
		out.writeString(8, kanji);
		for(String[] f : fields) {
			out.writeByte(f.length);
			for(String value : f) {
				out.writeString(8, value);
			}
		}
	}

	/**
	 * Call this with the parser just past the opening k_ele tag; it reads children until the
	 * END_TAG that closes k_ele. That relies on readElementText consuming each child through its
	 * own end tag. A later keb replaces an earlier one, ke_pri and ke_inf accumulate, and other
	 * children are dropped. It throws on a nested k_ele or when no keb is found.
	 */
	public static KanjiElement parseEdictXml(XmlPullParser p) throws IOException, XmlPullParserException {

		String keb = null;
		List<String> frequencyMarker = new ArrayList<String>();
		List<String> irregularity = new ArrayList<String>();

		int next = -1;
		innerElement: while((next = p.next()) != XmlPullParser.END_TAG){
			if(next == XmlPullParser.START_TAG){
				String name = p.getName();

				if(name.equals("k_ele")) {
					throw new RuntimeException("Error: started parsing on translation <k_ele> tag; need to start _inside_ tag.");
				} else if(name.equals("keb")) {
					keb = XmlPullHelper.readElementText(p);
				} else if(name.equals("ke_pri")) {
					frequencyMarker.add(XmlPullHelper.readElementText(p));
				} else if(name.equals("ke_inf")) {
					irregularity.add(XmlPullHelper.readElementText(p));
				} else {
					XmlPullHelper.readElementText(p);
				}
			} else if(next == XmlPullParser.END_TAG) {
				break innerElement;
			}
		}
		if(keb == null) {
			throw new IllegalArgumentException("Null keb in k_ele");
		}
		
		Util.checkForEmpties(frequencyMarker, "frequencyMarker");
		Util.checkForEmpties(irregularity, "irregularity");

		return new KanjiElement(
			keb,
			frequencyMarker.toArray(new String[0]), 
			irregularity.toArray(new String[0])
		);
	}
	
}
