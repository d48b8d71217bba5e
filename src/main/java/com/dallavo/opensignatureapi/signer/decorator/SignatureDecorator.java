/*
 * Hook that turns a signature image into a finished image for a given area.
 */
package com.dallavo.opensignatureapi.signer.decorator;

import java.awt.image.BufferedImage;

import org.zalmero.sign.Rectangle;

public interface SignatureDecorator {

    public BufferedImage decorate(BufferedImage signature, Rectangle area);
}
