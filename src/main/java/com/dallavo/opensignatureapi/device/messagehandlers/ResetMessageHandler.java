/*
 * Stops all device threads and then optionally does a hard reset. It sets the shared stop flag and
 * joins every thread in SoSigningDevice.threads. If it was built with hard set to true, it then
 * points LibraryBridge at this device and resets it.
 */
package com.dallavo.opensignatureapi.device.messagehandlers;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.SoSigningDevice;
import com.dallavo.opensignatureapi.device.messages.MessageReceiver;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.zalmero.sign.BaseMessage;

/**
 * 
 * Message handler implementation for {@link ResetMessage}
 *
 * 
 *
 */
public class ResetMessageHandler extends AbstractMessageHandler {

  boolean hardReset = false;

  public ResetMessageHandler() {

  }

  public ResetMessageHandler(boolean hard) {
    hardReset = hard;
  }

  @Override
  public void handle(MessageReceiver messageReceiver, BaseMessage pMessage) {

    // waiting for all running threads to finish

    SoSigningDevice.stopAllThreads = true;
    // over a copy, since each joined thread is removed from the list
    for (Thread thread : SoSigningDevice.threads.toArray(new Thread[0])) {
      try {
        // join has no time limit, so handle blocks until each thread has ended.
        thread.join();
        SoSigningDevice.threads.remove(thread);
      } catch (InterruptedException e) {
        Logger.getLogger(this.getClass().getSimpleName()).log(Level.INFO, e.getMessage(), e);
      }
    }

    if (hardReset) {
      SoSigningDevice dev = (SoSigningDevice) messageReceiver;
      // setPad comes first so that resetDevice acts on this device.
      LibraryBridge.INSTANCE.setPad(dev);
      LibraryBridge.INSTANCE.resetDevice();
    }

  }
}
