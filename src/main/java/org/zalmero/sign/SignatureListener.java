package org.zalmero.sign;

import java.awt.image.BufferedImage;

/**
 * Will provide the newly signed document.
 */
public interface SignatureListener {
	/**
	 * How the signing process was closed.
	 */
	public void signatureFinished(SignatureResult result);
	
	
	/**
	 * Provides an updated rendering of the signature.
	 */
	public void updateRendering(BufferedImage bufferedImage);
}
