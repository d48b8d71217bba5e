/*
 * Answers a GetBioDataMessage by reading the bio data of the device and handing it, wrapped in a
 * GetBioDataMessageReply, to the reply receiver named by the message itself.
 */
package com.dallavo.opensignatureapi.device.messagehandlers;

import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.device.messages.GetBioDataMessageReply;
import com.dallavo.opensignatureapi.device.messages.MessageReceiver;

import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.ReplyableMessage;

/**
 * 
 * Message handler implementation for {@link GetBioDataMessage}
 *
 */
public class GetBioDataMessageHandler extends AbstractMessageHandler {

  public GetBioDataMessageHandler() {}
  
  @Override
  public void handle(MessageReceiver messageReceiver, BaseMessage pMessage) {
    // The message must be a ReplyableMessage with a reply receiver set, because the reply is
    // passed straight to that receiver and not returned.
    SoSigningDevice signingDevice = ((SoSigningDevice) messageReceiver);
    ((ReplyableMessage) pMessage).getReplyReceiver().
    receive((ReplyableMessage)pMessage, 
    new GetBioDataMessageReply(signingDevice.getBioData()));
  }
}
