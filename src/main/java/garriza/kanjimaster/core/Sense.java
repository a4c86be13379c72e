/*
 * Represents one meaning of a dictionary entry: its glosses plus part-of-speech, field, dialect,
 * cross-reference, note, antonym and language-source data, and flags for stagk and stagr.
 * parseEdictXml fills it from the children of a sense element. After construction only the lazily
 * built keyword cache changes. Output goes through toString, toDetailedString, toJSON and a binary
 * record whose layout writeBinaryFormat fixes.
 */
package garriza.kanjimaster.core;

import garriza.Dialect;
import garriza.Field;
import garriza.PartOfSpeech;
import garriza.kanjimaster.core.util.BinaryOutputStream;
import garriza.util.Util;
import garriza.kanjimaster.core.util.XmlPullHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A sense contains the actual definition of this entry, along with associated information. 
 */
public class Sense {
	/**
	 * Holds one value: parseEdictXml starts from Dialect.standard and keeps the last dial element
	 * it sees.
	 */
	public final Dialect dialect;
	public final PartOfSpeech[] partsOfSpeech;
	public final Field[] fieldsOfApplicability;
	public final String[] glosses;
	public final String[] references;
	public final String[] miscNotes;
	public final String[] antonyms;
	public final String[] languageSources;
	
	/** Set when the sense had a stagk element */
	public final boolean stagk;
	/** Set when the sense had a stagr element */
	public final boolean stagr;
	
	public Sense(PartOfSpeech[] partsOfSpeech, String[] glosses, 
			String[] references, String[] miscNotes, Dialect dialect, 
			String[] antonyms, Field[] fieldsOfApplicability, 
			String[] languageSources, boolean stagk, boolean stagr) {
		this.partsOfSpeech = partsOfSpeech;
		this.glosses = glosses;
		this.references = references;
		this.miscNotes = miscNotes;
		this.dialect = dialect;
		this.antonyms = antonyms; 
		this.fieldsOfApplicability = fieldsOfApplicability;
		this.languageSources = languageSources;
		this.stagk = stagk;
		this.stagr = stagr;
	}
	
	/**
	 * Filled on the first keywords() call; transient keeps it out of Java serialization.
	 */
	private transient List<String> cachedKeywords = null;
	
	/** gets the words in the glosses, lower cased. */
	public synchronized List<String> keywords() {
		// keywords() is synchronized, so concurrent first calls build the list once. Every later
		// caller gets the same LinkedList, so a change made by one caller is seen by all.
		if(cachedKeywords == null) {
			List<String> keywords = new LinkedList<String>();
			for(String gloss: glosses) {
				// Removes , . ; : ! ( ) [ ] ' and " and splits on whitespace: "(to) eat; dine"
				// becomes "to eat dine", then to, eat, dine. Hyphens stay, and "don't" becomes
				// "dont". A gloss with leading whitespace yields an empty first token.
				String[] parts = gloss.replaceAll("[,.;:!)(\\[\\]'\"]", "").split("\\s+");
				for(String s : parts) {
					keywords.add(s.toLowerCase());
				}
			}
			cachedKeywords = keywords;
		}
		return cachedKeywords;
	}
	
	public String toPosString() {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<partsOfSpeech.length;i++) {
			sb.append(partsOfSpeech[i].description);
			// Puts "; " between descriptions but none after the last, so two parts give "a; b".
			if(i != partsOfSpeech.length-1) {
				sb.append("; ");
			}
		}
		return sb.toString();
	}
	
	public String toGlossString() {
		return Util.join("; ", glosses);
	}
	
	@Override
	public String toString() {
		// Joins the enum values through their own toString, not their description field as
		// toPosString does.
		return Util.join(", ", partsOfSpeech) + "; "+ Util.join(", ", glosses) + 
				(references.length == 0 ? "" : "; see "+ Util.join(", ", references)) +
				(miscNotes.length == 0 ? "" : ". Notes: "+ Util.join(", ", miscNotes));
	}
	
	public String toDetailedString(int tabs) {
		final StringBuilder sb = new StringBuilder();
		String ts = Util.repeat("\t", tabs);
		
		sb.append(ts + Util.join(" : ", glosses) + "\n");
		
		if(partsOfSpeech.length > 0) {
			sb.append(ts + "Parts of speech: "+ Util.join(" : ", partsOfSpeech) + "\n");
		}
		if(references.length > 0) {
			sb.append(ts + "References: "+ Util.join(" : ", references) + "\n");
		}
		if(antonyms.length > 0) {
			sb.append(ts + "Antonyms: "+ Util.join(" : ", antonyms) + "\n");
		}
		if(miscNotes.length > 0) {
			sb.append(ts + "MiscNotes: "+ Util.join(" : ", miscNotes) + "\n");
		}
		if(fieldsOfApplicability.length > 0) {
			sb.append(ts + "FieldsOfApplicability: "+ Util.join(" : ", fieldsOfApplicability) + "\n");
		}
		if(languageSources.length > 0) {
			sb.append(ts + "languageSources: "+ Util.join(" : ", languageSources) + "\n");
		}

		return sb.toString();
	}

	/**
	 * Writes the part-of-speech and field ordinals as bytes, each list after a count byte, then
	 * each of the string lists as a count byte followed by its strings.
	 */
	public void writeBinaryFormat(BinaryOutputStream b) throws IOException { 
		// Enum ordinals are written as single bytes, so saved records depend on the constant order
		// in PartOfSpeech and Field. Reordering those constants changes what existing data decodes
		// to. Dialect, stagk and stagr are not written.
		b.writeByte(partsOfSpeech.length);
		for(PartOfSpeech p: partsOfSpeech) {
			b.writeByte(p.ordinal());
		}
		
		b.writeByte(fieldsOfApplicability.length);
		for(Field f: fieldsOfApplicability) {
			b.writeByte(f.ordinal());
		}
		
		String[][] field = new String[][]{glosses, references, miscNotes, antonyms, languageSources };

		for(String[] a: field) {
			b.writeByte(a.length);
			for(String s: a) {
				// Uses a width argument of 16 for strings, where the kanji and reading records use
				// 8.
				b.writeString(16, s);
			}
		}
	}

	public String toJSON() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("{");
		builder.append(Util.joinIfNotNull(",", 
				Util.toJSONArray("pos", partsOfSpeech),
				Util.toJSONArray("field", fieldsOfApplicability),
				Util.toJSONArray("gloss", glosses),
				Util.toJSONArray("xref", references),
				Util.toJSONArray("s_info", miscNotes),
				Util.toJSONArray("ant", antonyms),
				Util.toJSONArray("lsource",languageSources)));
		// The flags are appended only when set, after the joined arrays, so false flags leave no
		// key.
		if(stagk) {
			builder.append(",'stagk': true");
		}
		if(stagr) {
			builder.append(",'stagr': true");
		}
		builder.append("}");
		
		return builder.toString();
	}

	/**
	 * The parser must sit on the sense start tag; the loop reads children until the first END_TAG
	 * it sees.
	 */
	public static Sense parseEdictXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		Dialect dialect = Dialect.standard;
		List<PartOfSpeech> pos = new ArrayList<PartOfSpeech>();
		List<Field> field = new ArrayList<Field>();
		List<String> gloss = new ArrayList<String>(); 
		List<String> xref = new ArrayList<String>();
		List<String> s_info = new ArrayList<String>();
		List<String> antonym = new ArrayList<String>();
		List<String> lsource = new ArrayList<String>();
		boolean stagk = false;
		boolean stagr = false;

		int type; 
		while (((type = parser.next()) != XmlPullParser.END_TAG)) {
			String elementName;
			
			if (type == XmlPullParser.START_TAG) {
				elementName = parser.getName();
				
				if(elementName.equals("sense")) {
					throw new RuntimeException("Error: started parsing on translation <sense> tag; need to start _inside_ tag.");
				}
				
				if (elementName.equals("dial")) {
					String dialstr = XmlPullHelper.readElementText(parser);
					// valueOf needs the text to match a Dialect constant name exactly, or it
					// throws IllegalArgumentException.
					dialect = Dialect.valueOf(dialstr);
				} else if (elementName.equals("gloss")) {
					gloss.add(XmlPullHelper.readElementText(parser));
				} else if (elementName.equals("ant")) {
					antonym.add(XmlPullHelper.readElementText(parser));
				} else if (elementName.equals("pos")) {
					pos.add(PartOfSpeech.parse(XmlPullHelper.readElementText(parser)));
				} else if (elementName.equals("field")) {
					field.add(Field.parse(XmlPullHelper.readElementText(parser)));
				} else if (elementName.equals("s_inf")) {
					s_info.add(XmlPullHelper.readElementText(parser));
				} else if (elementName.equals("lsource")) {
					// lang takes the value of the last attribute, whatever its name, wrapped in
					// parentheses. A lone attribute value "ger" with text "Arbeit" gives
					// "(ger)Arbeit", and no attributes gives the bare text.
					String lang = null;
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						lang = "("+parser.getAttributeValue(i)+")";
					}
					String sourceText = XmlPullHelper.readElementText(parser);
					lsource.add((lang != null ? lang : "")+sourceText);
				} else if (elementName.equals("misc")) {
					// misc notes go to the s_info collector as well
					s_info.add(XmlPullHelper.readElementText(parser));
				} else if (elementName.equals("xref")) {
					xref.add(XmlPullHelper.readElementText(parser));
				} else if(elementName.equals("stagk")) {
					// Only the presence of stagk or stagr is recorded; the element's text is
					// discarded.
					stagk = true;
					XmlPullHelper.readElementText(parser);
				} else if(elementName.equals("stagr")) {
					stagr = true;
					XmlPullHelper.readElementText(parser);
				} else {
					XmlPullHelper.readElementText(parser);
				}
			}
		}
		Util.checkForEmpties(gloss, "gloss");
		Util.checkForEmpties(s_info, "note");
		Util.checkForEmpties(lsource, "lsource");
		Util.checkForEmpties(s_info, "note");
		Util.checkForEmpties(xref, "ref");
		
		// Arguments follow the constructor's parameter order, not the field order: references
		// third, dialect fifth, fieldsOfApplicability seventh.
		return new Sense(
				pos.toArray(new PartOfSpeech[0]), 
				gloss.toArray(new String[0]),
				xref.toArray(new String[0]),
				s_info.toArray(new String[0]),
				dialect,
				antonym.toArray(new String[0]),
				field.toArray(new Field[0]),
				lsource.toArray(new String[0]),
				stagk,
				stagr
				);
	}
}
