/*
 * A size given by width and height in units of its resolution (dots per inch).
 */
package org.zalmero.sign;

public class Dimension extends AbstractGeometry {
    private final double width;
    private final double height;

    public Dimension(double resolution, double width, double height) {
        super(resolution);
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
