/*
 * Enumerates usage and field tags, each holding an English description; parse turns a tag spelled
 * with hyphens into its constant.
 */
package garriza;

public enum Field {
	x("rude or X-rated term (not displayed in educational software)"),
	arch("archaism"),
	Buddh("Buddhist term"),
	chem("chemistry term"),
	chn("children's language"),
	col("colloquialism"),
	comp("computer terminology"),
	derog("derogatory"),
	eK("exclusively kanji"),
	ek("exclusively kana"),
	fam("familiar language"),
	fem("female term or language"),
	food("food term"),
	geom("geometry term"),
	ling("linguistics terminology"),

	m_sl("manga slang"),
	MA("martial arts term"),
	male("male term or language"),
	male_sl("male slang"),
	math("mathematics"),
	mil("military"),
	oK("word containing out-dated kanji"),
	obs("obsolete term"),
	obsc("obscure term"), 
	ok("out-dated or obsolete kana usage"),
	on_mim("onomatopoeic or mimetic word"),
	poet("poetical term"),
	pol("polite (teineigo) language"),
	proverb("proverb"),
	physics("physics terminology"),
	rare("rare"),
	sens("sensitive"),
	sl("slang"),
	vulg("vulgar expression or word"),
	;
	
	/**
	 * Hyphens become underscores, so m-sl yields m_sl; valueOf is case-sensitive, which keeps eK
	 * and ek apart, and it throws IllegalArgumentException for an unknown tag.
	 */
	public static Field parse(String text) {
		return Field.valueOf(text.replaceAll("-", "_"));
	}
	
	private Field(String description) { this.description = description; }	
	
	public final String description;
	
}
