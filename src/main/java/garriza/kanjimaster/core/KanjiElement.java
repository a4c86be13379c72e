package garriza.kanjimaster.core;

import garriza.Commonness;
import garriza.Kana;
import garriza.Kanji;
import garriza.kanjimaster.core.indexer.KanjiFinder;
import garriza.kanjimaster.core.util.BinaryOutputStream;
import garriza.util.Util;
import garriza.kanjimaster.core.util.XmlPullHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stores the kanji writing of a word, with its frequency markers and
 * irregularity notes. Typically a KanjiElement is combined with a
 * ReadingElement to store a word. However, many words are only kana.
 */

public class KanjiElement {
	public final String kanji;
	public final String[] frequencyMarkers;
	public final String[] irregularities;
	
	public KanjiElement(String kanji, String[] frequencyMarkers,
			String[] irregularities) {
		this.kanji = kanji;
		this.frequencyMarkers = frequencyMarkers;
		this.irregularities = irregularities;
	}

	/**
	 * Returns the whole writing plus each kanji character in it. The set removes duplicates, so
	 * the order is not kept. An all-kana writing also adds each of its characters on its own.
	 */
	public List<String> keywords() {
		Set<String> keywords = new HashSet<String>();
		keywords.add(kanji);
		for(int i=0;i<kanji.length();i++) {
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
	
	@Override
	public String toString() {
		return kanji + (frequencyMarkers.length == 0 ? "" : " "+Util.join(", ", frequencyMarkers)) +
			(irregularities.length == 0 ? "" : " "+Util.join(", ", irregularities));
	}
	
	public String toSimpleString() {
		return kanji;
	}
	
	public final Integer getCommonness() {
		return Commonness.compute(kanji, frequencyMarkers);
	}

	public static class Furigana {
		public final String kanji;
		public final String furigana;
		
		public Furigana(String kanji, String furigana) {
			this.kanji = kanji;
			this.furigana = furigana;
		}
		
		@Override
		public String toString() {
			return "[Furigana: main: " + kanji + 
					(furigana == null ? "]" : ", furi: "+ furigana+"]");
		}
	}
	
	/**
	 * Attempts to find a brute-force furigana match between these kanji and
	 * the given reading. Cycles through:
	 * 
	 * -> Finds any leading and trailing kana in the given kanji field and matches
	 * them verbatim. 
	 * 
	 * -> Any remaining contiguous section of kanji is matched against
	 * the substring of the reading minus those leading and trailing kana. 
	 * 
	 * -> Returns an array of Furigana objects matching kanji with the correct reading
	 * substring.
	 */
	
	public final Furigana[] getFuriganaBreakdown(String reading, KanjiFinder kanjiFinder) {
		// Leading characters are copied from the reading, not the writing, so they must match the
		// reading character for character. The reading must be at least as long as the leading
		// plus trailing kana, or substring throws. For example, "お茶" with "おちゃ" gives [お], then 茶
		// over ちゃ. "食べる" with "たべる" gives 食 over た, then べる.
		int leadingKana = 0;
		for(int i=0; i < kanji.length() && !Kana.isKanji(kanji.charAt(i)); i++) {
			leadingKana++;
		}
		
		// With no kanji at all, the whole reading becomes one plain entry with no furigana.
		if(leadingKana == kanji.length()) {
			return new Furigana[] { new Furigana(reading , null) };
		}

		final List<Furigana> breakdown = new ArrayList<Furigana>();

		if(leadingKana > 0) {
			breakdown.add(new Furigana(reading.substring(0, leadingKana), null));
		}
		
		int trailingKana = 0;
		for(int i=kanji.length()-1;i >= 0; i--) {
			char c = kanji.charAt(i);
			
			// Stopping here as well keeps a trailing repetition mark in the middle section, where
			// it gets a reading.
			if(Kana.isKanji(c) || c == '\u3005') {
				// 3005 is the kanji repetition mark
				break;
			} else {
				trailingKana++;
			}
		}
		
		String kanjiMiddle =  kanji.substring(leadingKana, kanji.length() - trailingKana);
		// Only the count of trailing kana is used here, so they must be spelled the same at the
		// end of the reading.
		String readingMiddle = reading.substring(leadingKana, reading.length() - trailingKana);
		
		try {
			Furigana[] fbd = findFurigana(kanjiFinder, kanjiMiddle, readingMiddle);
			for(Furigana fb : fbd) {
				breakdown.add(fb);
			}
		}
		catch(FuriganaException e) {
			// If any match fails, the result is a single entry: the whole writing with the whole
			// reading above it. Entries collected so far are dropped.
			return new Furigana[]{ new Furigana(this.kanji, reading)};
		}

		
		if(trailingKana > 0) {
			breakdown.add(new Furigana(kanji.substring(kanji.length() - trailingKana, kanji.length() ), null));
		}
		
		return breakdown.toArray(new Furigana[0]);
	}
	
	public static class FuriganaException extends Exception {
		private static final long serialVersionUID = 6620265223747830327L;

		public FuriganaException(String s) { super(s); }
		public FuriganaException(String s, Exception inner) { super(s,inner); }
	}
	
	/*
	 * Try to evenly match each character of the main  (the kanji) with a substring
	 * from furi (the reading).
	 */
	private static final Furigana[] findFurigana(KanjiFinder kf, String kanji, String reading) throws FuriganaException {
		// Recursion ends here, because each step drops one character from the writing. The reading
		// may be empty by now, which gives an empty furigana.
		if(kanji.length() == 1) {
			if(Kana.isKana(kanji.charAt(0)))
				return new Furigana[] { new Furigana(reading , null) };
			else 
				return new Furigana[] { new Furigana(kanji , reading) };
		}
		
		final Furigana[] out = new Furigana[kanji.length()];
		
		// one furigana per Kanji
		if(kanji.length() == reading.length() && !Kana.hasSmallCharacters(reading)) {
			// Equal lengths are taken as one kana per character. Small kana rule this out because
			// they join the kana before them.
			for(int i=0;i<reading.length();i++) {
				out[i] = new Furigana(Character.toString(kanji.charAt(i)), Character.toString(reading.charAt(i)));
			}
			return out;
		}
		
		final char kanjiChar = kanji.charAt(0);
		
		// A kana in the middle section uses up exactly one reading character.
		if(Kana.isKana(kanjiChar)) {
			return Util.<Furigana>concatAll(Furigana.class, 
					new Furigana[] { new Furigana(Character.toString(kanjiChar), null) },
					findFurigana(kf, kanji.substring(1), reading.substring(1)));
		}
		
		// if we make it this far, this is an actual Kanji
		try {
			Kanji kanjiObj = kf.find(kanjiChar);
			
			if(kanjiObj == null) {
				throw new FuriganaException("Couldn't find kanji " + kanjiChar);
			}
			
			// Readings are tried in the order the finder returns them, and the first prefix match
			// is kept. If the rest then fails, the next reading is tried.
			for(String kanjiReading: kanjiObj.readings) {
				if(reading.indexOf(kanjiReading) == 0) {
					try {
						return Util.<Furigana>concatAll(Furigana.class, 
								new Furigana[] { new Furigana(Character.toString(kanjiObj.kanji), kanjiReading) },
								findFurigana(kf, kanji.substring(1), reading.substring(kanjiReading.length()) ));
					} catch(FuriganaException tryNextReading) {
					}
				}
			}
		}
		catch (IOException e) { 
			throw new FuriganaException("IOException in furigana kanji lookup", e); 
		}
		
		throw new FuriganaException("Could not match furigana for " + kanji + " against " + reading);
	}
	
	/*
	 * Try to evenly match each character of the main  (the kanji) with a substring
	 * from furi (the reading).
	 */
	private static final String[] assignFurigana(KanjiFinder kf, String kanji, String reading) throws FuriganaException {
		// Same walk as findFurigana, but it returns only the reading for each character, with a
		// null slot for a kana.
		final String[] out = new String[kanji.length()];
		
		if(kanji.length() == 1) {
			// A lone kana yields an empty array rather than a null slot.
			if(Kana.isKana(kanji.charAt(0)))
				return new String[0];
			else
				return new String[] { reading };
		}
		
		if(kanji.length() == reading.length() && !Kana.hasSmallCharacters(reading)) {
			for(int i=0;i<reading.length();i++) {
				out[i] = Character.toString(reading.charAt(i));
			}
			return out;
		}
		
		final char kanjiChar = kanji.charAt(0);
		if(Kana.isKana(kanjiChar)) {
			// a kana character gets an empty (null) furigana slot
			return Util.<String>concatAll(String.class, 
					new String[1],
					assignFurigana(kf, kanji.substring(1), reading.substring(1)));
		}
		
		// if we make it this far, this is an actual Kanji
		try {
			Kanji kanjiObj = kf.find(kanjiChar);
			
			if(kanjiObj == null) {
				throw new FuriganaException("Couldn't find kanji " + kanjiChar);
			}
			
			for(String kanjiReading: kanjiObj.readings) {
				if(reading.indexOf(kanjiReading) == 0) {
					return Util.<String>concatAll(String.class, 
							new String[] { kanjiReading },
							assignFurigana(kf, kanji.substring(1), reading.substring(kanjiReading.length()) ));
				}
			}
		}
		catch (IOException e) { 
			throw new FuriganaException("IOException in furigana kanji lookup", e); 
		}
		
		throw new FuriganaException("Could not match furigana for " + kanji + " against " + reading);
	}
	
	public String toDetailedString(int tabs) {
		StringBuilder sb = new StringBuilder();
		String ts = Util.repeat("\t", tabs);
		
		sb.append(ts + kanji + " : \n");
		if(frequencyMarkers.length > 0) {
			sb.append(ts + "\tFreq markers: "+ Util.join(" : ", frequencyMarkers) + "\n");
		}
		if(irregularities.length > 0) {
			sb.append(ts + "\tNotes: "+ Util.join(" : ", irregularities) + "\n");
		}
		return sb.toString();

	}
	
	public String toJSON() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append(Util.joinIfNotNull(",", "keb: '"+kanji+"'",
			Util.toJSONArray("ke_pri", frequencyMarkers), Util.toJSONArray("ke_inf", irregularities)));
		builder.append("}");
		return builder.toString();
	}

	/**
	 * Writes the kanji, then each of the frequency marker and irregularity
	 * lists as a count byte followed by its strings.
	 */
	public void writeBinaryFormat(BinaryOutputStream b) throws IOException {
		// This order is the record layout: a reader must take the kanji, then the markers, then
		// the irregularities.
		String[][] fields = new String[][] { frequencyMarkers, irregularities };

		b.writeString(8, kanji);

		for (String[] a : fields) {
			b.writeByte(a.length);
			for (String s : a) {
				b.writeString(8, s);
			}
		}
	}

	public static KanjiElement parseEdictXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		String ke_keb = null;
		List<String> ke_pri = new ArrayList<String>();
		List<String> ke_inf = new ArrayList<String>();

		int type;
		// Call this just after the <k_ele> start tag. The loop stops at the first END_TAG it sees,
		// so every child start tag, known or not, is handed to readElementText.
		while (((type = parser.next()) != XmlPullParser.END_TAG)) {
			String elementName;
			
			if (type == XmlPullParser.START_TAG) {
				elementName = parser.getName();
				
				if(elementName.equals("k_ele")) {
					throw new RuntimeException(
							"Error: started parsing on translation <k_ele> tag; need to start _inside_ tag.");
				}
				
				if (elementName.equals("keb")) {
					// A repeated keb replaces the earlier one.
					ke_keb = XmlPullHelper.readElementText(parser);
				} else if (elementName.equals("ke_pri")) {
					ke_pri.add(XmlPullHelper.readElementText(parser));
				} else if (elementName.equals("ke_inf")) {
					ke_inf.add(XmlPullHelper.readElementText(parser));
				} else {
					XmlPullHelper.readElementText(parser);
				}
			}
		}

		// keb is required; the markers and irregularities may be empty.
		if (ke_keb == null) { throw new IllegalArgumentException("Null keb in k_ele"); }

		Util.checkForEmpties(ke_pri, "frequencyMarker");
		Util.checkForEmpties(ke_inf, "irregularity");

		return new KanjiElement(ke_keb, ke_pri.toArray(new String[0]), ke_inf.toArray(new String[0]));
	}
}
