/*
 * Checked exception used by the helpers; the two-argument constructor also logs the wrapped
 * exception at SEVERE through a shared static logger.
 */
package com.dallavo.opensignatureapi.helpers;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Our own Exception which inherits from Java Exception
 *
 */
public class OpenSignatureException extends Exception {
	private static final long serialVersionUID = -324806548870893505L;
	/**
	 * our Logger class
	 */
	public final static Logger logger =Logger.getLogger(OpenSignatureException.class.getName());
	/**
	 * Constructor of our own generic Java Exception
	 * 
	 * @param message
	 */
	public OpenSignatureException(String message) {
		super(message);
	}
	
	/**
	 * 
	 * @param message
	 * @param e Exception will be logged if the value is not null
	 */
	public OpenSignatureException(String message, Exception e) {
		// Only the message reaches super, so getCause() returns null unless initCause is called;
		// the wrapped exception's stack trace is kept only in the log entry.
		super(message);
		if (e!= null) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
}
