/*
 * Ripple colour subscriber that sets the matched station's colour on each MaterialRippleLayout.
 */
package sg.vallavio.laylio;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.List;

public class RippleLayoutColorSubscriber extends RippleColorSubscriber {
    private final List<MaterialRippleLayout> layouts;

    public RippleLayoutColorSubscriber(final String stationId, final List<MaterialRippleLayout> layouts) {
        super(stationId);
        // Keeps the caller's list itself, so layouts added to it later are also recoloured.
        this.layouts = layouts;
    }

    @Override
    protected void setRippleColor(final int argb) {
        for (final MaterialRippleLayout l: layouts) {
            l.setRippleColor(argb);
        }
    }
}
