package com.dallavo.opensignatureapi.device.messagehandlers;

import com.dallavo.opensignatureapi.device.messages.MessageReceiver;

import org.zalmero.sign.BaseMessage;

/**
 * 
 * Abstract message handler class, which must be extended by handlers.
 *
 */
public abstract class AbstractMessageHandler {
	
  /**
   * Handler implements this method and is responsible for handling received messages.
   * @param messageReceiver {@link MessageReceiver}
   * @param pMessage {@link BaseMessage}
   */
	public abstract void handle(MessageReceiver messageReceiver, BaseMessage pMessage);
	
}
