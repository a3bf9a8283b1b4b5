package sg.vallavio.config;

import java.io.Serializable;

/**
 * The colours of a product or station.
 */
public class Colours implements Serializable {
    private Colour primary;

    public Colours(Colour primary) {
        this.primary = primary;
    }

    public Colour getPrimary() {
        return primary;
    }
}
