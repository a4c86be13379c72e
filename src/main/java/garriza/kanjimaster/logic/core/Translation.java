/*
 * One dictionary entry, identified by edictId, with its kanji spellings, readings and senses.
 * parseEdictXml walks the children of an entry element, passing each one to the KanjiElement,
 * ReadingElement and Sense parsers or to readSubwords, and then builds the entry through the
 * constructor, which rejects an entry that has no senses or no readings. The restrict methods
 * return new entries that keep only some kanji elements but share the other arrays and the id.
 * Equality and hashing use edictId alone. The kana/romaji mode set by setKanaReadings and
 * setRomajiReadings affects only toReadingString, and keywords() caches its result.
 */
package garriza.kanjimaster.logic.core;

import garriza.Kana;
import garriza.kanjimaster.core.KanjiElement;
import garriza.kanjimaster.core.ReadingElement;
import garriza.kanjimaster.core.util.BinaryOutputStream;
import garriza.util.Util;
import garriza.kanjimaster.core.util.XmlPullHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Translation {
	public final KanjiElement[] kanjiElements;
	public final ReadingElement[] readingElements;
	public final Sense[] senses;
	public final int edictId;
	public final int[] subwordEdictIds;
	public final int[] superwordEdictIds;

	/**
	 * Keeps the kanji elements whose frequency markers include "nf01" and returns null when none
	 * qualify, so an entry with no kanji elements always yields null. The new entry starts in kana
	 * mode with an empty keyword cache, whatever the mode and cache of this entry.
	 */
	public Translation restrictToSimplestVocab() {

		List<KanjiElement> filtered = new ArrayList<KanjiElement>(
				kanjiElements.length);
		for (KanjiElement k : kanjiElements) {
			if (Arrays.asList(k.frequencyMarkers).contains("nf01"))
				filtered.add(k);
		}
		if (filtered.size() == 0)
			return null;
		return new Translation(filtered.toArray(new KanjiElement[0]),
				readingElements, senses, edictId, subwordEdictIds,
				superwordEdictIds);
	}

	/**
	 * Return an entry that matches the given character, if any. If the
	 * character is kana, this entry is returned unchanged. Otherwise, if it
	 * returns an entry, that entry is guaranteed to have a KanjiElement that
	 * contains the given character, and that KanjiElement is guaranteed to have
	 * a frequencyMarker in it's data.
	 * 
	 * Returns null if no match was found.
	 */
	public Translation restrictToCommonKanjiElements(char c) {
		String cs = String.valueOf(c);
		if (Kana.isKana(c))
			return this;

		// An element must both contain the character and carry at least one frequency marker to be
		// kept.
		List<KanjiElement> filtered = new ArrayList<KanjiElement>(
				kanjiElements.length);
		for (KanjiElement k : kanjiElements) {
			if (k.kanji.contains(cs) && k.frequencyMarkers.length > 0)
				filtered.add(k);
		}
		if (filtered.size() == 0)
			return null;
		return new Translation(filtered.toArray(new KanjiElement[0]),
				readingElements, senses, edictId, subwordEdictIds,
				superwordEdictIds);
	}

	public Translation(KanjiElement[] kanjiElements,
			ReadingElement[] readingElements, Sense[] senses, int edictId,
			int[] subwordEdictIds, int[] superwordEdictIds) {
		super();

		// Kanji elements may be empty, because kana-only entries exist; senses and readings may
		// not, so methods such as toReadingString can index element 0 without a check.
		if (senses.length == 0)
			throw new IllegalArgumentException(
					"Rejecting entry with no senses; given id was " + edictId);
		if (readingElements.length == 0)
			throw new IllegalArgumentException(
					"Rejecting entry with no reading elements; given id was: "
							+ edictId);

		this.kanjiElements = kanjiElements;
		this.readingElements = readingElements;
		this.senses = senses;
		this.edictId = edictId;
		this.subwordEdictIds = subwordEdictIds;
		this.superwordEdictIds = superwordEdictIds;
	}

	@Override
	public boolean equals(Object object) {
		// Two entries with the same edictId are equal even if one is a restricted copy holding
		// fewer kanji elements, so hash-based collections treat them as one entry.
		if (!(object instanceof Translation))
			return false;
		return this.edictId == ((Translation) object).edictId;
	}

	@Override
	public int hashCode() {
		return edictId;
	}

	@Override
	public String toString() {
		// Senses, when present, go on a new tab-indented line joined by " || ".
		return edictId
				+ ": "
				+ (kanjiElements.length == 0 ? "<no kanji>" : Util.join(", ",
						kanjiElements) + " -> ")
				+ Util.join(":", readingElements)
				+ (senses.length == 0 ? "" : "\n	" + Util.join(" || ", senses));
	}

	/**
	 * Takes the smallest commonness value among the kanji elements, for example 3 from values 3
	 * and 7. Reading elements are consulted only when there are no kanji elements, and 100 is
	 * returned when neither array supplies a value.
	 */
	public final Integer getCommonness() {
		Integer minFrequency = null;
		for (KanjiElement k : kanjiElements) {
			Integer kf = k.getCommonness();
			if (minFrequency == null || kf.compareTo(minFrequency) < 0)
				minFrequency = kf;
		}
		if (minFrequency == null) {
			for (ReadingElement r : readingElements) {
				Integer kf = r.getCommonness();
				if (minFrequency == null || kf.compareTo(minFrequency) < 0)
					minFrequency = kf;
			}
		}
		if (minFrequency == null)
			minFrequency = 100;
		return minFrequency;
	}

	public List<String> kanjiStrings() {
		List<String> kanji = new ArrayList<String>(kanjiElements.length);
		for (KanjiElement e : kanjiElements) {
			kanji.add(e.kanji);
		}
		return kanji;
	}

	public List<String> readingStrings() {
		List<String> readings = new ArrayList<String>(readingElements.length);
		for (ReadingElement e : readingElements) {
			readings.add(e.toSimpleString());
		}
		return readings;
	}

	/**
	 * Starts true, so readings come out as kana unless setRomajiReadings is called.
	 */
	private boolean useKana = true;

	public void setKanaReadings() {
		this.useKana = true;
	}

	public void setRomajiReadings() {
		this.useKana = false;
	}

	private transient List<String> cachedKeywords;

	public synchronized List<String> keywords() {
		if (this.cachedKeywords == null) {
			// A set merges duplicate words from senses, kanji and readings, so the order of the
			// cached list is not defined; the list is wrapped unmodifiable before it is cached.
			Set<String> keywords = new HashSet<String>();
			for (Sense s : senses)
				keywords.addAll(s.keywords());
			for (KanjiElement k : kanjiElements)
				keywords.addAll(k.keywords());
			for (ReadingElement r : readingElements)
				keywords.addAll(r.keywords());

			// kana-only entries also match on their individual kana
			if (kanjiElements.length == 0)
				for (ReadingElement r : readingElements)
					for (String kr : r.kanaReadings)
						keywords.addAll(Arrays.asList(kr.split("")));
			this.cachedKeywords = Collections
					.unmodifiableList(new ArrayList<String>(keywords));
		}
		return this.cachedKeywords;
	}

	/**
	 * Returns the first element that has any frequency marker, otherwise the first element, and
	 * null only for a kana-only entry.
	 */
	public final KanjiElement getFirstKanjiElement() {
		for (KanjiElement m : kanjiElements)
			if (m.frequencyMarkers.length > 0)
				return m;
		if (kanjiElements.length > 0)
			return kanjiElements[0];
		return null;
	}

	/**
	 * Return the kanjiElement that is most common. If none have a known common,
	 * just return this first. If there are no kanjiElements, become sad and
	 * return the most common readingElement, or the first one.
	 */
	public final String toKanjiString() {
		// The "most common" kanji element is simply the first one with any frequency marker; no
		// markers are compared.
		for (KanjiElement m : kanjiElements)
			if (m.frequencyMarkers.length > 0)
				return m.toSimpleString();
		if (kanjiElements.length > 0)
			return kanjiElements[0].toSimpleString();
		for (ReadingElement r : readingElements)
			if (r.readingPriority.length > 0)
				return r.toSimpleString();
		return readingElements[0].toSimpleString();
	}

	/**
	 * Return the readingElement that is most common. If none have a known
	 * common, just return this first.
	 */
	public final String toReadingString() {
		// The reading chosen is the first one with any priority entry, otherwise the first
		// reading; in romaji mode it is converted with Kana.kana2Romaji.
		for (ReadingElement m : readingElements)
			if (m.readingPriority.length > 0) {
				if (this.useKana)
					return m.toSimpleString();
				else
					return Kana.kana2Romaji(m.toSimpleString());
			}
		String s = readingElements[0].toSimpleString();
		if (this.useKana)
			return s;
		else
			return Kana.kana2Romaji(s);
	}

	public final List<String> allGlosses() {
		List<String> glosses = new ArrayList<String>();
		for (Sense s : senses)
			for (String g : s.glosses)
				glosses.add(g);
		return glosses;
	}

	/**
	 * Glosses within a sense are joined with "; " and senses with " : ", so senses {eat, consume}
	 * and {live on} give "eat; consume : live on".
	 */
	public final String toEnglishString() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < senses.length; i++) {
			builder.append(Util.join("; ", senses[i].glosses));
			if (i != senses.length - 1)
				builder.append(" : ");
		}
		return builder.toString();
	}

	/**
	 * Each sense's parts of speech are joined with ", " and the per-sense strings are appended one
	 * after another in sense order.
	 */
	public String toInfoString() {
		StringBuilder sb = new StringBuilder();
		for (Sense s : senses)
			sb.append(Util.join(", ", s.partsOfSpeech));
		return sb.toString();
	}

	/**
	 * Unlike restrictToCommonKanjiElements, this needs no frequency marker, and it returns an
	 * empty array when nothing matches.
	 */
	public KanjiElement[] findKanjiElementsWith(char ch) {
		List<KanjiElement> filtered = new ArrayList<KanjiElement>(
				kanjiElements.length);
		for (KanjiElement k : kanjiElements) {
			if (k.kanji.indexOf(ch) >= 0)
				filtered.add(k);
		}
		return filtered.toArray(new KanjiElement[0]);
	}

	public String toDetailedString() {
		StringBuilder b = new StringBuilder();
		b.append(this.toString() + " Commonness: " + this.getCommonness()
				+ "\n");

		for (KanjiElement k : kanjiElements)
			b.append(k.toDetailedString(2));

		for (ReadingElement r : readingElements)
			b.append(r.toDetailedString(2));

		for (Sense s : senses)
			b.append(s.toDetailedString(2));

		b.append("\n");
		return b.toString();
	}

	/**
	 * Compares case-insensitively against the cached keywords; the first call builds that cache.
	 */
	public final boolean matches(String keyword) {
		for (String k : this.keywords())
			if (k.equalsIgnoreCase(keyword))
				return true;
		return false;

	}

	/**
	 * The kanji block is left out for kana-only entries, and the result ends with a newline.
	 */
	public String toJSON() {
		StringBuilder b = new StringBuilder();
		b.append("{'id':" + edictId);

		if (senses.length > 0) {
			b.append(",'sense':[");
			for (int i = 0; i < senses.length; i++) {
				b.append(senses[i].toJSON());
				if (i != senses.length - 1)
					b.append(",");
			}
			b.append("]");
		}

		if (kanjiElements.length > 0) {
			b.append(",'k_ele':[");
			for (int i = 0; i < kanjiElements.length; i++) {
				b.append(kanjiElements[i].toJSON());
				if (i != kanjiElements.length - 1)
					b.append(",");
			}
			b.append("]");
		}

		if (readingElements.length > 0) {
			b.append(",'r_ele':[");
			for (int i = 0; i < readingElements.length; i++) {
				b.append(readingElements[i].toJSON());
				if (i != readingElements.length - 1)
					b.append(",");
			}
			b.append("]");
		}
		b.append("}\n");
		return b.toString();
	}

	/**
	 * Writes kanji, readings and senses in that order, each as a count byte followed by the
	 * elements' own records, then the id last.
	 */
	public void writeBinaryFormat(BinaryOutputStream bos) throws IOException {

		bos.writeByte(kanjiElements.length);
		for (KanjiElement k : kanjiElements)
			k.writeBinaryFormat(bos);

		bos.writeByte(readingElements.length);
		for (ReadingElement r : readingElements)
			r.writeBinaryFormat(bos);

		bos.writeByte(senses.length);
		for (Sense s : senses)
			s.writeBinaryFormat(bos);

		bos.writeBytes(24, edictId);
	}

	// <entry>
	public static Translation parseEdictXml(XmlPullParser parser)
			throws IOException, XmlPullParserException {

		// Kept as a nullable Integer so that an entry with no ent_seq can be detected after the
		// loop.
		Integer edictId = null;
		List<KanjiElement> kanji = new ArrayList<KanjiElement>();
		List<ReadingElement> readings = new ArrayList<ReadingElement>();
		List<String> kanjiPriorities = new ArrayList<String>();
		List<Sense> senses = new ArrayList<Sense>();
		int[] subwords = new int[0];
		int[] superwords = new int[0];

		int event;
		// The label lets END_DOCUMENT leave the while loop; a plain break would only leave the
		// switch, and the loop would keep calling next() at the end of the document.
		parsing: while ((event = parser.next()) != XmlPullParser.END_TAG) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if (tag.equals("entry")) {
					throw new RuntimeException(
							"Error: started parsing on translation <entry> tag; need to start _inside_ tag.");
				} else if (tag.equals("ent_seq")) {
					edictId = Integer.parseInt(XmlPullHelper
							.readElementText(parser));
				} else if (tag.equals("k_ele")) {
					kanji.add(KanjiElement.parseEdictXml(parser));
				} else if (tag.equals("r_ele")) {
					readings.add(ReadingElement.parseEdictXml(parser));
				} else if (tag.equals("k_pri")) {
					kanjiPriorities.add(XmlPullHelper.readElementText(parser));
				} else if (tag.equals("sense")) {
					senses.add(Sense.parseEdictXml(parser));
				} else if (tag.equals("subwords")) {
					subwords = readSubwords(parser, "sub");
				} else if (tag.equals("superwords")) {
					superwords = readSubwords(parser, "super");
				} else {
					XmlPullHelper.readElementText(parser);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.END_DOCUMENT:
				break parsing;
			}
		}

		// A missing ent_seq fails here first; an entry with no senses or no readings fails
		// afterwards in the constructor with IllegalArgumentException.
		if (edictId == null)
			throw new NullPointerException(
					"Error: no edict id read for translation.");

		return new Translation(kanji.toArray(new KanjiElement[0]),
				readings.toArray(new ReadingElement[0]),
				senses.toArray(new Sense[0]), edictId, subwords, superwords);
	}

	/**
	 * Reads the integer text of each child named eleName until the container's end tag; for
	 * example, sub children 100 and 200 with eleName "sub" give [100, 200]. Any other child
	 * throws, and text that is not an integer makes parseInt throw NumberFormatException.
	 */
	public static int[] readSubwords(XmlPullParser parser, String eleName)
			throws IOException, XmlPullParserException {

		List<Integer> ids = new ArrayList<Integer>();

		int next;
		while ((next = parser.next()) != XmlPullParser.END_TAG) {
			switch (next) {
			case XmlPullParser.START_TAG: {
				String name = parser.getName();
				if (name.equals(eleName))
					ids.add(Integer.parseInt(XmlPullHelper
							.readElementText(parser)));
				else
					throw new RuntimeException(
							"Error parsing subwords tag; unknown element: "
									+ name);
				break;
			}
			case XmlPullParser.END_TAG: {
				break;
			}
			}
		}

		return Util.toIntArray(ids);
	}

	/**
	 * Returns the first kanji element containing the character, or else the first kanji element
	 * whether it matches or not; an entry with no kanji elements throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public KanjiElement getMatchingKanjiElement(Character target) {
		for (KanjiElement k : this.kanjiElements)
			if (k.kanji.contains(String.valueOf(target)))
				return k;
		return this.kanjiElements[0];

	}

}
