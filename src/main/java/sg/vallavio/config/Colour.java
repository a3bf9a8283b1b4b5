/*
 * Holds a plain RGB value with three int parts; the constructor does not check the 0-255 range, so
 * callers must stay within it.
 */
package sg.vallavio.config;

import java.io.Serializable;

/**
 * An RGB colour, each part 0-255.
 */
public class Colour implements Serializable {
    private int r;
    private int g;
    private int b;

    public Colour(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
