/*
 * Concrete tracker that inherits every hook from LaylioTracker unchanged.
 */
package sg.vallavio.laylio.tracking;

import android.content.Context;

public class Tracker extends LaylioTracker {

    public Tracker(Context context) {
        super(context);
    }
}
