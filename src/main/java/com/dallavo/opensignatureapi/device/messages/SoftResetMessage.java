package com.dallavo.opensignatureapi.device.messages;

import org.zalmero.sign.BaseMessage;

/**
 * Resets the api and the device
 * 
 *
 */
public class SoftResetMessage extends BaseMessage {
}
