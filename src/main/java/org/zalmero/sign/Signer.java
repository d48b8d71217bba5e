/*
 * Works on documents given as ImageInputStream: callers can check isSigningSupportedFor and list
 * existing signatures, while startSigning reports rendering updates and the final SignatureResult
 * through the SignatureListener.
 */
package org.zalmero.sign;

import javax.imageio.stream.ImageInputStream;

/**
 * Provides the main entry point for signing and reading signatures. Instances
 * for Signer can be created by a SignatureServiceProvider.
 */
public interface Signer {
	public boolean isMetaInfoFieldSupported(Class<? extends MetaInfoField> metaInfoFieldToCheck);
	
	/**
	 * Returns the SigningDevice this Signer belongs to.
	 */
	public SigningDevice getSigningDevice();
	
	/**
	 * This method will start the signing process.
	 */
	public void startSigning(SignatureContext ctx, SignatureListener listener);
	
    public Signature[] getSignatures(ImageInputStream originalPDF);
    
    public boolean isSigningSupportedFor(ImageInputStream originalPDF);
    
    public void close();
}
