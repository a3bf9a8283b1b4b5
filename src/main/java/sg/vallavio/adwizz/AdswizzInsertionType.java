/*
 * Ad slot kinds; only preroll and midroll select a zone id.
 */
package sg.vallavio.adwizz;

public enum AdswizzInsertionType {
	preroll,
	midroll,
	fallback
}
