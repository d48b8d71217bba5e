/*
 * An RGB colour, each component from 0 to 255.
 */
package org.zalmero.sign;

/**
 * Stores the three values as given; the constructor does not check the 0 to 255 range.
 */
public class Color {
    private final int red;
    private final int green;
    private final int blue;

    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
