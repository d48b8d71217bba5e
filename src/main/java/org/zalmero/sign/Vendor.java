/*
 * Vendor description where only getName is required; getImage and getURL default to null, so
 * subclasses override them only when they have something to offer.
 */
package org.zalmero.sign;

import java.awt.image.BufferedImage;
import java.net.URL;

public abstract class Vendor {
    /**
     * Returns the name of the vendor. Must not be null!
     */
    public abstract String getName();
    
    /**
     * Returns an small image of the vendor or null.
     */
    public BufferedImage getImage() {
        return null;
    }
    
    public URL getURL() {
        return null;
    }
}
