/*
 * For each message receiver, keeps a table from message class to the handler that processes it,
 * and sends incoming messages through that table. All state is static, so every caller shares one
 * registry. The outer map is a WeakHashMap, so an entry can go away once nothing else references
 * its receiver. Lookup uses the exact runtime class of the message, so a subclass of a registered
 * class does not match. A receiver needs its handlers registered before handleMessage is called
 * for it.
 */
package com.dallavo.opensignatureapi.device.messagehandlers;

import com.dallavo.opensignatureapi.device.messages.MessageReceiver;
import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.util.Hashtable;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.SigningDevice;

/**
* 
* Manages registration and unregistration of message handlers.
*
*/
public class MessageHandlerRegistry {

 /**
  * Outer keys are compared by the receiver's equals and hashCode; each inner Hashtable maps a
  * message class to its handler.
  */
 private static WeakHashMap<MessageReceiver, Hashtable<Class<? extends BaseMessage>, AbstractMessageHandler>> registry = new WeakHashMap<MessageReceiver, Hashtable<Class<? extends BaseMessage>,AbstractMessageHandler>>();
 private static Logger log = SoLogger.getLogger(MessageHandlerRegistry.class.getName());
 
 
 public MessageHandlerRegistry() {
   
 }
 
  /**
   * 
   * Registers a given message handler to provided signing device.
   * @param messageReceiver
   * @param pMessageClass
   * @param pMessageHandler
   */
  public static void registerHandler(MessageReceiver messageReceiver, Class<? extends BaseMessage> pMessageClass, AbstractMessageHandler pMessageHandler) {
  	log.fine("registerHandler called");
  	Hashtable<Class<? extends BaseMessage>, AbstractMessageHandler> messagesMap;
  	// The first registration for a receiver creates its table; registering a second handler for
  	// the same class replaces the earlier one.
  	if ((messagesMap = registry.get(messageReceiver)) == null) {
      // key not yet registered
      messagesMap = new Hashtable<Class<? extends BaseMessage>, AbstractMessageHandler>();
      messagesMap.put(pMessageClass, pMessageHandler);
      registry.put(messageReceiver, messagesMap);
    } else {
      messagesMap.put(pMessageClass, pMessageHandler);
    }
  }
  
  /**
   * Unregister a message handler from provided signing device.
   * @param dev
   */
  public static void unregisterHandler(SigningDevice dev) {
  	log.fine("unregisterHandler called");
  	// Removes all handlers of the device at once, not a single one; a device that is not present
  	// is ignored.
  	registry.remove(dev);
  }
  
	/* this method throws an Exception in case it can't handle this message */
	@SuppressWarnings("deprecation")
	public static void handleMessage(MessageReceiver messageReceiver, BaseMessage pMessage) {
	  log.fine("handleMessage called");
		/* msg object must be registered with device */
		if (isMessageRegistered(messageReceiver, pMessage)) {
		  // The check comes first so that an unknown receiver or message class raises
		  // UnsupportedMessageException rather than a NullPointerException from the chained
		  // lookups.
		  registry.get(messageReceiver).get(pMessage.getClass()).handle(messageReceiver, pMessage);
		} else {
			throw new SigningDevice.UnsupportedMessageException(pMessage, "message not registered!");
		}
	}
	
	public static boolean isMessageRegistered(MessageReceiver messageReceiver, BaseMessage pMessage) {
    log.fine("isMessageRegistered called");
    /* must be registered with device */
    Hashtable<Class<? extends BaseMessage>, AbstractMessageHandler> messagesMap;
    if ((messagesMap = registry.get(messageReceiver)) != null) {
      if (messagesMap.get(pMessage.getClass()) != null) {
        return true;
      } else {
        log.fine("message not registered: " + pMessage.getClass().getName());
        return false;
      }
    } else {
      return false;
    }
  }
	
	/**
	 * Same check as above, but by class, so it can be asked before a message instance exists.
	 */
	public static boolean isMessageRegistered(MessageReceiver messageReceiver, Class<? extends BaseMessage> clazz) {
	  log.fine("isMessageRegistered called");
	  /* must be registered with device */
	  Hashtable<Class<? extends BaseMessage>, AbstractMessageHandler> messagesMap;
	  if ((messagesMap = registry.get(messageReceiver)) != null) {
	    if (messagesMap.get(clazz) != null) {
	      return true;
	    } else {
	      log.fine("message not registered: " + clazz.getName());
	      return false;
	    }
	  } else {
	    return false;
	  }
	}
}
