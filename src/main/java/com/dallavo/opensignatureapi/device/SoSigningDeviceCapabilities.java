/*
 * Capabilities of a real pad. The pixel size and physical display size are fetched once from
 * LibraryBridge in the constructor and cached, after the bridge has been bound to this device.
 * Colour support is inferred from model words in the identifier, and message support is answered
 * by the handler registry for the wrapped device.
 */
package com.dallavo.opensignatureapi.device;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.messagehandlers.MessageHandlerRegistry;
import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.jna.sopad.SOPAD_TSensorSize;

import java.awt.Dimension;
import java.util.logging.Logger;

import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.SigningDeviceCapabilities;

public class SoSigningDeviceCapabilities extends SigningDeviceCapabilities {
	protected Logger log = SoLogger.getLogger(this.getClass().getName());

	protected SOPAD_TSensorSize sensorSize;
	
	protected SoSigningDevice signingDevice;
	protected Dimension displayPixelSize;
	protected org.zalmero.sign.Dimension displaySize;

	public SoSigningDeviceCapabilities(SoSigningDevice device) {
		log.fine("new SigningDeviceCapabilities");

		this.signingDevice = device;
		
		// The bridge is bound to this device before the two size queries, which take no device
		// argument. The values are never refreshed after construction.
		LibraryBridge.INSTANCE.setPad(signingDevice);
		displayPixelSize = LibraryBridge.INSTANCE.getDisplayPixelSize();
		
		displaySize = LibraryBridge.INSTANCE.getDisplaySize();
	}

	public static final int RECTANGLE_RESOLUTION = 7200;

	public Dimension getDisplayPixelSize() {
		log.fine("getDisplayPixelSize called");

		return displayPixelSize;
	}

	public org.zalmero.sign.Dimension getDisplaySize() {
		log.fine("getDisplaySize called");

		return displaySize;
	}

	public boolean isColorSupported() {
		log.fine("isColorSupported called");
		
		// Lower-casing makes the check case-insensitive, so an identifier containing "Colour"
		// matches "colour". Matching uses plain substrings, so "pos" matches wherever it appears
		// in the identifier.
		String signingDeviceIdentifier = signingDevice.getIdentifier().toLowerCase();
		
		// colour support is derived from the model name in the identifier
		return signingDeviceIdentifier.contains("colour") || signingDeviceIdentifier.contains("flawless") || signingDeviceIdentifier.contains("comfort") || signingDeviceIdentifier.contains("business") || signingDeviceIdentifier.contains("executive") || signingDeviceIdentifier.contains("pos") || signingDeviceIdentifier.contains("durasign");
	}

	public boolean isMessageSupported(Class<? extends BaseMessage> message) {
		log.fine("isMessageSupported called: " + message.getName());
		
		// SoSigningDevice.send uses this answer to reject a message, so a message class with no
		// registered handler for this device never reaches the registry.
		return MessageHandlerRegistry.isMessageRegistered(signingDevice, message);
	}
}
