/*
 * Message that hands a certificate, as an InputStream, to a receiver of BaseMessages; construction
 * and each getInputStream call are logged at FINE.
 */
package com.dallavo.opensignatureapi.device.messages;

import com.dallavo.opensignatureapi.helpers.SoLogger;

import java.io.InputStream;
import java.util.logging.Logger;

import org.zalmero.sign.BaseMessage;

/**
 * 
 * sets the certificate
 *
 */
public class CertificateMessage extends BaseMessage {
	/**
	 * logger
	 */
	private Logger log = SoLogger.getLogger(getClass().getName());
	/**
	 * the certificate stream
	 */
	private InputStream inputStream;

	/**
	 * constructor
	 * 
	 * @param inputStream
	 *            the certificate as inputstream
	 */
	public CertificateMessage(InputStream inputStream) {
		log.fine("new CertificateMessage");
		// Stored without being read or closed here, so whoever takes it from getInputStream has to
		// read and close it.
		this.inputStream = inputStream;
	}

	/**
	 * 
	 * @return the inputStream
	 */
	public InputStream getInputStream() {
		log.fine("getInputStream called");
		return inputStream;
	}
}
