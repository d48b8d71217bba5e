/*
 * Bundles a signature's rendered image, its Signature description and the stream of the signed
 * document into one result object. Values are set once in the constructor; getters log and return
 * them.
 */
package com.dallavo.opensignatureapi.signer;

import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.awt.image.BufferedImage;
import java.util.logging.Logger;

import javax.imageio.stream.ImageInputStream;

import org.zalmero.sign.Signature;
import org.zalmero.sign.SignatureData;

public class SoSignatureData implements SignatureData {

    private BufferedImage signatureImage;
    private Signature signature;
    private ImageInputStream signedDocumentStream;

    private Logger log = SoLogger.getLogger(getClass().getName());

    public SoSignatureData(BufferedImage signatureImage, Signature signature, ImageInputStream signedDocumentStream) {

        log.fine("new SoSignatureData");
        this.signatureImage = signatureImage;
        this.signature = signature;
        // The stream is kept as the same object, not copied, so reading from it moves the position
        // seen by every holder of this instance.
        this.signedDocumentStream = signedDocumentStream;
    }

    @Override
    public BufferedImage getSignatureImage() {

        log.fine("getSignatureImage called");
        return signatureImage;
    }

    @Override
    public Signature getSignature() {

        log.fine("getSignature called");
        return signature;
    }

    @Override
    public ImageInputStream getSignedDocumentStream() {

        log.fine("getSignedDocumentStream");
        return signedDocumentStream;
    }

}
