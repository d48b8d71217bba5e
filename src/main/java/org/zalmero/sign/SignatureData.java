/*
 * Bundles a finished signature: its image, the Signature describing where it sits, and the signed
 * document as an image stream.
 */
package org.zalmero.sign;

import java.awt.image.BufferedImage;

import javax.imageio.stream.ImageInputStream;

public interface SignatureData {
	/**
	 * Returns the image of the signature.
	 */
	public BufferedImage getSignatureImage();
	
	public Signature getSignature();
	
	/**
	 * Returns the signed document as an image stream.
	 */
	public ImageInputStream getSignedDocumentStream();
}
