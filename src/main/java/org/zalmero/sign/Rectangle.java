/*
 * An area given by its top-left corner, width and height, all in units of its resolution (dots
 * per inch).
 */
package org.zalmero.sign;

public class Rectangle extends AbstractGeometry {
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public Rectangle(double resolution, double x, double y, double width, double height) {
        super(resolution);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
