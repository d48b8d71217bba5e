package com.dallavo.opensignatureapi.device.messagehandlers;

/**
 * 
 * This is a base class for all configuration handlers.
 *
 */
public abstract class ConfigurationMessageHandler extends AbstractMessageHandler {
  
	// nothing to do here
	
}
