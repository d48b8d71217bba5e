/*
 * Meta info field carrying a stamp image and the rectangle, within the signature image, that it is
 * drawn into.
 */
package org.zalmero.sign;

import java.awt.image.BufferedImage;

public class StampImageMetaInfoField implements MetaInfoField {
    private final BufferedImage stampImage;
    private final Rectangle stampRectangle;
    /**
     * Kept for the caller; may be null.
     */
    private final String description;

    public StampImageMetaInfoField(BufferedImage stampImage, Rectangle stampRectangle, String description) {
        this.stampImage = stampImage;
        this.stampRectangle = stampRectangle;
        this.description = description;
    }

    public BufferedImage getStampImage() {
        return stampImage;
    }

    public Rectangle getStampRectangle() {
        return stampRectangle;
    }

    @Override
    public String getType() {
        return getClass().getName();
    }
}
