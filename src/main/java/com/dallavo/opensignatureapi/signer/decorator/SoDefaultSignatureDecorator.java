/*
 * Decorator that does nothing: it returns the same image instance unchanged and ignores the
 * rectangle, even when it is null.
 */
package com.dallavo.opensignatureapi.signer.decorator;

import java.awt.image.BufferedImage;

import org.zalmero.sign.Rectangle;

public class SoDefaultSignatureDecorator implements SignatureDecorator {

    @Override
    public BufferedImage decorate(BufferedImage bufferedImage, Rectangle rectangle) {

        return bufferedImage;
    }

}
