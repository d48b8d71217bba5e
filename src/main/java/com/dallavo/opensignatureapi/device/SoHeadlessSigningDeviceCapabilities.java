/*
 * Fixed capabilities for a device with no hardware behind it. Colour is always reported, and both
 * the physical display size and the pixel size are constants. Message support is answered by the
 * handler registry for the wrapped device, so a message counts as supported exactly when a handler
 * was registered for it on that device.
 */
package com.dallavo.opensignatureapi.device;

import com.dallavo.opensignatureapi.device.messagehandlers.MessageHandlerRegistry;
import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.util.logging.Logger;

import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.Dimension;
import org.zalmero.sign.SigningDeviceCapabilities;

public class SoHeadlessSigningDeviceCapabilities extends SigningDeviceCapabilities {
	private Logger log = SoLogger.getLogger(this.getClass().getName());

	private SoSigningDevice signingDevice;

	public SoHeadlessSigningDeviceCapabilities(SoSigningDevice device) {
		this.signingDevice = device; 
	}
	
	public boolean isColorSupported() {
		return true;
	}

	public Dimension getDisplaySize() {
		return new Dimension(1000000.0, 3332000.0, 4443000.0);
	}

    public java.awt.Dimension getDisplayPixelSize() {
        return new java.awt.Dimension(640, 480);
    }
    
    public boolean isMessageSupported(Class<? extends BaseMessage> messageClass) {
    	log.fine("isMessageSupported called: " + messageClass.getName());
    	
    	// Only handlers registered for this signingDevice count here; handlers registered on other
    	// devices make no difference.
    	return MessageHandlerRegistry.isMessageRegistered(signingDevice, messageClass);
    }	
}
