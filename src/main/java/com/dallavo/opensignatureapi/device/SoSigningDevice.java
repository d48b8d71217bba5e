/*
 * Represents one signing pad behind the zalmero SigningDevice interface, and is also the
 * receiver its messages are dispatched to. The identifier-taking constructor builds capabilities,
 * a fresh configuration and a signer, then registers one handler per message type with
 * MessageHandlerRegistry. send checks the capabilities before handing a message to that registry.
 * Renderer, viewer and bio data are plain fields that handlers and callers set and read between
 * messages, while threads and stopAllThreads are static and shared by every instance.
 */
package com.dallavo.opensignatureapi.device;

import com.dallavo.opensignatureapi.SoSignatureServiceProvider;
import com.dallavo.opensignatureapi.SoSignerFactory;
import com.dallavo.opensignatureapi.bridge.LibraryBridge;
import com.dallavo.opensignatureapi.device.messagehandlers.AbstractMessageHandler;
import com.dallavo.opensignatureapi.device.messagehandlers.ApplyDocumentRendererMessageHandler;
import com.dallavo.opensignatureapi.device.messagehandlers.CertificateMessageHandler;
import com.dallavo.opensignatureapi.device.messagehandlers.FinalizeMessageHandler;
import com.dallavo.opensignatureapi.device.messagehandlers.GetBioDataMessageHandler;
import com.dallavo.opensignatureapi.device.messagehandlers.ImageUploadMessageHandler;
import com.dallavo.opensignatureapi.device.messagehandlers.MessageHandlerRegistry;
import com.dallavo.opensignatureapi.device.messagehandlers.ResetMessageHandler;
import com.dallavo.opensignatureapi.device.messagehandlers.SoftResetMessageHandler;
import com.dallavo.opensignatureapi.device.messages.CertificateMessage;
import com.dallavo.opensignatureapi.device.messages.ConfigurationMessage;
import com.dallavo.opensignatureapi.device.messages.FinalizeMessage;
import com.dallavo.opensignatureapi.device.messages.GetBioDataMessage;
import com.dallavo.opensignatureapi.device.messages.ImageUploadMessage;
import com.dallavo.opensignatureapi.device.messages.MessageReceiver;
import com.dallavo.opensignatureapi.device.messages.ResetMessage;
import com.dallavo.opensignatureapi.device.messages.SoftResetMessage;
import com.dallavo.opensignatureapi.helpers.SoLogger;
import com.dallavo.opensignatureapi.jna.sopad.BioData;
import com.dallavo.opensignatureapi.viewer.AbstractDocumentViewer;

import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import org.zalmero.sign.ApplyDocumentRenderer;
import org.zalmero.sign.BaseMessage;
import org.zalmero.sign.DocumentRenderer;
import org.zalmero.sign.Signer;
import org.zalmero.sign.SigningDevice;
import org.zalmero.sign.SigningDeviceCapabilities;
import org.zalmero.sign.SigningDeviceInfo;

public class SoSigningDevice implements SigningDevice, MessageReceiver {
	protected String identifier;
	protected SigningDeviceCapabilities capabilities;
	protected SoDeviceConfiguration configuration;
	protected Signer signer;
	protected DocumentRenderer documentRenderer;
	protected static Logger log = SoLogger.getLogger(SoSigningDevice.class.getName());
	protected AbstractDocumentViewer documentViewer;
	protected BioData bioData;
	/**
	 * Volatile, so a write from one thread is visible to other threads that poll it.
	 */
	public static volatile boolean stopAllThreads = false;
	
	/**
	 * Vector is synchronized, so threads can be added and removed from several threads without
	 * extra locking.
	 */
	public static Vector<Thread> threads = new Vector<Thread>();

	public SoSigningDevice(String identifier) {
		log.fine("new signing device");
		this.identifier = identifier;
		
		// Only an identifier other than "headless_device" registers this instance with
		// LibraryBridge.INSTANCE through setPad; a null identifier throws NullPointerException
		// here.
		if (!identifier.equals(SoSignatureServiceProvider.HEADLESS_DEVICE)) {
			LibraryBridge.INSTANCE.setPad(this);
		}

		// Capabilities must be assigned before registerHandlers runs, because registerHandlers
		// reads getCapabilities().isColorSupported().
		capabilities = new SoSigningDeviceCapabilities(this);
		configuration = new SoDeviceConfiguration();
		signer = SoSignerFactory.getSigner(this);

		registerHandlers();
	}

	/**
	 * Leaves every field null and registers no handlers, so send throws NullPointerException on
	 * the null capabilities until they are assigned.
	 */
	public SoSigningDevice() {
	}

	public org.zalmero.sign.SigningDeviceCapabilities getCapabilities() {
		log.fine("getCapabilities called");
		return capabilities;
	}

	public void setIdentifier(String identifier) {
		log.fine("setIdentifier called");
		this.identifier = identifier;
	}

	public String getIdentifier() {
		log.fine("getIdentifier called");
		return identifier;
	}

	public SigningDeviceInfo getInfo(Locale locale) {
		log.fine("getInfo called");

		// Created lazily on the first call; the locale of that call is kept and locales passed
		// later are ignored.
		if (signingDeviceInfo == null) {
			signingDeviceInfo = new SoSigningDeviceInfo(locale, this);
		}

		return signingDeviceInfo;
	}

	protected SoSigningDeviceInfo signingDeviceInfo;

	public void send(BaseMessage message) throws UnsupportedMessageException {
		log.fine("received message: " + message.getClass().getName());
		// The message's runtime class must be accepted by the capabilities, otherwise
		// UnsupportedMessageException is thrown; if accepted, the registry picks the handler
		// registered for this receiver and that class.
		if (capabilities.isMessageSupported(message.getClass())) {

			MessageHandlerRegistry.handleMessage(this, message);
		} else {
			throw new UnsupportedMessageException(message);
		}
	}

	@SuppressWarnings("unchecked")
	protected void registerHandlers() {
		log.fine("registering handlers");
		// Configuration messages are handled inline by replacing the configuration field, so
		// getConfiguration afterwards returns the object the message carried.
		MessageHandlerRegistry.registerHandler(this, ConfigurationMessage.class, new AbstractMessageHandler() {
			public void handle(MessageReceiver receiver, BaseMessage message) {
				SoSigningDevice.this.configuration = ((ConfigurationMessage) message).getConfiguration();
			}
		});

		MessageHandlerRegistry.registerHandler(this, ApplyDocumentRenderer.class, new ApplyDocumentRendererMessageHandler());
		MessageHandlerRegistry.registerHandler(this, CertificateMessage.class, new CertificateMessageHandler());
		MessageHandlerRegistry.registerHandler(this, FinalizeMessage.class, new FinalizeMessageHandler());
		MessageHandlerRegistry.registerHandler(this, ResetMessage.class, new ResetMessageHandler());
		MessageHandlerRegistry.registerHandler(this, SoftResetMessage.class, new SoftResetMessageHandler());
		MessageHandlerRegistry.registerHandler(this, GetBioDataMessage.class, new GetBioDataMessageHandler());

		// ImageUploadMessage gets a handler only on color-capable devices; elsewhere none is
		// registered here.
		if (getCapabilities().isColorSupported()) {
			MessageHandlerRegistry.registerHandler(this, ImageUploadMessage.class, new ImageUploadMessageHandler());
		}
	}

	public Signer getSigner() {
		log.fine("getSigner called");
		return signer;
	}

	public SoDeviceConfiguration getConfiguration() {
		log.fine("getConfiguration called");
		return configuration;
	}

	public DocumentRenderer getRenderer() {
		log.fine("getRenderer called");
		return documentRenderer;
	}

	public void setRenderer(DocumentRenderer documentRenderer) {
		log.fine("setRenderer called");
		this.documentRenderer = documentRenderer;
	}

	public void setDocumentViewer(AbstractDocumentViewer documentViewer) {
		log.fine("setDocumentViewer called");
		this.documentViewer = documentViewer;
	}

	public AbstractDocumentViewer getDocumentViewer() {
		log.fine("getDocumentViewer called");
		return documentViewer;
	}

	/**
	 * @return the bioData
	 */
	public BioData getBioData() {
		return bioData;
	}

	/**
	 * @param bioData
	 *            the bioData to set
	 */
	public void setBioData(BioData bioData) {
		this.bioData = bioData;
	}

	/**
	 * An interrupt ends the wait early; the exception is logged as a warning and not rethrown, so
	 * callers cannot tell a full sleep from a cut-short one.
	 */
	public static void sleep(long millis) {
		log.fine("sleeping for " + millis + "ms");

		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			log.warning("couldn't finish sleeping: " + e.getMessage());

			return;
		}

		log.fine("slept well, woke up");
	}

	/**
	 * Check if a pad is a specific generation.
	 * 
	 * @param generation
	 *            The generation to check for.
	 * @return True if the pad is the specified generation, false otherwise.
	 */
	public boolean isGeneration(int generation) {
		// Generation is read from a substring of the identifier. For example, an identifier
		// containing "/0D01/" gives true for GEN13 and false for GEN12, and any number other than
		// 12 or 13 returns false.
		switch(generation) {
			case GEN12:
				return getIdentifier().contains("/0CE1/");
			case GEN13:
				return getIdentifier().contains("/0D01/");
		}
		
		return false;
	}
	
	/**
	 * The only generation values isGeneration recognises.
	 */
	public static final int GEN12 = 12, GEN13 = 13;	
}
