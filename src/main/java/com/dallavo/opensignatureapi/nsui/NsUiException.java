/*
 * Raised when a dialog call on the pad fails; carries the failure's type, code, name and message.
 */
package com.dallavo.opensignatureapi.nsui;

public class NsUiException extends Exception {
	private static final long serialVersionUID = 1L;

	public NsUiException(String type, int code, String name, String message) {
		super(type + " " + code + " " + name + ": " + message);
	}
}
