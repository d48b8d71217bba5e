/*
 * Holds the BioData given at construction and returns that same reference from getBioData; nothing
 * is copied or checked, so null is stored as is.
 */
package com.dallavo.opensignatureapi.device.messages;

import com.dallavo.opensignatureapi.jna.sopad.BioData;

import org.zalmero.sign.BaseMessage;

/**
 * 
 * The reply from the {@link GetBioDataMessage}
 * 
 */
public class GetBioDataMessageReply extends BaseMessage {
	/**
	 * the bio data which were read
	 */
	BioData bioData;
	
	/**
	 * constructor
	 * 
	 * @param bioData the bio data
	 */
	public GetBioDataMessageReply(BioData bioData) {
		this.bioData = bioData;
	}
	/**
	 * 
	 * @return the bio data which were read
	 */
	public BioData getBioData() {
		return bioData;
	}
}
