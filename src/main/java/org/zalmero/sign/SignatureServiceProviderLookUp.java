/*
 * Finds SignatureServiceProvider implementations through the Java service-provider mechanism;
 * getDefaultSignatureServiceProvider simply takes the first entry of the iterator that
 * getSignatureServiceProviders returns.
 */
package org.zalmero.sign;

import java.util.Iterator;
import java.util.ServiceLoader;

public final class SignatureServiceProviderLookUp {
	/**
	 * Returns the first SignatureServiceProvider which can be found using
	 * SPI mechanism. If there is none it simply returns null.
	 */
	public static SignatureServiceProvider getDefaultSignatureServiceProvider() {
		final Iterator<SignatureServiceProvider> signingServices = getSignatureServiceProviders();
		// With no registered provider the iterator is empty and the result is null.
		if (signingServices != null && signingServices.hasNext()) {
			return signingServices.next();
		}
		
		return null;
	}
	
	public static Iterator<SignatureServiceProvider> getSignatureServiceProviders() {
		return ServiceLoader.load(SignatureServiceProvider.class).iterator();
	}
}
