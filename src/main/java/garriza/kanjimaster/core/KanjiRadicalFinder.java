/*
 * Loads a table of kanji-to-radical strings from a UTF-8 stream once, in the constructor, and
 * answers all later lookups from that in-memory map. findRadicals returns the stored radical
 * string as is, while findRadicalsAsKanji resolves each radical character through a
 * caller-supplied KanjiFinder.
 */
package garriza.kanjimaster.core;

import garriza.Kanji;
import garriza.kanjimaster.core.indexer.KanjiFinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads "kanji : radicals" lines from a stream and enables lookups on them.
 */
public class KanjiRadicalFinder {

	private Map<String,String> kanjiToRadicals = new HashMap<String,String>();
	
	public KanjiRadicalFinder(InputStream kanjiRadicalInput) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(kanjiRadicalInput, "UTF-8"));
		
		String line;
		while((line = br.readLine()) != null) {
			// Each line needs a colon, or parts[1] throws; text after a second colon is dropped.
			// Whitespace is removed, so each remaining char is one radical: "木 : 十 八" maps "木" to
			// "十八". A repeated kanji replaces its earlier entry.
			String[] parts = line.split(":");
			String kanji = parts[0].trim();
			String radicals = parts[1].replaceAll("\\s+", "");
			kanjiToRadicals.put(kanji, radicals);
		}
	}
	
	public String findRadicals(String k) {
		return kanjiToRadicals.get(k);
	}

	public List<Kanji> findRadicalsAsKanji(KanjiFinder kanjiFinder, char k) throws IOException {
		String radicalString = kanjiToRadicals.get(String.valueOf(k));
		
		if(radicalString == null) {
			return new ArrayList<Kanji>(0);
		}
		
		List<Kanji> radicals = new ArrayList<Kanji>(radicalString.length());
		
		for(int i=0;i<radicalString.length();i++) {
			Kanji radicalInQuestion = kanjiFinder.find(radicalString.charAt(i));
			
			// Drops radicals the finder returns null for, and drops the kanji itself when it is
			// listed as one of its own radicals.
			if(radicalInQuestion != null && radicalInQuestion.kanji != k) {
				radicals.add(radicalInQuestion);
			}
		}
		
		return radicals;
	}
}
