/*
 * Draws the image of the last StampImageMetaInfoField it handled into a copy of a signature image,
 * at the stamp's rectangle, turned into pixels of the signature image.
 */
package com.dallavo.opensignatureapi.signer.metahandlers;

import com.dallavo.opensignatureapi.device.SoSigningDeviceCapabilities;
import com.dallavo.opensignatureapi.helpers.Conversion;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.Signer;
import org.zalmero.sign.StampImageMetaInfoField;

public class StampImageMetaHandler extends AbstractMetaHandler {

    /**
     * Set by handle; drawStampImage dereferences it, so handle must run first.
     */
    private StampImageMetaInfoField stamp;

    @Override
    public MetaInfoField handle(Signer signer, MetaInfoField meta) {

        stamp = (StampImageMetaInfoField) meta;
        return meta;
    }

    public BufferedImage drawStampImage(BufferedImage signatureImage) {

        // Draws into a new RGB copy the size of the signature image, leaving the original
        // untouched and dropping any transparency.
        BufferedImage result = new BufferedImage(signatureImage.getWidth(), signatureImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = result.createGraphics();
        graphics.drawImage(signatureImage, 0, 0, null);
        // The stamp rectangle is first brought to RECTANGLE_RESOLUTION, then each part is turned
        // into pixels. The stamp image is scaled to fill that area.
        Rectangle area = Conversion.convertRectangle(stamp.getStampRectangle(), SoSigningDeviceCapabilities.RECTANGLE_RESOLUTION);
        graphics.drawImage(stamp.getStampImage(), Conversion.dotsToPixels(area.getX()), Conversion.dotsToPixels(area.getY()),
                Conversion.dotsToPixels(area.getWidth()), Conversion.dotsToPixels(area.getHeight()), null);
        graphics.dispose();
        return result;
    }
}
