/*
 * Callback receiving each AdswizzInfo built after a successful ad fetch.
 */
package sg.vallavio.adwizz;

public interface AdswizzProcessorListener {
	public void adswizzProcessor__onAdswizzProcessed(AdswizzInfo adswizzInfo);
}
