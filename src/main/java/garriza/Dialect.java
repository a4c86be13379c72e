/*
 * Enumerates Japanese dialects by short code, each constant holding its readable name in
 * description.
 */
package garriza;

public enum Dialect {
	standard("Standard Japanese"),
	kyb("Kyoto-ben"),
	osb("Osaka-ben"),
	ksb("Kansai-ben"),
	ktb("Kantou-ben"),
	tsb("Tosa-ben"),
	thb("Touhoku-ben"),
	tsug("Tsugaru-ben"),
	kyu("Kyuushuu-ben"),
	rkb("Ryuukyuu-ben"),
	nab("Nagano-ben");
	
	private Dialect(String desc) { this.description = desc; }	
	public final String description;
	
}
