/*
 * Base type that stores one resolution value, fixed at construction and only read afterwards.
 */
package org.zalmero.sign;

public abstract class AbstractGeometry{
    private final double resolution;

    public AbstractGeometry(double resolution){
        this.resolution = resolution;
    }

    public double getResolution() {
        return resolution;
    }
}
