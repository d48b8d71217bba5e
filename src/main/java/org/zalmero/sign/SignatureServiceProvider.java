/*
 * Lists SigningDevices, finds one by id, and creates Signers either bound to a device or unbound.
 */
package org.zalmero.sign;

public interface SignatureServiceProvider {
	/**
	 * Creates a Signer for the given SigningDevice.
	 */
	public Signer createSigner(SigningDevice dev);
	
	/**
	 * Creates a Signer that is not bound to a specific SigningDevice.
	 */
	public Signer createSigner();
	
	public SigningDevice[] getSigningDevices();
	
	public SigningDevice findSigningDevice(String id);
}
