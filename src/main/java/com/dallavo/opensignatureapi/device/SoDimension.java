/*
 * Forwards resolution, width and height unchanged to the library Dimension constructor and adds
 * nothing else.
 */
package com.dallavo.opensignatureapi.device;

import org.zalmero.sign.Dimension;

public class SoDimension extends Dimension {
    public SoDimension(double resolution, double width, double height) {
        super(resolution, width, height);
    }
}
