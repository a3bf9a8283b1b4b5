/*
 * Receiver for a packed colour int sent by RippleColorTargetSubscriber.
 */
package sg.vallavio.laylio;

public interface RippleColorTarget {
    public void setRippleColor(final int argb);
}
