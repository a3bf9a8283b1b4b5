/*
 * Ad media kinds, stored by constant name in the JSON form.
 */
package sg.vallavio.adwizz;

public enum AdswizzMediaType {
	flash,
	image,
	video
}
