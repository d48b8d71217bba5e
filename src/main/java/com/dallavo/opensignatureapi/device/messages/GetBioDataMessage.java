/*
 * Request for biometric data with no fields of its own; it only passes the ReplyReceiver on to the
 * ReplyableMessage superclass.
 */
package com.dallavo.opensignatureapi.device.messages;

import org.zalmero.sign.ReplyReceiver;
import org.zalmero.sign.ReplyableMessage;

/**
 * 
 * Retrieves biometric data from the pad
 * 
 */
public class GetBioDataMessage extends ReplyableMessage {

	/**
	 * constructor
	 * 
	 * @param replyReceiver
	 *            the instance that manages the reply
	 */
	public GetBioDataMessage(ReplyReceiver replyReceiver) {
		super(replyReceiver);
	}

}
