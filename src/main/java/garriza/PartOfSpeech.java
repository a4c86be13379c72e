/*
 * Enumerates part-of-speech and usage codes from the dictionary XML, each paired with readable
 * text; parse maps a code string to its constant.
 */
package garriza;

public enum PartOfSpeech {
	abbr("abbreviation"),
	adj_i("adjective"),
	adj_na("adjectival nouns"),
	adj_no("'no' particle nouns"),
	adj_pn("pre-noun adjectival"),
	adj_t("`taru' adjective"),
	adj_f("noun or verb acting prenominally"),
	adj("adjective"), 
	adv("adverb"),
	adv_to("'to' particle adverb"),
	ateji("phonetic reading"),
	aux("auxiliary"),
	aux_v("auxiliary verb"),
	aux_adj("auxiliary adjective"),
	conj("conjunction"),
	ctr("counter"),
	exp("Expressions"),
	gikun("gikun (meaning as reading)  or jukujikun (special kanji reading)"),
	hon("honorific (sonkeigo)"),
	hum("humble (kenjougo)"),
	iK("irregular kanji usage"),
	id("idiomatic expression"),
	ik("irregular kana usage"),
	inter("interjection"),
	io("irregular okurigana"),
	iv("irregular verb"),
	n("noun"),
	n_adv("adverbial noun"),
	n_suf("noun, used as a suffix"),
	n_pref("noun, used as a prefix"),
	n_t("temporal noun"),
	num("numeric"),
	pn("pronoun"),
	pref("prefix"),
	prt("particle"),
	suf("suffix"),
	/**
	 * uK and uk, like iK and ik, are separate constants because valueOf matches case exactly.
	 */
	uK("usually written using kanji alone"),
	uk("usually written using kana alone"),
	v1("Ichidan verb"),
	v2a_s("Nidan verb with 'u' ending (archaic)"),
	v4h("Yondan verb with `hu/fu' ending (archaic)"),
	v4r("Yondan verb with `ru' ending (archaic)"),
	v5("Godan verb"),
	v5aru("Godan verb with -aru special class"),
	v5b("Godan verb with `bu' ending"),
	v5g("Godan verb with `gu' ending"),
	v5k("Godan verb with `ku' ending"),
	v5k_s("Godan verb - Iku/Yuku special class"),
	v5m("Godan verb with `mu' ending"),
	v5n("Godan verb with `nu' ending"),
	v5r("Godan verb with `ru' ending"),
	v5r_i("Godan verb with `ru' ending (irregular verb)"),
	v5s("Godan verb with `su' ending"),
	v5t("Godan verb with `tsu' ending"),
	v5u("Godan verb with `u' ending"),
	v5u_s("Godan verb with `u' ending (special class)"),
	v5uru("Godan verb - Uru old class verb (old form of Eru)"),
	v5z("Godan verb with `zu' ending"),
	vz("Ichidan verb - zuru verb (alternative form of -jiru verbs)"),
	vi("intransitive verb"),
	vk("Kuru verb - special class"),
	vn("irregular nu verb"),
	vr("irregular ru verb, plain form ends with -ri"),
	vs("noun, or verb with suru"),
	vs_c("su verb - precursor to the modern suru"),
	vs_s("suru verb - special class"),
	vs_i("suru verb - irregular"),
	vt("transitive verb")
	;
	
	/**
	 * Human-readable text for the code, e.g. "adverb" for adv.
	 */
	public final String description;

	private PartOfSpeech(String pDesc) { description = pDesc; }
	
	/**
	 * Hyphens become underscores because Java names can't contain them, so "adj-na" maps to adj_na
	 * and "v5k-s" to v5k_s. An unknown code makes valueOf throw IllegalArgumentException, and a
	 * null string throws NullPointerException.
	 */
	public static PartOfSpeech parse(String str) {
		return PartOfSpeech.valueOf(str.replaceAll("-", "_"));
	}

}
