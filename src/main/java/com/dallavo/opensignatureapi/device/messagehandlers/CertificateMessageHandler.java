/*
 * Passes the input stream carried by a CertificateMessage to the native library bridge, which
 * reads the certificate from it. No reply is sent, and this handler does not close the stream.
 */
package com.dallavo.opensignatureapi.device.messagehandlers;

import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.messages.CertificateMessage;
import com.dallavo.opensignatureapi.device.messages.MessageReceiver;
import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.util.logging.Logger;

import org.zalmero.sign.BaseMessage;

/**
 * 
 * Message handler implementation for {@link CertificateMessage}
 *
 */
public class CertificateMessageHandler extends AbstractMessageHandler {

  private Logger log = SoLogger.getLogger(this.getClass().getName());

  @Override
  public void handle(MessageReceiver messageReceiver, BaseMessage pMessage) {
    log.fine("handle called");
    // The cast relies on the registry mapping this handler to CertificateMessage; any other
    // message type throws ClassCastException.
    CertificateMessage certMsg = (CertificateMessage)pMessage;
    LibraryBridge.INSTANCE.readCert(certMsg.getInputStream());
  }

}
