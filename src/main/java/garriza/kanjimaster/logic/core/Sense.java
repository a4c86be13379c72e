/*
 * Holds one dictionary sense read from a sense XML element and renders it as plain text, detailed
 * text, JSON or a binary record. parseEdictXml is called once the parser is already past the
 * opening sense tag; it gathers each child element into lists, then hands them to the constructor
 * as arrays. Every other method only reads those arrays, which the constructor stores as given.
 * keywords() builds its gloss word list on first call and caches it under the instance lock.
 */
package garriza.kanjimaster.logic.core;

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

public class Sense {

	public final Dialect dialect;
	public final PartOfSpeech[] partsOfSpeech;
	public final Field[] fieldsOfApplicability;
	public final String[] glosses;
	public final String[] references;
	public final String[] miscNotes;
	public final String[] antonyms;
	public final String[] languageSources;

	/** Set when the sense carried a stagr element. */
	public final boolean stagr;
	/** Set when the sense carried a stagk element. */
	public final boolean stagk;

	public Sense(PartOfSpeech[] partsOfSpeech, String[] glosses,
			String[] references, String[] miscNotes, Dialect dialect,
			String[] antonyms, Field[] fieldsOfApplicability,
			String[] languageSources, boolean stagk, boolean stagr) {
		super();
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
	 * Stays null until the first keywords() call, and is marked transient so Java serialization
	 * skips it.
	 */
	private transient List<String> cachedKeywords = null;

	/**
	 * Strips punctuation from each gloss, splits it on runs of whitespace and lowercases each
	 * piece; for example "to eat (food)" becomes "to", "eat", "food". Duplicates are kept, and a
	 * gloss that starts with whitespace yields an empty first piece. The cached list itself is
	 * returned on every call.
	 */
	public synchronized List<String> keywords() {
		if (this.cachedKeywords == null) {
			List<String> keywords = new LinkedList<String>();

			for (String g : glosses) {
				String[] atoms = g.replaceAll("[,.;:!)(\\[\\]'\"]", "").split(
						"\\s+");
				for (String a : atoms)
					keywords.add(a.toLowerCase());
			}
			this.cachedKeywords = keywords;
		}
		return this.cachedKeywords;
	}

	/**
	 * Joins the part-of-speech descriptions with "; " and adds no trailing separator; an empty
	 * array gives "".
	 */
	public String toPosString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < partsOfSpeech.length; i++) {
			sb.append(partsOfSpeech[i].description);
			if (i != partsOfSpeech.length - 1)
				sb.append("; ");
		}
		return sb.toString();
	}

	public String toGlossString() {
		return Util.join("; ", glosses);
	}

	@Override
	public String toString() {
		// The "see" clause and the notes clause appear only when their arrays are non-empty, so a
		// sense with glosses "eat" and "consume" and nothing else ends in "eat, consume".
		return Util.join(", ", partsOfSpeech) + "; "
				+ Util.join(", ", glosses)
				+ (references.length == 0 ? "" : "; see "
						+ Util.join(", ", references))
				+ (miscNotes.length == 0 ? "" : ". Notes: "
						+ Util.join(", ", miscNotes));
	}

	public String toDetailedString(int indentLevel) {
		StringBuilder sb = new StringBuilder();

		// The literal is a tab character, so indentLevel 2 prefixes every line with two tabs.
		String indent = Util.repeat("	", indentLevel);

		// The gloss line is always written, even when there are no glosses; every other line
		// appears only when its array is non-empty.
		sb.append(indent + Util.join(" : ", glosses) + "\n");
		if (partsOfSpeech.length > 0)
			sb.append(indent
					+ "Parts of speech: "
					+ Util.join(" : ", partsOfSpeech) + "\n");
		if (references.length > 0)
			sb.append(indent + "References: "
					+ Util.join(" : ", references) + "\n");
		if (antonyms.length > 0)
			sb.append(indent + "Antonyms: "
					+ Util.join(" : ", antonyms) + "\n");
		if (miscNotes.length > 0)
			sb.append(indent + "MiscNotes: "
					+ Util.join(" : ", miscNotes) + "\n");
		if (fieldsOfApplicability.length > 0)
			sb.append(indent
					+ "FieldsOfApplicability: "
					+ Util.join(" : ", fieldsOfApplicability) + "\n");
		if (languageSources.length > 0)
			sb.append(indent
					+ "languageSources: "
					+ Util.join(" : ", languageSources) + "\n");

		return sb.toString();
	}

	/**
	 * Part-of-speech and field ordinals are written one byte each after a count byte. Reordering
	 * either enum changes the bytes. dialect, stagk and stagr are not written.
	 */
	public void writeBinaryFormat(BinaryOutputStream bos) throws IOException {
		bos.writeByte(partsOfSpeech.length);
		for (PartOfSpeech pos : partsOfSpeech)
			bos.writeByte(pos.ordinal());
		bos.writeByte(fieldsOfApplicability.length);
		for (Field f : fieldsOfApplicability)
			bos.writeByte(f.ordinal());

		// The five string groups go out in this fixed order, each as a count byte followed by its
		// strings, so a reader of the format must take them in the same order.
		for (String[] sa : new String[][] { glosses, references, miscNotes,
				antonyms, languageSources }) {
			bos.writeByte(sa.length);
			for (String s : sa)
				bos.writeString(16, s);
		}
	}

	public String toJSON() {
		StringBuilder b = new StringBuilder();
		b.append("{");
		// Keys are single-quoted, and the stagk and stagr keys are appended afterwards with a
		// leading comma, only when their flag is set.
		b.append(Util.joinIfNotNull(
				",",
				Util.toJSONArray("pos", partsOfSpeech),
				Util.toJSONArray("field", fieldsOfApplicability),
				Util.toJSONArray("gloss", glosses),
				Util.toJSONArray("xref", references),
				Util.toJSONArray("s_info", miscNotes),
				Util.toJSONArray("ant", antonyms),
				Util.toJSONArray("lsource", languageSources)));
		if (stagk)
			b.append(",'stagk': true");
		if (stagr)
			b.append(",'stagr': true");
		b.append("}");
		return b.toString();
	}

	// <sense>
	public static Sense parseEdictXml(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		// A sense with no dial child keeps the standard dialect.
		Dialect dialect = Dialect.standard;
		List<PartOfSpeech> parts = new ArrayList<PartOfSpeech>();
		List<Field> fields = new ArrayList<Field>();
		List<String> glosses = new ArrayList<String>();
		List<String> references = new ArrayList<String>();
		List<String> miscNotes = new ArrayList<String>();
		List<String> antonyms = new ArrayList<String>();
		List<String> languageSources = new ArrayList<String>();
		boolean stagk = false, stagr = false;

		int event;
		// The loop stops at the first END_TAG that next() returns, so each branch below must
		// consume its child element through that child's end tag; only then is the END_TAG that
		// ends the loop the closing tag of the sense.
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				// Reaching a sense start tag here means the caller passed the parser before
				// consuming the opening tag.
				if (tag.equals("sense")) {
					throw new RuntimeException(
							"Error: started parsing on translation <sense> tag; need to start _inside_ tag.");
				} else if (tag.equals("dial")) {
					dialect = Dialect.valueOf(XmlPullHelper
							.readElementText(parser));
				} else if (tag.equals("gloss")) {
					glosses.add(XmlPullHelper.readElementText(parser));
				} else if (tag.equals("ant")) {
					antonyms.add(XmlPullHelper.readElementText(parser));
				} else if (tag.equals("pos")) {
					parts.add(PartOfSpeech.parse(XmlPullHelper
							.readElementText(parser)));
				} else if (tag.equals("field")) {
					fields.add(Field.parse(XmlPullHelper
							.readElementText(parser)));
				} else if (tag.equals("s_inf")) {
					miscNotes.add(XmlPullHelper.readElementText(parser));
				} else if (tag.equals("lsource")) {
					// When the element has attributes, the last one's value wins and is wrapped in
					// parentheses ahead of the text, so an attribute "ger" with text "Arbeit"
					// gives "(ger)Arbeit"; with no attributes only the text is kept.
					String original = null;
					for (int i = 0; i < parser.getAttributeCount(); i++)
						original = "("
								+ parser.getAttributeValue(i) + ")";
					languageSources.add((original == null ? "" : original)
							+ XmlPullHelper.readElementText(parser));
				} else if (tag.equals("misc")) {
					// Both misc and s_inf text end up in miscNotes.
					miscNotes.add(XmlPullHelper.readElementText(parser));
				} else if (tag.equals("xref")) {
					references.add(XmlPullHelper.readElementText(parser));
				} else if (tag.equals("stagk")) {
					// For stagk and stagr only the presence is kept as a flag; the element's text
					// is read and then dropped.
					stagk = true;
					XmlPullHelper.readElementText(parser);
				} else if (tag.equals("stagr")) {
					stagr = true;
					XmlPullHelper.readElementText(parser);
				} else {
					// Unrecognised children are read and discarded, which keeps the parser in step
					// with the end-tag rule of the loop.
					XmlPullHelper.readElementText(parser);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
		}

		Util.checkForEmpties(glosses, "gloss");
		Util.checkForEmpties(miscNotes, "note");
		Util.checkForEmpties(languageSources, "lsource");
		Util.checkForEmpties(miscNotes, "note");
		Util.checkForEmpties(references, "ref");

		// Empty lists become empty arrays rather than null, which the rendering methods rely on
		// when they read .length.
		return new Sense(parts.toArray(new PartOfSpeech[0]),
				glosses.toArray(new String[0]),
				references.toArray(new String[0]),
				miscNotes.toArray(new String[0]), dialect,
				antonyms.toArray(new String[0]),
				fields.toArray(new Field[0]),
				languageSources.toArray(new String[0]), stagk, stagr);
	}
}
