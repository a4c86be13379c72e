/*
 * Holds one meaning of a dictionary entry in final array fields: parts of speech, fields, glosses,
 * cross-references, notes, antonyms and language sources, plus a dialect and two flags.
 * parseEdictXml builds an instance from the children of a sense element read through an
 * XmlPullParser. It collects each child kind in its own list and turns the lists into arrays at
 * the end. The other methods render the same data as plain text, an indented detail block, a JSON
 * string or a count-prefixed binary record, and keywords() derives a cached word list from the
 * glosses.
 */
package garriza;

import garriza.util.BinaryOutputStream;
import garriza.util.Util;
import garriza.util.XmlPullHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Sense {

    /**
     * When parsed, this is Dialect.standard unless a dial child element names another constant.
     */
    public final Dialect dialect;
    public final PartOfSpeech[] partsOfSpeech;
    public final Field[] fieldsOfApplicability;
    public final String[] glosses;
    public final String[] references;
    public final String[] miscNotes;
    public final String[] antonyms;
    public final String[] languageSources;
    /**
     * Set by parseEdictXml when a stagk child appears; the element's text is discarded, so only
     * its presence is kept.
     */
    public final boolean stagk;
    public final boolean stagr;


    /**
     * The parameter order differs from the field declaration order, so positional calls must
     * follow this signature.
     */
    public Sense(PartOfSpeech[] partsOfSpeech, String[] glosses, String[] references, String[] miscNotes, Dialect dialect, String[] antonyms,
                 Field[] fieldsOfApplicability, String[] languageSources, boolean stagk, boolean stagr) {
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
     * Stays null until the first keywords() call fills it; that method is synchronized, so the
     * list is built once even with concurrent callers.
     */
    private transient List<String> cachedKeywords = null;

    /**
     * Callers receive the cached list itself, not a copy. Duplicate words across glosses are kept.
     */
    public synchronized List<String> keywords() {
        if (cachedKeywords == null) {
            List<String> keywords = new LinkedList<String>();

            for (String gloss : glosses) {
                // Strips the listed punctuation, then splits on runs of whitespace; for example
                // "to eat (food)" becomes "to eat food" and yields "to", "eat", "food". Hyphens
                // survive, so "well-known" stays one token, and leading whitespace yields an empty
                // first token.
                String[] tokens = gloss.replaceAll("[,.;:!)(\\[\\]'\"]", "").split("\\s+");
                for (String token : tokens)
                    keywords.add(token.toLowerCase());
            }

            cachedKeywords = keywords;
        }
        return cachedKeywords;
    }

    /**
     * Joins each part of speech's description with "; " and adds no trailing separator; an empty
     * array gives "".
     */
    public String toPosString() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < partsOfSpeech.length; i++) {
            s.append(partsOfSpeech[i].description);
            if (i != partsOfSpeech.length - 1)
                s.append("; ");
        }
        return s.toString();
    }

    public String toGlossString() {
        return Util.join("; ", glosses);
    }

    /**
     * Reference and note sections are added only when their arrays are non-empty. The parts of
     * speech are joined through their own toString, not their description.
     */
    public String toString() {
        return Util.join(", ", partsOfSpeech) + "; " + Util.join(", ", glosses)
                + (references.length == 0 ? "" : "; see " + Util.join(", ", references)) + (miscNotes.length == 0 ? "" : ". Notes: " + Util.join(", ", miscNotes));
    }

    /**
     * The gloss line is always written; every other line appears only when its array is non-empty.
     * Each line starts with the given number of tab characters.
     */
    public String toDetailedString(int indent) {
        StringBuilder s = new StringBuilder();
        String indt = Util.repeat("\t", indent);

        s.append(indt + Util.join(" : ", glosses) + "\n");

        if (partsOfSpeech.length > 0)
            s.append(indt + "Parts of speech: " + Util.join(" : ", partsOfSpeech) + "\n");

        if (references.length > 0)
            s.append(indt + "References: " + Util.join(" : ", references) + "\n");

        if (antonyms.length > 0)
            s.append(indt + "Antonyms: " + Util.join(" : ", antonyms) + "\n");

        if (miscNotes.length > 0)
            s.append(indt + "MiscNotes: " + Util.join(" : ", miscNotes) + "\n");

        if (fieldsOfApplicability.length > 0)
            s.append(indt + "FieldsOfApplicability: " + Util.join(" : ", fieldsOfApplicability) + "\n");

        if (languageSources.length > 0)
            s.append(indt + "languageSources: " + Util.join(" : ", languageSources) + "\n");

        return s.toString();
    }

    /**
     * Enums are written as one-byte ordinals after a one-byte count, so reordering the
     * PartOfSpeech or Field constants changes the encoding of existing data.
     */
    public void writeBinaryFormat(BinaryOutputStream out) throws IOException {
        // Each count is written as a single byte before its items.
        out.writeByte(partsOfSpeech.length);
        for (PartOfSpeech p : partsOfSpeech)
            out.writeByte(p.ordinal());
        out.writeByte(fieldsOfApplicability.length);
        for (Field f : fieldsOfApplicability)
            out.writeByte(f.ordinal());
        // The five string arrays go out in this fixed order, each as a count byte followed by its
        // strings, so any reader must use the same order. The dialect and both flags are not
        // written.
        for (String[] arr : new String[][]{glosses, references, miscNotes, antonyms, languageSources}) {
            out.writeByte(arr.length);
            for (String s : arr)
                out.writeString(16, s);
        }
    }

    public String toJSON() {
        StringBuilder b = new StringBuilder();
        b.append("{");


        b.append(Util.joinIfNotNull(",",
            Util.toJSONArray("pos", partsOfSpeech),
            Util.toJSONArray("field", fieldsOfApplicability),
            Util.toJSONArray("gloss", glosses),
            Util.toJSONArray("xref", references),
            Util.toJSONArray("s_info", miscNotes),
            Util.toJSONArray("ant", antonyms),
            Util.toJSONArray("lsource", languageSources))
        );

        // The flags are appended only when true, after the joined arrays.
        if (stagk)
            b.append(",'stagk': true");
        if (stagr)
            b.append(",'stagr': true");

        b.append("}");
        return b.toString();
    }

    /**
     * Parses the contents of a sense element; the parser must already be positioned inside the tag.
     */
    public static Sense parseEdictXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Each recognized child is consumed through XmlPullHelper.readElementText, so the first
        // END_TAG the loop sees should close the sense itself. Text and whitespace events between
        // children are passed over.
        int eventType;
        Dialect dial = Dialect.standard;
        List<PartOfSpeech> partOfS = new ArrayList<PartOfSpeech>();
        List<Field> fields = new ArrayList<Field>();
        List<String> glosses = new ArrayList<String>();
        List<String> xrefs = new ArrayList<String>();
        List<String> misc = new ArrayList<String>();
        List<String> antonyms = new ArrayList<String>();
        List<String> lsources = new ArrayList<String>();
        boolean stagk = false, stagr = false;

        while ((eventType = parser.next()) != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // A nested sense tag means the caller started outside the element, so it fails at
                // once. Dialect.valueOf throws IllegalArgumentException for text that matches no
                // constant.
                if (name.equals("sense"))
                    throw new RuntimeException("Error: started parsing on translation <sense> tag; need to start _inside_ tag.");
                else if (name.equals("dial"))
                    dial = Dialect.valueOf(XmlPullHelper.readElementText(parser));
                else if (name.equals("gloss"))
                    glosses.add(XmlPullHelper.readElementText(parser));
                else if (name.equals("ant"))
                    antonyms.add(XmlPullHelper.readElementText(parser));
                else if (name.equals("pos"))
                    partOfS.add(PartOfSpeech.parse(XmlPullHelper.readElementText(parser)));
                else if (name.equals("field"))
                    fields.add(Field.parse(XmlPullHelper.readElementText(parser)));
                else if (name.equals("s_inf"))
                    misc.add(XmlPullHelper.readElementText(parser));
                else if (name.equals("lsource")) {
                    // Attributes must be read before readElementText moves the parser off the
                    // start tag. If there are several, only the last value is kept. For example,
                    // value "ger" with text "Arbeit" gives "(ger)Arbeit".
                    String annotation = null;
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        annotation = "(" + parser.getAttributeValue(i) + ")";
                    }
                    String source = XmlPullHelper.readElementText(parser);
                    lsources.add((annotation != null ? annotation : "") + source);
                } else if (name.equals("misc"))
                    misc.add(XmlPullHelper.readElementText(parser));
                else if (name.equals("xref"))
                    xrefs.add(XmlPullHelper.readElementText(parser));
                else if (name.equals("stagk")) {
                    stagk = true;
                    // Called only to consume the element so the loop continues after it.
                    XmlPullHelper.readElementText(parser);
                } else if (name.equals("stagr")) {
                    stagr = true;
                    XmlPullHelper.readElementText(parser);
                } else
                    XmlPullHelper.readElementText(parser); // skip unknown tags
            } else if (eventType != XmlPullParser.END_TAG)
                continue;
            else
                break;
        }

        // Validation runs after the loop on glosses, notes, language sources and references;
        // antonyms are not passed.
        Util.checkForEmpties(glosses, "gloss");
        Util.checkForEmpties(misc, "note");
        Util.checkForEmpties(lsources, "lsource");
        Util.checkForEmpties(misc, "note");
        Util.checkForEmpties(xrefs, "ref");

        // The lists become arrays in the constructor's parameter order, not the field order.
        return new Sense(partOfS.toArray(new PartOfSpeech[0]), glosses.toArray(new String[0]), xrefs.toArray(new String[0]), misc.toArray(new String[0]),
                            dial, antonyms.toArray(new String[0]), fields.toArray(new Field[0]), lsources.toArray(new String[0]), stagk, stagr);
    }
}
