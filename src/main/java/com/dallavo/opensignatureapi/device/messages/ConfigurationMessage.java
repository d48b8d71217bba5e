/*
 * Message that hands an SoDeviceConfiguration to a receiver of BaseMessages; the object is kept by
 * reference and returned unchanged by getConfiguration, which logs each access at FINE.
 */
package com.dallavo.opensignatureapi.device.messages;

import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.util.logging.Logger;

import org.zalmero.sign.BaseMessage;

/**
 * 
 * sets the configuration
 *
 */
public class ConfigurationMessage extends BaseMessage {
	/**
	 * logger
	 */
	private Logger log = SoLogger.getLogger(getClass().getName());
	/**
	 * the configuration
	 */
	private SoDeviceConfiguration configuration;

	/**
	 * constructor for so device configuration
	 * 
	 * @param configuration
	 */
	public ConfigurationMessage(SoDeviceConfiguration configuration) {
		log.fine("new configurationMessage");
		// No null check and no copy: null is accepted, and later changes to the object show
		// through the message.
		this.configuration = configuration;
	}

	/**
	 * 
	 * @return the configuration
	 */
	public SoDeviceConfiguration getConfiguration() {
		log.fine("getConfiguration");
		return configuration;
	}

}
