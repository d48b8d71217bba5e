/*
 * Handles a FinalizeMessage. It first sends the device a SoftResetMessage, which stops running
 * device threads and restores display state. Then, only if the message asks for it, it shuts down
 * the native libraries and marks the service provider as not initialized.
 */
package com.dallavo.opensignatureapi.device.messagehandlers;

import com.dallavo.opensignatureapi.SoSignatureServiceProvider;
import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.device.messages.FinalizeMessage;
import com.dallavo.opensignatureapi.device.messages.MessageReceiver;
import com.dallavo.opensignatureapi.device.messages.SoftResetMessage;
import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.util.logging.Logger;

import org.zalmero.sign.BaseMessage;

/**
 * 
 * Message handler implementation for {@link FinalizeMessage}
 *
 */
public class FinalizeMessageHandler extends AbstractMessageHandler {

  private Logger log = SoLogger.getLogger(this.getClass().getName());
  
  public FinalizeMessageHandler() {

  }

  @Override
  public void handle(MessageReceiver messageReceiver, BaseMessage pMessage) {
    SoSigningDevice device = (SoSigningDevice)messageReceiver;
    log.fine("finalize message handler called");

    // The soft reset comes first because its handler still calls into LibraryBridge, which has to
    // be active at that point.
    device.send(new SoftResetMessage());
    if(((FinalizeMessage)pMessage).getFinalizeDlls()) {
      LibraryBridge.INSTANCE.finalizeLibraries();
      SoSignatureServiceProvider.setInitialized(false);
    }  
  }
}
