/*
 * Represents one dictionary entry identified by its edict id, holding kanji elements, reading
 * elements, senses and lists of sub- and superword ids. parseEdictXml reads an entry's children
 * and hands each k_ele, r_ele and sense to that class's own parser; the constructor rejects
 * entries with no senses or no readings. Equality and hashing use only the id. The restrict
 * methods return new Translations that share the readings, senses and id arrays but keep only a
 * filtered set of kanji elements. The useKana flag, set by setKanaReadings and setRomajiReadings,
 * affects only toReadingString.
 */
package garriza;

import garriza.util.BinaryOutputStream;
import garriza.util.Util;
import garriza.util.XmlPullHelper;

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
    /**
     * May be empty; readingElements and senses never are, because the constructor rejects that.
     */
    public final KanjiElement[] kanjiElements;
    public final ReadingElement[] readingElements;
    public final Sense[] senses;
    public final int edictId;
    /**
     * Empty when the parsed entry has no subwords element.
     */
    public final int[] subwordEdictIds;
    public final int[] superwordEdictIds;

    /**
     * Not passed to new instances, so a copy made by a restrict method always starts in kana mode.
     */
    private boolean useKana = true;

    /**
     * @return A copy of this Translation restricted to the simplest vocab/kanji elements in this entry, or null if you can't
     *         construct a legitimate translation restricted to simple vocabulary.
     */
    public Translation restrictToSimplestVocab() {
        // Keeps only kanji elements whose frequency markers include "nf01", returning null if none
        // do. An entry with no kanji elements therefore always gives null.
        List<KanjiElement> newKanjiElements = new ArrayList<KanjiElement>(this.kanjiElements.length);
        for (KanjiElement k : kanjiElements) {
            if (Arrays.asList(k.frequencyMarkers).contains("nf01"))
                newKanjiElements.add(k);
        }
        if (newKanjiElements.size() == 0)
            return null;
        else
            return new Translation(newKanjiElements.toArray(new KanjiElement[0]), readingElements, senses, edictId, subwordEdictIds, superwordEdictIds);
    }

    /**
     * A kana character returns this entry unchanged. Otherwise only elements that contain the
     * character and carry at least one frequency marker are kept. For example, with "日本" (marked)
     * and "日本国" (unmarked), '日' keeps only "日本"; null is returned if nothing qualifies.
     */
    public Translation restrictToCommonKanjiElements(char ch) {
        String cs = String.valueOf(ch);
        if (Kana.isKana(ch))
            return this;

        List<KanjiElement> list = new ArrayList<KanjiElement>(kanjiElements.length);
        for (KanjiElement k : kanjiElements)
            if (k.kanji.contains(cs) && k.frequencyMarkers.length > 0)
                list.add(k);
        if (list.size() == 0)
            return null;
        else
            return new Translation(list.toArray(new KanjiElement[0]), readingElements, senses, edictId, subwordEdictIds, superwordEdictIds);
    }


    /**
     * The arrays are stored by reference. Senses are checked before readings, so an entry lacking
     * both reports the senses message.
     */
    public Translation(KanjiElement[] kanjiElements, ReadingElement[] readingElements, Sense[] senses, int edictId, int[] subwordEdictIds, int[] superwordEdictIds) {
        super();
        if (senses.length == 0)
            throw new IllegalArgumentException("Rejecting entry with no senses; given id was " + edictId);
        if (readingElements.length == 0)
            throw new IllegalArgumentException("Rejecting entry with no reading elements; given id was: " + edictId);

        this.kanjiElements = kanjiElements;
        this.readingElements = readingElements;
        this.senses = senses;
        this.edictId = edictId;
        this.subwordEdictIds = subwordEdictIds;
        this.superwordEdictIds = superwordEdictIds;
    }

    /**
     * Only the id is compared, so a restricted copy equals the entry it came from; hashCode uses
     * the same id to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Translation))
            return false;
        else
            return this.edictId == ((Translation) o).edictId;
    }

    @Override
    public int hashCode() {
        return this.edictId;
    }

    public String toString() {
        return edictId + ": " + (kanjiElements.length == 0 ? "<no kanji>" : Util.join(", ", kanjiElements) + " -> ") + Util.join(":", readingElements)
                + (senses.length == 0 ? "" : "\n\t" + Util.join(" || ", senses));
    }

    /**
     * Lower values win. For example, kanji commonness values 12 and 5 give 5. Readings are
     * consulted only when the kanji loop leaves m null, as with no kanji elements, and 100 is
     * returned only if both loops do.
     */
    public final Integer getCommonness() {
        Integer m = null;
        for (KanjiElement k : kanjiElements) {
            Integer mi = k.getCommonness();
            if (m == null || mi.compareTo(m) < 0)
                m = mi;
        }

        if (m == null) {
            for (ReadingElement r : readingElements) {
                Integer mi = r.getCommonness();
                if (m == null || mi.compareTo(m) < 0)
                    m = mi;
            }
        }

        if (m == null)
            m = 100;
        return m;
    }

    public List<String> kanjiStrings() {
        List<String> out = new ArrayList<String>(kanjiElements.length);
        for (KanjiElement ke : kanjiElements)
            out.add(ke.kanji);
        return out;
    }

    public List<String> readingStrings() {
        List<String> out = new ArrayList<String>(readingElements.length);
        for (ReadingElement re : readingElements)
            out.add(re.toSimpleString());
        return out;
    }

    public void setKanaReadings() {
        useKana = true;
    }

    public void setRomajiReadings() {
        useKana = false;
    }

    private transient List<String> cachedKeywords = null;

    /**
     * Merges sense, kanji and reading keywords through a HashSet, so duplicates are removed and
     * the list order follows hash iteration, not entry order. The result is cached as an
     * unmodifiable list.
     */
    public synchronized List<String> keywords() {
        if (cachedKeywords == null) {
            Set<String> keywordsSet = new HashSet<String>();

            for (Sense s : senses)
                keywordsSet.addAll(s.keywords());
            for (KanjiElement ke : kanjiElements)
                keywordsSet.addAll(ke.keywords());
            for (ReadingElement re : readingElements)
                keywordsSet.addAll(re.keywords());


            // Entries without kanji elements also get each single kana of their readings as keywords.
            if (this.kanjiElements.length == 0) {
                for (ReadingElement re : this.readingElements) {
                    // split("") breaks each reading into one-character strings; for example, a
                    // three-kana reading adds three single-kana keywords.
                    for (String reading : re.kanaReadings)
                        keywordsSet.addAll(Arrays.asList(reading.split("")));
                }
            }

            cachedKeywords = Collections.unmodifiableList(new ArrayList<String>(keywordsSet));
        }

        return cachedKeywords;
    }


    /**
     * Prefers the first element that has any frequency marker, then the first element, and returns
     * null only when there are no kanji elements.
     */
    public final KanjiElement getFirstKanjiElement() {
        for (KanjiElement k : kanjiElements) {
            if (k.frequencyMarkers.length > 0)
                return k;
        }
        if (kanjiElements.length > 0)
            return kanjiElements[0];
        else
            return null;
    }

    /**
     * Falls back from a marked kanji element to the first kanji element, then to a prioritized
     * reading, then to the first reading. The constructor guarantees a reading exists, so the last
     * index is always valid.
     */
    public final String toKanjiString() {
        for (KanjiElement k : kanjiElements) {
            if (k.frequencyMarkers.length > 0)
                return k.toSimpleString();
        }

        if (kanjiElements.length > 0)
            return kanjiElements[0].toSimpleString();

        for (ReadingElement r : readingElements) {
            if (r.readingPriority.length > 0)
                return r.toSimpleString();
        }
        return readingElements[0].toSimpleString();
    }

    /**
     * Uses the same priority rule as the reading fallback in toKanjiString. When useKana is false,
     * the chosen kana is converted with Kana.kana2Romaji.
     */
    public final String toReadingString() {
        for (ReadingElement r : readingElements) {
            if (r.readingPriority.length > 0)
                return (useKana ? r.toSimpleString() : Kana.kana2Romaji(r.toSimpleString()));
        }
        String reading = readingElements[0].toSimpleString();
        return (useKana ? reading : Kana.kana2Romaji(reading));
    }

    public final List<String> allGlosses() {
        List<String> out = new ArrayList<String>();
        for (Sense s : this.senses) {
            for (String gloss : s.glosses) {
                out.add(gloss);
            }
        }
        return out;
    }

    /**
     * Glosses within a sense are joined by "; " and senses by " : ". For example, senses ["dog"]
     * and ["hound", "cur"] give "dog : hound; cur".
     */
    public final String toEnglishString() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < senses.length; i++) {
            out.append(Util.join("; ", senses[i].glosses));
            if (i != senses.length - 1)
                out.append(" : ");
        }

        return out.toString();
    }

    /**
     * Each sense's parts of speech are appended in turn, with no separator between senses.
     */
    public String toInfoString() {
        StringBuilder s = new StringBuilder();
        for (Sense sens : senses)
            s.append(Util.join(", ", sens.partsOfSpeech));
        return s.toString();
    }

    public KanjiElement[] findKanjiElementsWith(char ch) {
        List<KanjiElement> out = new ArrayList<KanjiElement>(kanjiElements.length);
        for (KanjiElement ke : kanjiElements)
            if (ke.kanji.indexOf(ch) >= 0)
                out.add(ke);
        return out.toArray(new KanjiElement[0]);
    }

    /**
     * A header line with the commonness is followed by each kanji element, reading element and
     * sense at indent level 2.
     */
    public String toDetailedString() {
        StringBuilder s = new StringBuilder();
        s.append(toString() + " Commonness: " + getCommonness() + "\n");

        for (KanjiElement k : kanjiElements) {
            s.append(k.toDetailedString(2));
        }

        for (ReadingElement r : readingElements) {
            s.append(r.toDetailedString(2));
        }

        for (Sense sen : senses) {
            s.append(sen.toDetailedString(2));
        }

        s.append("\n");
        return s.toString();
    }

    /**
     * Matches the whole keyword ignoring case, not a substring, and builds the keyword cache on
     * the first call.
     */
    public final boolean matches(String pattern) {
        for (String key : this.keywords())
            if (key.equalsIgnoreCase(pattern))
                return true;

        return false;
    }

    /**
     * The id comes first, and each array is added only when non-empty. Senses and readings are
     * always present, so only k_ele can be left out; the string ends with a newline.
     */
    public String toJSON() {
        StringBuilder b = new StringBuilder();
        b.append("{'id':" + this.edictId);

        if (this.senses.length > 0) {
            b.append(",'sense':[");
            for (int i = 0; i < this.senses.length; i++) {
                Sense s = this.senses[i];
                b.append(s.toJSON());
                if (i != this.senses.length - 1)
                    b.append(",");
            }
            b.append("]");
        }

        if (this.kanjiElements.length > 0) {
            b.append(",'k_ele':[");
            for (int i = 0; i < this.kanjiElements.length; i++) {
                KanjiElement ke = this.kanjiElements[i];
                b.append(ke.toJSON());
                if (i != this.kanjiElements.length - 1)
                    b.append(",");
            }
            b.append("]");
        }

        if (this.readingElements.length > 0) {
            b.append(",'r_ele':[");
            for (int i = 0; i < this.readingElements.length; i++) {
                ReadingElement re = this.readingElements[i];
                b.append(re.toJSON());
                if (i != this.readingElements.length - 1)
                    b.append(",");
            }
            b.append("]");
        }
        b.append("}\n");
        return b.toString();
    }

    /**
     * Writes each count as one byte followed by the items, in the order kanji, readings, senses,
     * then the id, and a reader must follow this order. The sub- and superword ids and useKana are
     * not written.
     */
    public void writeBinaryFormat(BinaryOutputStream out) throws IOException {
        out.writeByte(kanjiElements.length);
        for (KanjiElement k : kanjiElements)
            k.writeBinaryFormat(out);

        out.writeByte(readingElements.length);
        for (ReadingElement r : readingElements)
            r.writeBinaryFormat(out);

        out.writeByte(senses.length);
        for (Sense s : senses)
            s.writeBinaryFormat(out);

        out.writeBytes(24, edictId);
    }


    /**
     * A missing ent_seq raises NullPointerException, non-numeric ids fail in Integer.parseInt, and
     * a missing sense or reading fails in the constructor. The loop stops at the entry's END_TAG
     * or at the end of the document.
     */
    public static Translation parseEdictXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        int eventType;
        Integer edictId = null;
        List<KanjiElement> kanjiElements = new ArrayList<KanjiElement>();
        List<ReadingElement> readingElements = new ArrayList<ReadingElement>();
        List<String> kanjiPriorities = new ArrayList<String>();
        List<Sense> senses = new ArrayList<Sense>();
        int[] subwords = new int[0];
        int[] superwords = new int[0];

        while ((eventType = parser.next()) != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals("entry"))
                    throw new RuntimeException("Error: started parsing on translation <entry> tag; need to start _inside_ tag.");
                else if (name.equals("ent_seq"))
                    edictId = Integer.parseInt(XmlPullHelper.readElementText(parser));
                else if (name.equals("k_ele"))
                    kanjiElements.add(KanjiElement.parseEdictXml(parser));
                else if (name.equals("k_pri"))
                    kanjiPriorities.add(XmlPullHelper.readElementText(parser));
                else if (name.equals("sense"))
                    senses.add(Sense.parseEdictXml(parser));
                else if (name.equals("r_ele"))
                    readingElements.add(ReadingElement.parseEdictXml(parser));
                else if (name.equals("subwords"))
                    subwords = readSubwords(parser, "sub");
                else if (name.equals("superwords"))
                    superwords = readSubwords(parser, "super");
                else
                    XmlPullHelper.readElementText(parser); // skip unknown tag
            } else if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT)
                break;
            else
                continue;
        }

        if (edictId == null)
            throw new NullPointerException("Error: no edict id read for translation.");

        return new Translation(kanjiElements.toArray(new KanjiElement[0]), readingElements.toArray(new ReadingElement[0]), senses.toArray(new Sense[0]), edictId, subwords,
                superwords);
    }

    /**
     * Each child must be named eleName; any other child throws. For example, sub children with 12
     * and 40 give [12, 40], and an empty element gives an empty array.
     */
    public static int[] readSubwords(XmlPullParser parser, String eleName) throws IOException, XmlPullParserException {
        int eventType;
        List<Integer> subs = new ArrayList<Integer>();

        while ((eventType = parser.next()) != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                if (name.equals(eleName))
                    subs.add(Integer.parseInt(XmlPullHelper.readElementText(parser)));
                else
                    throw new RuntimeException("Error parsing subwords tag; unknown element: " + name);
            } else if (eventType == XmlPullParser.END_TAG)
                break;
            else
                continue;
        }

        return Util.toIntArray(subs);
    }

    /**
     * Attempts to return a KanjiElement that matches in its Kanji can be thought of as the kanji for this character. Falls back to first kanji element if none contain exact
     * match.
     */
    public KanjiElement getMatchingKanjiElement(Character dictKanji) {
        // Returns the first element containing the character. If none does and there are no kanji
        // elements at all, kanjiElements[0] throws ArrayIndexOutOfBoundsException.
        KanjiElement match = null;
        for (KanjiElement k : kanjiElements)
            if (k.kanji.contains(String.valueOf(dictKanji))) {
                match = k;
                break;
            }

        if (match == null)
            match = kanjiElements[0];
        return match;
    }

}
