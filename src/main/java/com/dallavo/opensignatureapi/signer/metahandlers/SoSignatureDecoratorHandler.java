/*
 * Decorates the page shown for a signing through the SignatureDecorator of the last
 * SoSignatureDecoratorMeta it handled.
 */
package com.dallavo.opensignatureapi.signer.metahandlers;

import com.dallavo.opensignatureapi.signer.meta.SoSignatureDecoratorMeta;

import java.awt.image.BufferedImage;

import org.zalmero.sign.MetaInfoField;
import org.zalmero.sign.Rectangle;
import org.zalmero.sign.Signer;

public class SoSignatureDecoratorHandler extends AbstractMetaHandler {

    private SoSignatureDecoratorMeta decoratorMeta;

    @Override
    public MetaInfoField handle(Signer signer, MetaInfoField meta) {

        decoratorMeta = (SoSignatureDecoratorMeta) meta;
        return meta;
    }

    public BufferedImage decorate(BufferedImage image, Rectangle signatureArea) {

        return decoratorMeta.getSignitureDecorator().decorate(image, signatureArea);
    }
}
