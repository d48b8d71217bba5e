/*
 * Creates a new SoDefaultSigner for the given device on every call; nothing is cached, so each
 * signer is a separate object even for the same device.
 */
package com.dallavo.opensignatureapi;

import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.signer.SoDefaultSigner;

import java.util.logging.Logger;

import org.zalmero.sign.Signer;

/**
 * Creates new SoSigner instances.
 */
public class SoSignerFactory {

    /**
     * Named after SoSigningDevice, so this class logs under that logger's name.
     */
    private static Logger log = SoLogger.getLogger(SoSigningDevice.class.getName());
    
	/**
	 * Returns a new signer object for the given device.
	 * 
	 * @param signingDevice the device
	 * @return the new signer instance
	 */
    public static Signer getSigner(SoSigningDevice signingDevice) {
    	log.fine("getSigner called");
        return new SoDefaultSigner(signingDevice);
    }

}
