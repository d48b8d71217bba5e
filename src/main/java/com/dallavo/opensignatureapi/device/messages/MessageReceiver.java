package com.dallavo.opensignatureapi.device.messages;

import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.SigningDevice;

/**
 * 
 * Message received dispatcher for pdfProperties messages and reply messages
 *
 */
public interface MessageReceiver {
	/**
	 * sends a message of type {@link BaseMessage} to the device
	 * 
	 * @param message
	 * @throws SigningDevice.UnsupportedMessageException
	 */
	public void send(BaseMessage message) throws SigningDevice.UnsupportedMessageException;
}
