/*
 * Converts between hiragana, katakana and romaji and classifies Japanese characters. Two
 * kana-to-romaji tables hold single kana and two-character combinations, a one-character table
 * maps katakana to hiragana, and a doubled-consonant table serves romaji input; two more tables
 * are reversals of these. Kana-to-romaji scans left to right and prefers a two-character match,
 * romaji-to-hiragana prefers the longest window of up to three letters, and the katakana/hiragana
 * swaps go one character at a time. All of them copy anything their tables lack unchanged. The
 * classifiers test Unicode ranges or table membership.
 */
package garriza;

import garriza.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Kana {
	/**
	 * Left out of commonKatakana only; katakana() still includes them.
	 */
	private static final List<String> RARE_KATAKANA = Arrays.asList(new String[] {
		"ヲ", "ヰ", "ヱ"	
	});
	
	/**
	 * Left out of commonHiragana only; を is not listed, so it counts as common.
	 */
	private static final List<String> RARE_HIRAGANA = Arrays.asList(new String[] {
		"ゑ", "ゐ"
	});

	
	/**
	 * Collects the single-character keys of hiraganaEnglish in the map's iteration order, skipping
	 * two-character entries such as きゃ and the rare list; 48 is only an initial capacity.
	 */
	public static final String commonHiragana() {
		StringBuilder sb = new StringBuilder(48);
		for(String kana : hiraganaEnglish.keySet()) {
			if(!RARE_HIRAGANA.contains(kana) && kana.length() <= 1) {
				sb.append(kana.charAt(0));
			}				
		}		

		return sb.toString();
	}
	
	/**
	 * Same as commonHiragana but over katakanaEnglish, so ヲ, ヰ and ヱ are dropped.
	 */
	public static final String commonKatakana() {
		StringBuilder sb = new StringBuilder(48);
		for(String katakana : katakanaEnglish.keySet()) {
			if(!RARE_KATAKANA.contains(katakana) && katakana.length() <= 1) {
				sb.append(katakana.charAt(0));
			}				
		}		

		return sb.toString();
	}	
	
	/**
	 * Takes the first character of every key, digraphs included, and the LinkedHashSet drops
	 * repeats while keeping first-seen order, so きゃ adds nothing beyond き and small ゃ never
	 * appears; rare kana are kept.
	 */
	public static final List<Character> hiragana() {
		Set<Character> hs = new LinkedHashSet<Character>(48);
		for(String kana : hiraganaEnglish.keySet()) {
			hs.add(kana.charAt(0));
		}
		
		return new ArrayList<Character>(hs);
	}

	/**
	 * Katakana counterpart of hiragana(), built the same way from katakanaEnglish.
	 */
	public static final List<Character> katakana() {
		Set<Character> hs = new LinkedHashSet<Character>(48);
		for(String kana : katakanaEnglish.keySet()) {
			hs.add(kana.charAt(0));
		}
		
		return new ArrayList<Character>(hs);
	}
	
	/**
	 * Converts one character per pass unless a two-character key matches; characters in neither
	 * table, such as kanji or ー, are copied. Example: きょう gives kyo from きょ, skips ょ, then u, for
	 * kyou.
	 */
	public static final String kana2Romaji(String word) {
		StringBuilder out = new StringBuilder(word.length()*3);
		
		for(int i = 0; i < word.length(); i++) {
			String romaji = null;
			boolean usedDouble = false;
			
			// The last character has no pair and goes straight to the single lookup.
			if (i+1 < word.length()) {
				String possibleDouble = word.substring(i,i+2);
				
				// A small tsu emits only the first letter of the next kana's romaji, and that kana
				// is converted on the next pass, so っか gives k then ka, which is kka. A small tsu
				// at the end, or before a character its own table lacks, is copied as-is.
				if(possibleDouble.charAt(0) == 'っ') {
					String realDouble = possibleDouble.substring(1,2);
					String rawRomaji = hiraganaEnglish.get(realDouble);
					if(rawRomaji != null) romaji = "" + rawRomaji.charAt(0);
				} else if( possibleDouble.charAt(0) == 'ッ') {
					String realDouble = possibleDouble.substring(1,2);
					String rawRomaji = katakanaEnglish.get(realDouble);
					if(rawRomaji != null) romaji = "" + rawRomaji.charAt(0);
				}
				else {
					// Katakana pairs are tried before hiragana; a hit sets usedDouble.
					romaji = katakanaEnglish.get(possibleDouble);
					if(romaji == null) romaji = hiraganaEnglish.get(possibleDouble);					
					if(romaji != null) usedDouble = true;
				}			
			}
	
			// Also reached when a small tsu is followed by a character missing from its table, so
			// the small tsu itself is looked up and copied.
			if(romaji == null) {
				String possibleSingle = word.substring(i, i+1);				
				romaji = katakanaEnglish.get(possibleSingle);
				if(romaji == null) romaji = hiraganaEnglish.get(possibleSingle);
			}
			
			if(romaji == null) {
				out.append(word.charAt(i));
 			}
			else {
				out.append(romaji);
				// Skips the second character of a matched pair, and the loop's own increment then
				// moves past it.
				if(usedDouble) i++;
			}
		}
			
		return out.toString();
	}
	

	/**
	 * Converts each element with the single-string overload; the result keeps the same length and
	 * order.
	 */
	public static final String[] roomaji2Hiragana(String[] e) {
		String[] out = new String[e.length];
		for(int i = 0; i < out.length; i++) {
			out[i] = roomaji2Hiragana(e[i]);
		}
		return out;
	}
	
	public static final List<String> katakana2Hiragana(List<String> katakanaStrings) {
		List<String> out = new ArrayList<String>(katakanaStrings.size());
		
		for(String a: katakanaStrings) { out.add(Kana.katakana2Hiragana(a)); }
		return out;
	}
	
	/**
	 * Maps one character at a time, and unmapped ones such as small ッ, ー or non-katakana are
	 * copied. ヂ and ヅ become じ and ず, as the table gives.
	 */
	public static final String katakana2Hiragana(String katakana) {
		StringBuilder hiragana = new StringBuilder(katakana.length());
		
		for(int i = 0; i < katakana.length(); i++) {
			String possibleChar = katakanaHiragana.get(katakana.substring(i, i+1));
			if(possibleChar == null) {
				hiragana.append(katakana.substring(i, i+1));
			} else {
				hiragana.append(possibleChar);
			}
		}
		
		return hiragana.toString();
	}
	
	/**
	 * Uses the reversed katakana table, so only characters that are values there change; the rest
	 * are copied.
	 */
	public static final String hiragana2Katakana(String hiragana) {
		StringBuilder katakana = new StringBuilder(hiragana.length());
		for(int i = 0; i < hiragana.length(); i++) {
			String possibleChar = hiraganaKatakana.get(hiragana.substring(i, i+1));
			if(possibleChar == null) {
				katakana.append(hiragana.substring(i, i+1));
			} else {
				katakana.append(possibleChar);
			}
		}
		
		return katakana.toString();
	}

	
	/**
	 * Greedy: at each position it tries windows of three, two, then one letter, and the first hit
	 * wins. Within a window the doubled-consonant table is checked before the syllable table.
	 * Example: sshi gives っ from ss, then し from shi.
	 */
	public static final String roomaji2Hiragana(String roomaji) {
		StringBuilder sb = new StringBuilder(roomaji.length());
		
		for(int i = 0; i < roomaji.length(); i++) {
			boolean found = false;
			for(int z = 2; z >= 0; z--) {
				// Keeps the window inside the string, so near the end only shorter windows are
				// tried.
				if (i < roomaji.length() - z ) {
					String possible = roomaji.substring(i, i+z+1);
					String mapReplacement = stopTable.get(possible);
					if(mapReplacement != null) {
						sb.append(mapReplacement);
						// Advances by one less than the window, so with the loop's i++ only the
						// first consonant is consumed and the second starts the next syllable: kka
						// gives っ then か. Stop keys are all two letters, so this adds zero.
						i += (z - 1);
						found = true;
						break;
					}
					
					mapReplacement = englishHiragana.get(possible);
					if (mapReplacement != null ) {
						sb.append(mapReplacement);
						// Consumes the whole window, so kya becomes きゃ rather than き followed by
						// ya.
						i += z;
						found = true;
						break;
					}
				}
			}
			
			// Unmatched letters such as uppercase or x are copied; n alone still matches ん, so nna
			// gives ん then な.
			if(!found) sb.append(roomaji.charAt(i));
		}
		
		return sb.toString();
	}
	 
	/**
	 * True if any character is a single-character key of katakanaEnglish; small ャ, ッ and ー are not
	 * keys, so text made only of them gives false, as does an empty string.
	 */
	public static final boolean hasKatakana(String word) {
		for(int i = 0; i < word.length(); i++) {
			String possible = word.charAt(i) + "";
			if(katakanaEnglish.containsKey(possible))
				return true;
		}
		return false;
	}
	
	/**
	 * Hiragana counterpart of hasKatakana; small ゃ and っ are not keys.
	 */
	public static final boolean hasHiragana(String word) {
		for(int i = 0; i < word.length(); i++) {
			String possible = word.charAt(i) + "";
			if(hiraganaEnglish.containsKey(possible))
				return true;
		}
		return false;
	}	
	
	static final Pattern matchesRoman = Pattern.compile("[a-zA-Z]"); 
	/**
	 * Keeps, in order, the words with no ASCII letter; kanji and digits pass too, so this only
	 * drops words containing a Latin letter.
	 */
	public static final String[] allKana(String[] e) {
		Collection<String> words = new ArrayList<String>(e.length);

		for (String word : e) {
			Matcher m = matchesRoman.matcher(word);
			if (!m.find()) {
				words.add(word);
			}
		}
		
		return words.toArray(new String[0]);
	}
	
	/**
	 * Whole Unicode Hiragana block, including its unassigned code points and voicing marks.
	 */
	public static final boolean isHiragana(char c) {
		return 0x3040 <= c && c <= 0x309F;
	}


	/**
	 * Whole Katakana block, so ー and the middle dot ・ count.
	 */
	public static final boolean isKatakana(char c) {
		return 0x30A0 <= c && c <= 0x30FF;
	}
	
	/**
	 * Only ぁ–ん and ァ–ン match, so ー, ヴ and ・ fall outside and ラーメン gives false; the + makes an
	 * empty string false.
	 */
	public static final boolean isAllKana(String s) {
		return s.matches("[\u3041-\u3093\u30A1-\u30F3]+");
	}
	
	public static final boolean isKana(char c) {
		return 0x3040 <= c && c <=  0x309f  || isKatakana(c) ;
	}

	/**
	 * Ideographs from U+4E00 to U+9FAF only; the repeat mark 々 and characters outside the Basic
	 * Multilingual Plane are not matched.
	 */
	static final Pattern KANJI_PATTERN = Pattern.compile("[\u4E00-\u9FAF]");

	public static final boolean isKanji(char c) {
		return KANJI_PATTERN.matcher(Character.toString(c)).matches();
	}

	public static final int countKanji(String s) {
		int count = 0;
		for(int i = 0; i < s.length(); i++) {
			if(isKanji(s.charAt(i))) 
				count++;
		}
		return count;
	}

	/**
	 * Small hiragana っ ゃ ゅ ょ and small katakana ャ ュ ョ; small ッ is not in the set.
	 */
	private static final Pattern HAS_MINIS = Pattern.compile("[っャュョゃゅょ]");
	public static final boolean hasSmallCharacters(String w) {
		return HAS_MINIS.matcher(w).find();
	}

	/**
	 * Doubled consonants that roomaji2Hiragana turns into a small っ; every key is two letters, and
	 * nn is absent.
	 */
	private static final Map<String, String> stopTable = Util.makeMap (
			"cc", "っ","tt", "っ","kk", "っ","ss", "っ","yy", "っ", "rr", "っ", "hh", "っ",
			"mm", "っ", "pp", "っ","bb", "っ","dd", "っ", "zz", "っ", "gg", "っ"
	);
	
	/**
	 * Single katakana and two-character combinations to romaji; the pairs are what kana2Romaji's
	 * pair lookup finds, and iteration order sets the order of katakana() and commonKatakana().
	 */
	private static final Map<String,String> katakanaEnglish = Util.makeOrderedMap(
    	"ア", "a", "イ","i", "ウ", "u", "エ", "e", "オ", "o", "ン", "n",
    	"カ", "ka", "キ", "ki", "ク", "ku", "ケ", "ke", "コ", "ko",
    	"キャ", "kya", "キュ", "kyu", "キョ", "kyo",
    	"サ", "sa", "シ", "shi", "ス", "su", "セ", "se", "ソ", "so",
    	"シャ", "sha", "シュ", "shu", "ショ", "sho",
    	"タ", "ta", "チ", "chi", "ツ", "tsu",  "テ", "te","ト", "to",
    	"チャ", "cha", "チュ", "chu", "チョ", "cho",
    	"ナ", "na", "ニ", "ni", "ヌ", "nu",  "ネ", "ne", "ノ", "no",
    	"ニャ", "nya", "ニュ", "nyu", "ニョ", "nyo",
    	"ハ","ha", "ヒ","hi", "フ","fu", "ヘ", "he", "ホ" , "ho",
    	"ヒャ","hya", "ヒュ","hyu", "ヒョ","hyo",
    	"マ","ma", "ミ","mi","ム","mu",  "メ","me", "モ" , "mo",
    	"ミャ","mya", "ミュ","myu", "ミョ","myo",    	
    	"ヤ","ya","ユ","yu","ヨ","yo",
    	"ラ","ra", "リ","ri", "ル", "ru", "レ","re",  "ロ","ro",
    	"リャ","rya", "リュ","ryu", "リョ","ryo",    	
    	"ワ" , "wa" ,"ヰ", "wi", "ヱ","we","ヲ", "o",
    	
    	"ガ", "ga", "ギ","gi","グ","gu", "ゲ","ge", "ゴ", "go",
    	"ギャ", "gya", "ギュ", "gyu", "ギョ", "gyo",
    	
    	"ザ", "za", "ジ","ji","ズ","zu", "ゼ", "ze", "ゾ", "zo",
    	"ジャ", "ja", "ジュ","ju"  , "ジョ", "jo",

    	"ダ", "da", "ヂ",  "ji","ヅ","zu", "デ", "de", "ド", "do",
    	"ヂャ", "ja",  "ヂュ","ju"  ,"ヂョ", "jo",
    	
    	"バ","ba", "ビ", "bi","ブ","bu", "ベ","be", "ボ", "bo",
    	"ビャ","bya",   "ビュ","byu",   "ビョ","byo",
    	 
    	"パ", "pa", "ピ","pi", "プ","pu", "ペ","pe", "ポ", "po",
    	"ピャ","pya", "ピュ","pyu", "ピョ","pyo"
    );
	
	/**
	 * Hiragana counterpart that also feeds englishHiragana, so its values are the romaji
	 * roomaji2Hiragana recognises.
	 */
	private final static Map<String,String> hiraganaEnglish = Util.makeOrderedMap(
		"あ","a", "い","i", "う","u", "え","e", "お","o",
    	"か","ka", "き","ki", "く","ku", "け","ke", "こ","ko",
    	"きゃ","kya", "きゅ","kyu", "きょ","kyo",
    	"さ","sa", "し","shi", "す","su", "せ","se", "そ","so",
    	"しゃ","sha", "しゅ","shu", "しょ","sho",
    	"た","ta", "ち","chi", "つ","tsu",  "て","te","と","to",
    	"ちゃ","cha", "ちゅ","chu", "ちょ","cho",
    	"な","na", "に","ni", "ぬ","nu",  "ね","ne", "の","no",
    	"にゃ","nya", "にゅ","nyu", "にょ","nyo",
    	"は","ha", "ひ","hi", "ふ","fu", "へ", "he", "ほ" , "ho",
    	"ひゃ","hya", "ひゅ","hyu", "ひょ","hyo",
    	"ま","ma", "み","mi","む","mu",  "め","me", "も" , "mo",
    	"みゃ","mya", "みゅ","myu", "みょ","myo",
    	"や","ya","ゆ","yu","よ","yo",
    	"ら","ra", "り","ri", "る","ru", "れ","re", "ろ","ro",
    	"りゃ", "rya", "りゅ","ryu", "りょ","ryo",    	 
    	"わ" , "wa" ,"を"," o ", "ゐ", "wi", "ゑ","we", "ん", "n",
    	
    	"が", "ga", "ぎ","gi","ぐ","gu", "げ","ge", "ご", "go",
    	"ぎゃ", "gya", "ぎゅ", "gyu", "ぎょ", "gyo",    	
    	
    	"ざ", "za", "じ","ji","ず","zu", "ぜ", "ze", "ぞ", "zo",
    	"じゃ", "ja",  "じゅ","ju"  , "じょ", "jo",

    	"だ", "da",  "ぢ","ji","づ","zu", "で", "de", "ど", "do",
    	"ぢゃ", "ja",  "ぢゅ","ju","ぢょ", "jo", 
    	
    	
    	"ば","ba", "び", "bi","ぶ","bu", "べ","be", "ぼ", "bo",
    	"びゃ","bya",   "びゅ","byu",   "びょ","byo",
    	
    	"ぱ", "pa", "ぴ","pi", "ぷ","pu", "ぺ","pe", "ぽ", "po",
    	"ぴゃ","pya", "ぴゅ","pyu", "ぴょ","pyo"
    );

    /**
     * One character to one character, small ャ ュ ョ included; ッ and ー have no entry.
     */
    private static final Map<String, String> katakanaHiragana = Util.makeMap(
    	"ャ", "ゃ", "ュ", "ゅ", "ョ", "ょ",
    	"ア", "あ", "イ", "い", "ウ", "う", "エ", "え", "オ", "お", "ヲ", "を",
    	"カ", "か", "キ", "き", "ク", "く", "ケ", "け", "コ", "こ",
    	"サ", "さ", "シ", "し", "ス", "す", "セ", "せ", "ソ", "そ",
    	"タ", "た", "チ", "ち", "ツ", "つ", "テ", "て", "ト", "と",
    	"ナ", "な", "ニ", "に", "ヌ", "ぬ", "ネ", "ね", "ノ", "の",
    	"ン", "ん",
    	"ハ", "は", "ヒ", "ひ", "フ", "ふ", "ヘ", "へ", "ホ", "ほ",
    	"マ", "ま", "ミ", "み", "ム", "む", "メ", "め", "モ", "も",
    	"ヤ", "や", "ユ", "ゆ", "ヨ", "よ",
    	"ラ", "ら", "リ", "り", "ル", "る", "レ", "れ", "ロ", "ろ",
    	"ワ", "わ",    	
    	"ヰ", "ゐ", "ヱ", "ゑ",
    	
   		"ガ", "が", "ギ", "ぎ", "グ", "ぐ", "ゲ", "げ", "ゴ", "ご",
       	"ザ", "ざ", "ジ", "じ", "ズ", "ず", "ゼ", "ぜ", "ゾ", "ぞ",
       	
       	"ダ", "だ", "ヂ",  "じ", "ヅ", "ず", "デ",  "で", "ド",  "ど",

       	"バ", "ば", "ビ", "び", "ブ", "ぶ", "ベ", "べ", "ボ", "ぼ",
       	"パ", "ぱ", "ピ", "ぴ", "プ", "ぷ", "ペ", "ぺ", "ポ", "ぽ"
    	
    	);
    	
    /**
     * Built by reversing the tables above, which must be declared first because static fields
     * initialize in textual order; a reversal placed earlier would be handed null.
     */
    private static final Map<String, String> hiraganaKatakana = Util.reverseMap(katakanaHiragana);
    private static final Map<String, String> englishHiragana = Util.reverseMap(hiraganaEnglish);

}
