/*
 * Ripple colour subscriber that forwards the matched station's colour to each target, in list
 * order.
 */
package sg.vallavio.laylio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RippleColorTargetSubscriber extends RippleColorSubscriber {
    private List<RippleColorTarget> targets;

    public RippleColorTargetSubscriber(final String stationId, final RippleColorTarget t) {
        this(stationId, new ArrayList<RippleColorTarget>(Arrays.asList(t)));
    }

    public RippleColorTargetSubscriber(final String stationId, final List<RippleColorTarget> t) {
        super(stationId);
        // Copies the given targets, so later changes to the caller's list do not reach this
        // subscriber; the one-target constructor wraps its argument in a list.
        this.targets = new ArrayList<RippleColorTarget>();
        this.targets.addAll(t);
    }

    @Override
    protected void setRippleColor(int argb) {
        for (final RippleColorTarget t: targets) {
            t.setRippleColor(argb);
        }
    }
}
