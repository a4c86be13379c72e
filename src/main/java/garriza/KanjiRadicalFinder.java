/*
 * Loads a kanji-to-radicals table from UTF-8 "kanji : radicals" lines and answers lookups, either
 * as the raw radical string or as Kanji objects resolved through a KanjiFinder.
 */
package garriza;

import garriza.indexer.KanjiFinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KanjiRadicalFinder {
	private Map<String, String> kanjiToRadicals = new HashMap<String, String>();
	
	public KanjiRadicalFinder(InputStream kanjiRadicalStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(kanjiRadicalStream, "UTF-8"));
		String line = null;
		while((line = reader.readLine()) != null) {
			// Every line needs a colon. Whitespace is stripped from the value so each char is one
			// radical, and a repeated key keeps its last line.
			String[] parts = line.split(":");
			String key = parts[0].trim();
			String value = parts[1].replaceAll("\\s+", "");
			kanjiToRadicals.put(key, value);
		}
	}
	
	public String findRadicals(String kanji) {
		return kanjiToRadicals.get(kanji);
	}

	public List<Kanji> findRadicalsAsKanji(KanjiFinder finder, char kanji) throws IOException {
		String radicals = kanjiToRadicals.get(String.valueOf(kanji));
		if(radicals == null) {
			return new ArrayList<Kanji>(0);
		}
		List<Kanji> out = new ArrayList<Kanji>(radicals.length());
		for(int i = 0; i < radicals.length(); i++) {
			Kanji k = finder.find(radicals.charAt(i));
			// This skips radicals the finder lacks, and the kanji itself.
			if(k == null || k.kanji == kanji) { continue; }
			out.add(k);
		}
		return out;
	}
}
