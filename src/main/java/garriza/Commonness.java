/*
 * Scores how common a word is from its info tags, lower meaning more common, and then favours
 * display text with exactly one kanji, counted by Kana.
 */
package garriza;

public class Commonness {
	/** Returns a numeral representing how common a word probably is. A lower score is more common. */
	public static int compute(String displayText, String[] infoTags) {
		int score = 100;
		
		if(infoTags.length == 0) 
			return 100;
		
		for(String tag : infoTags) {
			// Every other prefix caps the score at a fixed value, but an nf tag adds 10 to its
			// number, so nf05 gives 15; an nf tag without digits throws NumberFormatException.
			if (tag.indexOf("nf") == 0)
				score = 10 + Math.min(score, Integer.parseInt(tag.substring(2)));
			else if (tag.indexOf("ichi1") == 0) 
				score = Math.min(score, 20);
			else if (tag.indexOf("ichi2") == 0)
				score = Math.min(score, 40);				
			else if (tag.indexOf("news1") == 0) 
				score = Math.min(score, 30);
			else if (tag.indexOf("gai") == 0) 
				score = Math.min(score, 20);				
			else if (tag.indexOf("spec") == 0) 
				score = Math.min(score, 40);								
			else 
				score = Math.min(score, 100);
		}
		
		if (displayText != null) {
			int kanji = Kana.countKanji(displayText);
			// At 30 or below, a text with one kanji scores its length, so a two-character word
			// gives 2, and a lone kanji gives 0.
			if (score <= 30) {
				if (kanji == 1 && displayText.length() == 1) {
					score = 0;
				} else if (kanji == 1) {
					score = displayText.length();
				}
			}				
		}
		
		return score;
	}

}
