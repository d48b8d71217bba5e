/*
 * Checks how SoDefaultSigner deals with meta info fields. addDefaultMeta adds a style only when
 * none is given, MetaHandlerRegistry picks a handler by a field's exact class, and the stamp
 * handler draws into a copy of the signature image. The signer is made with null in place of a
 * device.
 */
package com.dallavo.opensignatureapi.signer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.helpers.OpenSignatureException;
import com.dallavo.opensignatureapi.signer.meta.MetaHandlerRegistry;
import com.dallavo.opensignatureapi.signer.meta.SoSignatureDecoratorMeta;
import com.dallavo.opensignatureapi.signer.metahandlers.StampImageMetaHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.SignatureStyleMetaInfoField;
import org.zalmero.sign.StampImageMetaInfoField;

class MetaRoutingTest {

    private final SoDefaultSigner signer = new SoDefaultSigner(null);

    @Test
    void defaultStyleIsAddedOnlyWhenTheCallerGivesNone() {
        StampImageMetaInfoField stamp = new StampImageMetaInfoField(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB),
                new Rectangle(72, 0, 0, 1, 1), null);
        // A stamp alone gets a style appended after it, with a blue component of 255.
        MetaInfoField[] withStamp = signer.addDefaultMeta(new MetaInfoField[] {stamp});
        assertEquals(2, withStamp.length);
        assertSame(stamp, withStamp[0]);
        assertEquals(255, ((SignatureStyleMetaInfoField) withStamp[1]).getSignatureColor().getBlue());

        SignatureStyleMetaInfoField red = new SignatureStyleMetaInfoField(new org.zalmero.sign.Color(255, 0, 0));
        // A caller's style comes back alone, and null input still yields one field.
        assertArrayEquals(new MetaInfoField[] {red}, signer.addDefaultMeta(new MetaInfoField[] {red}));
        assertEquals(1, signer.addDefaultMeta(null).length);
    }

    @Test
    void metaIsRoutedByItsExactClass() throws OpenSignatureException {
        assertTrue(signer.isMetaInfoFieldSupported(SignatureStyleMetaInfoField.class));
        assertTrue(signer.isMetaInfoFieldSupported(StampImageMetaInfoField.class));
        assertTrue(signer.isMetaInfoFieldSupported(SoDeviceConfiguration.class));
        assertTrue(signer.isMetaInfoFieldSupported(SoSignatureDecoratorMeta.class));
        // The base MetaInfoField class has no handler.
        assertFalse(signer.isMetaInfoFieldSupported(MetaInfoField.class));

        SoDeviceConfiguration configuration = new SoDeviceConfiguration();
        assertSame(configuration, MetaHandlerRegistry.handleMeta(signer, configuration));
        // An anonymous subclass of a supported class is refused, so routing matches the exact
        // class and not instanceof.
        MetaInfoField subclassed = new SoDeviceConfiguration() { };
        assertThrows(OpenSignatureException.class, () -> MetaHandlerRegistry.handleMeta(signer, subclassed));
    }

    @Test
    void stampIsDrawnIntoACopyAtItsRectangle() throws OpenSignatureException {
        BufferedImage signature = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        BufferedImage stampImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = stampImage.getGraphics();
        graphics.setColor(Color.GREEN);
        graphics.fillRect(0, 0, 10, 10);
        // At resolution 7200, with the 36.61 dots per pixel that ConversionTest asserts for
        // pixelToDots, the 10 by 10 stamp sits at pixel (50, 20) and covers x 50 to 59 and y 20 to
        // 29.
        StampImageMetaInfoField stamp = new StampImageMetaInfoField(stampImage, new Rectangle(7200, 36.61 * 50, 36.61 * 20, 36.61 * 10, 36.61 * 10), null);
        MetaHandlerRegistry.handleMeta(signer, stamp);

        BufferedImage stamped = ((StampImageMetaHandler) MetaHandlerRegistry.getHandler(signer, stamp)).drawStampImage(signature);
        // (55, 25) lies inside the stamp and (45, 25) lies left of it. The signature left black
        // shows that drawStampImage drew into a copy.
        assertEquals(Color.GREEN.getRGB(), stamped.getRGB(55, 25));
        assertEquals(Color.BLACK.getRGB(), stamped.getRGB(45, 25));
        assertEquals(Color.BLACK.getRGB(), signature.getRGB(55, 25));
    }
}
