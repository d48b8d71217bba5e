/*
 * A signing device with no pad behind it, which reports fixed headless info and capabilities and
 * the identifier "headless" whatever name it was built with. The base constructor calls
 * registerHandlers, so this class's override runs inside super(identifier). As a result only
 * configuration, finalize and soft reset messages get handlers (the finalize handler sends a soft
 * reset first, which ends the sign tasks on the shared device threads), and send rejects every
 * other message as unsupported.
 */
package com.dallavo.opensignatureapi.device;

import com.dallavo.opensignatureapi.device.messagehandlers.AbstractMessageHandler;
import com.dallavo.opensignatureapi.device.messagehandlers.FinalizeMessageHandler;
import com.dallavo.opensignatureapi.device.messagehandlers.MessageHandlerRegistry;
import com.dallavo.opensignatureapi.device.messagehandlers.SoftResetMessageHandler;
import com.dallavo.opensignatureapi.device.messages.ConfigurationMessage;
import com.dallavo.opensignatureapi.device.messages.FinalizeMessage;
import com.dallavo.opensignatureapi.device.messages.MessageReceiver;
import com.dallavo.opensignatureapi.device.messages.SoftResetMessage;

import java.util.Locale;

import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.SigningDeviceInfo;

public class SoHeadlessSigningDevice extends SoSigningDevice {
    protected SigningDeviceInfo deviceInfo;

    public SoHeadlessSigningDevice(String identifier) {
        super(identifier);
        this.capabilities = new SoHeadlessSigningDeviceCapabilities(this);

        // This is assigned after super returns, so deviceInfo is still null while the base
        // constructor and registerHandlers run.
        this.deviceInfo = new SoHeadlessSigningDeviceInfo();

        log.fine("new headless signing device");
    }

    public SigningDeviceInfo getInfo(Locale locale) {
        return deviceInfo;
    }

    public String getIdentifier() {
        return "headless";
    }

    protected void registerHandlers() {
    	log.fine("registering handlers");

    	MessageHandlerRegistry.registerHandler(this, ConfigurationMessage.class,
    			new AbstractMessageHandler() {
					public void handle(MessageReceiver device, BaseMessage message) {
						// This replaces the whole configuration object that the base constructor
						// created, rather than copying fields into it.
						SoHeadlessSigningDevice.this.configuration = ((ConfigurationMessage)message).getConfiguration();
					}
    	});

    	MessageHandlerRegistry.registerHandler(this, FinalizeMessage.class, new FinalizeMessageHandler());
    	MessageHandlerRegistry.registerHandler(this, SoftResetMessage.class, new SoftResetMessageHandler());
    }
}
