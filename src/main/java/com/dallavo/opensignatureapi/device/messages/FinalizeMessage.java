/*
 * Signals the end of work with the API; finalizeDlls is true unless setFinalizeDlls(false) is
 * called before sending.
 */
package com.dallavo.opensignatureapi.device.messages;

import org.zalmero.sign.BaseMessage;

/**
 * finishes the work with the api
 * 
 *
 */
public class FinalizeMessage extends BaseMessage{
	boolean finalizeDlls = true;
	
	public void setFinalizeDlls(boolean state){
		this.finalizeDlls = state;
	}
	
	public boolean getFinalizeDlls() {
		return this.finalizeDlls;
	}
}
