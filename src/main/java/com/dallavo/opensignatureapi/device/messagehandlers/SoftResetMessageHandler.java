/*
 * Returns a device to a neutral state. It sets the shared stop flag, then joins and removes every
 * thread in SoSigningDevice.threads. After that it applies the configured reset display rotation.
 * In document viewing mode, after a failed signing task, it also leaves doc view mode through the
 * bridge. Unlike ResetMessageHandler, it never resets the device itself.
 */
package com.dallavo.opensignatureapi.device.messagehandlers;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.device.SoDeviceConfiguration;
import com.dallavo.opensignatureapi.device.messages.MessageReceiver;
import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.signer.SoDefaultSigner;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.SignatureResult;

/**
 * 
 * Message handler implementation for {@link SoftResetMessage}
 *
 */
public class SoftResetMessageHandler extends AbstractMessageHandler {

  private Logger log = SoLogger.getLogger(this.getClass().getName());

  public SoftResetMessageHandler() {
  }

  @Override
  public void handle(MessageReceiver messageReceiver, BaseMessage pMessage) {

    SoSigningDevice dev = (SoSigningDevice) messageReceiver;

    log.fine("soft reset message handler called");

    // waiting for all running threads to finish

    SoSigningDevice.stopAllThreads = true;

    // An explicit iterator lets each joined thread be removed from the shared list inside the
    // loop; a thread whose join is interrupted stays in the list, because the remove is skipped.
    Iterator<Thread> ite = SoSigningDevice.threads.iterator();
    while (ite.hasNext()) {
      try {
        Thread t = ite.next();
        t.join();
        ite.remove();
      } catch (InterruptedException e) {
        Logger.getLogger(this.getClass().getSimpleName()).log(Level.INFO, e.getMessage(), e);
      }
    }

    // A rotation of -1 means none is configured, so the display keeps its current rotation.
    if (null != dev.getConfiguration() && dev.getConfiguration().getResetDisplayRotation() != SoDeviceConfiguration.DISPLAY_ROTATION_PAD_MODE) {
      // if given in config reset display rotation
      LibraryBridge.INSTANCE.setDisplayRotation(dev.getConfiguration().getResetDisplayRotation());
    }

    // The cast needs the device's signer to be a SoDefaultSigner; doc view mode is left only when
    // the signing task ended in FAILED.
    if (null != dev.getConfiguration() && dev.getConfiguration().isUseDocumentViewingMode() && 
        ((SoDefaultSigner)dev.getSigner()).getSignTaskState() == SignatureResult.State.FAILED) {
      // in document viewing mode, also stop doc view mode
      LibraryBridge.INSTANCE.stopDocViewMode(dev);
    }
  }
}
